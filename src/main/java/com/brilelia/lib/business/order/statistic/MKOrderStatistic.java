/*
 * Holds four order counts read from JSON; each is a primitive int, so a count the answer omits
 * reads as 0.
 */
package com.brilelia.lib.business.order.statistic;

import java.io.Serializable;

/**
 * The user's order counts awaiting payment, shipment, receipt and review.
 */
public class MKOrderStatistic implements Serializable {
    private int initial_order_num;
    private int payed_order_num;
    private int delivered_order_num;
    private int receipted_order_num;

    /**
     * Getters only; the counts change only through deserialization.
     */
    public int getInitial_order_num() {
        return initial_order_num;
    }

    public int getPayed_order_num() {
        return payed_order_num;
    }

    public int getDelivered_order_num() {
        return delivered_order_num;
    }

    public int getReceipted_order_num() {
        return receipted_order_num;
    }
}
