package com.lorbefen.mall.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Base of the app's JSON models. JSON keys are the field names.
 */
public class JSONModel {

    /**
     * Returns null for null, empty or unparseable JSON. Non-static inner classes are created
     * without their outer instance.
     */
    public static <T> T parseModel(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
