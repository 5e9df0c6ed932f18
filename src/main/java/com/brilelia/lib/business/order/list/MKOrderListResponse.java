/*
 * Reads a page of the user's orders; getData narrows the envelope data to a holder of the order
 * array and the overall count.
 */
package com.brilelia.lib.business.order.list;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.order.get.MKOrder;

import java.io.Serializable;

/**
 * One page of the user's orders; total_count counts all pages.
 */
public class MKOrderListResponse extends MKBaseResponse {
    private MKOrderList data;
    @Override
    public MKOrderList getData() {
        return data;
    }

    public class MKOrderList implements Serializable {
        private MKOrder[] order_list;
        /**
         * Primitive, so an answer without total_count reads as 0.
         */
        private int total_count;
        public MKOrder[] getOrder_list() {
            return order_list;
        }
        public int getTotal_count() {
            return total_count;
        }
    }
}
