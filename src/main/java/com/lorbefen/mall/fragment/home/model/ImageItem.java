/*
 * Holds one Value, not an array, so the image component has exactly one image and one link.
 */
package com.lorbefen.mall.fragment.home.model;

import com.lorbefen.mall.utils.JSONModel;

import java.io.Serializable;

/**
 * Image component: {"value": {"imageUrl", "targetUrl"}}.
 */
public class ImageItem extends JSONModel implements Serializable {
    private ComponentItem.Value value;

    public ComponentItem.Value getValue() {
        return value;
    }
}
