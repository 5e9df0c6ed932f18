package com.lorbefen.mall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.activity.PaySuccessActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat Pay result. MKPay.weixinPay takes no listener, so the order uid and amount
 * come from MKStorage, where CartOrderActivity and PayTypeFragment put them before paying. Paid
 * opens the success screen, anything else the order detail, as the Alipay branches do.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "WEIXIN_APP_ID";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String orderUid = MKStorage.getStringValue("order_uid", "");
        Intent intent;
        if (resp.errCode == 0) {
            intent = new Intent(this, PaySuccessActivity.class);
            intent.putExtra("order_uid", orderUid);
            intent.putExtra("sum_money", MKStorage.getStringValue("sum_money", "0"));
            intent.putExtra("fragmentTag", 2);
        } else {
            // -1 failed, -2 cancelled: the order stays unpaid.
            intent = new Intent(this, OrderDetailActivity.class);
            intent.putExtra("order_uid", orderUid);
            intent.putExtra("fragmentTag", 1);
        }
        startActivity(intent);
        finish();
    }
}
