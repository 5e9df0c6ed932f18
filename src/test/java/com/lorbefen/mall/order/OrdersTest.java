/*
 * Tests the orders list, the order detail screen's buttons in each order status, and delivery
 * tracking. place() creates unpaid orders through the library, as a new user would. ship() sets an
 * order to shipped by editing the test server's store through reflection, and status() reads an
 * order's status code back. openOrders() and openDetail() launch screens with their extras and
 * settle. click() checks a button's visibility and label before tapping it, and shown() and find()
 * read and search the texts on screen. The demo user's orders 3002 and 3003 are only read.
 */
package com.lorbefen.mall.order;

import static com.lorbefen.mall.TestSupport.expect;
import static com.lorbefen.mall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.brilelia.lib.business.user.MKUserCenter;
import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.brilelia.uikit.component.refresh.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.ExpressActivity;
import com.lorbefen.mall.activity.MyOrderActivity;
import com.lorbefen.mall.activity.OrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** My orders, the order detail's actions, delivery tracking. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void myOrdersListsEachStatusTabAndOpensAnOrder() throws Exception {
        TestSupport.register();
        // Places three orders, then ships one and cancels one, so that each status tab has known
        // content.
        String unpaid = place(false), shipped = place(false), cancelled = place(false);
        ship(shipped);
        expect("success", l -> MKOrderCenter.cancelOrder(cancelled, l));
        // Type 0 lists all orders, the cancelled one included.
        Activity orders = openOrders("0");
        assertEquals(3, rows(orders).getCount());

        // tabs and only are read in step: only[i] is the single order tab i must list, or null
        // when that tab must be empty and show the empty view.
        int[] tabs = {R.id.order_tab_unpay, R.id.order_tab_unsend, R.id.order_tab_unreceive, R.id.order_tab_uncomment};
        String[] only = {unpaid, null, shipped, null};
        for (int i = 0; i < tabs.length; i++) {
            orders.findViewById(tabs[i]).performClick();
            TestSupport.settle();
            ListView rows = rows(orders);
            assertEquals(only[i] == null ? 0 : 1, rows.getCount());
            assertEquals(only[i] == null, orders.findViewById(R.id.order_null).isShown());
            if (only[i] != null) {
                assertEquals(only[i], ((MKOrder) rows.getItemAtPosition(0)).getOrder_uid());
            }
        }
        // The Mine tab's 待收货 badge passes "3"; a row opens that order's detail.
        orders = openOrders("3");
        // Tapping the first row of the list opened with type 3 opens that order's detail.
        rows(orders).performItemClick(rows(orders).getChildAt(0), 0, 0);
        Activity detail = TestSupport.next();
        TestSupport.settle();
        assertEquals("待收货", text(detail, R.id.status));
    }

    @Test
    public void pullUpAddsTheNextPageOfOrdersUntilTheLast() {
        TestSupport.register();
        // Places eleven unpaid orders. A page holds 10, so one pull up adds the eleventh and the
        // next shows the toast without changing the count.
        for (int i = 0; i < 11; i++) {
            place(false);
        }
        Activity orders = openOrders("1");
        assertEquals(10, rows(orders).getCount());
        TestSupport.loadMore(orders.findViewById(R.id.order_list));
        assertEquals(11, rows(orders).getCount());
        TestSupport.loadMore(orders.findViewById(R.id.order_list));
        assertEquals("没有更多订单了", ShadowToast.getTextOfLatestToast());
        assertEquals(11, rows(orders).getCount());
    }

    @Test
    public void detailShowsAnUnpaidOrderOpensPaymentCancelsAndDeletesIt() {
        TestSupport.register();
        String uid = place(false);
        Activity detail = openDetail(uid);
        assertEquals("待支付", text(detail, R.id.status));
        // The address line is built from the province and city codes that place() sets.
        assertEquals("广东省广州市", text(detail, R.id.address));
        assertEquals("王五", text(detail, R.id.user));
        // Two masks at 69.00 each make 138.00.
        assertEquals("￥138.00", text(detail, R.id.total));
        assertTrue(shown(detail.findViewById(R.id.list)).contains("韩风 补水面膜"));

        // Paying shows a dark overlay with the payment-type panel, and the back key closes that
        // overlay.
        click(detail, R.id.btn_right_detail, "立即支付");
        TestSupport.settle();
        assertTrue(detail.findViewById(R.id.black_background).isShown());
        assertTrue(shown(detail.findViewById(R.id.pay_type_fragment_layout)).length() > 0);
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(detail.findViewById(R.id.black_background).isShown());

        // The dialog's first button only closes it.
        click(detail, R.id.btn_center_detail, "取消订单");
        ShadowDialog.getLatestDialog().findViewById(R.id.method_one).performClick();
        TestSupport.settle();
        // Status 10 is unpaid, and it stays 10 when the dialog is only closed.
        assertEquals(10, status(uid));
        click(detail, R.id.btn_center_detail, "取消订单");
        // The second button cancels the order: the status becomes 20 and the detail closes.
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        TestSupport.settle();
        assertEquals(20, status(uid));
        assertTrue(detail.isFinishing());

        detail = openDetail(uid);
        // Reopened, the cancelled order shows as invalid and offers delete on the left button.
        assertEquals("无效单", text(detail, R.id.status));
        click(detail, R.id.btn_left_detail, "删除订单");
        ShadowDialog.getLatestDialog().findViewById(R.id.method_two).performClick();
        TestSupport.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // Once deleted, the order can no longer be fetched.
        expect("fail", l -> MKOrderCenter.getOrder(uid, l));
    }

    @Test
    public void detailActionsFollowTheStatus() throws Exception {
        TestSupport.register();
        String uid = place(false);
        ship(uid);
        Activity detail = openDetail(uid);
        // A shipped order (40) shows no left button, and its centre button starts tracking with
        // the order uid.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_left_detail).getVisibility());
        click(detail, R.id.btn_center_detail, "查看物流");
        Intent track = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExpressActivity.class.getName(), track.getComponent().getClassName());
        assertEquals(uid, track.getStringExtra("order_uid"));

        click(detail, R.id.btn_right_detail, "确认收货");
        TestSupport.settle();
        // Confirming receipt sets status 50, and the screen updates in place: the label changes
        // and the left button becomes delete.
        assertEquals(50, status(uid));
        assertEquals("待评价", text(detail, R.id.status));
        assertEquals("删除订单", text(detail, R.id.btn_left_detail));
        click(detail, R.id.btn_right_detail, "评价订单");
        Intent comment = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, comment.getAction());
        // The comment button opens the add-comment link with the uid appended.
        assertEquals(detail.getString(R.string.url_add_comment) + uid, comment.getDataString());

        // Awaiting shipment (the demo's order 3002, only read): the one button dials the service.
        TestSupport.loginDemo();
        detail = openDetail("3002");
        // An order awaiting shipment hides the centre button, and its right button starts a dial
        // intent to the service number held in resources.
        assertFalse(detail.findViewById(R.id.btn_center_detail).isShown());
        click(detail, R.id.btn_right_detail, "联系客服");
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + detail.getString(R.string.custom_service), dial.getDataString());
    }

    @Test
    public void trackingShowsTheDeliveryWithStepsThatExpandAndCollapse() {
        TestSupport.loginDemo();
        // Demo order 3003 has a delivery with several steps.
        Activity detail = openDetail("3003");
        click(detail, R.id.btn_center_detail, "查看物流");
        Activity express = TestSupport.next();
        TestSupport.settle();
        // The flattened texts check order as well as content, and the oldest step must stay hidden
        // while the list is collapsed.
        String collapsed = shown(express.findViewById(R.id.sticky_list));
        assertTrue(collapsed, collapsed.contains("物流公司：顺丰速运|一般进口|运单编号：SF1000000003|"));
        assertTrue(collapsed.contains("快件已到达【广州天河营业点】，正在派送|2025-05-03 08:40:00|展开详情"));
        assertFalse(collapsed.contains("商家已发货"));

        // find() returns the parent of the label's text view, and that parent is what gets tapped.
        find(express.findViewById(R.id.sticky_list), "展开详情").performClick();
        TestSupport.settle();
        String expanded = shown(express.findViewById(R.id.sticky_list));
        assertTrue(expanded, expanded.contains("【上海转运中心】发出|2025-05-02 22:10:00|商家已发货，顺丰速运已揽收|2025-05-02 15:20:00|收起详情"));
        find(express.findViewById(R.id.sticky_list), "收起详情").performClick();
        TestSupport.settle();
        // Collapsing must give back exactly the collapsed text.
        assertEquals(collapsed, shown(express.findViewById(R.id.sticky_list)));

        // An order not yet shipped has no delivery: the empty view shows.
        TestSupport.register();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressActivity.class);
        // The tracking screen is launched directly with the uid of the new, unshipped order.
        express = TestSupport.launch(ExpressActivity.class, intent.putExtra("order_uid", place(false)));
        TestSupport.settle();
        assertTrue(express.findViewById(R.id.null_express).isShown());
        assertFalse(express.findViewById(R.id.sticky_list).isShown());
    }

    /** Places an unpaid order of two face masks (138.00) to a new address, with the first unused coupon if asked. */
    static String place(boolean withCoupon) {
        // The lambda in the last line captures this order.
        final MKOrder order = new MKOrder();
        // OrderItem is an inner class, so it is created through the order instance.
        MKOrder.OrderItem item = order.new OrderItem();
        // Orders two of SKU 1004-1, the face mask.
        item.setSku_uid("1004-1");
        item.setNumber(2);
        order.setOrder_item_list(new MKOrder.OrderItem[]{item});
        MKConsignee consignee = new MKConsignee();
        consignee.setConsignee("王五");
        consignee.setMobile("13911112222");
        consignee.setProvince_code("440000");
        consignee.setCity_code("440100");
        consignee.setAddress("中山路1号");
        order.setConsignee(consignee);
        order.setPayment_id(1);
        if (withCoupon) {
            // Uses the first coupon of the list the library returns. expect() fails the test
            // unless the call succeeds, and an empty list throws here.
            order.setCoupon_list(new MKCoupon[]{expect("success", l -> MKUserCenter.getCouponList(30, 0, 1, l))
                    .get(MKCouponResponse.class).getData().getGather_coupon_list()[0]});
        }
        // Returns the uid the server gives the new order.
        return expect("success", l -> MKOrderCenter.addOrder(order, l)).get(MKAddOrderResponse.class).getData().getOrder_uid();
    }

    /** Plays the seller, whom no app call stands for: marks the order shipped (40) on the stub server. */
    @SuppressWarnings("unchecked")
    private static void ship(String uid) throws Exception {
        // Reads TestSupport's static server field, then its store, then the orders map keyed by
        // uid. The chain depends on those private field names.
        Object store = field(field(null, TestSupport.class, "server"), null, "store");
        Object order = ((Map<String, Object>) field(store, null, "orders")).get(uid);
        ((JsonObject) field(order, null, "json")).addProperty("order_status", 40);
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // With a type given, the field is looked up on that class and read from owner, which may
        // be null for a static field. Without a type, the owner's own class is used. Only fields
        // declared on that exact class are found, not inherited ones.
        Field f = (type != null ? type : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static int status(String uid) {
        // Reads the order's status code from the server, not from the screen.
        return expect("success", l -> MKOrderCenter.getOrder(uid, l)).get(MKOrderResponse.class).getData().getOrder().getOrder_status();
    }

    private static Activity openOrders(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class);
        // order_type chooses the tab the list opens on, and settling lets its first page load.
        Activity orders = TestSupport.launch(MyOrderActivity.class, intent.putExtra("order_type", type));
        TestSupport.settle();
        return orders;
    }

    private static Activity openDetail(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        // Settles so the detail's fields are filled before anything reads them.
        Activity detail = TestSupport.launch(OrderDetailActivity.class, intent.putExtra("order_uid", uid));
        TestSupport.settle();
        return detail;
    }

    private static ListView rows(Activity orders) {
        return ((PullToRefreshListView) orders.findViewById(R.id.order_list)).getRefreshableView();
    }

    private static void click(Activity activity, int id, String label) {
        // The label doubles as the failure message, so a missing button names itself.
        assertTrue(label, activity.findViewById(id).isShown());
        assertEquals(label, text(activity, id));
        activity.findViewById(id).performClick();
    }

    /** The texts shown under view, in order, each followed by "|". */
    private static String shown(View view) {
        // A hidden view adds nothing, and neither does anything under it.
        if (!view.isShown()) {
            return "";
        } else if (view instanceof TextView) {
            // A text view ends the descent, buttons included. For example, a visible group holding
            // labels a and b gives a|b|.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        // Groups add their children's texts in child order, and other views add nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static View find(View view, String text) {
        // Matches only a visible text view with exactly this text and returns its parent. The
        // search is depth-first, so the first match in child order wins, and null means no match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (View) view.getParent();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
