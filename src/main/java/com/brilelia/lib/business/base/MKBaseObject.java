package com.brilelia.lib.business.base;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

/**
 * Root of the server models. parseModel maps JSON text onto a model field by field, with the JSON
 * keys equal to the snake_case field names.
 */
public abstract class MKBaseObject implements Serializable {

    private static final Gson GSON = new Gson();

    /**
     * Returns the model for a JSON object, or null when the text cannot be parsed.
     */
    public static <T> T parseModel(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
