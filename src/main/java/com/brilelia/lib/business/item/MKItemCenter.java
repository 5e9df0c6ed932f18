/*
 * Wraps the item endpoints: fetching one item or a filtered page of items, adding and removing
 * favorites, adding a SKU to the cart, and posting or paging comments. Every method follows the
 * same path: guard its inputs and return silently if they fail, copy the shared common parameters
 * into a new map, add its own fields, sign the map and add the signature, then send a GET for
 * reads or a POST for writes through the network wrapper singleton. Replies are parsed into a
 * typed response and routed to the listener's onSuccess or onFail by response code; transport
 * errors go to onError.
 */
package com.brilelia.lib.business.item;

import android.text.TextUtils;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.item.comment.MKCommentListResponse;
import com.brilelia.lib.business.item.comment.MKCommentResponse;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.item.get.MKItemResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.utils.ApiUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MKItemCenter {

    /**
     * Fetches one item by uid; an empty uid or a null listener returns without any request or
     * callback.
     */
    public static void getItem(String item_uid, MKBusinessListener listener) {
        if(TextUtils.isEmpty(item_uid) || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("item_uid", item_uid);

        String apiSign = ApiUtils.getApiSign(params);
        params.put("api_sign", apiSign);

        MKNetworkWrap.getInstance().get(MKUrl.ITEM_GET, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The response code alone decides success; a success code goes to onSuccess
                // whatever the item data holds.
                MKItemResponse response = MKItemResponse.parseModel(jsonObject.toString(), MKItemResponse.class);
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
     * Searches items with optional filters and paging; offset is a long here but count an int, and
     * both are sent as decimal strings.
     */
    public static void getItemList(String category_id, String brand_id, String keyword, String order_by, String asc, long offset, int count, MKBusinessListener mkBusinessListener) {
        if(mkBusinessListener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());

        // Each filter key is added only when non-empty, so null and "" both mean no filter and the
        // key is absent from the signed map.
        if(!TextUtils.isEmpty(category_id)) {
            params.put("category_id",category_id);
        }

        if(!TextUtils.isEmpty(brand_id)) {
            params.put("brand_id",brand_id);
        }

        if(!TextUtils.isEmpty(keyword)) {
            params.put("keyword",keyword);
        }

        // Sort field and direction are put unconditionally, unlike the filters above, so the map
        // holds them even when they are null or empty.
        params.put("order_by", order_by);
        params.put("asc", asc);
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));

        // Signing must follow the last put, since the signature is computed over the map's current
        // entries.
        String apiSign = ApiUtils.getApiSign(params);
        params.put("api_sign", apiSign);

        MKNetworkWrap.getInstance().get(MKUrl.ITEM_LIST_GET, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKItemListResponse response = MKItemListResponse.parseModel(jsonObject.toString(), MKItemListResponse.class);
                // An empty item_list goes to onFail even with a success code, so a caller paging
                // through results sees the end of the list as a failure.
                if (MKResponseCode.SUCCESS.equals(response.getCode()) && response.getData().getItem_list().length > 0) {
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
     * Favorites a batch of items; a null or empty array ends the call without a request or
     * callback.
     */
    public static void addCollect(String[] item_uid_list, MKBusinessListener listener) {
        if(item_uid_list == null || item_uid_list.length <= 0 || listener == null) {
            return;
        }

        JSONArray array = new JSONArray();
        // The uids are packed into one JSON array string, e.g. {"a1", "b2"} becomes ["a1","b2"];
        // order and duplicates are kept as given.
        for(String item_uid : item_uid_list) {
            array.put(item_uid);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("item_uid_list", array.toString());

        String apiSign = ApiUtils.getApiSign(params);
        params.put("api_sign", apiSign);

        // Writes in this class go out as POST, while the reads use GET.
        MKNetworkWrap.getInstance().post(MKUrl.ITEM_ADD_COLLECT, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only the base response is parsed, because nothing but the code is read from this
                // reply.
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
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
     * Same request shape and JSON array encoding as addCollect, but posted to the delete endpoint.
     */
    public static void deleteCollect(String[] item_uid_list, MKBusinessListener listener) {
        if(item_uid_list == null || item_uid_list.length <= 0 || listener == null) {
            return;
        }

        JSONArray array = new JSONArray();
        for(String item_uid : item_uid_list) {
            array.put(item_uid);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("item_uid_list", array.toString());

        String apiSign = ApiUtils.getApiSign(params);
        params.put("api_sign", apiSign);

        MKNetworkWrap.getInstance().post(MKUrl.ITEM_DELETE_COLLECT, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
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
     * Adds number units of one SKU to the cart; only sku_uid and the listener are checked, so a
     * zero or negative number is still sent.
     */
    public static void addCart(String sku_uid, int number, MKBusinessListener listener) {
        if(TextUtils.isEmpty(sku_uid) || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("sku_uid", sku_uid);
        params.put("number", String.valueOf(number));

        String apiSign = ApiUtils.getApiSign(params);
        params.put("api_sign", apiSign);

        MKNetworkWrap.getInstance().post(MKUrl.ITEM_ADD_CART, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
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
     * Posts a comment tied to both an item and an order; every text field must be non-empty or the
     * call returns with no callback.
     */
    public static void addComment(String item_uid, String order_uid, String title, String content, MKBusinessListener listener) {
        if(TextUtils.isEmpty(item_uid) || TextUtils.isEmpty(order_uid) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("item_uid", item_uid);
        params.put("order_uid", order_uid);
        params.put("title", title);
        params.put("content", content);

        String apiSign = ApiUtils.getApiSign(params);
        params.put("api_sign", apiSign);

        MKNetworkWrap.getInstance().post(MKUrl.ITEM_ADD_COMMENT, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The reply is parsed as a comment response, which the listener receives on both
                // success and failure.
                MKCommentResponse response = MKCommentResponse.parseModel(jsonObject.toString(), MKCommentResponse.class);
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
     * Pages an item's comments; a negative offset or a count of 0 or less ends the call before any
     * request, e.g. offset 0 with count 20 is sent but offset 0 with count 0 is not.
     */
    public static void commentList(String item_uid, long offset, int count, MKBusinessListener listener) {
        if(TextUtils.isEmpty(item_uid) || offset< 0 || count <= 0 || listener == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.putAll(ApiUtils.getCommonParams());
        params.put("item_uid", item_uid);
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));

        String apiSign = ApiUtils.getApiSign(params);
        params.put("api_sign", apiSign);

        MKNetworkWrap.getInstance().get(MKUrl.ITEM_COMMENT_LIST, params, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKCommentListResponse response = MKCommentListResponse.parseModel(jsonObject.toString(), MKCommentListResponse.class);
                // Unlike getItemList, an empty comment page still goes to onSuccess when the code
                // is a success.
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
}
