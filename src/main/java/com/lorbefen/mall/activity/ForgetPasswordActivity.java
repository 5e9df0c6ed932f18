/*
 * Resets a forgotten password in two steps. Tapping the send button checks the phone field and
 * asks MKUserCenter.sendMsg for a verification code. Tapping save checks phone, code and password,
 * then calls MKUserCenter.forgetPassword. After a code is sent, initTimer starts a one-second
 * Timer whose ticks post label changes to the main-thread Handler, so the send button stays
 * unclickable through a 60-second countdown. A successful reset closes the screen, the back key
 * goes to LoginActivity instead, and onDestroy cancels any running countdown.
 */
package com.lorbefen.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.R;
import com.lorbefen.mall.utils.UIUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * Title:
 * </p>
 * <p>
 * 找回密码
 * </p>
 * <p>
 * Description:
 * </p>
 * <p>
 * 实现 找回密码功能
 * </p>
 */
public class ForgetPasswordActivity extends BaseFragmentActivity implements View.OnClickListener{
    private TextView save;    //提交重置
    private EditText phoneView;
    private EditText passwordView;
    private EditText smsView;
    private TextView sendMsg; //获取验证码

    /**
     * Created anew by each initTimer call, and cancelled either by its own last tick or by
     * onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left in the countdown; the timer thread lowers it once per tick and puts it back to
     * 60 when it reaches 0, so the next countdown starts full.
     */
    private int timerIndex = 60;
    /**
     * Built during field initialisation on the main thread, so runnables posted to it run where
     * the views may be touched.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        initListener();
    }

    private void initView() {
        save     = (TextView) this.findViewById(R.id.save);
        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        smsView = (EditText) findViewById(R.id.sms_text);
        sendMsg = (TextView) findViewById(R.id.send_msg);

        // Typed passwords are capped at 16 characters and limited to ASCII letters and digits; the
        // 6-to-16 length check in onClick still runs on submit.
        passwordView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16),  //长度过滤器
                        DigitsKeyListener.getInstance("1234567890abcdefghijklmnopqrstuvwxyzQWERTYUIOPASDFGHJKLZXCVBNM")});    //字符过滤器
    }

    private void initListener() {
        save.setOnClickListener(this);
        sendMsg.setOnClickListener(this);
    }

    //网络请求
    private void forgetPassword() {
        showLoading(false);
        MKUserCenter.forgetPassword(phoneView.getText().toString(), smsView.getText().toString(), passwordView.getText().toString(), new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                hideLoading();
                UIUtil.toast(ForgetPasswordActivity.this,"重置成功");
                // A successful reset only closes this screen, unlike the back key, which also
                // starts LoginActivity.
                ForgetPasswordActivity.this.finish();
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                // A failed reset only hides the loading indicator; no message is shown from this
                // callback.
                hideLoading();
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(ForgetPasswordActivity.this, getResources().getString(R.string.http_error));
            }
        });
    }

    //获取验证码
    public void sendMsg(){
        // Made unclickable before the request so repeated taps cannot ask for several codes; the
        // fail and error callbacks turn it back on, while after success it stays off until the
        // countdown ends.
        sendMsg.setClickable(false);
        MKUserCenter.sendMsg(phoneView.getText().toString(),
                "2", new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                initTimer();
                UIUtil.toast(ForgetPasswordActivity.this, "验证码发送成功");
            }

            @Override
            public void onFail(MKBaseObject baseObject) {
                sendMsg.setClickable(true);
            }

            @Override
            public void onError() {
                sendMsg.setClickable(true);
                UIUtil.toast(ForgetPasswordActivity.this, getResources().getString(R.string.http_error));
            }
        });
    }

    //设置 验证码发送后 60s内 不能重新发送
    public void initTimer() {
        timer = new Timer();
        // The first tick runs at once, then one follows every 1000 ms: the first shows 60 seconds
        // left, the tick at 1 shows 1 and drops the count to 0, and the next one, about 60 seconds
        // after the start, restores the button and stops the timer.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timerIndex > 0) {
                    // The timer thread cannot touch views, so label updates are posted to the
                    // main-thread handler, with the count taken when it was posted.
                    final int left = timerIndex;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendMsg.setBackgroundResource(R.drawable.btn_grey_frame);
                            sendMsg.setTextColor(getResources().getColor(R.color.default_gray_9));
                            sendMsg.setText("剩余" + String.valueOf(left) + "秒");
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
                    // Reset before cancelling so a later initTimer starts from 60 again; the
                    // return skips the decrement below.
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
        if (v == save) {
            // Any empty field stops the request with a general toast; only then is the password
            // length checked, so a 5-character password gets the length message.
            if (phoneView.getText().toString().equals("") ||
                    smsView.getText().toString().equals("") ||
                        passwordView.getText().toString().equals("")) {
                UIUtil.toast(this, "请正确输入信息");
            } else if (passwordView.getText().toString().length() < 6 || passwordView.getText().toString().length() >16) {
                UIUtil.toast(this, "密码长度有误");
            } else {
                forgetPassword();
            }
        } else if (v.getId() == R.id.forget_password) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
            finish();
        } else if (v == sendMsg) {
            // The phone must be longer than 10 characters, so an 11-digit number passes and a
            // 10-digit one is rejected; only the length is checked here.
            if (phoneView.getText().toString().equals("") || phoneView.getText().toString().length() <= 10) {
                UIUtil.toast(this, "请正确输入手机号码");
            } else {
                sendMsg();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens LoginActivity and closes this screen, and returning true keeps the
        // default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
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
