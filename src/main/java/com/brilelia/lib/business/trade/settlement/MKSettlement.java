/*
 * Carries a settlement result as a tree of serializable beans: top-level totals as long amounts,
 * an array of wealth accounts, and an array of discount groups, each listing its items, one market
 * activity with name/value properties, and the coupons it can use. Each nested class is a
 * non-static inner class, so every Discount_info is bound to a MKSettlement, every Market_item and
 * Market_activity to a Discount_info, and every Property to a Market_activity. Accessors store and
 * return references directly, and no totals are computed or checked against each other here.
 */
package com.brilelia.lib.business.trade.settlement;

import com.brilelia.lib.business.user.coupon.MKCoupon;
import com.brilelia.lib.business.user.wealth.MKWealth;

import java.io.Serializable;

/**
 * Without a serialVersionUID, the serialized form of this class and of each inner class is tied to
 * its exact field layout.
 */
public class MKSettlement implements Serializable {

    /**
     * Amounts are long integers, and nothing here relates the total, delivery fee, discount and
     * exchange amounts; the class holds whatever values were set and derives none from the others.
     */
    private long total_price;

    private long delivery_fee;

    private long discount_amount;

    private long exchange_amount;

    /**
     * Serializing a settlement also writes these arrays, which throws NotSerializableException
     * unless each non-null element's runtime class is Serializable.
     */
    private MKWealth[] wealth_account_list;

    private Discount_info[] discount_info_list;

    public long getTotal_price() {
        return total_price;
    }

    public void setTotal_price(long total_price) {
        this.total_price = total_price;
    }

    public long getDelivery_fee() {
        return delivery_fee;
    }

    public void setDelivery_fee(long delivery_fee) {
        this.delivery_fee = delivery_fee;
    }

    public long getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(long discount_amount) {
        this.discount_amount = discount_amount;
    }

    public long getExchange_amount() {
        return exchange_amount;
    }

    public void setExchange_amount(long exchange_amount) {
        this.exchange_amount = exchange_amount;
    }

    public MKWealth[] getWealth_account_list() {
        return wealth_account_list;
    }

    public void setWealth_account_list(MKWealth[] wealth_account_list) {
        this.wealth_account_list = wealth_account_list;
    }

    public Discount_info[] getDiscount_info_list() {
        return discount_info_list;
    }

    public void setDiscount_info_list(Discount_info[] discount_info_list) {
        this.discount_info_list = discount_info_list;
    }


    /**
     * Because this class is not static, an instance can only be made through an existing
     * settlement, as settlement.new Discount_info(), and serializing it also writes that enclosing
     * settlement.
     */
    public class Discount_info implements Serializable {

        private Market_item[] item_list;

        private Market_activity market_activity;

        private MKCoupon[] available_coupon_list;

        /**
         * This per-group amount is separate from the settlement's and the activity's discount
         * fields; no code here sums or compares them.
         */
        private long discount_amount;

        public Market_item[] getItem_list() {
            return item_list;
        }

        public void setItem_list(Market_item[] item_list) {
            this.item_list = item_list;
        }

        public Market_activity getMarket_activity() {
            return market_activity;
        }

        public void setMarket_activity(Market_activity market_activity) {
            this.market_activity = market_activity;
        }

        public MKCoupon[] getAvailable_coupon_list() {
            return available_coupon_list;
        }

        public void setAvailable_coupon_list(MKCoupon[] available_coupon_list) {
            this.available_coupon_list = available_coupon_list;
        }

        public long getDiscount_amount() {
            return discount_amount;
        }

        public void setDiscount_amount(long discount_amount) {
            this.discount_amount = discount_amount;
        }

        /**
         * Unlike the cart item, the seller id, unit price and count are longs here; creating one
         * needs a Discount_info instance, as group.new Market_item().
         */
        public class Market_item implements Serializable {
            private String item_sku_uid;

            private String item_uid;

            private long seller_id;

            private long unit_price;

            private long number;

            public String getItem_sku_uid() {
                return item_sku_uid;
            }

            public void setItem_sku_uid(String item_sku_uid) {
                this.item_sku_uid = item_sku_uid;
            }

            public String getItem_uid() {
                return item_uid;
            }

            public void setItem_uid(String item_uid) {
                this.item_uid = item_uid;
            }

            public long getSeller_id() {
                return seller_id;
            }

            public void setSeller_id(long seller_id) {
                this.seller_id = seller_id;
            }

            public long getUnit_price() {
                return unit_price;
            }

            public void setUnit_price(long unit_price) {
                this.unit_price = unit_price;
            }

            public long getNumber() {
                return number;
            }

            public void setNumber(long number) {
                this.number = number;
            }
        }

        /**
         * Nested two levels deep, an activity needs its Discount_info, which in turn needs its
         * settlement, so serializing an activity writes both enclosing objects too.
         */
        public class Market_activity implements Serializable {
            private String activity_uid;

            /**
             * Scope and coupon mark are raw ints with no constants or range checks here, so any
             * value set is kept as is.
             */
            private int scope;

            private String activity_name;

            private int coupon_mark;

            private long discount_amount;

            private String tool_code;

            private Property[] property_list;

            public String getActivity_uid() {
                return activity_uid;
            }

            public void setActivity_uid(String activity_uid) {
                this.activity_uid = activity_uid;
            }

            public int getScope() {
                return scope;
            }

            public void setScope(int scope) {
                this.scope = scope;
            }

            public String getActivity_name() {
                return activity_name;
            }

            public void setActivity_name(String activity_name) {
                this.activity_name = activity_name;
            }

            public int getCoupon_mark() {
                return coupon_mark;
            }

            public void setCoupon_mark(int coupon_mark) {
                this.coupon_mark = coupon_mark;
            }

            public long getDiscount_amount() {
                return discount_amount;
            }

            public void setDiscount_amount(long discount_amount) {
                this.discount_amount = discount_amount;
            }

            public String getTool_code() {
                return tool_code;
            }

            public void setTool_code(String tool_code) {
                this.tool_code = tool_code;
            }

            public Property[] getProperty_list() {
                return property_list;
            }

            public void setProperty_list(Property[] property_list) {
                this.property_list = property_list;
            }


            /**
             * Each property is a name and a string value with an int value type; the value is
             * never converted by that type here, and building one needs a Market_activity, as
             * activity.new Property().
             */
            public class Property implements Serializable {
                private String name;

                private String value;

                private int value_type;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public int getValue_type() {
                    return value_type;
                }

                public void setValue_type(int value_type) {
                    this.value_type = value_type;
                }
            }
        }
    }
}
