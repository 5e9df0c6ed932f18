package com.lorbefen.mall.utils;

import android.content.Context;

import com.brilelia.lib.foundation.storage.MKStorage;

/**
 * Locally stored cart badge count. It lives in MKStorage, so the Context may be null.
 */
public class DataUtil {
    private static final String CART_NUM = "cart_num";

    public static void setCartNum(Context context, int num) {
        MKStorage.setStringValue(CART_NUM, String.valueOf(num));
    }

    public static int getCartNum(Context context) {
        return NumberUtil.strToInt(MKStorage.getStringValue(CART_NUM, "0"));
    }
}
