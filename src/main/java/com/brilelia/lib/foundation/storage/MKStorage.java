package com.brilelia.lib.foundation.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key-value settings (tokens, user name, pending payment). The Application calls
 * init before any other use. A write is visible to the very next read.
 */
public class MKStorage {

    private static final String PREFS_NAME = "mk_storage";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void setStringValue(String key, String value) {
        // apply() updates the in-memory copy at once and writes the file in the background.
        prefs.edit().putString(key, value).apply();
    }

    public static String getStringValue(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void setBooleanValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }
}
