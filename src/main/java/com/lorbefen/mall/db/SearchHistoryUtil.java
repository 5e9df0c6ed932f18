package com.lorbefen.mall.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Search keywords, newest first and without repeats, kept as a JSON array in SharedPreferences.
 */
public class SearchHistoryUtil {
    private static final String PREFS_NAME = "search_history";
    private static final String KEY = "values";

    /**
     * Returns a new, modifiable list on every call.
     */
    public static List<String> queryValues(Context context) {
        List<String> values = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        } catch (Exception e) {
        }
        return values;
    }

    /**
     * Puts value at the top; an earlier copy of it is removed.
     */
    public static void addValue(Context context, String value) {
        List<String> values = queryValues(context);
        values.remove(value);
        values.add(0, value);
        prefs(context).edit().putString(KEY, new JSONArray(values).toString()).apply();
    }

    public static void deleteValues(Context context) {
        prefs(context).edit().remove(KEY).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
