package com.brilelia.lib.utils;

import android.util.Log;

/**
 * Debug log of the library.
 */
public class L {

    private static final String TAG = "MKLib";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
