/*
 * Checks that cart settlement is priced by the stub server rather than by the price the client
 * sends, and that the delivery fee depends on the order total. Before each test the server is
 * started and a fresh account is registered, so every settlement call runs with a new user's
 * stored tokens.
 */
package com.brilelia.lib.business;

import static com.lorbefen.mall.TestSupport.expect;
import static org.junit.Assert.assertEquals;

import com.brilelia.lib.business.trade.MKCartCenter;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlement;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.lorbefen.mall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MKCartCenterTest {

    @Before
    public void setUp() {
        // startServer also points the app at the server and clears EventBus subscribers left by
        // earlier tests.
        TestSupport.startServer();
        TestSupport.register();
    }

    @Test
    public void settlementPricesOnTheServerAndAddsTheDeliveryFeeBelowTheFreeAmount() {
        // The client's price (1 fen) is ignored: 1002-1 costs 59.00, below 99.00 a fee of 10.00 is due.
        MKSettlement s = expect("success", l -> MKCartCenter.getSettlement(
                Collections.singletonList(new MKCartOrder("1002-1", 1, 1)), l))
                .get(MKSettlementResponse.class).getData().getSettlement_info();
        // 1000 fen is the 10.00 delivery fee.
        assertEquals(1000, s.getDelivery_fee());
        // 6900 fen is the server's 5900 for one unit plus the 1000 fee.
        assertEquals(6900, s.getTotal_price());
        // The new user's coupon on offer comes along when the settlement is written out whole.
        assertEquals("新人专享券", TestSupport.copy(s).getDiscount_info_list()[0].getMarket_activity().getActivity_name());

        // Two units at 59.00 come to 118.00, which is above the 99.00 free amount.
        MKSettlement free = expect("success", l -> MKCartCenter.getSettlement(
                Collections.singletonList(new MKCartOrder("1002-1", 2, 5900)), l))
                .get(MKSettlementResponse.class).getData().getSettlement_info();
        // At or above the free amount no delivery fee is charged.
        assertEquals(0, free.getDelivery_fee());
        // 11800 is 2 × 5900 with nothing added for delivery.
        assertEquals(11800, free.getTotal_price());
    }
}
