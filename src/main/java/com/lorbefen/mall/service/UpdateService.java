package com.lorbefen.mall.service;

import android.content.Context;

import com.brilelia.lib.foundation.network.MKNetwork;
import com.lorbefen.mall.model.Version;
import com.lorbefen.mall.utils.NumberUtil;

import org.json.JSONObject;

/**
 * Checks the version document on the CDN against the installed version name.
 */
public class UpdateService {
    private static final String VERSION_URL = "http://cdn.shop.example/data/version.json";

    public interface VersionListener {
        /**
         * Called with the document when its version is newer than the installed one.
         */
        void getVersion(Version version);

        /**
         * Called when the installed version is already the newest. Only the manual check uses it.
         */
        default void isLatest() {
        }
    }

    /**
     * The document's payload is under "data". A failed request or a document without a version
     * name calls neither listener method.
     */
    public static void updateVersion(Context context, final String currentVersionName, final VersionListener listener) {
        MKNetwork.getInstance().get(VERSION_URL, null, new MKNetwork.NetworkListener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                Version version = data == null ? null : Version.parseModel(data.toString(), Version.class);
                if (version == null || version.getVersion_name() == null) {
                    return;
                }
                if (isNewer(version.getVersion_name(), currentVersionName)) {
                    listener.getVersion(version);
                } else {
                    listener.isLatest();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Compares dotted version names part by part as numbers: "1.10" is newer than "1.9", "1.0.1"
     * newer than "1.0". Parts that are not numbers count as 0; a null current name is older than
     * anything.
     */
    private static boolean isNewer(String versionName, String currentVersionName) {
        if (currentVersionName == null) {
            return true;
        }
        String[] a = versionName.trim().split("\\.");
        String[] b = currentVersionName.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? NumberUtil.strToLong(a[i]) : 0;
            long y = i < b.length ? NumberUtil.strToLong(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
