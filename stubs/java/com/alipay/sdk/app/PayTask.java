// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: no payment is made; pay() answers
// with resultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** "6001" = cancelled by the user (unpaid). Only test code may set "9000" (paid). */
    public static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** The real call blocks, so callers run it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        if ("9000".equals(status)) {
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
        }
        return "resultStatus={" + status + "};result={};memo={cancelled}";
    }
}
