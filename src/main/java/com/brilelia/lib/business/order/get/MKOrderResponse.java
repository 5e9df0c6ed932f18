/*
 * Reads the single-order answer; getData narrows the envelope data to a holder whose order field
 * carries the MKOrder.
 */
package com.brilelia.lib.business.order.get;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKOrderResponse extends MKBaseResponse {
    private MKOrderData data;
    @Override
    public MKOrderData getData() {
        return data;
    }

    public class MKOrderData implements Serializable {
        private MKOrder order;
        public MKOrder getOrder() {
            return order;
        }
    }
}
