/*
 * Lets the user pick one of three payment channels for an existing order, then starts payment for
 * that order. The order uid and amount come in through the arguments Bundle built by getInstance
 * and are read back once the host activity exists. Views are looked up in the host activity, and
 * this fragment is their click listener. Tapping the pay button makes two server calls in a chain:
 * updatePayment records the chosen channel, and only if it succeeds does getPayment fetch that
 * channel's parameters and pass them to the matching MKPay call. Each outcome opens
 * PaySuccessActivity or OrderDetailActivity, or shows a toast.
 */
package com.lorbefen.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilelia.lib.business.base.MKBaseObject;
import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.order.MKOrderCenter;
import com.brilelia.lib.business.order.pay.MKPay;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.foundation.alipay.PayResult;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.lorbefen.mall.R;
import com.lorbefen.mall.activity.OrderDetailActivity;
import com.lorbefen.mall.activity.PaySuccessActivity;
import com.lorbefen.mall.utils.AndroidUtil;
import com.lorbefen.mall.utils.NumberUtil;
import com.lorbefen.mall.utils.UIUtil;

public class PayTypeFragment extends BaseFragment implements View.OnClickListener{

    private ImageView alipaySelect, weixinSelect, unionSelect;
    private TextView sumTextView;
    /**
     * These codes go to the server as decimal strings through String.valueOf, so ALIPAY is sent as
     * "1", WEIXIN as "2" and UNIONPAY as "3".
     */
    private static final int ALIPAY = 1;
    private static final int WEIXIN = 2;
    private static final int UNIONPAY = 3;
    /**
     * Starts as ALIPAY, so tapping pay without touching any row uses that channel. Only the row
     * clicks in onClick change it.
     */
    private int payType = ALIPAY;
    private String orderUid;
    private long sumOfMoney;

