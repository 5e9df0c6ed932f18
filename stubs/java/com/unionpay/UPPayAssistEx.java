// Stand-in for the UnionPay SDK's com.unionpay.UPPayAssistEx: starts the stand-in pay screen
// com.unionpay.uppay.PayActivity, which answers the host's onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    /** The request code of the pay screen, as in the real SDK. */
    private static final int REQUEST_CODE = 10;

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
