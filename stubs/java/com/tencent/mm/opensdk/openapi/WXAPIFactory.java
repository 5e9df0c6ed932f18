// Stand-in for the WeChat OpenSDK's com.tencent.mm.opensdk.openapi.WXAPIFactory: no WeChat app;
// sendReq hands the answer straight to the calling app's <package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    /** The errCode every payment answers: -2 = cancelled (unpaid). Only test code may set 0 (paid). */
    public static int payErrCode = -2;

    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // This always gives true, with no check of WeChat or of the app id, unlike the
                // SDK.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only a PayReq gets an answer; the SDK's sendReq also sends other request types,
                // which here just give false.
                if (!(req instanceof PayReq)) {
                    return false;
                }
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                // The SDK passes the request to the WeChat app, which later calls the entry
                // activity back; here the entry activity is started at once with payErrCode as
                // read at this moment, whether WeChat is installed or not.
                intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_ERR_CODE, payErrCode);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                // The SDK builds a typed response such as PayResp from the intent and may call
                // onReq; here only a plain BaseResp carrying errCode reaches onResp.
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