    /**
     * The keys "order_uid" and "sum_money" must match the ones initView reads. A mismatch would
     * leave orderUid null and sumOfMoney at 0.
     */
    public static PayTypeFragment getInstance(String orderUid, long sumOfMoney) {

        PayTypeFragment payTypeFragment = new PayTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("order_uid", orderUid);
        bundle.putLong("sum_money", sumOfMoney);
        payTypeFragment.setArguments(bundle);
        return payTypeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's views are not stored here. initView and initListener find them later
        // through the host activity.
        return inflater.inflate(R.layout.fragment_pay_type, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // This runs in onActivityCreated rather than onCreateView because each lookup goes through
        // getActivity().findViewById, which needs the activity and its view hierarchy. initView
        // must run before any click, since onClick uses the indicator views it assigns.
        initView();
        initListener();
    }

    private void initView(){

        orderUid = getArguments().getString("order_uid");
        sumOfMoney = getArguments().getLong("sum_money");
        alipaySelect = (ImageView)getActivity().findViewById(R.id.alipay_select);
        weixinSelect = (ImageView)getActivity().findViewById(R.id.weixin_select);
        unionSelect = (ImageView)getActivity().findViewById(R.id.union_select);
        sumTextView = (TextView) getActivity().findViewById(R.id.pay_type_price);
        // The amount on screen is the long from the arguments, formatted by
        // NumberUtil.getFormatPrice.
        sumTextView.setText(NumberUtil.getFormatPrice(sumOfMoney));
    }

    private void initListener(){

        getActivity().findViewById(R.id.alipay_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.weixin_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.union_pay_layout).setOnClickListener(this);
        getActivity().findViewById(R.id.go_to_pay).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // Each of the three row clicks sets payType and shows the selected image on exactly one
        // indicator and the unselected image on the other two. go_to_pay starts the request chain.
        switch (v.getId()){

            case R.id.weixin_layout:

                payType = WEIXIN;
                alipaySelect.setImageResource(R.drawable.unselect);
                weixinSelect.setImageResource(R.drawable.selected);
                unionSelect.setImageResource(R.drawable.unselect);
                break;

            case R.id.alipay_layout:

                payType = ALIPAY;
                alipaySelect.setImageResource(R.drawable.selected);
                weixinSelect.setImageResource(R.drawable.unselect);
                unionSelect.setImageResource(R.drawable.unselect);
                break;

            case R.id.union_pay_layout:

                payType = UNIONPAY;
                alipaySelect.setImageResource(R.drawable.unselect);
                weixinSelect.setImageResource(R.drawable.unselect);
                unionSelect.setImageResource(R.drawable.selected);
                break;

            case R.id.go_to_pay:

                // Each request is wrapped by showLoading and hideLoading. Every callback of both
                // listeners calls hideLoading first, so the indicator is cleared on success,
                // failure and error alike.
                showLoading(false);
                MKOrderCenter.updatePayment(orderUid, String.valueOf(payType), new MKBusinessListener() {

                    @Override
                    public void onSuccess(MKBaseObject baseObject) {

                        hideLoading();

                        // The indicator is shown again here because the first request's
                        // hideLoading has just cleared it.
                        showLoading(false);
                        // payType is read when this callback runs, not when the button was tapped,
                        // and the same value is sent to getPayment.
                        MKOrderCenter.getPayment(orderUid, String.valueOf(payType), new MKBusinessListener() {
                            @Override
                            public void onSuccess(MKBaseObject baseObject) {

                                hideLoading();

                                // This cast assumes that getPayment always delivers an
                                // MKPaymentResponse on success.
                                MKPaymentResponse paymentResponse = (MKPaymentResponse) baseObject;
                                // Each channel checks that the parameters it needs are present. If
                                // they are missing, it falls back to the order detail screen.
                                switch (payType) {

                                    case ALIPAY:

                                        // Alipay needs both the params object and its nested
                                        // param. If either one is null, the else branch opens
                                        // order details.
                                        if (paymentResponse.getData().getParams() != null && paymentResponse.getData().getParams().getParam() != null) {

                                            MKPay.aliPay(getActivity(), paymentResponse.getData().getParams().getParam(), new MKPay.PayServiceListener() {
                                                @Override
                                                public void onSuccess(PayResult payResult) {

                                                    Intent intent =new Intent(getActivity(), PaySuccessActivity.class);
                                                    intent.putExtra("order_uid", orderUid);
                                                    // The amount is passed on as a String, unlike the
                                                    // long stored in the fragment arguments.
                                                    intent.putExtra("sum_money", String.valueOf(sumOfMoney));
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }

                                                @Override
                                                public void onFail(PayResult payResult) {

                                                    // A failed Alipay result leaves the order in place
                                                    // and opens its detail screen. The fragment's
                                                    // activity is then finished.
                                                    Intent intent =new Intent(getActivity(), OrderDetailActivity.class);
                                                    intent.putExtra("order_uid", orderUid);
                                                    startActivity(intent);
                                                    getActivity().finish();
                                                }
                                            });
                                        } else {

                                            Intent intent =new Intent(getActivity(), OrderDetailActivity.class);
                                            intent.putExtra("order_uid", orderUid);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                        break;

                                    case WEIXIN:

                                        // The channel is already saved by updatePayment at this
                                        // point. If the client app is missing, the method returns
                                        // after a toast, without navigating or finishing the
                                        // activity.
                                        if (! AndroidUtil.checkApkExist(getActivity(), "com.tencent.mm")) {

                                            UIUtil.toast(getActivity(), "请先安装微信客户端");
                                            return;
                                        }
                                        if (paymentResponse.getData().getParams() != null) {

                                            // weixinPay gets no result listener, so nothing in
                                            // this fragment reacts to its outcome. The uid and
                                            // amount are stored in MKStorage under the same keys
                                            // as the arguments, so they stay reachable after this
                                            // fragment's call returns.
                                            MKStorage.setStringValue("order_uid", orderUid);
                                            MKStorage.setStringValue("sum_money", String.valueOf(sumOfMoney));
                                            // The whole params object is passed, together with the
                                            // app id string.
                                            MKPay.weixinPay(getActivity(), paymentResponse.getData().getParams(), "YOUR_WEIXIN_APP_ID");
                                        } else {

                                            Intent intent =new Intent(getActivity(), OrderDetailActivity.class);
                                            intent.putExtra("order_uid", orderUid);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                        break;

                                    case UNIONPAY:

                                        if (paymentResponse.getData().getParams() != null) {

                                            MKStorage.setStringValue("order_uid", orderUid);
                                            MKStorage.setStringValue("sum_money", String.valueOf(sumOfMoney));
                                            // UnionPay is also started without a listener. It gets
                                            // only the transaction number from getTn and the
                                            // literal "00".
                                            MKPay.unionPay(getActivity(), paymentResponse.getData().getParams().getTn(), "00");
                                        }else {

                                            Intent intent =new Intent(getActivity(), OrderDetailActivity.class);
                                            intent.putExtra("order_uid", orderUid);
                                            startActivity(intent);
                                        }
                                        break;
                                }
                            }

                            @Override
                            public void onFail(MKBaseObject baseObject) {

                                hideLoading();
                                // The failure object is cast to MKBaseResponse, and its server
                                // message is shown.
                                UIUtil.toast(getActivity(), ((MKBaseResponse) baseObject).getMsg());
                            }

                            @Override
                            public void onError() {

                                hideLoading();
                                // onError shows a generic network error string rather than a
                                // server message.
                                UIUtil.toast(getActivity(), getString(R.string.http_error));
                            }
                        });
                    }

                    // When updatePayment fails, getPayment never runs and the user stays on this
                    // screen.
                    @Override
                    public void onFail(MKBaseObject baseObject) {

                        hideLoading();
                        MKBaseResponse response = (MKBaseResponse) baseObject;
                        UIUtil.toast(getActivity(), response.getMsg());
                    }

                    @Override
                    public void onError() {

                        hideLoading();
                        UIUtil.toast(getActivity(), getString(R.string.http_error));
                    }
                });
                break;
        }
    }
}
