package com.brilelia.lib.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Model to JSON text, field by field with the snake_case field names as keys. Null fields and the
 * synthetic outer reference of inner classes are left out.
 */
public class JSONUtil {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }
}
