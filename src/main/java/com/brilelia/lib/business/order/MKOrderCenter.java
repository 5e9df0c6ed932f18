/*
 * Provides one static method per order endpoint (add, list, get, delete, cancel, refund, receipt,
 * payment lookup and update, statistics). Each method first checks at least the listener and
 * returns with no callback if a check fails. It then builds a HashMap of string parameters from
 * the common parameters plus any keys of its own, adds an api_sign computed over that map last,
 * and sends it through the shared MKNetworkWrap instance as a GET or a POST. The network callback
 * parses the JSON into a typed response and routes it to the caller's MKBusinessListener:
 * onSuccess when its code equals MKResponseCode.SUCCESS, onFail otherwise, and onError on network
 * failure.
 */
package com.brilelia.lib.business.order;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.order.add.MKAddOrderResponse;
import com.brilelia.lib.business.order.get.MKOrder;
import com.brilelia.lib.business.order.get.MKOrderResponse;
import com.brilelia.lib.business.order.list.MKOrderListResponse;
import com.brilelia.lib.business.order.pay.MKPaymentResponse;
import com.brilelia.lib.business.order.statistic.MKOrderStatisticResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;
import com.brilelia.lib.utils.L;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static and there are no fields, so nothing carries over from one call to the
 * next; each result is delivered only through the listener given to that call.
 */
public class MKOrderCenter {

