/*
 * Robolectric tests of paying for a mall order, either from checkout or from the order detail's
 * pay sheet. The outcome of each pay SDK is set through a static field: PayTask.resultStatus,
 * WXAPIFactory.payErrCode and PayActivity.payResult. setUp signs up a user and adds an address,
 * placeOrder places an order, and nextScreen follows each screen the app opens. unionPayAnswers
 * passes UnionPay's result back to its host, because Robolectric does not deliver activity results
 * by itself. tearDown puts all three fields back to their unpaid values.
 */
package com.lorbefen.mall.trade;

import static com.lorbefen.mall.TestSupport.next;
import static com.lorbefen.mall.TestSupport.register;
import static com.lorbefen.mall.TestSupport.settle;
import static com.lorbefen.mall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.PackageInfo;

import com.alipay.sdk.app.PayTask;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.activity.PaySuccessActivity;
import com.lorbefen.mall.fragment.home.HomeFragment;
import com.lorbefen.mall.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Paying with Alipay, WeChat Pay and UnionPay from checkout and from the order's pay sheet. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        register();
        CheckoutTest.addConsignee("王五", "440000", "440100");
    }

    @After
    public void tearDown() {
        // The static results outlive a test, so they go back to the values the fields start with
        // ("6001", -2, "cancel"); otherwise a test that made them paid would make the next test
        // pay too.
        PayTask.resultStatus = "6001";
        WXAPIFactory.payErrCode = -2;
        PayActivity.payResult = "cancel";
    }

    /** Checks out 39.00 of goods (49.00 with delivery) with the given pay type and places the order. */
    private static Activity placeOrder(int payType) {
        // payType is the id of a pay option's layout on the checkout screen; clicking it before
        // the go-pay button picks which SDK the order is paid with.
        Activity checkout = CheckoutTest.checkout("1010-1");
        checkout.findViewById(payType).performClick();
        checkout.findViewById(R.id.cart_order_go_pay).performClick();
        settle();
        // The checkout screen is returned because UnionPay answers it through onActivityResult, so
        // unionPayAnswers needs it as the host.
        return checkout;
    }

    /**
     * Robolectric's package manager has no com.tencent.mm package until one is added here; the
     * install holds only for the current test's environment, which is why each test installs it
     * again.
     */
    private static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** UnionPay's screen, started on request code 10, answers; its result goes back to the host. */
    private static void unionPayAnswers(Activity host) {
        // The pay screen is taken from the host's own list of activities started for a result,
        // which also checks that UnionPay used request code 10.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        Activity pay = next();
        // PayActivity sets its result in onCreate; receiveResult hands that code and intent to the
        // host's onActivityResult.
        shadowOf(host).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        settle();
    }

    private static Activity nextScreen(Class<? extends Activity> type) {
        Activity screen = next();
        // Checks that the expected screen opened next, then settles so that its network requests
        // are answered before its views are read.
        assertEquals(type, screen.getClass());
        settle();
        return screen;
    }

    @Test
    public void unpaidStandInsOpenTheOrderStillUnpaid() {
        // With the default resultStatus "6001", Alipay reports a cancel and the app opens the new
        // order as unpaid.
        placeOrder(R.id.alipay_layout);
        assertEquals("待支付", text(nextScreen(OrderDetailActivity.class), R.id.status));

        placeOrder(R.id.weixin_layout);
        // Without a com.tencent.mm package the app only shows this toast, so the order is placed
        // again once WeChat is installed.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        installWeChat();
        placeOrder(R.id.weixin_layout);
        // WXAPIFactory sends the -2 answer straight to WXPayEntryActivity, which then opens the
        // order detail with fragmentTag 1.
        nextScreen(WXPayEntryActivity.class);
        Activity detail = nextScreen(OrderDetailActivity.class);
        assertEquals("待支付", text(detail, R.id.status));
        assertEquals(1, detail.getIntent().getIntExtra("fragmentTag", 0));

        // UnionPay's answer comes on its own request code, so the chosen address stays.
        Activity checkout = placeOrder(R.id.union_pay_layout);
        unionPayAnswers(checkout);
        assertEquals("待支付", text(nextScreen(OrderDetailActivity.class), R.id.status));
        // The contact line on the checkout screen must still show the consignee added in setUp.
        assertEquals("王五  13912345678", text(checkout, R.id.default_cart_contact));
    }

    @Test
    public void paidStandInsOpenTheSuccessScreenWhoseButtonsOpenTheOrderOrHome() {
        // From here on each pay SDK answers paid; tearDown resets them afterwards.
        PayTask.resultStatus = "9000";
        placeOrder(R.id.alipay_layout);
        Activity success = nextScreen(PaySuccessActivity.class);
        // 49.00 is the 39.00 of goods plus delivery.
        assertEquals("付款金额：￥49.00元", text(success, R.id.pay_money));
        success.findViewById(R.id.pay_success_order).performClick();
        Activity detail = nextScreen(OrderDetailActivity.class);
        // The success screen's order button opens the same order, matched by its order_uid extra.
        assertEquals(success.getIntent().getStringExtra("order_uid"), detail.getIntent().getStringExtra("order_uid"));
        assertEquals("￥49.00", text(detail, R.id.total));
        // Rebuilt while the pay app was open, the detail still knows what it charged when success
        // comes back, which is before it resumes and fetches the order again.
        ActivityController<OrderDetailActivity> shown = Robolectric.buildActivity(OrderDetailActivity.class, detail.getIntent()).setup();
        settle();
        Bundle saved = new Bundle();
        // saveInstanceState runs between stop and destroy, as when the system drops the activity
        // while another app is in front.
        shown.pause().stop().saveInstanceState(saved).destroy();
        // create(saved).start() stops short of resume, so the rebuilt detail has only what it
        // restored from the bundle.
        ActivityController<OrderDetailActivity> rebuilt = Robolectric.buildActivity(OrderDetailActivity.class, detail.getIntent()).create(saved).start();
        // onActivityResult is protected, so it is called by reflection with what PayActivity
        // returns when paid: request code 10, RESULT_OK and pay_result "success".
        ReflectionHelpers.callInstanceMethod(rebuilt.get(), "onActivityResult", ClassParameter.from(int.class, 10),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent().putExtra("pay_result", "success")));
        assertEquals("付款金额：￥49.00元", text(nextScreen(PaySuccessActivity.class), R.id.pay_money));
        // The first success screen is still there; its home button opens MainActivity with the
        // home fragment's tag.
        success.findViewById(R.id.pay_success_back_home).performClick();
        assertEquals(HomeFragment.TAG, nextScreen(MainActivity.class).getIntent().getStringExtra("tag"));

        WXAPIFactory.payErrCode = 0;
        installWeChat();
        placeOrder(R.id.weixin_layout);
        nextScreen(WXPayEntryActivity.class);
        assertEquals("付款金额：￥49.00元", text(nextScreen(PaySuccessActivity.class), R.id.pay_money));

        PayActivity.payResult = "success";
        unionPayAnswers(placeOrder(R.id.union_pay_layout));
        assertEquals("付款金额：￥49.00元", text(nextScreen(PaySuccessActivity.class), R.id.pay_money));
    }

    @Test
    public void thePaySheetChargesTheOrdersTotalAmountWithEachPayType() {
        // An unpaid order comes first; with resultStatus still "6001", Alipay leaves it unpaid.
        placeOrder(R.id.alipay_layout);
        Activity detail = nextScreen(OrderDetailActivity.class);
        // btn_right_detail opens the pay sheet on the detail screen itself, so the later picks and
        // go_to_pay clicks all go to that same activity.
        detail.findViewById(R.id.btn_right_detail).performClick();
        settle();
        // The sheet charges what the order says is due, delivery included.
        assertEquals("49.00", text(detail, R.id.pay_type_price));

        PayActivity.payResult = "success";
        detail.findViewById(R.id.union_pay_layout).performClick();
        detail.findViewById(R.id.go_to_pay).performClick();
        settle();
        // The detail screen started UnionPay this time, so the answer goes back to it.
        unionPayAnswers(detail);
        assertEquals("付款金额：￥49.00元", text(nextScreen(PaySuccessActivity.class), R.id.pay_money));

        WXAPIFactory.payErrCode = 0;
        installWeChat();
        detail.findViewById(R.id.weixin_layout).performClick();
        detail.findViewById(R.id.go_to_pay).performClick();
        settle();
        nextScreen(WXPayEntryActivity.class);
        assertEquals("付款金额：￥49.00元", text(nextScreen(PaySuccessActivity.class), R.id.pay_money));

        // resultStatus is never set to paid in this test, so Alipay answers with a cancel; the app
        // opens a fresh detail and finishes the one that was showing.
        detail.findViewById(R.id.alipay_layout).performClick();
        detail.findViewById(R.id.go_to_pay).performClick();
        settle();
        assertEquals("待支付", text(nextScreen(OrderDetailActivity.class), R.id.status));
        assertTrue(detail.isFinishing());
    }
}
