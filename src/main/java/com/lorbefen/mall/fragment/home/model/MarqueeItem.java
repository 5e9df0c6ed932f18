/*
 * Marquee data. label is an image URL, not text, and the entries reuse ComponentItem.Value,
 * carrying text and targetUrl.
 */
package com.lorbefen.mall.fragment.home.model;

import com.lorbefen.mall.utils.JSONModel;

import java.io.Serializable;

/**
 * Marquee component: {"label": "<image url>", "itemList": [{"text", "targetUrl"}, ...]}.
 */
public class MarqueeItem extends JSONModel implements Serializable {
    private String label;
    private ComponentItem.Value[] itemList;

    public String getLabel() {
        return label;
    }

    public ComponentItem.Value[] getItemList() {
        return itemList;
    }
}
