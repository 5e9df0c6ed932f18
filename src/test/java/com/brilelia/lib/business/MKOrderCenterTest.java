/*
 * Follows an order through its life on the stub server as the demo user. It is built from the
 * first saved consignee and one SKU, placed, refused for receipt while unpaid, cancelled and read
 * back. Then an existing paid order with two discounts is written out and read back through Java
 * serialization.
 */
package com.brilelia.lib.business;

import static com.lorbefen.mall.TestSupport.expect;
import static org.junit.Assert.assertEquals;

import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.lorbefen.mall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MKOrderCenterTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void placedOrderAwaitsPaymentAndCancellingItMakesItInvalid() {
        TestSupport.loginDemo();
        MKConsignee consignee = expect("success", MKConsigneeCenter::getConsigneeList)
                .get(MKConsigneeListResponse.class).getData().getConsignee_list()[0];
        final MKOrder order = new MKOrder();
        // OrderItem is an inner class of MKOrder, so it is created through the order instance with
        // order.new.
        MKOrder.OrderItem item = order.new OrderItem();
        item.setSku_uid("1008-1");
        item.setNumber(1);
        order.setOrder_item_list(new MKOrder.OrderItem[]{item});
        order.setConsignee(consignee);
        // Both the consignee object and its uid are set on the order.
        order.setConsignee_uid(consignee.getConsignee_uid());
        order.setPayment_id(1);
        order.setSource_type(2);

        MKAddOrderResponse added = expect("success", l -> MKOrderCenter.addOrder(order, l)).get(MKAddOrderResponse.class);
        final String uid = added.getData().getOrder_uid();
        // Order status "10" is the awaiting-payment state; addOrder returns it as text, while
        // getOrder below returns a number.
        assertEquals("10", added.getData().getOrder_status());

        // Confirming receipt of an order that was never paid goes to onFail.
        expect("fail", l -> MKOrderCenter.receiptOrder(new String[]{uid}, l));
        expect("success", l -> MKOrderCenter.cancelOrder(uid, l));
        MKOrder got = expect("success", l -> MKOrderCenter.getOrder(uid, l)).get(MKOrderResponse.class).getData().getOrder();
        // Status 20 is the invalid state that cancelling leads to.
        assertEquals(20, got.getOrder_status());

        // An order with a coupon and a voucher keeps both discounts when written out whole.
        MKOrder paid = expect("success", l -> MKOrderCenter.getOrder("3003", l)).get(MKOrderResponse.class).getData().getOrder();
        // Index 1 is the second discount, the voucher; it must survive the serialization round
        // trip along with the first.
        assertEquals("代金券", TestSupport.copy(paid).getOrder_discount_list()[1].getDiscount_desc());
    }
}
