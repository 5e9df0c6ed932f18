package com.brilelia.lib.business.order.add;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKAddOrderResponse extends MKBaseResponse {
    private MKAddOrderData data;
    @Override
    public MKAddOrderData getData() {
        return data;
    }

    /**
     * order_status is a String here (an int in MKOrder); "30" means the order is already paid.
     */
    public class MKAddOrderData implements Serializable {
        private String order_uid;
        private String order_status;
        public String getOrder_uid() {
            return order_uid;
        }
        public String getOrder_status() {
            return order_status;
        }
    }
}
