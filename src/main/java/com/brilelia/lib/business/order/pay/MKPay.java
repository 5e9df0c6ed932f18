package com.brilelia.lib.business.order.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

/**
 * Starts the three payment SDKs. Alipay answers through a PayServiceListener on the main thread;
 * WeChat answers in the app's wxapi.WXPayEntryActivity, UnionPay in the host's onActivityResult
 * (extra "pay_result").
 */
public class MKPay {

    public interface PayServiceListener {
        void onSuccess(PayResult payResult);

        void onFail(PayResult payResult);
    }

    /**
     * PayTask.pay blocks, so it runs on its own thread. resultStatus "9000" is paid; anything
     * else (cancelled, failed, pending) goes to onFail.
     */
    public static void aliPay(final Activity activity, final String orderInfo, final PayServiceListener listener) {
        new Thread() {
            @Override
            public void run() {
                final PayResult payResult = new PayResult(new PayTask(activity).pay(orderInfo, true));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(payResult.getResultStatus())) {
                            listener.onSuccess(payResult);
                        } else {
                            listener.onFail(payResult);
                        }
                    }
                });
            }
        }.start();
    }

    public static void weixinPay(Activity activity, MKPaymentResponse.MKPayParams params, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = params.getAppid();
        req.partnerId = params.getPartnerid();
        req.prepayId = params.getPrepayid();
        req.packageValue = params.getPackage_value();
        req.nonceStr = params.getNoncestr();
        req.timeStamp = params.getTimestamp();
        req.sign = params.getSign();
        api.sendReq(req);
    }

    /** mode "00" is the production environment. */
    public static void unionPay(Activity activity, String tn, String mode) {
        UPPayAssistEx.startPay(activity, null, null, tn, mode);
    }
}
