/*
 * Lets the user create a delivery address, or edit the one passed in the launching intent under
 * "consignee", picking province, city, area and street on four linked wheels in a dialog. The map
 * region holds the picked names and codes. A wheel change calls updateCities, updateAreas or
 * updateStreets, which write that level into region and fetch the next level with
 * MKDeliveryCenter.regionList, each reply starting the next step down. The title bar's right
 * button checks the form; for a new address without real-name info it adds that info first, then
 * createNewConsignee adds or updates the address and may make it the default. In edit mode,
 * separate lookups resolve the saved codes to names so the area label shows the saved address.
 */
package com.lorbefen.mall.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.consignee.MKAddConsigneeResponse;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.delivery.MKDeliveryCenter;
import com.brilelia.lib.business.delivery.MKRegionListItem;
import com.brilelia.lib.business.delivery.MKRegionListResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.authInfo.MKAuthInfo;
import com.brilelia.lib.business.user.authInfo.MKAuthInfoResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.custom.TitleBar;
import com.lorbefen.mall.custom.wheel.OnWheelScrollListener;
import com.lorbefen.mall.custom.wheel.WheelView;
import com.lorbefen.mall.custom.wheel.adapters.ArrayWheelAdapter;
import com.lorbefen.mall.utils.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class AddressEditActivity extends BaseFragmentActivity {
    private EditText nameEdit;
    private EditText phoneEdit;
    private Dialog deleteAddressDialog;
    private EditText addressEdit;
    private EditText cardEdit;
    private TextView areaView;
    private TitleBar titleBar;
    /**
     * Province list from the "CN" lookup; its positions match the positions of the mProvince
     * wheel.
     */
    private MKRegionListItem[] provinces;
    /**
     * Cities from the last accepted city reply; updateAreas indexes it with the mCity wheel's
     * current position.
     */
    private MKRegionListItem[] cities;
    /**
     * Areas with a "don't know" entry at index 0 whose code is empty, followed by the server's
     * items.
     */
    private MKRegionListItem[] areas;
    /**
     * Streets in the same layout as areas, with the "don't know" entry at index 0.
     */
    private MKRegionListItem[] streets;
    private RadioGroup radioGroup;
    private TextView deleteAddress;
    private Dialog dialog;
    private WheelView mProvince;
    private WheelView mCity;
    private WheelView mArea;
    private WheelView mStreet;
    private Button ok;
    private Button cancel;
    /**
     * Keys are province, province_code, city, city_code, area, area_code, street and street_code.
     * createNewConsignee sends these values, and the stale-reply checks in the update methods
     * compare against them.
     */
    private Map<String,String> region = new HashMap<String,String>();
    // region as it stood when the dialog opened or OK was last tapped; cancelling goes back to it.
    private Map<String,String> shownRegion = new HashMap<String,String>();
    /**
     * One instance serves all four wheels and tells them apart by object identity.
     */
    private MyWheelScrollingListener myWheelScrollingListener;

    /**
     * Null means a new address is being created; non-null means an existing one is being edited or
     * deleted.
     */
    private MKConsignee consignee = null;
    /**
     * Saved names resolved by the edit-mode lookups in initDialog, which can finish in any order.
     * The label is written only once all four are non-empty.
     */
    private String originProvince;
    private String originCity;
    private String originArea;
    private String originStreet;

    /**
     * Every add or update sends this fixed country code; no code path changes it.
     */
    private String country_code = "0";
    /**
     * Becomes true once the server reports real-name info or after that info is added, and then
     * the ID card field is no longer required.
     */
    private boolean haveCard = false;

    /**
     * consignee must be read before initView, because initView calls initDialog, which reads
     * consignee right away in edit mode and again in its callbacks.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        consignee = (MKConsignee) getIntent().getSerializableExtra("consignee");
        initView();
        initListener();
        initData();
    }

    /**
     * initDialog only starts the region requests. The picker dialog is built later, inside the
     * province reply.
     */
    private void initView() {
        myWheelScrollingListener = new MyWheelScrollingListener();
        areaView = (TextView)findViewById(R.id.address_manage_province_text);
        titleBar = (TitleBar)findViewById(R.id.title_address_edit);
        addressEdit = (EditText)findViewById(R.id.address_manage_address);
        nameEdit = (EditText)findViewById(R.id.address_manage_people_text);
        phoneEdit = (EditText)findViewById(R.id.address_manage_phone_text);
        cardEdit = (EditText)findViewById(R.id.id_no_manage_phone_text);
        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        deleteAddress = (TextView)findViewById(R.id.delete_address);
        initDialog();
        initDeleteDialog();
        nameEdit.requestFocus();
    }

    private void initListener() {
        areaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialog stays null until the province list arrives, so taps before then do
                // nothing.
                if(null != dialog) {
                    // Snapshot taken at open, so that cancelling restores exactly what the label
                    // shows.
                    shownRegion = new HashMap<String,String>(region);
                    dialog.show();
                }
            }
        });


        // Rules are checked in order (name, phone, region label, detailed address, ID card), and
        // only the first rule that fails is shown in a toast.
        titleBar.setOnRightClickListener(new TitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                if(TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    UIUtil.toast(AddressEditActivity.this,"收货人姓名不能为空");
                } else if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
                    UIUtil.toast(AddressEditActivity.this,"手机号不能为空");
                } else if(TextUtils.isEmpty(areaView.getText().toString().trim())) {
                    UIUtil.toast(AddressEditActivity.this,"省市区地址不能为空");
                } else if(TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                    UIUtil.toast(AddressEditActivity.this,"详细地址不能为空");
                } else if(!haveCard && TextUtils.isEmpty(cardEdit.getText().toString().trim()) && null == consignee) {
                    UIUtil.toast(AddressEditActivity.this,"身份证不能为空");
                } else if(!haveCard && null == consignee) {
                    MKAuthInfo authInfo = new MKAuthInfo();
                    authInfo.setReal_name(nameEdit.getText().toString().trim());
                    authInfo.setIdcard_no(cardEdit.getText().toString().trim());
                    MKUserCenter.addUserAuthInfo(authInfo,new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject mkBaseObject) {
                            UIUtil.toast(AddressEditActivity.this,"实名认证成功");
                            // Hiding the row and setting haveCard means that if creating the
                            // address then fails, a retry goes straight to createNewConsignee
                            // without resending the ID.
                            findViewById(R.id.card_layout).setVisibility(View.GONE);
                            haveCard = true;
                            createNewConsignee();
                        }

                        @Override
                        public void onFail(MKBaseObject mkBaseObject) {
                            UIUtil.toast(AddressEditActivity.this,((MKBaseResponse) mkBaseObject).getMsg());
                        }

                        @Override
                        public void onError() {
                            UIUtil.toast(AddressEditActivity.this,getString(R.string.http_error));
                        }
                    });
                } else {
                    createNewConsignee();
                }
            }
        });

        // The delete control is made visible only in edit mode (see initData), so consignee is
        // non-null whenever the confirm button runs.
        deleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAddressDialog.show();
            }
        });
    }


    /**
     * In edit mode only the codes are copied into region, with the town code stored under
     * street_code. The update methods use these codes to preselect each wheel, and they fill in
     * the names as the wheels are set.
     */
    private void initData() {
        if(null != consignee) {
            nameEdit.setText(consignee.getConsignee());
            region.put("province_code",consignee.getProvince_code());
            region.put("city_code",consignee.getCity_code());
            region.put("area_code",consignee.getArea_code());
            region.put("street_code",consignee.getTown_code());
            addressEdit.setText(consignee.getAddress());
            phoneEdit.setText(consignee.getMobile());
            titleBar.setTitle("编辑地址");
            deleteAddress.setVisibility(View.VISIBLE);
            // An address that is already the default hides the choice, so it cannot be switched
            // off here.
            if(consignee.getIs_default()) {
                radioGroup.check(R.id.default_yes);
                findViewById(R.id.default_address_layout).setVisibility(View.GONE);
            } else {
                radioGroup.check(R.id.default_no);
            }
            findViewById(R.id.card_layout).setVisibility(View.GONE);
        } else {
            titleBar.setTitle("新建地址");
            deleteAddress.setVisibility(View.GONE);
            // For a new address, asks whether real-name info exists. On failure or error, haveCard
            // stays false, so the ID card check still applies.
            MKUserCenter.getUserAuthInfo(new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    MKAuthInfoResponse response = (MKAuthInfoResponse)mkBaseObject;
                    if(null != response.getData() && null != response.getData().getAuth_info()) {
                        findViewById(R.id.card_layout).setVisibility(View.GONE);
                        haveCard = true;
                    } else {
                        findViewById(R.id.card_layout).setVisibility(View.VISIBLE);
                        haveCard = false;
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
    }

    /**
     * Built once; the null check keeps repeated calls from making a second dialog.
     */
    private void initDeleteDialog() {
        if(null == deleteAddressDialog) {
            deleteAddressDialog = new Dialog(this,R.style.dialog_loaing);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose, null);
            ((TextView)view.findViewById(R.id.pay_type_label)).setText("确定要删除吗？");
            deleteAddressDialog.setContentView(view);
            deleteAddressDialog.setCancelable(true);
            deleteAddressDialog.setCanceledOnTouchOutside(true);

            Button cancelButton = (Button) deleteAddressDialog.findViewById(R.id.method_one);
            Button confirmButton = (Button) deleteAddressDialog.findViewById(R.id.method_two);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteAddressDialog.cancel();
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes by the address uid, and the screen closes only on success. A failure
                    // leaves the dialog open and shows no message.
                    MKConsigneeCenter.deleteConsignee(new String[]{consignee.getConsignee_uid()}, new MKBusinessListener() {
                        @Override
                        public void onSuccess(MKBaseObject mkBaseObject) {
                            finish();
                        }

                        @Override
                        public void onFail(MKBaseObject mkBaseObject) {

                        }

                        @Override
                        public void onError() {
                            UIUtil.toast(AddressEditActivity.this,getString(R.string.http_error));
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds the record from the form fields and from region, then adds it when consignee is null
     * or updates it otherwise.
     */
    private void createNewConsignee() {
        final MKConsignee mkConsignee = new MKConsignee();
        if(null != consignee) {
            // Carrying the existing uid makes the update target the saved record instead of a new
            // one.
            mkConsignee.setConsignee_uid(consignee.getConsignee_uid());
        }

        mkConsignee.setConsignee(nameEdit.getText().toString().trim());
        mkConsignee.setCountry_code(country_code);
        mkConsignee.setProvince_code(region.get("province_code"));
        mkConsignee.setProvince(region.get("province"));
        mkConsignee.setCity_code(region.get("city_code"));
        mkConsignee.setCity(region.get("city"));
        // An empty area code (for example, the "don't know" entry, whose code is "") is sent as
        // "0", and no area name is sent.
        if (!TextUtils.isEmpty(region.get("area_code"))) {
            mkConsignee.setArea_code(region.get("area_code"));
            mkConsignee.setArea(region.get("area"));
        } else {
            mkConsignee.setArea_code("0");
        }

        // The street follows the same rule: an empty street_code is sent as "0", with no town
        // name.
        if (!TextUtils.isEmpty(region.get("street_code"))) {
            mkConsignee.setTown_code(region.get("street_code"));
            mkConsignee.setTown(region.get("street"));
        } else {
            mkConsignee.setTown_code("0");
        }

        mkConsignee.setAddress(addressEdit.getText().toString().trim());
        mkConsignee.setMobile(phoneEdit.getText().toString().trim());
        if(null == consignee) {
            MKConsigneeCenter.addConsignee(mkConsignee,new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    final MKAddConsigneeResponse mkAddConsigneeResponse = (MKAddConsigneeResponse)mkBaseObject;
                    // A new address can be made the default only after it exists, so this uses the
                    // uid returned by the add call.
                    if(radioGroup.getCheckedRadioButtonId() == R.id.default_yes) {
                        MKConsigneeCenter.setDefaultConsignee(mkAddConsigneeResponse.getData().getConsignee_uid(),new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject mkBaseObject) {
                                // This is the only path that sets a result. The returned consignee
                                // gets the new uid because mkConsignee was built before the server
                                // assigned one.
                                Intent intent = new Intent(AddressEditActivity.this,CartOrderActivity.class);
                                mkConsignee.setConsignee_uid(mkAddConsigneeResponse.getData().getConsignee_uid());
                                intent.putExtra("consignee", mkConsignee);
                                setResult(RESULT_OK,intent);
                                finish();
                                UIUtil.toast(AddressEditActivity.this,"新建地址成功");
                            }

                            @Override
                            public void onFail(MKBaseObject mkBaseObject) {
                                // The address was already added, so the screen closes even when
                                // setting it as the default fails.
                                finish();
                            }

                            @Override
                            public void onError() {
                                finish();
                            }
                        });
                    } else {
                        UIUtil.toast(AddressEditActivity.this,"新建地址成功");
                        finish();
                    }

                }

                @Override
                public void onFail(MKBaseObject mkBaseObject) {
                    UIUtil.toast(AddressEditActivity.this,((MKBaseResponse) mkBaseObject).getMsg());
                }

                @Override
                public void onError() {
                    UIUtil.toast(AddressEditActivity.this,getString(R.string.http_error));
                }
            });
        } else {
            MKConsigneeCenter.updateConsignee(mkConsignee,new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    // Set-default is called only when the address was not the default before and
                    // the user picked yes. Already-default addresses hide the choice, so there is
                    // nothing to set.
                    if(!consignee.getIs_default() && radioGroup.getCheckedRadioButtonId() == R.id.default_yes) {
                        MKConsigneeCenter.setDefaultConsignee(consignee.getConsignee_uid(),new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject mkBaseObject) {
                                finish();
                            }

                            @Override
                            public void onFail(MKBaseObject mkBaseObject) {
                                finish();
                            }

                            @Override
                            public void onError() {
                                finish();
                            }
                        });
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFail(MKBaseObject mkBaseObject) {
                    UIUtil.toast(AddressEditActivity.this,((MKBaseResponse) mkBaseObject).getMsg());
                }

                @Override
                public void onError() {
                    UIUtil.toast(AddressEditActivity.this,getString(R.string.http_error));
                }
            });
        }


    }

    /**
     * Two independent parts: the province fetch that builds the picker dialog, and, in edit mode,
     * three lookups that resolve the saved city, area and street names for the label.
     */
    private void initDialog() {
        // "CN" is passed as the parent code, so the reply lists provinces. Later lookups pass a
        // province, city or area code to get that level's children.
        MKDeliveryCenter.regionList("CN", new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                final MKRegionListResponse response = (MKRegionListResponse)mkBaseObject;
                provinces = response.getData().getRegion_list();

                // The dialog is built only once, even if this callback runs again.
                if (null == dialog) {
                    dialog = new Dialog(AddressEditActivity.this,R.style.dialog_loaing);
                    View view = LayoutInflater.from(AddressEditActivity.this).inflate(R.layout.dialog_province_choose, null);
                    dialog.setContentView(view);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    mProvince = (WheelView) dialog.findViewById(R.id.id_province);
                    mCity = (WheelView) dialog.findViewById(R.id.id_city);
                    mArea = (WheelView) dialog.findViewById(R.id.id_area);
                    mStreet = (WheelView) dialog.findViewById(R.id.id_street);
                    ok = (Button) dialog.findViewById(R.id.btn_ok);
                    cancel = (Button) dialog.findViewById(R.id.btn_cancel);

                    // If provinces is null or empty, the name array passed to the adapter is null.
                    mProvince.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, getNameFromRegionListItem(provinces)));
                    int index = 0;

                    // Finds the saved province's position and records its name. It stays at 0 if
                    // nothing matches; if several match, the last one wins.
                    if(null != consignee && null != provinces) {
                        int i = 0;
                        for(;i < provinces.length;i++) {
                            MKRegionListItem listItem = provinces[i];
                            if(listItem.getCode().equals(consignee.getProvince_code())) {
                                index = i;
                                originProvince = listItem.getName();
                            }
                        }
                    }

                    // Any of the four lookups can finish last, so each one tries to write the
                    // label, and only the one that sees all four names set succeeds.
                    if(!TextUtils.isEmpty(originProvince) && !TextUtils.isEmpty(originCity) && !TextUtils.isEmpty(originArea) && !TextUtils.isEmpty(originStreet)) {
                        areaView.setText(originProvince + "-" + originCity + "-" + originArea + "-" + originStreet);
                    }

                    // The wheel must be positioned before updateCities, which reads the current
                    // province from mProvince.
                    mProvince.setCurrentItem(index);

                    // Starts the chain of city, area and street fetches for the initial province.
                    // Each step preselects from region or the saved consignee.
                    updateCities();

                    mProvince.addScrollingListener(myWheelScrollingListener);
                    mCity.addScrollingListener(myWheelScrollingListener);
                    mArea.addScrollingListener(myWheelScrollingListener);
                    mStreet.addScrollingListener(myWheelScrollingListener);

                    mProvince.setVisibleItems(5);
                    mCity.setVisibleItems(5);
                    mArea.setVisibleItems(5);
                    mStreet.setVisibleItems(5);

                    // Builds the label by joining the four names in region with "-", for example a
                    // province, a city and then "don't know" twice when no area exists.
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(region.get("province"));
                            sb.append("-"+region.get("city"));
                            sb.append("-"+region.get("area"));
                            sb.append("-"+region.get("street"));
                            areaView.setText(sb.toString());
                            shownRegion = new HashMap<String,String>(region);
                            dialog.cancel();
                        }
                    });

                    // Cancel, Back or a touch outside drops the picks made since the dialog
                    // opened, so createNewConsignee sends the codes that the label shows. OK
                    // keeps its picks in shownRegion before it closes the dialog the same way.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            region.clear();
                            region.putAll(shownRegion);
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                }

            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {

            }

            @Override
            public void onError() {

            }
        });

        // These lookups run in parallel with the province fetch above and only fill the origin
        // names. They do not touch region or the wheels.
        if(null != consignee) {
            // Children of the saved province are cities; the one whose code equals the saved city
            // code gives originCity.
            MKDeliveryCenter.regionList(consignee.getProvince_code(), new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    MKRegionListResponse regionListResponse = (MKRegionListResponse)mkBaseObject;

                    MKRegionListItem[] cities = regionListResponse.getData().getRegion_list();
                    if(null != cities) {
                        for(MKRegionListItem item : cities) {
                            if(item.getCode().equals(consignee.getCity_code())) {
                                originCity = item.getName();
                            }
                        }
                    }

                    if(!TextUtils.isEmpty(originProvince) && !TextUtils.isEmpty(originCity) && !TextUtils.isEmpty(originArea) && !TextUtils.isEmpty(originStreet)) {
                        areaView.setText(originProvince + "-" + originCity + "-" + originArea + "-" + originStreet);
                    }
                }

                @Override
                public void onFail(MKBaseObject mkBaseObject) {

                }

                @Override
                public void onError() {

                }
            });

            MKDeliveryCenter.regionList(consignee.getCity_code(), new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    MKRegionListResponse regionListResponse = (MKRegionListResponse)mkBaseObject;

                    MKRegionListItem[] areas = regionListResponse.getData().getRegion_list();
                    // Preset to "don't know" so that a saved area code with no match (such as "0")
                    // still lets the label complete.
                    originArea = "我不清楚";
                    if(null != areas) {
                        for(MKRegionListItem item : areas) {
                            if(item.getCode().equals(consignee.getArea_code())) {
                                originArea = item.getName();
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(originProvince) && !TextUtils.isEmpty(originCity) && !TextUtils.isEmpty(originArea) && !TextUtils.isEmpty(originStreet)) {
                        areaView.setText(originProvince + "-" + originCity + "-" + originArea + "-" + originStreet);
                    }
                }

                @Override
                public void onFail(MKBaseObject mkBaseObject) {

                }

                @Override
                public void onError() {

                }
            });

            MKDeliveryCenter.regionList(consignee.getArea_code(), new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    MKRegionListResponse regionListResponse = (MKRegionListResponse)mkBaseObject;

                    MKRegionListItem[] streets = regionListResponse.getData().getRegion_list();
                    // The street uses the same fallback, so an unmatched saved town code still
                    // completes the label with "don't know".
                    originStreet = "我不清楚";
                    if(null != streets) {
                        for(MKRegionListItem item : streets) {
                            if(item.getCode().equals(consignee.getTown_code())) {
                                originStreet = item.getName();
                            }
                        }
                    }
                    if(!TextUtils.isEmpty(originProvince) && !TextUtils.isEmpty(originCity) && !TextUtils.isEmpty(originArea) && !TextUtils.isEmpty(originStreet)) {
                        areaView.setText(originProvince + "-" + originCity + "-" + originArea + "-" + originStreet);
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
    }

    /**
     * Requires provinces to be loaded and mProvince to be in range. It writes the province into
     * region before fetching, which is what the stale check in the reply compares against.
     */
    private void updateCities() {
        MKRegionListItem listItem = provinces[mProvince.getCurrentItem()];
        region.put("province",listItem.getName());
        region.put("province_code",listItem.getCode());
        MKDeliveryCenter.regionList(listItem.getCode(), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                // A reply for a province that is no longer chosen is dropped.
                if(!listItem.getCode().equals(region.get("province_code"))) {
                    return;
                }
                MKRegionListResponse mkRegionListResponse = (MKRegionListResponse)mkBaseObject;

                cities = mkRegionListResponse.getData().getRegion_list();
                // A province without cities clears the lower wheels as a failure does.
                if(null == cities || cities.length == 0) {
                    onFail(mkBaseObject);
                    return;
                }

                mCity.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, getNameFromRegionListItem(cities)));

                int index = 0;
                // Prefers the city code already in region, then the saved consignee's city, then
                // the first city. After the user switches province, the old city_code matches
                // nothing here, so index 0 is chosen.
                if(!TextUtils.isEmpty(region.get("city_code"))) {
                    int i = 0;
                    for(;i < cities.length;i++) {
                        MKRegionListItem city = cities[i];
                        if(city.getCode().equals(region.get("city_code"))) {
                            index = i;
                        }
                    }
                } else {
                    if(null != consignee) {
                        int i = 0;
                        for(;i < cities.length;i++) {
                            MKRegionListItem city = cities[i];
                            if(city.getCode().equals(consignee.getCity_code())) {
                                index = i;
                            }
                        }
                    }
                }
                mCity.setCurrentItem(index);
                // Continues the chain so the area and street wheels follow the new city.
                updateAreas();
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                // With no city list, all lower wheels are emptied.
                mCity.setViewAdapter(null);
                mArea.setViewAdapter(null);
                mStreet.setViewAdapter(null);
            }

            @Override
            public void onError() {
                mCity.setViewAdapter(null);
                mArea.setViewAdapter(null);
                mStreet.setViewAdapter(null);
            }
        });
    }

    /**
     * Requires cities to be loaded. It records the city in region and fetches that city's areas;
     * the reply is ignored if the city has changed since.
     */
    private void updateAreas() {
        MKRegionListItem listItem = cities[mCity.getCurrentItem()];
        region.put("city",listItem.getName());
        region.put("city_code",listItem.getCode());
        MKDeliveryCenter.regionList(listItem.getCode(), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject mkBaseObject) {
                if(!listItem.getCode().equals(region.get("city_code"))) {
                    return;
                }
                MKRegionListResponse mkRegionListResponse = (MKRegionListResponse)mkBaseObject;
                MKRegionListItem[] tempAreas = mkRegionListResponse.getData().getRegion_list();
                // Leading "don't know" entry with an empty code
                MKRegionListItem[] temp = new MKRegionListItem[1];
                MKRegionListItem item = new MKRegionListItem();
                item.setId(0);
                item.setCode("");
                item.setName("我不清楚");
                temp[0] = item;
                // Example: 3 areas from the server give an array of 4, with "don't know" at index
                // 0 and the server items at 1 to 3.
                if(null != tempAreas && tempAreas.length > 0) {
                    areas = new MKRegionListItem[tempAreas.length + 1];
                    System.arraycopy(temp,0,areas,0,1);
                    System.arraycopy(tempAreas,0,areas,1,tempAreas.length);

                    mArea.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, getNameFromRegionListItem(areas)));
                } else {
                    areas = temp;
                    mArea.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, getNameFromRegionListItem(areas)));
                }

                // When real areas exist, the default pick is index 1, the first real area, unless
                // a code in region or on the saved consignee matches. The "don't know" entry's
                // empty code cannot match these non-empty codes.
                if(areas.length > 1) {
                    int index = 1;
                    if(!TextUtils.isEmpty(region.get("area_code"))) {
                        int i = 0;
                        for(;i<areas.length;i++) {
                            MKRegionListItem area = areas[i];
                            if(area.getCode().equals(region.get("area_code"))) {
                                index = i;
                            }
                        }
                    } else {
                        if(null != consignee) {
                            int i = 0;
                            for(;i<areas.length;i++) {
                                MKRegionListItem area = areas[i];
                                if(area.getCode().equals(consignee.getArea_code())) {
                                    index = i;
                                }
                            }
                        }
                    }
                    mArea.setCurrentItem(index);
                    updateStreets();
                } else {
                    mArea.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, new String[]{"我不清楚"}));
                    mArea.setCurrentItem(0);
                    region.put("area","我不清楚");
                    region.put("area_code","");
                    mStreet.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, new String[]{"我不清楚"}));
                    mStreet.setCurrentItem(0);
                    region.put("street","我不清楚");
                    region.put("street_code","");
                }
            }

            @Override
            public void onFail(MKBaseObject mkBaseObject) {
                // A failed area fetch empties the area and street wheels.
                mArea.setViewAdapter(null);
                mStreet.setViewAdapter(null);
            }

            @Override
            public void onError() {
                mArea.setViewAdapter(null);
                mStreet.setViewAdapter(null);
            }
        });

    }


    /**
     * Requires areas to be loaded. It records the area in region; a "don't know" area has an empty
     * code, so no street fetch is made.
     */
    private void updateStreets() {
        MKRegionListItem listItem = areas[mArea.getCurrentItem()];
        region.put("area",listItem.getName());
        region.put("area_code",listItem.getCode());
        if(!TextUtils.isEmpty(listItem.getCode())) {
            MKDeliveryCenter.regionList(listItem.getCode(), new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject mkBaseObject) {
                    if(!listItem.getCode().equals(region.get("area_code"))) {
                        return;
                    }
                    MKRegionListResponse mkRegionListResponse = (MKRegionListResponse)mkBaseObject;
                    MKRegionListItem[] tempStreets = mkRegionListResponse.getData().getRegion_list();
                    MKRegionListItem[] temp = new MKRegionListItem[1];
                    MKRegionListItem item = new MKRegionListItem();
                    item.setId(0);
                    item.setCode("");
                    item.setName("我不清楚");
                    temp[0] = item;
                    if(null != tempStreets && tempStreets.length > 0) {
                        streets = new MKRegionListItem[tempStreets.length + 1];
                        System.arraycopy(temp,0,streets,0,1);
                        System.arraycopy(tempStreets,0,streets,1,tempStreets.length);

                        mStreet.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, getNameFromRegionListItem(streets)));
                    } else {
                        streets = temp;
                        mStreet.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, getNameFromRegionListItem(streets)));
                    }
                    int index = 0;
                    // The street starts as "don't know" with an empty code, and a match found
                    // below replaces both.
                    region.put("street","我不清楚");
                    region.put("street_code","");
                    if(!TextUtils.isEmpty(region.get("street_code"))) {
                        int i = 0;
                        for(;i<streets.length;i++) {
                            MKRegionListItem street = streets[i];
                            if(street.getCode().equals(region.get("street_code"))) {
                                index = i;
                                region.put("street",street.getName());
                                region.put("street_code",street.getCode());
                            }
                        }
                    } else {
                        // In edit mode the saved town code picks the street. For a new address the
                        // index stays 0, the "don't know" entry.
                        if(null != consignee) {
                            int i = 0;
                            for(;i<streets.length;i++) {
                                MKRegionListItem street = streets[i];
                                if(street.getCode().equals(consignee.getTown_code())) {
                                    index = i;
                                    region.put("street",street.getName());
                                    region.put("street_code",street.getCode());
                                }
                            }
                        }
                    }
                    mStreet.setCurrentItem(index);
                }

                @Override
                public void onFail(MKBaseObject mkBaseObject) {
                    mStreet.setViewAdapter(null);
                }

                @Override
                public void onError() {
                    mStreet.setViewAdapter(null);
                }
            });
        } else {
            // With no area chosen, the street wheel shows only "don't know", and region gets that
            // name with an empty code.
            mStreet.setViewAdapter(new ArrayWheelAdapter<String>(AddressEditActivity.this, new String[]{"我不清楚"}));
            mStreet.setCurrentItem(0);
            mArea.setCurrentItem(0);
            region.put("street","我不清楚");
            region.put("street_code","");
        }

    }

    /**
     * Returns the names in the same order as the items, or null for null or empty input.
     */
    private String[] getNameFromRegionListItem(MKRegionListItem[] listItems) {
        String[] result = null;
        if(null != listItems && listItems.length > 0) {
            int length = listItems.length;
            result = new String[length];
            int i = 0;
            for(;i<length;i++) {
                result[i] = listItems[i].getName();
            }
        }
        return result;
    }

    /**
     * Remembers each wheel's position when a scroll starts and acts only if it differs when the
     * scroll stops. Scrolling away and back to the same item therefore refetches nothing.
     */
    private class MyWheelScrollingListener implements OnWheelScrollListener {
        private int provinceScrollStartIndex;
        private int cityScrollStartIndex;
        private int areaScrollStartIndex;
        private int streetScrollStartIndex;

        @Override
        public void onScrollingStarted(WheelView wheel) {
            if(wheel == mProvince) {
                provinceScrollStartIndex = mProvince.getCurrentItem();
            } else if(wheel == mCity) {
                cityScrollStartIndex = mCity.getCurrentItem();
            } else if(wheel == mArea) {
                areaScrollStartIndex = mArea.getCurrentItem();
            } else if(wheel == mStreet) {
                streetScrollStartIndex = mStreet.getCurrentItem();
            }
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if(wheel == mProvince && provinceScrollStartIndex != mProvince.getCurrentItem()) {
                updateCities();
            } else if(wheel == mCity && cityScrollStartIndex != mCity.getCurrentItem()) {
                updateAreas();
            } else if(wheel == mArea && areaScrollStartIndex != mArea.getCurrentItem()) {
                updateStreets();
            } else if(wheel == mStreet && streetScrollStartIndex != mStreet.getCurrentItem()) {
                // Streets have no lower level, so a street change is written straight into region
                // and nothing is fetched.
                region.put("street",streets[mStreet.getCurrentItem()].getName());
                region.put("street_code",streets[mStreet.getCurrentItem()].getCode());
            }
        }
    }


}
