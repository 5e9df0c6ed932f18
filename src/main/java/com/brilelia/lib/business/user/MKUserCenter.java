/*
 * Static wrappers around the user-account HTTP endpoints: each call builds a parameter map from
 * the shared common parameters and its own fields, signs it, sends it through the MKNetworkWrap
 * singleton, parses the JSON reply into a typed response and routes it to the caller's listener.
 * The listener gets onSuccess for a success code, onFail with the parsed response otherwise, and
 * onError for transport failures. Session state lives in MKStorage under "access_token",
 * "refresh_token" and "user_name". Login, platform login, registration and password reset write
 * these keys, isLogin and getAccessToken read them, and clearToken blanks the tokens.
 */
package com.brilelia.lib.business.user;

import android.app.Activity;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.brilelia.lib.business.base.MKBaseResponse;
import com.brilelia.lib.business.base.MKBusinessListener;
import com.brilelia.lib.business.base.MKResponseCode;
import com.brilelia.lib.business.base.MKUrl;
import com.brilelia.lib.business.item.get.MKItemListResponse;
import com.brilelia.lib.business.order.statistic.MKOrderStatisticResponse;
import com.brilelia.lib.business.user.authInfo.MKAuthInfo;
import com.brilelia.lib.business.user.authInfo.MKAuthInfoResponse;
import com.brilelia.lib.business.user.coupon.MKCouponResponse;
import com.brilelia.lib.business.user.userInfo.MKUserInfoResponse;
import com.brilelia.lib.business.user.wealth.MKWealthResponse;
import com.brilelia.lib.business.wrap.MKNetworkWrap;
import com.brilelia.lib.foundation.network.MKNetwork;
import com.brilelia.lib.foundation.storage.MKStorage;
import com.brilelia.lib.utils.ApiUtils;
import com.brilelia.lib.utils.JSONUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds no instance state. Every method is static, and the only state its methods share is the
 * MKStorage keys, so calls from anywhere in the app see the same session.
 */
public class MKUserCenter {
    /**
     * Password login. On a success code it saves both tokens before calling onSuccess, so isLogin
     * already returns true inside the listener. Unlike register and platform login, it leaves
     * "user_name" untouched.
     */
    public static void login(final String userName, final String password, final int type,
                             final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        // Common parameters go in first, so a call-specific put with the same key replaces the
        // common value rather than being replaced by it.
        param.putAll(ApiUtils.getCommonParams());
        param.put("login_type", String.valueOf(type));
        param.put("login_name", userName);
        param.put("password", password);
        // The signature is computed over the map as it stands at this point, so it has to be the
        // last entry; a parameter added afterwards would be sent but not covered by api_sign.
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_LOGIN, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                // Only a code equal to MKResponseCode.SUCCESS counts as success; any other code,
                // including one the server left out, is handed to onFail along with the parsed
                // body.
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    // The success branch reads getData() with no null check, so it relies on a
                    // success reply always carrying a data object with the tokens.
                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * Third-party login in two stages: first the platform SDK authorizes the user, then the
     * platform's user id and token are exchanged with the server for this app's own tokens.
     * Results arrive only through the listener, after authorize() has started the flow.
     */
    public static void loginByPlatform(final Activity activity, final Type type, final MKBusinessListener mkBusinessListener) {
        // Sina Weibo is the fallback. QQ and WXMOMENT have no case below, so they keep this
        // platform; for example, passing Type.QQ authorizes against Sina Weibo.
        Platform platform = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
        switch (type) {
            case SINA:
                platform = ShareSDK.getPlatform(activity, SinaWeibo.NAME);
                break;
            case WEIXIN:
                platform = ShareSDK.getPlatform(activity, Wechat.NAME);
                break;
            default:
                break;
        }
        // The listener must be attached before authorize() is called, otherwise the SDK result
        // would have nowhere to go.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // The server exchange is started from the activity's UI thread, so the request and
                // everything in the network callback are scheduled from there rather than from the
                // SDK's callback thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> param = new HashMap<String, String>();
                        param.putAll(ApiUtils.getCommonParams());
                        // The open id and outer access token come from the platform's local
                        // database, which the completed authorization has just filled in.
                        param.put("open_id", platform.getDb().getUserId());
                        // open_type is sent as "1" whatever Type was chosen, so Sina and WeChat
                        // logins reach the server with the same value.
                        param.put("open_type", "1");   //Hard Code
                        param.put("outer_access_token", platform.getDb().getToken());
                        param.put("api_sign", ApiUtils.getApiSign(param));
                        MKNetworkWrap.getInstance().post(MKUrl.OPENID_LOGIN, param, new MKNetwork.NetworkListener() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                                    // Platform login also records the platform's display name as
                                    // "user_name", next to the two tokens.
                                    MKStorage.setStringValue("user_name", platform.getDb().getUserName());
                                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());
                                    mkBusinessListener.onSuccess(mkUserResponse);
                                } else {
                                    mkBusinessListener.onFail(mkUserResponse);
                                }
                            }

