package com.lorbefen.mall.db;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Browsing history: one HistoryItem JSON per item, newest first, kept as a JSON array in
 * SharedPreferences. Items are told apart by their item_uid.
 */
public class ScanHistoryUtil {
    private static final String PREFS_NAME = "scan_history";
    private static final String KEY = "values";

    /**
     * Returns a new, modifiable list of the stored JSON texts.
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
     * Puts the item at the top; an item seen before moves there with the new text.
     */
    public static void addValue(Context context, String json) {
        List<String> values = queryValues(context);
        removeItem(values, json);
        values.add(0, json);
        save(context, values);
    }

    /**
     * Removes the stored entry with the same item_uid as json (the same text when json has no
     * item_uid).
     */
    public static void deleteValue(Context context, String json) {
        List<String> values = queryValues(context);
        removeItem(values, json);
        save(context, values);
    }

    public static void deleteValues(Context context) {
        prefs(context).edit().remove(KEY).apply();
    }

    private static void removeItem(List<String> values, String json) {
        String uid = itemUid(json);
        for (int i = values.size() - 1; i >= 0; i--) {
            String other = values.get(i);
            if (uid.isEmpty() ? other.equals(json) : uid.equals(itemUid(other))) {
                values.remove(i);
            }
        }
    }

    private static String itemUid(String json) {
        try {
            return new JSONObject(json).optString("item_uid");
        } catch (Exception e) {
            return "";
        }
    }

    private static void save(Context context, List<String> values) {
        prefs(context).edit().putString(KEY, new JSONArray(values).toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
