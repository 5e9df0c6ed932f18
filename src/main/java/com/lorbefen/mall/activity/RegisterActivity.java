/*
 * Runs a sign-up screen where the user asks for an SMS code and then submits phone, password, code
 * and invitation code. A successful code send starts a 60-second countdown on the send button; the
 * countdown runs on a Timer thread and changes the views through a main-thread Handler. A
 * successful registration leads to a user-info request, which stores the user name, posts a
 * LoginEvent for the calling screen (or the home tag), closes the screen and refreshes the stored
 * cart count. Input is checked in onClick before any request is made.
 */
package com.lorbefen.mall.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.foundation.event.EventBus;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.event.LoginEvent;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.utils.DataUtil;
import com.lorbefen.mall.utils.UIUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView register, sendMsg;
    private EditText phoneView, passwordView, smsView, invitationView;
    private String loginContext;
    /**
     * Created anew on each successful code send and kept so onDestroy can cancel the countdown.
     */
    private Timer timer;
    /**
     * Seconds left in the resend countdown; it is changed from the timer thread and put back to 60
     * when a countdown ends.
     */
    private int timerIndex = 60;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted here from
     * the timer thread update views on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
        initListener();

        if(getIntent()!=null){
            // Tag of the screen that sent the user here; it may be absent, and the success path
            // then falls back to the home tag.
            loginContext = getIntent().getStringExtra("loginContext");
        }
    }

    private void initView(){
        register = (TextView) findViewById(R.id.regist);
        phoneView = (EditText) findViewById(R.id.phone);
        passwordView = (EditText) findViewById(R.id.password);
        smsView = (EditText) findViewById(R.id.sms_text);
        sendMsg = (TextView) findViewById(R.id.send_msg);
        invitationView = (EditText) findViewById(R.id.invitation_code);

    }

    private void initListener(){
        register.setOnClickListener(this);
        sendMsg.setOnClickListener(this);

    }

    /**
     * The four fields go out as typed, and the invitation code may be empty since onClick does not
     * check it. The user info is fetched only after registration succeeds, because the stored user
     * name and the LoginEvent both depend on that second call.
     */
    private void register(){
        showLoading(false);
        MKUserCenter.register(phoneView.getText().toString(),passwordView.getText().toString(),
                smsView.getText().toString(),invitationView.getText().toString(),
                new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject response) {
                hideLoading();

                MKUserCenter.getUserInfo(new MKBusinessListener() {
                    @Override
                    public void onSuccess(MKBaseObject baseObject) {
                        MKStorage.setStringValue("user_name", ((MKUserInfoResponse)baseObject).getData().getUser().getUser_name());
                        if(!TextUtils.isEmpty(loginContext))
                            EventBus.getDefault().post(new LoginEvent(loginContext));
                        else
                            EventBus.getDefault().post(new LoginEvent(HomeFragment.TAG));
                        // The screen is asked to close before the cart request starts; the cart
                        // callback still passes this activity as the context to DataUtil.
                        finish();
                        getCartNum();
                    }

                    @Override
                    public void onFail(MKBaseObject baseObject) {

                    }

                    @Override
                    public void onError() {

                    }
                });

            }

            @Override
            public void onFail(MKBaseObject response) {
                hideLoading();
                // The server says why, e.g. a wrong verify code.
                UIUtil.toast(RegisterActivity.this, ((MKBaseResponse) response).getMsg());
            }

            @Override
            public void onError() {
                hideLoading();
                UIUtil.toast(RegisterActivity.this,getString(R.string.http_error));
            }
        });
    }

    /**
     * The button is disabled before the request so repeated taps send one code. It becomes
     * clickable again on failure or error, but after a success it stays disabled until the
     * countdown ends.
     */
    public void sendMsg(){
        sendMsg.setClickable(false);
        MKUserCenter.sendMsg(phoneView.getText().toString(), "1", new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject response) {
                initTimer();

            }

            @Override
            public void onFail(MKBaseObject response) {
                sendMsg.setClickable(true);

            }

            @Override
            public void onError() {
                sendMsg.setClickable(true);
                UIUtil.toast(RegisterActivity.this, getString(R.string.http_error));
            }
        });
    }

    /**
     * Ticks every 1000 ms, starting at once. From 60, the first tick shows 60s and drops to 59,
     * and the tick that sees 1 shows 1s and drops to 0. The next tick restores the button, resets
     * the count to 60 and cancels the timer, about 60 seconds after the send.
     */
    public void initTimer(){
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timerIndex > 0) {
                    // Copied because timerIndex is decremented below before the posted runnable
                    // gets to run on the UI thread.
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


                    timerIndex = 60;
                    timer.cancel();
                    return;
                }

                timerIndex --;
            }
        }, 0, 1000);
    }

    /**
     * Adds up the number of every cart item and stores the total through DataUtil. For example,
     * items with 2 and 3 give 5, and an empty list gives 0.
     */
    private void getCartNum(){
        MKCartCenter.getCartList(new MKBusinessListener() {
            @Override
            public void onSuccess(MKBaseObject baseObject) {
                MKCartResponse cartResponse = (MKCartResponse) baseObject;
                int num = 0;
                List<MKCartItem> list = cartResponse.getData().getCart_item_list();
                for(MKCartItem item : list){
                    num += item.getNumber();
                }

                DataUtil.setCartNum(RegisterActivity.this,num);

            }

            @Override
            public void onFail(MKBaseObject baseObject) {

            }

            @Override
            public void onError() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view == register){
            // The invitation code is optional; leaving any of the other three fields empty stops
            // the registration here.
            if(phoneView.getText().toString().equals("") || smsView.getText().toString().equals("")
                    || passwordView.getText().toString().equals("")){
                UIUtil.toast(RegisterActivity.this, "请正确输入注册信息");
            }else if(passwordView.getText().toString().length() < 6){
                UIUtil.toast(RegisterActivity.this, "请输入6至16位的字母与数字的密码");
            }else{
                register();
            }

        }else if(view == sendMsg){
            // Any number of 10 characters or fewer is refused, so a code can be sent only to an
            // entry of at least 11 characters.
            if(phoneView.getText().toString().equals("") || phoneView.getText().toString().length()<=10){
                UIUtil.toast(RegisterActivity.this,"请正确输入手机号码");
            }else{
                sendMsg();
            }
        }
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
