/*
 * Collects a user's real name and ID-card number, fills them in from the saved auth info, and
 * submits them with optional front and back ID-card photos. Tapping the front or back frame
 * records the side in isFront and opens a bottom popup to take a photo or pick one from the
 * gallery. onActivityResult then sends the returned image to that side's handler. Each handler
 * saves the image to a file, shows a thumbnail, and uploads the file on a worker thread, storing
 * the returned address in frontUrl or backUrl. The title-bar right button checks the text fields
 * and sends whichever addresses have arrived by then.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.authInfo.MKAuthInfo;
import com.brilelia.lib.business.user.authInfo.MKAuthInfoResponse;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.utils.BitmapUtil;
import com.lorbefen.mall.utils.FileUtil;
import com.lorbefen.mall.utils.PhotoUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 实名认证
public class CertificationActivity extends BaseFragmentActivity implements View.OnClickListener{
    /**
     * Name and ID inputs; their trimmed text is checked and then sent on submit.
     */
    private EditText nameEdit, idEdit;
    
    private TextView frontText, backText;
    
    /**
     * Front and back previews that receive the decoded thumbnails.
     */
    private ImageView frontImage, backImage;
    
    private FrameLayout frontLayout, backLayout;
    
    /**
     * Built once by initPhotoPop and reused for both sides.
     */
    private PopupWindow photoPop;
    
    private TitleBar titleBar;
    
    /**
     * Thumbnails decoded from frontFile and backFile; a null result skips that side's preview and
     * upload.
     */
    private Bitmap frontBitmap, backBitmap;//正 反面图片
    
    /**
     * Side that the next picked or captured photo belongs to; onClick sets it just before the
     * popup opens, and onActivityResult reads it.
     */
    private boolean isFront = true;
    
    private boolean isPost = false;
 
    /**
     * The popup's content view, kept so showPhotoPopWindow can set and animate it again.
     */
    private View viewToLoad;
    
    /**
     * Files holding the chosen images; each upload thread reads the file its handler assigned just
     * before starting it.
     */
    private File frontFile, backFile;
    
    /**
     * frontUrl and backUrl hold the addresses the upload server returned, and the submit reads
     * them.
     */
    private String frontUrl, idCode, backUrl, id_card_no_str;
    
    // The server's upload endpoint, answering a top-level {"url": ...}.
    private String url = "https://api.shop.example/media/upload";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        // setContentView runs first so initView's lookups find the views; initView also builds the
        // popup, so it exists before any click can show it.
        initView();
        initData();
        initListener();
    }

    private void initData() {
        // A reply with no data or no auth_info leaves the fields unchanged, and so do fail and
        // error, which do nothing.
        MKUserCenter.getUserAuthInfo(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                MKAuthInfoResponse response = (MKAuthInfoResponse) mkBaseObject;
                if (response.getData() != null && response.getData().getAuth_info() != null) {
                    nameEdit.setText(response.getData().getAuth_info().getReal_name());
                    idEdit.setText(response.getData().getAuth_info().getIdcard_no());
                }
            }
            
            @Override
            public void onFail(MKBaseObject mkBaseObject) {
            }
            
            @Override
            public void onError() {
            }
        });
    }

    private void initView() {
        nameEdit = (EditText) findViewById(R.id.certification_name);
        idEdit = (EditText) findViewById(R.id.certification_id);
        frontText = (TextView) findViewById(R.id.certification_front);
        backText = (TextView) findViewById(R.id.certification_back);
        frontImage = (ImageView) findViewById(R.id.front_image);
        backImage = (ImageView) findViewById(R.id.back_image);
        frontLayout = (FrameLayout) findViewById(R.id.front_layout);
        backLayout = (FrameLayout) findViewById(R.id.back_layout);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        initPhotoPop();
    }

    private void initListener() {
        frontLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Checks run in order and stop at the first empty trimmed field, so a blank name
                // is reported before a blank ID number.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    UIUtil.toast(CertificationActivity.this, "姓名不能为空");
                } else if (TextUtils.isEmpty(idEdit.getText().toString().trim())) {
                    UIUtil.toast(CertificationActivity.this, "身份证不能为空");
                } else {
                    // Trimmed values are sent, so spaces typed around the name or number are
                    // dropped.
                    MKAuthInfo authInfo = new MKAuthInfo();
                    authInfo.setReal_name(nameEdit.getText().toString().trim());
                    authInfo.setIdcard_no(idEdit.getText().toString().trim());
                    // The images are optional. A side whose upload has not finished, gave no address,
                    // or was never picked, is left unset on the request.
                    if (!TextUtils.isEmpty(frontUrl)) {
                        authInfo.setIdcard_front_img(frontUrl);
                    }
                    if (!TextUtils.isEmpty(backUrl)) {
                        authInfo.setIdcard_reverse_img(backUrl);
                    }
                    // On success the screen closes; onFail does nothing, so the user stays on the
                    // form with the input kept.
                    MKUserCenter.addUserAuthInfo(authInfo, new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject mkBaseObject) {
                            UIUtil.toast(CertificationActivity.this, "实名认证成功");
                            finish();
                        }
                        
                        @Override
                        public void onFail(MKBaseObject mkBaseObject) {
                        }
                        
                        @Override
                        public void onError() {
                            // An error shows the shared network-error message and leaves the form
                            // open.
                            UIUtil.toast(CertificationActivity.this, getString(R.string.http_error));
                        }
                    });
                }
            }
        });
    }

    /**
     * Later calls find photoPop set and do nothing. Each of the three options dismisses the popup
     * after acting, and a tap elsewhere on its content view dismisses it too.
     */
    private void initPhotoPop() {
        // 选择照片的弹出框
        if (photoPop == null) {
            photoPop = new PopupWindow(this);
            photoPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            photoPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Inflated with no parent; the popup's own width and height settings size it.
            viewToLoad = LayoutInflater.from(this).inflate(R.layout.pop_photo, null);
            TextView takePhoto = (TextView) viewToLoad.findViewById(R.id.take_photo);
            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The capture result comes back in onActivityResult, whose camera branch reads
                    // the image from PhotoUtil.getSaveFile rather than from the returned intent.
                    PhotoUtil.takePhotoByCamera(CertificationActivity.this);
                    photoPop.dismiss();
                }
            });
            TextView fromImage = (TextView) viewToLoad.findViewById(R.id.from_image);
            fromImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picked image comes back as the Uri in the result intent's data, which
                    // the side handler copies to a file.
                    PhotoUtil.choosePhoto(CertificationActivity.this);
                    // 从相册选择
                    photoPop.dismiss();
                }
            });
            TextView cancel = (TextView) viewToLoad.findViewById(R.id.cancle);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取消
                    photoPop.dismiss();
                }
            });
            viewToLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoPop.dismiss();
                }
            });
            photoPop.setContentView(viewToLoad);
        }
    }
    
    /**
     * Needs initPhotoPop to have run, since it uses photoPop and viewToLoad. The slide-up
     * animation starts on the inner photo_layout, then the popup is shown along the bottom edge
     * with no offset.
     */
    public void showPhotoPopWindow() {
        photoPop.setContentView(viewToLoad);
        viewToLoad.findViewById(R.id.photo_layout).startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.slide_up_dialog));
        photoPop.showAtLocation(viewToLoad, Gravity.BOTTOM, 0, 0);
        photoPop.update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 carries the picked image in data; code 1 calls the handlers with null so
        // they read the camera's save file instead of the intent.
        switch (requestCode) {
            case 2:
                // 从相册选择
                if (data != null) {
                    if (isFront) {
                        frontImageHandle(data);
                    } else {
                        backImageHandle(data);
                    }
                }
                break;
            case 1:
                // 拍照; a cancelled capture leaves the side as it was.
               if (resultCode != RESULT_OK) {
                    break;
                }
               if (isFront) {
                    frontImageHandle(null);
                } else {
                    backImageHandle(null);
                }
                break;
        }
    }

    // 正面照处理
    private void frontImageHandle(Intent data) {
        // A null intent means a camera capture, read from PhotoUtil's save file; otherwise the
        // picked Uri is copied to front.jpg in the upload folder.
        if (data == null) {
            frontFile = PhotoUtil.getSaveFile(this);
        } else {
            frontFile = FileUtil.saveFile(data.getData(), PhotoUtil.getSavePath("/sdcard/brilelia/upload/"), "front.jpg", this);
        }
        // If decoding yields null, both the thumbnail and the upload are skipped, so frontUrl
        // keeps whatever value it had.
        frontBitmap = BitmapUtil.getBitmapFromFile(frontFile, 71, 53);
        if (frontBitmap != null) {
            frontImage.setImageBitmap(frontBitmap);
            // The upload runs off the main thread, and the submit reads frontUrl whenever the user
            // taps. A submit before the reply sends no front image, or the earlier address after a
            // re-pick.
            new Thread() {
                @Override
                public void run() {
                    Map<String, File> map = new HashMap<String, File>();
                    // The file goes in the multipart map under front_file; the back handler uses
                    // back_file for its part.
                    map.put("front_file", frontFile);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("media_auth_key", "YOUR_MEDIA_AUTH_KEY");
                    try {
                        MKNetwork.getInstance().postFile(url,params,map, new MKNetwork.NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                 // optString yields an empty string when there is no url key, which
                                 // the submit treats as no image.
                                 frontUrl = jsonObject.optString("url");
                            }
                            
                            @Override
                            public void onError() {
                                UIUtil.toast(CertificationActivity.this, getString(R.string.http_error));
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    // 反面照处理
    private void backImageHandle(Intent data) {
        // Same steps as the front handler, but it writes back.jpg, sends the part as back_file and
        // stores the address in backUrl.
        if (data == null) {
            backFile = PhotoUtil.getSaveFile(this);
        } else {
            backFile = FileUtil.saveFile(data.getData(), PhotoUtil.getSavePath("/sdcard/brilelia/upload/"), "back.jpg", this);
        }
        backBitmap = BitmapUtil.getBitmapFromFile(backFile, 71, 53);
        if (backBitmap != null) {
            backImage.setImageBitmap(backBitmap);
            new Thread() {
                @Override
                public void run() {
                    Map<String, File> map = new HashMap<String, File>();
                    map.put("back_file", backFile);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("media_auth_key", "YOUR_MEDIA_AUTH_KEY");
                    try {
                        MKNetwork.getInstance().postFile(url,params,map, new MKNetwork.NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // An empty string from a reply without url is skipped at submit,
                                // the same as no picture.
                                backUrl = jsonObject.optString("url");
                            }
                            
                            @Override
                            public void onError() {
                                UIUtil.toast(CertificationActivity.this, getString(R.string.http_error));
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }.start();
        }
    }

    @Override
    public void onClick(View view) {
        // initListener registers only the two frames with this listener, so these cases cover
        // every click it receives.
        switch (view.getId()) {
            case R.id.front_layout:
                isFront = true;
                showPhotoPopWindow();
                break;
            case R.id.back_layout:
                isFront = false;
                showPhotoPopWindow();
                break;
        }
    }
}
