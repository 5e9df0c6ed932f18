/*
 * Checks the item list on the stub server: that filtering and price ordering hold for every
 * returned item, and that a search matching nothing is reported through onFail rather than
 * onSuccess.
 */
package com.brilelia.lib.business;

import static com.lorbefen.mall.TestSupport.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilelia.lib.business.item.MKItemCenter;
import com.brilelia.lib.business.item.get.MKItem;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.lorbefen.mall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MKItemCenterTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void itemListIsFilteredAndSortedByPriceAscending() {
        // The arguments request category 1 sorted by price ascending, as the loop below checks.
        MKItemListResponse r = expect("success",
                l -> MKItemCenter.getItemList("1", "", "", "2", "1", 0, 20, l)).get(MKItemListResponse.class);
        MKItem[] items = r.getData().getItem_list();
        // Equal counts show that every matching item fits on the one requested page.
        assertEquals(r.getData().getTotal_count(), items.length);
        for (int i = 0; i < items.length; i++) {
            assertEquals(1, items[i].getCategory_id());
            // Each price is compared only with the one before it; the first item has no
            // predecessor, so i == 0 lets it pass.
            assertTrue(i == 0 || items[i - 1].getWireless_price() <= items[i].getWireless_price());
        }
    }

    @Test
    public void anEmptyItemListGoesToOnFail() {
        // Only the callback is asserted; what onFail receives is not checked.
        expect("fail", l -> MKItemCenter.getItemList("", "", "no-such-goods", "0", "0", 0, 20, l));
    }
}
