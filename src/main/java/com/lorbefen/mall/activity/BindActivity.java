/*
 * Lets a logged-in user bind a phone number with password, SMS code and optional invitation code.
 * Tapping send validates the phone, requests a code, and on success starts a 60-second countdown
 * on the send button. Tapping bind validates fields, calls MKUserCenter.bind and on success posts
 * a LoginEvent and closes. Pressing back instead logs the user out, clears local session data and
 * opens LoginActivity. The countdown runs on a Timer thread and reaches the views only through the
 * Handler, and is cancelled in onDestroy.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.jpush.JPushUtil;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BindActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText phoneView, passwordView, smsView, invitationView;
    private TextView bindText, sendMsg;
    private Timer timer;
    /**
     * Seconds left in the countdown. The timer task decrements it once per tick and resets it to
     * 60 when it reaches zero.
     */
    private int timerIndex = 60;
    /**
     * Created with the activity on the main thread, so posted Runnables run there and may touch
     * the views.
     */
    private Handler handler = new Handler();
    private String loginContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        initView();
        initListener();
        // Tells the bind success handler which screen the resulting LoginEvent should target. It
        // may stay null.
        if (getIntent() != null) { loginContext = getIntent().getStringExtra("loginContext"); }
    }

    private void initView() {
        bindText = (TextView) findViewById(R.id.bind);
        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        smsView = (EditText) findViewById(R.id.sms_text);
        sendMsg = (TextView) findViewById(R.id.send_msg);
        invitationView = (EditText)findViewById(R.id.invitation_code);
    }

    private void initListener() {
        bindText.setOnClickListener(this);
        sendMsg.setOnClickListener(this);
    }

    private void bindAction() {
        showLoading(false);
        MKUserCenter.bind(phoneView.getText().toString(),passwordView.getText().toString(),smsView.getText().toString(),invitationView.getText().toString(),new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                // An empty or null context falls back to HomeFragment.TAG, so a LoginEvent is
                // always posted before the screen closes.
                if(!TextUtils.isEmpty(loginContext)){
                    EventBus.getDefault().post(new LoginEvent(loginContext));
                }else{
                    EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                }
                BindActivity.this.finish();
            }

            // A failed bind only hides the loading view; no toast is shown here, unlike onError.
            @Override
            public void onFail(MKBaseObject baseObject) {
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(BindActivity.this,getString(R.string.http_error));
            }
        });
    }

    public void sendMsg() {
        // Disabled at once so repeated taps can't send several requests. It is re-enabled on
        // failure or when the countdown ends.
        sendMsg.setClickable(false);
        MKUserCenter.sendMsg(phoneView.getText().toString(), "3", new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                // The countdown starts only after the server accepts the request.
                initTimer();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                sendMsg.setClickable(true);
            }

            @Override
            public void onError() {
                sendMsg.setClickable(true);
                UIUtil.toast(BindActivity.this,getString(R.string.http_error));
            }
        });
    }

    public void initTimer(){
        // Fires first immediately, then every 1000 ms on a background thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With timerIndex at 60 the ticks show 60s down to 1s. The 61st tick, about 60
                // seconds in, finds zero and restores the button.
                if (timerIndex > 0) {
                    // Copied because timerIndex is decremented before the posted Runnable runs,
                    // which would otherwise show a lower value.
                    final int left = timerIndex;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendMsg.setBackgroundResource(R.drawable.shape_full_gray);
                            sendMsg.setTextColor(getResources().getColor(R.color.default_gray_9));
                            sendMsg.setText("剩余" + String.valueOf(left) + "s");
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendMsg.setBackgroundResource(R.drawable.btn_grey_frame);
                            sendMsg.setTextColor(getResources().getColor(R.color.red));
                            sendMsg.setClickable(true);
                            sendMsg.setText("获取验证码");
                        }
                    });

                    // Resetting before cancelling lets a later initTimer call start again from 60.
                    timerIndex = 60;
                    timer.cancel();
                    return;
                }
                timerIndex--;
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v == bindText) {
            // Phone, SMS code and password are required. The invitation code may be empty.
            if (phoneView.getText().toString().equals("") || smsView.getText().toString().equals("") || passwordView.getText().toString().equals("")) {
                UIUtil.toast(this,"请正确输入绑定信息");
            } else if (passwordView.getText().toString().length() < 6) {
                UIUtil.toast(this,"请输入6至16位的字母与数字的密码");
            } else {
                bindAction();
            }
        } else if (v == sendMsg) {
            // Numbers of ten characters or fewer are rejected, so at least 11 characters are
            // needed to request a code.
            if (phoneView.getText().toString().equals("") || phoneView.getText().toString().length() <= 10) {
                UIUtil.toast(this,"请正确输入手机号码");
            } else {
                sendMsg();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The logout result is ignored. The local token, user name, cart count and push alias
            // are cleared at once, without waiting for the server.
            MKUserCenter.logout(new MKBusinessListener() {
                @Override
                public void onSuccess(MKBaseObject baseObject) {}
                @Override
                public void onFail(MKBaseObject baseObject) {}
                @Override
                public void onError() {}
            });
            MKUserCenter.clearToken();
            // The stored user name is set to a single space rather than removed.
            MKStorage.setStringValue("user_name", " ");
            DataUtil.setCartNum(BindActivity.this, 0);
            JPushUtil.setAlias(BindActivity.this, null);
            Intent intent = new Intent(BindActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // Runs on every key, including after the back handling above, so the default back
        // behaviour still applies.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The countdown stops with the screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
