package com.brilelia.lib.business.user.coupon;

import java.io.Serializable;

/**
 * A coupon of the user or one offered at settlement. The face value is the property named "quota",
 * in cents, held as a String.
 */
public class MKCoupon implements Serializable {
    private String name;
    private String start_time;
    private String end_time;
    private int number;
    private String content;
    private Property[] property_list;
    /**
     * Local flag: the coupon picked for the order.
     */
    private boolean select;

    public String getName() {
        return name;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getContent() {
        return content;
    }

    public Property[] getProperty_list() {
        return property_list;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public class Property implements Serializable {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
