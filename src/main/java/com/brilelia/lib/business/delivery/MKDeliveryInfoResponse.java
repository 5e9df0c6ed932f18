/*
 * Reads the delivery-info answer; getData narrows the envelope data to a holder of an array of
 * Delivery_info entries, the type nested in MKOrder.
 */
package com.brilelia.lib.business.delivery;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.order.get.MKOrder;

import java.io.Serializable;

public class MKDeliveryInfoResponse extends MKBaseResponse {
    private MKDeliveryInfoList data;
    @Override
    public MKDeliveryInfoList getData() {
        return data;
    }

    public class MKDeliveryInfoList implements Serializable {
        private MKOrder.Delivery_info[] delivery_info_list;
        public MKOrder.Delivery_info[] getDelivery_info_list() {
            return delivery_info_list;
        }
    }
}
