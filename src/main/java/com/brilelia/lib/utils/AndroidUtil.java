/*
 * Converts a dp length to pixels by screen density, rounding half up.
 */
package com.brilelia.lib.utils;

import android.content.Context;

public class AndroidUtil {

    public static int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
