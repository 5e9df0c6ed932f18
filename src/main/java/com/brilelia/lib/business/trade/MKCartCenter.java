/*
 * Wraps four cart and checkout calls to the server as static methods, each following the same
 * steps. It copies the common API parameters into a fresh map, adds its own arguments, and signs
 * the finished map. It then sends the request through the shared MKNetworkWrap instance, by GET or
 * POST. On a reply it parses the JSON into a typed response and routes it by result code:
 * onSuccess when the code equals MKResponseCode.SUCCESS, otherwise onFail with the same parsed
 * object. A transport failure calls onError, which has no argument.
 */
package com.brilelia.lib.business.trade;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.trade.cart.MKCartResponse;
import com.brilelia.lib.business.trade.settlement.MKCartOrder;
import com.brilelia.lib.business.trade.settlement.MKSettlementResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MKCartCenter{

    /**
     * Sends only the common parameters and the signature; the reply becomes an MKCartResponse
     * passed to the listener.
     */
    public static void getCartList(final MKBusinessListener mkBusinessListener){
        HashMap<String,String> map = new HashMap<>();
        // The common parameters go in first, so a method-specific put with the same key replaces
        // the common value.
        map.putAll(ApiUtils.getCommonParams());
        // The signature is computed over the complete map, so it must stay the last put; a
        // parameter added after this line would be sent without being covered by api_sign.
        map.put("api_sign", ApiUtils.getApiSign(map));
        MKNetworkWrap.getInstance().get(MKUrl.GET_CART_LIST, map, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKCartResponse mkCartResponse = MKCartResponse.parseModel(jsonObject.toString(), MKCartResponse.class);
                // The constant is the receiver, so a reply with no code takes the onFail path
                // through equals(null) returning false, not a NullPointerException.
                if (MKResponseCode.SUCCESS.equals(mkCartResponse.getCode())) {
                    mkBusinessListener.onSuccess(mkCartResponse);
                } else {
                    mkBusinessListener.onFail(mkCartResponse);
                }
            }

            // Unlike onFail, this path delivers no response object, so the listener cannot read a
            // code here.
            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * The listener is final so the anonymous callback can capture it; a non-success code still
     * reaches the listener as a parsed MKBaseResponse through onFail.
     */
    public static void updateCart(String cart_item_uid,int number,final MKBusinessListener listener){
        HashMap<String,String> map = new HashMap<>();
        map.putAll(ApiUtils.getCommonParams());
        map.put("cart_item_uid",cart_item_uid);
        // Map values must be Strings, so the count is converted; 3 becomes "3". There is no range
        // check, and 0 or a negative value is sent as given.
        map.put("number", String.valueOf(number));
        map.put("api_sign", ApiUtils.getApiSign(map));
        MKNetworkWrap.getInstance().post(MKUrl.UPDATE_CART, map, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse mkBaseResponse = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkBaseResponse.getCode())) {
                    listener.onSuccess(mkBaseResponse);
                } else {
                    listener.onFail(mkBaseResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * All ids go in one parameter as a JSON array string, so the server receives a single signed
     * value rather than repeated keys.
     */
    public static void removeCart(String[] cart_item_uid_list, final MKBusinessListener mkBusinessListener){
        HashMap<String,String> map = new HashMap<>();
        map.putAll(ApiUtils.getCommonParams());
        JSONArray array  = new JSONArray();
        // A null array throws NullPointerException before any request is made; an empty array
        // sends "[]".
        for(String cart_item_uid : cart_item_uid_list){
            array.put(cart_item_uid);
        }
        // For example, {"a1","b2"} is sent as ["a1","b2"].
        map.put("cart_item_uid_list",array.toString());
        map.put("api_sign", ApiUtils.getApiSign(map));
        MKNetworkWrap.getInstance().post(MKUrl.REMOVE_CART, map, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse mkBaseResponse = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkBaseResponse.getCode())) {
                    mkBusinessListener.onSuccess(mkBaseResponse);
                } else {
                    mkBusinessListener.onFail(mkBaseResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    public static void getSettlement(List<MKCartOrder> orderList, final MKBusinessListener mkBusinessListener){
        HashMap<String,String> map = new HashMap<>();
        map.putAll(ApiUtils.getCommonParams());
        // The whole list is serialized into one JSON string by JSONUtil and signed like any other
        // parameter, so the signature covers the serialized text.
        map.put("order_item_list", JSONUtil.objectToJson(orderList));
        map.put("api_sign", ApiUtils.getApiSign(map));
        MKNetworkWrap.getInstance().get(MKUrl.GET_SETTLEMENT, map, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A success reply becomes an MKSettlementResponse for onSuccess; any other code
                // still gives that parsed object to onFail.
                MKSettlementResponse mkSettlementResponse = MKSettlementResponse.parseModel(jsonObject.toString(), MKSettlementResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkSettlementResponse.getCode())) {
                    mkBusinessListener.onSuccess(mkSettlementResponse);
                } else {
                    mkBusinessListener.onFail(mkSettlementResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

}
