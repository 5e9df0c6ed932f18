/*
 * Wraps the consignee (delivery address) operations as static calls that build a parameter map,
 * send it through the shared MKNetworkWrap instance, and report back through an
 * MKBusinessListener. Each call follows the same path: common parameters first, then the
 * operation's own fields, then an api_sign entry, then the request. The response JSON is parsed
 * into a typed response whose code chooses between onSuccess and onFail, while network-level
 * failures go to onError. No state is kept between calls.
 */
package com.brilelia.lib.business.consignee;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MKConsigneeCenter {

    //获取收货人列表
    public static void getConsigneeList(final MKBusinessListener mkBusinessListener){

        // A new map is made on each call, so separate requests do not share parameters; the common
        // parameters go in before anything else is added.
        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        // The signature is put last so the map handed to getApiSign already holds every other
        // entry; a parameter added after this line would be sent without having been passed to the
        // signing call.
        param.put("api_sign", ApiUtils.getApiSign(param));

        // The list is the only consignee call sent as GET; the other four use POST.
        MKNetworkWrap.getInstance().get(MKUrl.GET_CONSIGNEE_LIST, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                // The JSON body is turned back into a string and parsed into the list response
                // type before its code is checked.
                MKConsigneeListResponse listResponse = MKConsigneeListResponse.parseModel(response.toString(), MKConsigneeListResponse.class);
                // Calling equals on the SUCCESS constant means a response with no code goes to
                // onFail instead of throwing.
                if (MKResponseCode.SUCCESS.equals(listResponse.getCode())) {
                    mkBusinessListener.onSuccess(listResponse);

                } else {
                    // onFail gets the parsed response, so the caller still has the server's code.
                    mkBusinessListener.onFail(listResponse);
                }
            }

            @Override
            public void onError() {
                // Network-level failures have no parsed response, so the listener gets a bare
                // onError.
                mkBusinessListener.onError();
            }
        });
    }

    //添加收货人
    public static void addConsignee(MKConsignee mkConsignee, final MKBusinessListener mkBusinessListener){

        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        // The consignee is sent whole, as one JSON string under a single key, not as separate form
        // fields.
        param.put("consignee", JSONUtil.objectToJson(mkConsignee));
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.ADD_CONSIGNEE, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                // Add is the only call here with its own response type; delete, update and
                // set-default parse the plain MKBaseResponse.
                MKAddConsigneeResponse addResponse = MKAddConsigneeResponse.parseModel(response.toString(), MKAddConsigneeResponse.class);
                if (MKResponseCode.SUCCESS.equals(addResponse.getCode())) {
                    mkBusinessListener.onSuccess(addResponse);

                } else {
                    mkBusinessListener.onFail(addResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    //删除收货人
    public static void deleteConsignee(String[] consignee_uids, final MKBusinessListener mkBusinessListener){

        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());

        // Builds a JSON array of the uids; for example {"a1","b2"} becomes ["a1","b2"]. An empty
        // array sends [], and a null array throws NullPointerException in this loop before any
        // request is made.
        JSONArray jsonArray = new JSONArray();
        for (String consignee_uid : consignee_uids) {

            jsonArray.put(consignee_uid);
        }

        // The array goes out as its string form under one key, so a single request can delete
        // several consignees.
        param.put("consignee_uid_list", jsonArray.toString());
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.DELETE_CONSIGNEE, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                MKBaseResponse baseResponse = MKBaseResponse.parseModel(response.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(baseResponse.getCode())) {
                    mkBusinessListener.onSuccess(baseResponse);

                } else {
                    mkBusinessListener.onFail(baseResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    //更新收货人
    public static void updateConsignee(MKConsignee mkConsignee, final MKBusinessListener mkBusinessListener){

        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        // Sends the same serialized form as addConsignee; no separate uid parameter is added, so
        // the record to change must be identified inside that JSON.
        param.put("consignee", JSONUtil.objectToJson(mkConsignee));
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.UPDATE_CONSIGNEE, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                MKBaseResponse baseResponse = MKBaseResponse.parseModel(response.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(baseResponse.getCode())) {
                    mkBusinessListener.onSuccess(baseResponse);

                } else {
                    mkBusinessListener.onFail(baseResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    //设置默认收货人
    public static void setDefaultConsignee(String consignee_uid, final MKBusinessListener mkBusinessListener){

        HashMap<String, String> param = new HashMap<>();
        param.putAll(ApiUtils.getCommonParams());
        // Besides the common parameters only the uid is sent; HashMap accepts a null uid as a null
        // value.
        param.put("consignee_uid", consignee_uid);
        param.put("api_sign", ApiUtils.getApiSign(param));

        MKNetworkWrap.getInstance().post(MKUrl.DEFAULT_CONSIGNEE, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {

                MKBaseResponse baseResponse = MKBaseResponse.parseModel(response.toString(), MKBaseResponse.class);
                if (MKResponseCode.SUCCESS.equals(baseResponse.getCode())) {
                    mkBusinessListener.onSuccess(baseResponse);

                } else {
                    mkBusinessListener.onFail(baseResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }
}
