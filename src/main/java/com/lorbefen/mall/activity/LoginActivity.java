/*
 * Signs the user in, either with a typed account and password or through MKUserCenter's platform
 * login, and then closes itself. The loginContext extra from the launching screen is read in
 * onCreate and carried through every exit: it becomes the context of the posted LoginEvent, with
 * HomeFragment.TAG used when it is empty, or it is passed on to BindActivity or RegisterActivity.
 * Password login validates the fields, classifies the account with getLoginType, calls login and
 * then getUserInfo, and stores the user name before posting. A loading indicator is shown before
 * each request and hidden in its callbacks.
 */
package com.lorbefen.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.MKUserResponse;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.L;
import com.lorbefen.mall.utils.UIUtil;

import java.util.regex.Pattern;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView login,register,forgetView,weixinButton;
    private EditText phoneView, passwordView;
    /**
     * Tab tag or other context from the launching intent; it is null when the extra is missing,
     * and the posting code treats that like an empty string.
     */
    private String loginContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initListener();
        if (getIntent() != null) {
            loginContext = getIntent().getStringExtra("loginContext");
        }
    }
    private void initView() {
        login = (TextView) findViewById(R.id.login);
        register = (TextView) findViewById(R.id.register);
        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        forgetView = (TextView) findViewById(R.id.forget_password);
        weixinButton = (TextView) findViewById(R.id.weixin_login);
        //判断是否安装了微信
        if(!AndroidUtil.checkApkExist(this,"com.tencent.mm")){
            // Both the button and its surrounding layout are hidden when that package is not
            // installed, so the platform login cannot be started.
            weixinButton.setVisibility(View.GONE);
            findViewById(R.id.weixin_layout).setVisibility(View.GONE);
        }
        phoneView.requestFocus();
    }
    private void initListener() {
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetView.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
    }
    /**
     * Checks run in order (account, password, account type), and the first failure shows a toast
     * and returns, so no request is made and no loading indicator appears. Example: account
     * "12345678901" with any password gives type -1 and stops at the third check.
     */
    private void phoneLogin() {
        if (TextUtils.isEmpty(phoneView.getText())) {
            UIUtil.toast(this, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(passwordView.getText())) {
            UIUtil.toast(this, "请输入密码");
            return;
        }
        int type = getLoginType(phoneView.getText().toString());
        if (type == -1) {
            UIUtil.toast(this, "请正确输入用户账号");
            return;
        }
        // Shown only once all checks pass; each callback of the login request hides it, and on
        // success it is hidden before the user info request starts.
        showLoading(false);
        // The type passed is 1 for a phone number or 2 for an e-mail address, as returned by
        // getLoginType.
        MKUserCenter.login(phoneView.getText().toString(), passwordView.getText().toString(), type, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKUserCenter.getUserInfo(new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject baseObject) {
                        // The user name is stored and the LoginEvent posted only after getUserInfo
                        // succeeds. If that call fails or errors, nothing is posted, the page
                        // stays open with the reason shown, and the spinner is already hidden.
                        MKStorage.setStringValue("user_name", ((MKUserInfoResponse) baseObject).getData().getUser().getUser_name());
                        L.d("user_name: " + MKStorage.getStringValue("user_name", ""));
                        // An empty or missing context falls back to HomeFragment.TAG, so the event
                        // always names a tab.
                        if (!TextUtils.isEmpty(loginContext)) {
                            EventBus.getDefault().post(new LoginEvent(loginContext));
                        } else {
                            EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                        }

                        finish();
                    }
                    @Override
                    public void onFail(MKBaseObject baseObject) {
                        UIUtil.toast(LoginActivity.this, ((MKBaseResponse) baseObject).getMsg());
                    }
                    @Override
                    public void onError() {
                        UIUtil.toast(LoginActivity.this, getResources().getString(R.string.http_error));
                    }
                });
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(LoginActivity.this, getResources().getString(R.string.http_error));
            }
        });
    }
    /**
     * Same hand-off as phoneLogin but without field validation or a user info request; the
     * result's bind mark decides whether the login is complete here.
     */
    private void platformLogin(final Activity activity, MKUserCenter.Type type) {
        showLoading(false);
        MKUserCenter.loginByPlatform(activity, type, new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                MKUserResponse response = (MKUserResponse) baseObject;
                // A bind mark of 1 posts the LoginEvent; any other value opens BindActivity
                // instead and forwards loginContext only when it is non-empty. This screen
                // finishes in both cases.
                if (response.getData().getBind_mark() == 1) {
                    if (!TextUtils.isEmpty(loginContext)) {
                        EventBus.getDefault().post(new LoginEvent(loginContext));
                    } else {
                        EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this, BindActivity.class);
                    if (!TextUtils.isEmpty(loginContext)) {
                        intent.putExtra("loginContext", loginContext);
                    }
                    LoginActivity.this.startActivity(intent);
                }
                finish();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();

            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(activity, getResources().getString(R.string.http_error));
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Forgot password and register both finish this screen after starting the next one; only
        // register forwards loginContext, and it does so even when the value is null.
        switch (v.getId()){
            case R.id.login:
                phoneLogin();
                break;
            case R.id.forget_password:
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                finish();
                break;
            case R.id.weixin_login:
                platformLogin(this, MKUserCenter.Type.WEIXIN);
                break;
            case R.id.register:
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("loginContext", loginContext);
                startActivity(intent);
                finish();
                break;
        }
    }
    /**
     * Returns 1 for a phone number, 2 for an email address and -1 otherwise, with phone checked
     * first. A phone number must be the whole text, so "x13812345678" gives -1. The e-mail
     * pattern is found anywhere in the text, since its 2 to 4 letter ending would otherwise refuse
     * an address such as demo@shop.example.
     */
    private int getLoginType(String value) {
        // Whole-text match of 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more, so
        // "13812345678" gives 1 while "12812345678" fails here.
        String phoneRegEx = "1[34578]\\d{9}$";
        Pattern phonePat = Pattern.compile(phoneRegEx);

        String emailRegEx = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        Pattern emailPat = Pattern.compile(emailRegEx);

        if (phonePat.matcher(value).matches()) {
            return 1;
        } else if (emailPat.matcher(value).find()) {
            return 2;
        }
        return -1;
    }
}
