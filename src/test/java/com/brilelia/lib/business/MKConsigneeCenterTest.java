/*
 * Exercises the consignee and delivery Centers against the stub server. One test registers a new
 * user, takes the first province and that province's first city from the region lists, adds an
 * address with them and reads it back from the consignee list. The other logs in as the demo user
 * and reads the delivery steps of an existing order.
 */
package com.brilelia.lib.business;

import static com.lorbefen.mall.TestSupport.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brilelia.lib.business.consignee.MKAddConsigneeResponse;
import com.brilelia.lib.business.consignee.MKConsignee;
import com.brilelia.lib.business.consignee.MKConsigneeCenter;
import com.brilelia.lib.business.consignee.MKConsigneeListResponse;
import com.brilelia.lib.business.delivery.MKDeliveryCenter;
import com.brilelia.lib.business.delivery.MKDeliveryInfoResponse;
import com.brilelia.lib.business.delivery.MKRegionListItem;
import com.brilelia.lib.business.delivery.MKRegionListResponse;
import com.lorbefen.mall.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MKConsigneeCenterTest {

    @Before
    public void setUp() {
        // Only the server is started here; each test then registers or logs in as it needs.
        TestSupport.startServer();
    }

    @Test
    public void addedConsigneeIsListedAsTheFirstAndDefaultOne() {
        // A newly registered account is used, so no address saved by another test can come first
        // in the list.
        TestSupport.register();
        // "CN" gives the top level of regions; the chosen province's code is then passed back to
        // regionList to get its cities.
        MKRegionListItem province = expect("success", l -> MKDeliveryCenter.regionList("CN", l))
                .get(MKRegionListResponse.class).getData().getRegion_list()[0];
        MKRegionListItem city = expect("success", l -> MKDeliveryCenter.regionList(province.getCode(), l))
                .get(MKRegionListResponse.class).getData().getRegion_list()[0];

        final MKConsignee c = new MKConsignee();
        c.setConsignee("王五");
        c.setMobile("13700000000");
        // Country, area and town are given "0", while province and city carry real codes from the
        // region lists.
        c.setCountry_code("0");
        c.setProvince_code(province.getCode());
        c.setCity_code(city.getCode());
        c.setArea_code("0");
        c.setTown_code("0");
        c.setAddress("人民路1号");
        // The uid that addConsignee returns is what the listed entry must match.
        String uid = expect("success", l -> MKConsigneeCenter.addConsignee(c, l))
                .get(MKAddConsigneeResponse.class).getData().getConsignee_uid();

        MKConsignee listed = expect("success", MKConsigneeCenter::getConsigneeList)
                .get(MKConsigneeListResponse.class).getData().getConsignee_list()[0];
        assertEquals(uid, listed.getConsignee_uid());
        // The address was saved with a city code, but the list gives back the name that regionList
        // showed for that code.
        assertEquals(city.getName(), listed.getCity());
        // The address just added is expected to be marked as the default.
        assertTrue(listed.getIs_default());
    }

    @Test
    public void deliveryInfoOfAShippedOrderListsItsSteps() {
        // Order "3003" is read as the demo user.
        TestSupport.loginDemo();
        MKDeliveryInfoResponse r = expect("success", l -> MKDeliveryCenter.getDeliveryInfo("3003", l))
                .get(MKDeliveryInfoResponse.class);
        // Only the first delivery entry is checked, and only for having at least one step.
        assertTrue(r.getData().getDelivery_info_list()[0].getDelivery_detail_list().length > 0);
    }
}
