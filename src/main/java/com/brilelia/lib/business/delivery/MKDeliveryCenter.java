/*
 * Wraps the delivery and region endpoints. Each static method checks its inputs, builds a map of
 * the shared common parameters plus its own fields, signs that map, and sends a GET through the
 * network wrapper singleton. The JSON reply is parsed into a typed response whose code decides
 * whether the caller's listener gets onSuccess or onFail, and a transport error goes to onError.
 * No state is kept between calls, so the methods can be called in any order.
 */
package com.brilelia.lib.business.delivery;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MKDeliveryCenter {

    /**
     * 物流信息接口
     *
     */
    public static void getDeliveryInfo(String order_uid, MKBusinessListener listener) {
        // A null or empty order_uid or a null listener ends the call at once, so no request is
        // made and no callback of any kind ever fires for it.
        if(TextUtils.isEmpty(order_uid) || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        // Common parameters go in first, so the request-specific keys put afterwards replace any
        // common entry of the same name.
        params.putAll(ApiUtils.getCommonParams());
        params.put("order_uid", order_uid);

        // The signature is computed over every parameter put so far and only then added, so it
        // does not cover itself; a parameter put after this line would be sent outside the signed
        // set.
        String apiSign = ApiUtils.getApiSign(params);
        params.put("api_sign", apiSign);

        MKNetworkWrap.getInstance().get(MKUrl.DELIVERY_GET, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The whole JSON object is turned back into a string and parsed into the typed
                // response; only its response code decides between onSuccess and onFail.
                MKDeliveryInfoResponse response = MKDeliveryInfoResponse.parseModel(jsonObject.toString(), MKDeliveryInfoResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    listener.onSuccess(response);
                } else {
                    listener.onFail(response);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 下级区域分页查询
     *
     */
    public static void regionList(String region_code, int offset, int count, MKBusinessListener mkBusinessListener) {
        // Only the listener is checked here; region_code, offset and count are sent as given, with
        // no check for empty or negative values.
        if(mkBusinessListener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("region_code", region_code);
        // Both numbers are sent as decimal strings, e.g. offset 20 and count 10 become "20" and
        // "10".
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));

        String apiSign = ApiUtils.getApiSign(params);
        params.put("api_sign", apiSign);

        MKNetworkWrap.getInstance().get(MKUrl.DELIVERY_LIST, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKRegionListResponse response = MKRegionListResponse.parseModel(jsonObject.toString(), MKRegionListResponse.class);
                // A success code with a total_count of 0 still goes to onFail, so an empty page
                // reaches the caller as a failure carrying the parsed response.
                if (MKResponseCode.SUCCESS.equals(response.getCode()) && response.getData().getTotal_count() > 0) {
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * 下级区域查询
     *
     */
    public static void regionList(String region_code, MKBusinessListener mkBusinessListener) {
        // Same endpoint and response type as the paged overload, but the map carries no offset or
        // count keys.
        if(mkBusinessListener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("region_code", region_code);

        String apiSign = ApiUtils.getApiSign(params);
        params.put("api_sign", apiSign);

        MKNetworkWrap.getInstance().get(MKUrl.DELIVERY_LIST, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKRegionListResponse response = MKRegionListResponse.parseModel(jsonObject.toString(), MKRegionListResponse.class);
                // Unlike the paged overload, a success code goes to onSuccess with no check on how
                // many regions came back.
                if (MKResponseCode.SUCCESS.equals(response.getCode())) {
                    mkBusinessListener.onSuccess(response);
                } else {
                    mkBusinessListener.onFail(response);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

}
