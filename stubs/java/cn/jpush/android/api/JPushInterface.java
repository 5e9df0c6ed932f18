// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): nothing is registered or
// sent; only the alias is kept, so that a test can read it.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static String alias;

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Test access: the alias last set, or null after deleteAlias. */
    public static String getAlias() {
        return alias;
    }
}
