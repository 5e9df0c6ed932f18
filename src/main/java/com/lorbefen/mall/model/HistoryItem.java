/*
 * A browsed goods entry, saved as JSON and read back, plus two screen-only flags for the history
 * list's edit mode.
 */
package com.lorbefen.mall.model;

import com.lorbefen.mall.utils.JSONModel;

import java.io.Serializable;

/**
 * One browsed item, stored as JSON by ScanHistoryUtil. price is in fen, as text. The two edit
 * flags are screen state only and are not stored.
 */
public class HistoryItem extends JSONModel implements Serializable {
    private String image_url;
    private String name;
    /**
     * Whole fen as text, e.g. "2500" for 25.00.
     */
    private String price;
    private String item_uid;
    /**
     * Java serialization skips transient fields, so an item that passes through a Serializable
     * extra arrives with both flags false.
     */
    private transient boolean isHistoryAllowEdit;
    private transient boolean isHistorySelect;

    /**
     * Leaves every field null or false until they are filled in.
     */
    public HistoryItem() {
    }

    public HistoryItem(String image_url, String name, String price, String item_uid) {
        this.image_url = image_url;
        this.name = name;
        this.price = price;
        this.item_uid = item_uid;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getItem_uid() {
        return item_uid;
    }

    public boolean isHistoryAllowEdit() {
        return isHistoryAllowEdit;
    }

    public void setHistoryAllowEdit(boolean isHistoryAllowEdit) {
        this.isHistoryAllowEdit = isHistoryAllowEdit;
    }

    public boolean isHistorySelect() {
        return isHistorySelect;
    }

    public void setHistorySelect(boolean isHistorySelect) {
        this.isHistorySelect = isHistorySelect;
    }
}
