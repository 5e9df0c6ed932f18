/*
 * Tests login, session and password handling in MKUserCenter against the stub server. Between them
 * the tests reach all three listener callbacks: success, fail when the server answers with a code
 * other than success, and error when no server answers at all.
 */
package com.brilelia.lib.business;

import static com.lorbefen.mall.TestSupport.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.lorbefen.mall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MKUserCenterTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void loginStoresTokensThatNameTheUserAndClearTokenEndsTheSession() {
        TestSupport.loginDemo();
        // Login stores the tokens, so isLogin is already true without any further call.
        assertTrue(MKUserCenter.isLogin());
        MKUserInfoResponse info = expect("success", MKUserCenter::getUserInfo).get(MKUserInfoResponse.class);
        // 10000 is the demo account's id, which shows the stored token identifies that user.
        assertEquals(10000L, info.getData().getUser().getId());

        MKUserCenter.clearToken();
        assertFalse(MKUserCenter.isLogin());
        // With the tokens gone the server still answers, so the result is onFail rather than
        // onError.
        expect("fail", MKUserCenter::getUserInfo);
    }

    @Test
    public void modifyPasswordChecksTheOldOneAndLoginTakesOnlyTheNewOne() {
        // register leaves the new account logged in, with password secret1.
        final String mobile = TestSupport.register();
        // A wrong old password makes the change fail, and secret1 stays in force.
        expect("fail", l -> MKUserCenter.modifyPassword(mobile, "secret2", "wrong1", l));
        expect("success", l -> MKUserCenter.modifyPassword(mobile, "secret2", "secret1", l));
        // Once the password has changed, the old one no longer logs in.
        expect("fail", l -> MKUserCenter.login(mobile, "secret1", 1, l));
        expect("success", l -> MKUserCenter.login(mobile, "secret2", 1, l));
    }

    @Test
    public void anotherCodeThanSuccessGoesToOnFailWithTheServersMessage() {
        MKBaseResponse r = expect("fail", l -> MKUserCenter.login("13800000000", "wrong", 1, l)).get(MKBaseResponse.class);
        // onFail receives the server's response, whose message must not be empty.
        assertFalse(r.getMsg().isEmpty());
    }

    @Test
    public void noServerGivesOnError() {
        // Nothing listens on port 1 of the local host, so the request cannot connect; the next
        // test's startServer sets the property back.
        System.setProperty("mall.server", "http://127.0.0.1:1");
        expect("error", l -> MKUserCenter.login("13800000000", "123456", 1, l));
    }
}
