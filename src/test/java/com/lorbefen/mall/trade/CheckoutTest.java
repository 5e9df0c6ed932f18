/*
 * Walks checkout from cart items to a placed order against the test server, with a newly
 * registered user before each test. Helpers put skus in the server cart and open CartOrderActivity
 * with the whole cart list, add consignees through the API, and pick a row on a list screen that
 * the checkout started. The picked row's result is handed back with receiveResult. Assertions
 * compare the amounts shown on screen with the order fetched from the server, where 100.00 is
 * stored as 10000.
 */
package com.lorbefen.mall.trade;

import static com.lorbefen.mall.TestSupport.expect;
import static com.lorbefen.mall.TestSupport.next;
import static com.lorbefen.mall.TestSupport.register;
import static com.lorbefen.mall.TestSupport.settle;
import static com.lorbefen.mall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.brilelia.lib.business.order.list.MKOrderListResponse;
import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.cart.MKCartItem;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.lorbefen.mall.R;
import com.lorbefen.mall.TestSupport;
import com.lorbefen.mall.activity.CartOrderActivity;
import com.lorbefen.mall.activity.MainActivity;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.fragment.ShopCartFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Checkout from the server's settlement to the placed order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
        register();
    }

    /** Puts the skus (one each) in the cart and opens checkout for all of them, as the cart does. */
    static Activity checkout(String... skus) {
        // Each sku is added with quantity 1, and the whole cart list from the server is then
        // passed on, so it also includes any items added earlier.
        for (String sku : skus) {
            expect("success", l -> MKItemCenter.addCart(sku, 1, l));
        }
        ArrayList<MKCartItem> items = new ArrayList<MKCartItem>(
                expect("success", MKCartCenter::getCartList).get(MKCartResponse.class).getData().getCart_item_list());
        Activity checkout = TestSupport.launch(CartOrderActivity.class,
                new Intent().putExtra("cart_items", items).putExtra("source_type", 1));
        settle();
        return checkout;
    }

    /**
     * Adds a consignee through the API with only province and city codes and a fixed phone. The
     * first one added is the one the checkout shows by default.
     */
    static void addConsignee(String name, String province, String city) {
        MKConsignee c = new MKConsignee();
        c.setConsignee(name);
        c.setMobile("13912345678");
        c.setProvince_code(province);
        c.setCity_code(city);
        c.setAddress("一路1号");
        expect("success", l -> MKConsigneeCenter.addConsignee(c, l));
    }

    /** Taps row i of the list screen the checkout started for a result and hands the result back. */
    private static void pick(Activity checkout, int list, int i) {
        // The list screen is the newest started activity. It is laid out at a fixed size so its
        // rows exist before the click.
        Activity screen = next();
        settle();
        ListView view = screen.findViewById(list);
        view.layout(0, 0, 720, 2000);
        view.performItemClick(view.getChildAt(i), i, i);
        // The screen's result code and data are passed to the checkout as its activity result,
        // since the test built and clicked that screen itself.
        shadowOf(checkout).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        settle();
    }

    @Test
    public void checkoutFromTheCartWithANewAddressACouponAndVouchersPlacesTheOrder() {
        expect("success", l -> MKItemCenter.addCart("1002-1", 1, l));
        expect("success", l -> MKItemCenter.addCart("1010-1", 1, l));
        MainActivity main = TestSupport.launch(MainActivity.class, new Intent().putExtra("tag", ShopCartFragment.TAG));
        settle();
        // Select-all and then pay send both items to checkout, as a user would.
        main.findViewById(R.id.cart_all_select).performClick();
        main.findViewById(R.id.shop_cart_go_pay).performClick();
        Activity checkout = next();
        settle();
        // 59.00 + 39.00 is under 99.00, so the server adds 10.00 delivery.
        assertEquals("108.00", text(checkout, R.id.sum_pay_value));
        // The new user's voucher balance is shown as 10 yuan.
        assertEquals("代金券总额：10元", text(checkout, R.id.gold_content));

        // No address yet: the first one is added from here, with the real-name check.
        checkout.findViewById(R.id.null_address).performClick();
        Activity edit = next();
        settle();
        AddressTest.fill(edit, "王五", "13912345678", "一路1号");
        ((EditText) edit.findViewById(R.id.id_no_manage_phone_text)).setText("11010519491231002X");
        // With no rows, pickRegion keeps the wheels' starting region, which the checkout then
        // shows.
        AddressTest.pickRegion(edit);
        edit.findViewById(R.id.default_yes).performClick();
        AddressTest.save(edit);
        // The editor's result is handed to the checkout, which then shows the new address.
        shadowOf(checkout).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle();
        assertEquals("广东省广州市天河区", text(checkout, R.id.default_cart_area));
        assertEquals("王五  13912345678", text(checkout, R.id.default_cart_contact));

        // The first coupon takes 5.00 off: 108.00 − 5.00 = 103.00.
        checkout.findViewById(R.id.use_coupon_content).performClick();
        pick(checkout, R.id.coupon_list, 0);
        assertEquals("-5.00", text(checkout, R.id.coupon_value));
        assertEquals("103.00", text(checkout, R.id.sum_pay_value));
        ((EditText) checkout.findViewById(R.id.gold_value)).setText("3");
        assertEquals("100.00", text(checkout, R.id.sum_pay_value));

        // Placing the order opens OrderDetailActivity. On the server, 100.00 is stored as 10000
        // and the 10.00 delivery as 1000, with both items, and the cart is empty.
        checkout.findViewById(R.id.cart_order_go_pay).performClick();
        settle();
        Activity detail = next();
        assertTrue(detail instanceof OrderDetailActivity);
        settle();
        assertEquals("待支付", text(detail, R.id.status));
        MKOrder order = expect("success", l -> MKOrderCenter.getOrder(detail.getIntent().getStringExtra("order_uid"), l))
                .get(MKOrderResponse.class).getData().getOrder();
        assertEquals(10000, order.getTotal_amount());
        assertEquals(1000, order.getDelivery_fee());
        assertEquals(2, order.getOrder_item_list().length);
        assertTrue(expect("success", MKCartCenter::getCartList).get(MKCartResponse.class).getData().getCart_item_list().isEmpty());
    }

    @Test
    public void aChosenAddressAndTheBiggerCouponGoIntoTheOrder() {
        addConsignee("王五", "440000", "440100");
        addConsignee("赵六", "330000", "330100");
        // 159.00 ships free and both coupons of a new user apply, the bigger first.
        Activity checkout = checkout("1001-2");
        assertEquals("159.00", text(checkout, R.id.sum_pay_value));
        assertEquals("王五  13912345678", text(checkout, R.id.default_cart_contact));

        checkout.findViewById(R.id.address_layout).performClick();
        // Row 1 of the address list is the second consignee, and the checkout shows its province
        // and city.
        pick(checkout, R.id.address_list, 1);
        assertEquals("浙江省杭州市", text(checkout, R.id.default_cart_area));
        assertEquals("赵六  13912345678", text(checkout, R.id.default_cart_contact));

        checkout.findViewById(R.id.use_coupon_content).performClick();
        // Coupon row 0 is the bigger one and takes 10.00 off: 159.00 − 10.00 = 149.00.
        pick(checkout, R.id.coupon_list, 0);
        assertEquals("149.00", text(checkout, R.id.sum_pay_value));
        // More vouchers than the account holds are cut back to its 10 yuan.
        ((EditText) checkout.findViewById(R.id.gold_value)).setText("20");
        assertEquals("您已超出代金券可用金额哦", ShadowToast.getTextOfLatestToast());
        // The field is reset to 10, so 149.00 − 10.00 = 139.00, which the server stores as 13900
        // together with the chosen consignee.
        assertEquals("10", text(checkout, R.id.gold_value));
        assertEquals("139.00", text(checkout, R.id.sum_pay_value));

        checkout.findViewById(R.id.cart_order_go_pay).performClick();
        settle();
        MKOrder order = expect("success", l -> MKOrderCenter.getOrder(next().getIntent().getStringExtra("order_uid"), l))
                .get(MKOrderResponse.class).getData().getOrder();
        assertEquals("赵六", order.getConsignee().getConsignee());
        assertEquals(13900, order.getTotal_amount());
    }

    @Test
    public void noOrderWithoutAnAddressOrWithARefusedIdNumber() {
        // The 39.00 item is under 99.00, so 10.00 delivery makes 49.00. With no consignee, placing
        // the order only shows a toast.
        Activity checkout = checkout("1010-1");
        assertEquals("49.00", text(checkout, R.id.sum_pay_value));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.null_address).getVisibility());
        checkout.findViewById(R.id.cart_order_go_pay).performClick();
        settle();
        assertEquals("请先选择地址", ShadowToast.getTextOfLatestToast());

        checkout.findViewById(R.id.null_address).performClick();
        Activity edit = next();
        settle();
        AddressTest.fill(edit, "王五", "13912345678", "一路1号");
        ((EditText) edit.findViewById(R.id.id_no_manage_phone_text)).setText("12345");
        AddressTest.pickRegion(edit);
        AddressTest.save(edit);
        assertFalse(edit.isFinishing());
        // The server's order list is empty, so no order was placed.
        assertEquals(0, expect("success", l -> MKOrderCenter.orderList(0, 0, 10, l))
                .get(MKOrderListResponse.class).getData().getOrder_list().length);
    }
}
