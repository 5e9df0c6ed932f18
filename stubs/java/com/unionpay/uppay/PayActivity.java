// Stand-in for the UnionPay SDK's pay screen com.unionpay.uppay.PayActivity: takes no payment and
// returns at once with extra "pay_result".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    /** "cancel" (unpaid). Only test code may set "success" (paid). */
    public static String payResult = "cancel";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", payResult));
        finish();
    }
}
