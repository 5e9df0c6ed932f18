package com.lorbefen.mall.utils;

import com.google.gson.Gson;

public class JSONUtil {

    /**
     * Field names become the JSON keys; null fields and transient fields are left out.
     */
    public static String objectToJson(Object object) {
        return new Gson().toJson(object);
    }
}
