// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): nothing is registered or
// sent; the calls are only recorded so that a test can read them.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean initialized;
    private static boolean resumed;
    private static String alias;

    public static void init(Context context) {
        initialized = true;
    }

    public static void onResume(Context context) {
        resumed = true;
    }

    public static void onPause(Context context) {
        resumed = false;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** Test access: whether init was called. */
    public static boolean isInitialized() {
        return initialized;
    }

    /** Test access: true after onResume until the next onPause. */
    public static boolean isResumed() {
        return resumed;
    }

    /** Test access: the alias last set, or null after deleteAlias. */
    public static String getAlias() {
        return alias;
    }
}
