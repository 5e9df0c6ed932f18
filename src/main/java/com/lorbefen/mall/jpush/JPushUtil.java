package com.lorbefen.mall.jpush;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * Push alias of this device: the user id while logged in.
 */
public class JPushUtil {
    // Each alias call carries a new sequence number, which JPush echoes in its result.
    private static int sequence = 0;

    /**
     * Sets the alias; null or empty clears it (logout). A null context does nothing.
     */
    public static void setAlias(Context context, String alias) {
        if (context == null) {
            return;
        }
        sequence++;
        if (TextUtils.isEmpty(alias)) {
            JPushInterface.deleteAlias(context, sequence);
        } else {
            JPushInterface.setAlias(context, sequence, alias);
        }
    }
}
