package com.lorbefen.mall.nav;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorbefen.mall.R;

/**
 * Opens a link. Links on the shop host (R.string.host, http or https) go to the app's own screens
 * through their VIEW intent filters; other links, and shop pages no screen takes, go to the
 * browser. An empty or unparseable URL does nothing.
 */
public class Nav {

    private Context mContext;

    private Nav(Context context) {
        mContext = context;
    }

    public static Nav from(Context context) {
        return new Nav(context);
    }

    public void toUri(String url) {
        if (mContext == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url.trim());
        if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A plain Context (an adapter's or a component's) has no task of its own to start in.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        boolean isWeb = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        if (isWeb && uri.getHost().equalsIgnoreCase(mContext.getString(R.string.host))) {
            intent.setPackage(mContext.getPackageName());
            if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                intent.setPackage(null);
            }
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
