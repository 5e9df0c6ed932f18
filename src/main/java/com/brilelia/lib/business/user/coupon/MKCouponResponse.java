/*
 * Models a coupon-list response whose data block holds an array of coupons and a total count. The
 * outer response takes that block through setData and returns it from getData. getData overrides
 * the base method with the narrower MKCouponList return type.
 */
package com.brilelia.lib.business.user.coupon;

import com.brilelia.lib.business.base.MKBaseResponse;

import java.io.Serializable;

public class MKCouponResponse extends MKBaseResponse {
    private MKCouponList data;
    @Override
    public MKCouponList getData() {
        return data;
    }
    public void setData(MKCouponList data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each MKCouponList instance holds a reference to an enclosing
     * MKCouponResponse. total_count is kept as a String, not parsed into a number.
     */
    public class MKCouponList implements Serializable {
        private MKCoupon[] gather_coupon_list;
        private String total_count;
        public MKCoupon[] getGather_coupon_list() {
            return gather_coupon_list;
        }
        public void setGather_coupon_list(MKCoupon[] gather_coupon_list) {
            this.gather_coupon_list = gather_coupon_list;
        }
        public String getTotal_count() {
            return total_count;
        }
        public void setTotal_count(String total_count) {
            this.total_count = total_count;
        }
    }
}
