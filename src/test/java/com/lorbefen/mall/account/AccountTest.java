/*
 * Drives the account screens end to end under Robolectric against the server that setUp starts
 * before each test, and reads SMS codes back from SmsGateway. Each test launches a screen through
 * TestSupport, fills fields with type, taps with click, and takes the screen a tap opened through
 * TestSupport.next. It then checks toasts, stored values, login state and what MainActivity's Mine
 * tab shows. Answers from the server arrive asynchronously, so any step that depends on one first
 * goes through TestSupport.settle or through idleUntil with a condition.
 */
package com.lorbefen.mall.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.LoginActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.RegisterActivity;
import com.lorbefen.mall.activity.SettingActivity;
import com.lorbefen.mall.utils.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import shopstub.SmsGateway;

/** Account screens (register, phone login, password reset, logout, the settings links, the update prompt) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Runs before every test, so every screen below has a server to call.
        TestSupport.startServer();
    }

    /** Mine asks for login; a new user registers from there and lands on Mine, named. */
    @Test
    public void registerFromTheMineTab() {
        MainActivity main = TestSupport.launch(MainActivity.class, new Intent());
        // Tapping Mine while logged out opens the login screen, and its register link leads on to
        // RegisterActivity.
        click(main, R.id.navigation_mine);
        click(TestSupport.next(), R.id.register);
        Activity register = TestSupport.next();
        assertTrue(register instanceof RegisterActivity);
        final String mobile = TestSupport.newMobile();
        type(register, R.id.phone, mobile);
        click(register, R.id.regist);
        // The toast is checked without settling, so a phone number alone is refused on the tap
        // itself.
        assertEquals("请正确输入注册信息", ShadowToast.getTextOfLatestToast());

        click(register, R.id.send_msg);
        // The code request is asynchronous, so the test waits until SmsGateway holds a code for
        // this number before reading it.
        TestSupport.idleUntil(() -> SmsGateway.lastCode(mobile) != null);
        String code = SmsGateway.lastCode(mobile);
        type(register, R.id.password, "secret1");
        // Types a code that cannot match the real one: if the gateway sent 000000 the test types
        // 111111, and otherwise it types 000000.
        type(register, R.id.sms_text, code.equals("000000") ? "111111" : "000000");
        click(register, R.id.regist);
        TestSupport.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the register screen open and creates no session, so the next attempt
        // reuses the same screen and fields.
        assertFalse(register.isFinishing());
        assertFalse(MKUserCenter.isLogin());

        type(register, R.id.sms_text, code);
        click(register, R.id.regist);
        // The right code finishes the screen, and the stored user_name is the mobile that was
        // typed.
        TestSupport.idleUntil(register::isFinishing);
        assertEquals(mobile, MKStorage.getStringValue("user_name", ""));
        TestSupport.settle();
        // Settling lets MainActivity catch up so that Mine is the checked tab and shows the new
        // name.
        assertMineShows(main, mobile);
    }

    /** A new account logs in with its phone number from the Mine tab; a wrong password fails. */
    @Test
    public void logInWithPhoneFromTheMineTab() {
        // clearToken drops the session so that Mine has to ask for login.
        String mobile = TestSupport.register();
        MKUserCenter.clearToken();
        MainActivity main = TestSupport.launch(MainActivity.class, new Intent());
        click(main, R.id.navigation_mine);
        Activity login = TestSupport.next();
        type(login, R.id.phone, mobile);
        type(login, R.id.password, "wrong11");
        // Any password other than secret1 must leave the login screen open and create no session.
        click(login, R.id.login);
        TestSupport.settle();
        assertFalse(login.isFinishing());
        assertFalse(MKUserCenter.isLogin());

        type(login, R.id.password, "secret1");
        click(login, R.id.login);
        // With secret1 the login screen finishes, and Mine then shows the mobile as the name.
        TestSupport.idleUntil(login::isFinishing);
        TestSupport.settle();
        assertMineShows(main, mobile);
    }

    /** Login type: neither phone nor e-mail is refused before any call; an e-mail address logs in. */
    @Test
    public void logInWithEmailButNotWithAPlainName() {
        Activity login = TestSupport.launch(LoginActivity.class, new Intent());
        type(login, R.id.phone, "demo");
        type(login, R.id.password, "123456");
        click(login, R.id.login);
        // demo is neither a phone number nor an e-mail address, so the toast is already there
        // without settling.
        assertEquals("请正确输入用户账号", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // Settling afterwards shows that no late answer logged the user in.
        assertFalse(MKUserCenter.isLogin());

        // Only the account field changes; the password 123456 typed above still applies.
        type(login, R.id.phone, "demo@shop.example");
        click(login, R.id.login);
        TestSupport.idleUntil(login::isFinishing);
        // The stored user_name is demo, even though the field held the full address.
        assertEquals("demo", MKStorage.getStringValue("user_name", ""));
    }

    /** A code and a new password; the reset logs in, and only the new password works. */
    @Test
    public void forgottenPasswordSetsANewOne() {
        final String mobile = TestSupport.register();
        MKUserCenter.clearToken();
        Activity login = TestSupport.launch(LoginActivity.class, new Intent());
        click(login, R.id.forget_password);
        Activity forget = TestSupport.next();
        type(forget, R.id.phone, mobile);
        click(forget, R.id.send_msg);
        // The send is confirmed by its toast before the code is read from SmsGateway.
        TestSupport.idleUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(forget, R.id.sms_text, SmsGateway.lastCode(mobile));
        type(forget, R.id.password, "newpass2");
        click(forget, R.id.save);
        TestSupport.idleUntil(forget::isFinishing);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        // The user-info call succeeding shows that the reset left a session. The two logins then
        // show that the old password, secret1, fails and the new one works.
        TestSupport.expect("success", MKUserCenter::getUserInfo);
        TestSupport.expect("fail", l -> MKUserCenter.login(mobile, "secret1", 1, l));
        TestSupport.expect("success", l -> MKUserCenter.login(mobile, "newpass2", 1, l));
    }

    /** Logging out clears tokens, push alias and cart count, shows home; Cart and Mine ask for login. */
    @Test
    public void logOutFromSettings() {
        TestSupport.register();
        // A cart count of 3 is stored so that the later check for 0 proves logout cleared it.
        DataUtil.setCartNum(null, 3);
        MainActivity main = TestSupport.launch(MainActivity.class, new Intent());
        click(main, R.id.navigation_mine);
        TestSupport.settle();
        // Opening Mine while logged in sets a push alias, so the null alias after logout shows
        // that logout removed it.
        assertNotNull(JPushInterface.getAlias());
        click(main, R.id.mine_setting);
        Activity setting = TestSupport.next();
        click(setting, R.id.logout);
        // Logout asks for confirmation in a dialog, and method_two is the option that carries it
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        assertFalse(MKUserCenter.isLogin());
        // With an empty default, an empty result means no refresh_token value is left.
        assertEquals("", MKStorage.getStringValue("refresh_token", ""));
        assertNull(JPushInterface.getAlias());
        assertEquals(0, DataUtil.getCartNum(null));
        // Logout starts MainActivity again with the home tab checked.
        MainActivity home = (MainActivity) TestSupport.next();
        assertTrue(((RadioButton) home.findViewById(R.id.navigation_main)).isChecked());
        // Each of these tabs, tapped while logged out, starts LoginActivity instead of showing its
        // page.
        for (int tab : new int[]{R.id.navigation_cart, R.id.navigation_mine}) {
            click(home, tab);
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Feedback, messages and about open their pages in the browser. */
    @Test
    public void settingsRowsOpenTheirPages() {
        Activity setting = TestSupport.launch(SettingActivity.class, new Intent());
        ListView list = setting.findViewById(R.id.setting_list);
        int[] urls = {R.string.url_feedback, R.string.url_message, R.string.url_about};
        for (int i = 0; i < urls.length; i++) {
            // Rows are clicked by position, so the urls array must list the pages in the order the
            // settings list shows them.
            list.performItemClick(list.getChildAt(i), i, i);
            Intent intent = shadowOf(setting).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(setting.getString(urls[i]), intent.getDataString());
        }
    }

    /** A newer version on the server prompts on start and from settings; OK fetches it. */
    @Test
    public void updateCheckPromptsForANewerVersion() {
        // Lowering the installed versionName to 0.9 makes the server's version the newer one, and
        // that difference is what makes the app prompt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.lorbefen.mall").versionName = "0.9";
        TestSupport.launch(MainActivity.class, new Intent());
        // The start-up check answers asynchronously, and the dialog appearing is the prompt.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Reset clears the start-up dialog, so the next wait can only be met by the dialog that
        // the settings row opens.
        ShadowAlertDialog.reset();
        Activity setting = TestSupport.launch(SettingActivity.class, new Intent());
        click(setting, R.id.update_layout);
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK button posted, so the download intent has
        // been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://cdn.shop.example/apk/mall-1.0.apk",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /** The installed version (the manifest's) is the server's: no prompt on start, "latest" from settings. */
    @Test
    public void theCurrentVersionDoesNotPrompt() {
        // versionName is left as it is here, so the installed version matches the server's.
        TestSupport.launch(MainActivity.class, new Intent());
        TestSupport.settle();
        // After settling, no dialog means start-up stayed silent.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Activity setting = TestSupport.launch(SettingActivity.class, new Intent());
        click(setting, R.id.update_layout);
        // From settings, the check answers with a toast saying this is the latest version, and it
        // still shows no dialog.
        TestSupport.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Sets a field's text by id; the view must be an EditText or the cast fails.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Checks that Mine is the selected tab and that the user_name view shows the given name.
     */
    private static void assertMineShows(MainActivity main, String name) {
        assertTrue(((RadioButton) main.findViewById(R.id.navigation_mine)).isChecked());
        assertEquals(name, ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }
}
