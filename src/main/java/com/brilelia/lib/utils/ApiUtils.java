package com.brilelia.lib.utils;

import android.text.TextUtils;

import com.brilelia.lib.foundation.storage.MKStorage;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Common request parameters and the api_sign over them.
 */
public class ApiUtils {

    private static final String APP_KEY = "mall_android";
    private static final String APP_SECRET = "mall_secret";

    /**
     * app_key, timestamp and, when one is stored, access_token. Call keys put later override these.
     */
    public static Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_key", APP_KEY);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String token = MKStorage.getStringValue("access_token", "");
        if (!TextUtils.isEmpty(token)) {
            params.put("access_token", token);
        }
        return params;
    }

    /**
     * Lowercase hex MD5 of every param except api_sign, keys sorted, joined as k=v with &
     * (null as ""), followed by &secret=<app secret>.
     */
    public static String getApiSign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if ("api_sign".equals(e.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        sb.append("&secret=").append(APP_SECRET);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
