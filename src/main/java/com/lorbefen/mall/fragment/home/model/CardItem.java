/*
 * Card component data. Each entry reuses ComponentItem.Value, so one link type serves cards,
 * images, marquees and the navigation row.
 */
package com.lorbefen.mall.fragment.home.model;

import com.lorbefen.mall.utils.JSONModel;

import java.io.Serializable;

/**
 * Card components (styles 4_6, 4_7, 4_8): {"needBorder": bool, "itemList": [{"imageUrl",
 * "targetUrl"}, ...]}.
 */
public class CardItem extends JSONModel implements Serializable {
    private boolean needBorder;
    private ComponentItem.Value[] itemList;

    public boolean isNeedBorder() {
        return needBorder;
    }

    public ComponentItem.Value[] getItemList() {
        return itemList;
    }
}
