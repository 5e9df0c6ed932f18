package com.brilelia.lib.business.order.pay;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MKPaymentResponse extends MKBaseResponse {
    private MKPaymentData data;
    @Override
    public MKPaymentData getData() {
        return data;
    }

    /**
     * The amount to pay in cents and what the chosen payment channel needs to start.
     */
    public class MKPaymentData implements Serializable {
        private long pay_amount;
        private MKPayParams params;
        public long getPay_amount() {
            return pay_amount;
        }
        public MKPayParams getParams() {
            return params;
        }
    }

    /**
     * Only the fields of the order's payment channel are set: param (the signed Alipay order
     * string), tn (the UnionPay transaction number) or the WeChat Pay request fields.
     */
    public class MKPayParams implements Serializable {
        private String param;
        private String tn;
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * JSON key "package", a Java keyword.
         */
        @SerializedName("package")
        private String package_value;
        private String noncestr;
        private String timestamp;
        private String sign;
        public String getParam() {
            return param;
        }
        public String getTn() {
            return tn;
        }
        public String getAppid() {
            return appid;
        }
        public String getPartnerid() {
            return partnerid;
        }
        public String getPrepayid() {
            return prepayid;
        }
        public String getPackage_value() {
            return package_value;
        }
        public String getNoncestr() {
            return noncestr;
        }
        public String getTimestamp() {
            return timestamp;
        }
        public String getSign() {
            return sign;
        }
    }
}
