/*
 * Reads the cart answer; getData narrows the envelope data to a holder of the cart items and their
 * total count.
 */
package com.brilelia.lib.business.trade.cart;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;
import java.util.List;

public class MKCartResponse extends MKBaseResponse {
    private MKCartList data;
    @Override
    public MKCartList getData() {
        return data;
    }

    /**
     * Unlike the other list answers this one holds a List, not an array.
     */
    public class MKCartList implements Serializable {
        /**
         * Gson builds an ArrayList for this List field; it stays null when the key is absent.
         */
        private List<MKCartItem> cart_item_list;
        private int total_count;
        public List<MKCartItem> getCart_item_list() {
            return cart_item_list;
        }
        public int getTotal_count() {
            return total_count;
        }
    }
}