    /**
     * 添加订单
     */
    public static void addOrder(final MKOrder order, final MKBusinessListener listener) {

        // Returns without any callback when order or listener is null, so a caller waiting on the
        // listener gets no notice of the rejected call.
        if (order == null || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();

        // Here the serialized order is put before the common parameters, so a common parameter
        // with the key order would replace it; the other methods put the common parameters first
        // and their own keys after, so there the method's own keys win.
        params.put("order", JSONUtil.objectToJson(order));
        params.putAll(ApiUtils.getCommonParams());
        // The signature is computed from the map as filled so far and then added under api_sign,
        // so every other parameter has to be in the map before this call.
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.ORDER_ADD, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                // The JSON object is turned back into a string and parsed into MKAddOrderResponse;
                // onSuccess and onFail both receive this parsed object, so the caller can read its
                // code on failure.
                MKAddOrderResponse orderResponse = MKAddOrderResponse.parseModel(response.toString(), MKAddOrderResponse.class);

                // SUCCESS is the receiver of equals, so a response with a null code is routed to
                // onFail instead of throwing.
                if (MKResponseCode.SUCCESS.equals(orderResponse.getCode())) {
                    listener.onSuccess(orderResponse);
                } else {
                    listener.onFail(orderResponse);
                }
            }

            @Override
            public void onError() {
                // Network-level failure: the listener gets onError with no response object, unlike
                // onFail, which carries the parsed server reply.
                listener.onError();
            }
        });
    }

    /**
     * 获取支付信息
     */
    public static void getPayment(final String order_uid, final String pay_type, final MKBusinessListener listener) {
        // Only the listener is checked; order_uid and pay_type go into the map as given, including
        // empty or null.
        if (listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("order_uid", order_uid);
        params.put("pay_type", pay_type);
        params.put("api_sign", ApiUtils.getApiSign(params));

        // Uses GET, as do orderList, getOrder and getOrderStatistic; every other call here uses
        // POST.
        MKNetworkWrap.getInstance().get(MKUrl.GET_PAYMENT, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The raw response is logged before parsing, here and in updatePayment.
                L.d("response: " + response.toString());
                MKPaymentResponse paymentResponse = MKPaymentResponse.parseModel(response.toString(), MKPaymentResponse.class);
                if (MKResponseCode.SUCCESS.equals(paymentResponse.getCode())) {
                    listener.onSuccess(paymentResponse);
                } else {
                    listener.onFail(paymentResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 更新订单支付方式
     */
    public static void updatePayment(final String order_uid, final String payment_id, final MKBusinessListener listener) {
        // Same shape as getPayment, but sent by POST to UPDATE_PAYMENT with payment_id in place of
        // pay_type, and the reply is parsed only as MKBaseResponse.
        if (listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("order_uid", order_uid);
        params.put("payment_id", payment_id);
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.UPDATE_PAYMENT, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                L.d("response: " + response.toString());
                MKBaseResponse baseResponse = MKBaseResponse.parseModel(response.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(baseResponse.getCode())) {
                    listener.onSuccess(baseResponse);
                } else {
                    listener.onFail(baseResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 获取订单列表
     *
     * @param order_status 0-所有
     */
    public static void orderList(final int order_status, final long offset, final int count, final MKBusinessListener listener) {

        // Rejects a negative offset or a count of zero or less without calling the listener; for
        // example, orderList(0, -1, 10, l) and orderList(0, 0, 0, l) both return immediately.
        if (offset < 0 || count <= 0 || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        // Zero is signalled by leaving the key out: orderList(0, 20, 10, l) sends only offset "20"
        // and count "10", while orderList(2, 20, 10, l) also sends order_status "2".
        if (order_status != 0) {
            params.put("order_status", String.valueOf(order_status));
        }
        // offset and count are sent as decimal strings because every value in the parameter map is
        // a String.
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().get(MKUrl.ORDER_LIST, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                MKOrderListResponse orderListResponse = MKOrderListResponse.parseModel(response.toString(), MKOrderListResponse.class);

                if (MKResponseCode.SUCCESS.equals(orderListResponse.getCode())) {
                    listener.onSuccess(orderListResponse);
                } else {
                    listener.onFail(orderListResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * Fetches one order by uid; TextUtils.isEmpty is true for both null and an empty string, so
     * either ends the call with no callback.
     */
    public static void getOrder(final String order_uid, final MKBusinessListener listener) {
        if (TextUtils.isEmpty(order_uid) || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("order_uid", order_uid);
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().get(MKUrl.ORDER_GET, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                // The parsed MKOrderResponse is passed whole to the listener; pulling the order
                // out of it is left to the caller.
                MKOrderResponse orderResponse = MKOrderResponse.parseModel(response.toString(), MKOrderResponse.class);

                if (MKResponseCode.SUCCESS.equals(orderResponse.getCode())) {
                    listener.onSuccess(orderResponse);
                } else {
                    listener.onFail(orderResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 删除订单
     */
    public static void deleteOrder(final String order_uid, final MKBusinessListener listener) {
        // deleteOrder, cancelOrder and applyRefund share this guard and request shape and differ
        // only in the URL and, for refunds, the extra refund_reason key.
        if (TextUtils.isEmpty(order_uid) || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("order_uid", order_uid);
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.ORDER_DELETE, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                MKBaseResponse baseResponse = MKBaseResponse.parseModel(response.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(baseResponse.getCode())) {
                    listener.onSuccess(baseResponse);
                } else {
                    listener.onFail(baseResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 取消订单
     */
    public static void cancelOrder(final String order_uid, final MKBusinessListener listener) {
        if (TextUtils.isEmpty(order_uid) || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("order_uid", order_uid);
        params.put("api_sign", ApiUtils.getApiSign(params));

        // Cancel and delete send identical parameters, so only the URL decides which operation the
        // server performs.
        MKNetworkWrap.getInstance().post(MKUrl.ORDER_CANCEL, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                MKBaseResponse baseResponse = MKBaseResponse.parseModel(response.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(baseResponse.getCode())) {
                    listener.onSuccess(baseResponse);
                } else {
                    listener.onFail(baseResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 申请退款
     */
    public static void applyRefund(final String order_uid, final String refund_reason, final MKBusinessListener listener) {
        // Only order_uid is required; refund_reason is not checked and goes into the map as given,
        // null included.
        if (TextUtils.isEmpty(order_uid) || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("order_uid", order_uid);
        params.put("refund_reason", refund_reason);
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.ORDER_APPLY_REFUND, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                MKBaseResponse baseResponse = MKBaseResponse.parseModel(response.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(baseResponse.getCode())) {
                    listener.onSuccess(baseResponse);
                } else {
                    listener.onFail(baseResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 确认收货
     */
    public static void receiptOrder(final String[] order_uid_list, final MKBusinessListener listener) {
        // A null or empty uid array returns with no callback, so at least one uid is required.
        if (order_uid_list == null || order_uid_list.length <= 0 || listener == null) {
            return;
        }

        // The uids are packed into one JSON array string under a single key, since the map holds
        // only strings: {"a1", "b2"} is sent as ["a1","b2"], in array order.
        JSONArray jsonArray = new JSONArray();
        for (String uid : order_uid_list) {
            jsonArray.put(uid);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("order_uid_list", jsonArray.toString());
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().post(MKUrl.ORDER_RECEIPT, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                MKBaseResponse baseResponse = MKBaseResponse.parseModel(response.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(baseResponse.getCode())) {
                    listener.onSuccess(baseResponse);
                } else {
                    listener.onFail(baseResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 订单统计数据
     */
    public static void getOrderStatistic(final MKBusinessListener listener) {
        // Needs only the listener; the request carries just the common parameters and their
        // signature.
        if (listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("api_sign", ApiUtils.getApiSign(params));

        MKNetworkWrap.getInstance().get(MKUrl.ORDER_GET_STATISTIC, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                // Parsed into MKOrderStatisticResponse and routed by code like every other call in
                // this class.
                MKOrderStatisticResponse orderStatisticResponse = MKOrderStatisticResponse.parseModel(response.toString(), MKOrderStatisticResponse.class);

                if (MKResponseCode.SUCCESS.equals(orderStatisticResponse.getCode())) {
                    listener.onSuccess(orderStatisticResponse);
                } else {
                    listener.onFail(orderStatisticResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

}
