package com.lorbefen.mall.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.widget.EditText;

import com.brilelia.lib.business.user.MKUserCenter;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.BindActivity;
import com.lorbefen.mall.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import shopstub.SmsGateway;

/** WeChat login, and the branch on bind_mark that sends a new account to the bind screen. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    /** A new open id binds a mobile with its code and is then logged in. */
    @Test
    public void aNewAccountBindsAMobile() {
        weChatLogin("wx_" + UUID.randomUUID());
        Activity bind = TestSupport.next();
        assertTrue(bind instanceof BindActivity);
        final String mobile = TestSupport.newMobile();
        ((EditText) bind.findViewById(R.id.phone)).setText(mobile);
        bind.findViewById(R.id.send_msg).performClick();
        TestSupport.idleUntil(() -> SmsGateway.lastCode(mobile) != null);
        ((EditText) bind.findViewById(R.id.sms_text)).setText(SmsGateway.lastCode(mobile));
        ((EditText) bind.findViewById(R.id.password)).setText("secret1");
        bind.findViewById(R.id.bind).performClick();
        TestSupport.idleUntil(bind::isFinishing);
        TestSupport.expect("success", MKUserCenter::getUserInfo);
    }

    /** bind_mark 1 (an open id already bound) logs in at once, without the bind screen. */
    @Test
    public void aBoundOpenIdLogsInAtOnce() {
        weChatLogin("wx_demo_openid");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestSupport.expect("success", MKUserCenter::getUserInfo);
    }

    /** Back on the bind screen gives up the half-open session and returns to login. */
    @Test
    public void backOnBindLogsOut() {
        weChatLogin("wx_" + UUID.randomUUID());
        Activity bind = TestSupport.next();
        assertTrue(MKUserCenter.isLogin());
        JPushInterface.setAlias(bind, 1, "42");
        bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(MKUserCenter.isLogin());
        assertNull(JPushInterface.getAlias());
        assertTrue(TestSupport.next() instanceof LoginActivity);
    }

    /** Reports WeChat installed, gives the ShareSDK stand-in this open id and taps WeChat login. */
    private static void weChatLogin(String openId) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), Wechat.NAME).getDb().putUserId(openId);
        Activity login = TestSupport.launch(LoginActivity.class, new Intent());
        login.findViewById(R.id.weixin_login).performClick();
        TestSupport.idleUntil(login::isFinishing);
    }
}