                            @Override
                            public void onError() {
                                mkBusinessListener.onError();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                mkBusinessListener.onError();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // A user cancel is reported through onError, the same callback as an SDK failure,
                // so callers cannot tell the two apart.
                mkBusinessListener.onError();
            }
        });
        // Starts the platform authorization flow. The outcome comes back only through the listener
        // set above.
        platform.authorize();
    }

    /**
     * Creates an account and, on success, logs in at once. It stores the tokens and records the
     * mobile number as "user_name".
     */
    public static void register(final String mobile,
                                String password,
                                String verify_code,
                                String invitation_code,
                                final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("verify_code", verify_code);
        param.put("invitation_code", invitation_code);
        param.put("password", password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_REGISTER, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    MKStorage.setStringValue("user_name", mobile);
                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * Server-side logout only. A success reply does not clear the stored tokens, so isLogin stays
     * true until clearToken is called.
     */
    public static void logout(final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        // Only the common parameters are signed here, so the request identifies the session by
        // whatever ApiUtils.getCommonParams supplies.
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_LOGOUT, param, new MKNetwork.NetworkListener() {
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

    /**
     * Requests an SMS verification code. The type string is passed through as given and chooses
     * the purpose on the server side.
     */
    public static void sendMsg(String mobile,
                               String type,
                               final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("type", type);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_SEND_SMS, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse response = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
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

    /**
     * Resets the password with an SMS code. The reply is parsed as a user response, and on success
     * the new tokens replace the stored ones.
     */
    public static void forgetPassword(String mobile,
                                      String verify_code,
                                      String password,
                                      final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("verify_code", verify_code);
        param.put("password", password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_FORGET_PASSWORD, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    MKStorage.setStringValue("access_token", mkUserResponse.getData().getAccess_token());
                    MKStorage.setStringValue("refresh_token", mkUserResponse.getData().getRefresh_token());

                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * Changes the password given the old one. Only a base response is expected, and the stored
     * tokens are left as they are.
     */
    public static void modifyPassword(String mobile,
                                      String new_password,
                                      String old_password,
                                      final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("new_password", new_password);
        param.put("old_password", old_password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_CHANGE_PASSWORD, param, new MKNetwork.NetworkListener() {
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

    /**
     * Fetches one page of collected items with a GET request; offset and count are sent as decimal
     * strings.
     */
    public static void getCollectionList(long offset, int count, final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("offset", String.valueOf(offset));
        param.put("count", String.valueOf(count));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.USER_GET_COLLECTION, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKItemListResponse response = MKItemListResponse.parseModel(jsonObject.toString(), MKItemListResponse.class);
                // An empty page counts as a failure: a success code with zero items goes to
                // onFail. For example, offset 20 and count 10 against 20 saved items returns an
                // empty list and reaches onFail, which callers can use to detect the end of the
                // list.
                if (MKResponseCode.SUCCESS.equals(response.getCode())
                        && response.getData().getItem_list().length > 0) {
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
     * Pages through coupons filtered by the given status. Success additionally requires a non-null
     * data object, so a success code with no data is reported through onFail.
     */
    public static void getCouponList(int status, long offset, int count, final MKBusinessListener listener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("status", String.valueOf(status));
        param.put("offset", String.valueOf(offset));
        param.put("count", String.valueOf(count));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_COUPON_LIST, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKCouponResponse response = MKCouponResponse.parseModel(jsonObject.toString(), MKCouponResponse.class);
                if (MKResponseCode.SUCCESS.equals(response.getCode())
                        && null != response.getData()) {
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
     * Sends the same fields as register but to the bind endpoint, and stores nothing locally on
     * success. Tokens and "user_name" keep their current values.
     */
    public static void bind(String mobile,
                            String password,
                            String verify_code,
                            String invitation_code,
                            final MKBusinessListener mkBusinessListener) {
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("mobile", mobile);
        param.put("verify_code", verify_code);
        param.put("invitation_code", invitation_code);
        param.put("password", password);
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_BIND, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKUserResponse mkUserResponse = MKUserResponse.parseModel(jsonObject.toString(), MKUserResponse.class);
                if (MKResponseCode.SUCCESS.equals(mkUserResponse.getCode())) {
                    mkBusinessListener.onSuccess(mkUserResponse);
                } else {
                    mkBusinessListener.onFail(mkUserResponse);
                }
            }

            @Override
            public void onError() {
                mkBusinessListener.onError();
            }
        });
    }

    /**
     * Maps a Type to a short platform name. WXMOMENT and any unmatched value yield the empty
     * string.
     */
    private static String getTypeName(Type type) {
        String typeName = "";
        switch (type) {
            case SINA:
                typeName = "sina";
                break;
            case WEIXIN:
                typeName = "wx";
                break;
            case QQ:
                typeName = "qq";
                break;
            default:
                break;
        }
        return typeName;
    }

    /**
     * Tests only whether a token is stored and not empty; it does not ask the server whether that
     * token is still valid.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(MKStorage.getStringValue("access_token", ""));
    }

    /**
     * Returns "" rather than null when no token has been stored or after clearToken.
     */
    public static String getAccessToken() {
        return MKStorage.getStringValue("access_token", "");
    }

    /**
     * Blanks both tokens instead of removing them, which is enough for isLogin to return false.
     * "user_name" is left in place.
     */
    public static void clearToken() {
        MKStorage.setStringValue("access_token", "");
        MKStorage.setStringValue("refresh_token", "");
    }

    /**
     * 用户新增认证信息
     */
    public static void addUserAuthInfo(MKAuthInfo authInfo, final MKBusinessListener listener) {
        // Sends the whole MKAuthInfo serialized to a JSON string under one "auth_info" field, so
        // the signature covers that string as a single value.
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("auth_info", JSONUtil.objectToJson(authInfo));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().post(MKUrl.USER_ADD_AUTH_INFO, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKBaseResponse mkBaseResponse = MKBaseResponse.parseModel(jsonObject.toString(), MKBaseResponse.class);
                // TextUtils.equals accepts null on either side, so a reply without a code falls to
                // onFail here rather than throwing.
                if (TextUtils.equals(MKResponseCode.SUCCESS,
                        mkBaseResponse.getCode())) {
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
     * 获取用户认证信息
     */
    public static void getUserAuthInfo(final MKBusinessListener listener) {
        // A plain GET with only the common parameters and the signature. The reply is parsed into
        // MKAuthInfoResponse before the code is checked.
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.USER_GET_AUTH_INFO, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKAuthInfoResponse authInfoResponse = MKAuthInfoResponse.parseModel(jsonObject.toString(), MKAuthInfoResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS,
                        authInfoResponse.getCode())) {
                    listener.onSuccess(authInfoResponse);
                } else {
                    listener.onFail(authInfoResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 获取用户订单列表页各项数量统计信息
     */
    public static void getOrderNumber(final MKBusinessListener listener) {
        // Reads the per-status order counts for the order list page. Success is decided by the
        // response code alone, without checking the data.
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_ORDER_NUMBER, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKOrderStatisticResponse orderStatisticResponse = MKOrderStatisticResponse.parseModel(jsonObject.toString(), MKOrderStatisticResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS,
                        orderStatisticResponse.getCode())) {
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

    /**
     * 获取用户余额详情
     */
    public static void getMyWealth(final int wealth_type, final MKBusinessListener listener) {
        // wealth_type is sent as its decimal string and selects which balance account the server
        // reports.
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("wealth_type", String.valueOf(wealth_type));
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_WEALTH_ACCOUNT, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKWealthResponse wealthResponse = MKWealthResponse.parseModel(jsonObject.toString(), MKWealthResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS,
                        wealthResponse.getCode())) {
                    listener.onSuccess(wealthResponse);
                } else {
                    listener.onFail(wealthResponse);
                }
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    /**
     * 获取用户基本信息
     */
    public static void getUserInfo(final MKBusinessListener listener) {
        // Signed GET carrying only the common parameters. A non-success reply still reaches the
        // caller as the parsed MKUserInfoResponse through onFail.
        HashMap<String, String> param = new HashMap<String, String>();
        param.putAll(ApiUtils.getCommonParams());
        param.put("api_sign", ApiUtils.getApiSign(param));
        MKNetworkWrap.getInstance().get(MKUrl.GET_USER_INFO, param, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                MKUserInfoResponse response = MKUserInfoResponse.parseModel(jsonObject.toString(), MKUserInfoResponse.class);
                if (TextUtils.equals(MKResponseCode.SUCCESS,
                        response.getCode())) {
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
     * Login platform choices. Only SINA and WEIXIN have their own SDK platform in loginByPlatform,
     * while getTypeName maps SINA, WEIXIN and QQ to names.
     */
    public enum Type {
        QQ, WEIXIN, SINA, WXMOMENT;
    }
}
