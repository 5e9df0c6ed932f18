/*
 * Holds one shopping-cart line as a plain serializable bean: identity, catalog and pricing fields
 * as strings, the quantity as an int, and five boolean flags for selection and button state. Each
 * accessor reads or writes its field directly with no checks or derived values, so any parsing of
 * prices or dates and any limits on quantity are left to the callers.
 */
package com.brilelia.lib.business.trade.cart;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape; adding,
 * removing or retyping a field makes instances serialized earlier fail to load.
 */
public class MKCartItem implements Serializable{

    private String cart_item_uid;

    private String sku_uid;

    private String item_uid;

    private String item_name;

    private String seller_id;

    private String item_brand_id;

    private String category_id;

    private String item_type;

    private String icon_url;

    private String delivery_type;

    /**
     * Prices are kept as raw strings and never parsed here, so a null or non-numeric value only
     * shows up when a caller converts it.
     */
    private String market_price;

    private String promotion_price;

    private String wireless_price;

    /**
     * Quantity is stored as given; setNumber accepts zero and negative values, and nothing here
     * consults the add or decrease flags before changing it.
     */
    private int number;

    private String sale_begin;

    private String sale_end;

    /**
     * The three flags starting here default to false and the last two default to true; since each
     * is a plain field, a new item carries these values until its setter is called.
     */
    private boolean isDeleteSelect = false;

    private boolean isCartSelect = false;

    private boolean isDeleteEdit = false;

    /**
     * Add and decrease start enabled, and the class never updates them from number, so any link
     * between these flags and the quantity is kept by callers.
     */
    private  boolean isAddEnable = true;

    private boolean isDecreaseEnable = true;

    public String getCart_item_uid() {
        return cart_item_uid;
    }

    public void setCart_item_uid(String cart_item_uid) {
        this.cart_item_uid = cart_item_uid;
    }

    public String getSku_uid() {
        return sku_uid;
    }

    public void setSku_uid(String sku_uid) {
        this.sku_uid = sku_uid;
    }

    public String getItem_uid() {
        return item_uid;
    }

    public void setItem_uid(String item_uid) {
        this.item_uid = item_uid;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getItem_brand_id() {
        return item_brand_id;
    }

    public void setItem_brand_id(String item_brand_id) {
        this.item_brand_id = item_brand_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(String promotion_price) {
        this.promotion_price = promotion_price;
    }

    public String getWireless_price() {
        return wireless_price;
    }

    public void setWireless_price(String wireless_price) {
        this.wireless_price = wireless_price;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getSale_begin() {
        return sale_begin;
    }

    public void setSale_begin(String sale_begin) {
        this.sale_begin = sale_begin;
    }

    public String getSale_end() {
        return sale_end;
    }

    public void setSale_end(String sale_end) {
        this.sale_end = sale_end;
    }

    /**
     * The accessors drop the field's is-prefix, so bean tooling sees the property as cartSelect
     * rather than isCartSelect; the same holds for the other four flags.
     */
    public boolean isCartSelect() {
        return isCartSelect;
    }

    public void setCartSelect(boolean isCartSelect) {
        this.isCartSelect = isCartSelect;
    }

    public boolean isDeleteSelect() {
        return isDeleteSelect;
    }

    public void setDeleteSelect(boolean isDeleteSelect) {
        this.isDeleteSelect = isDeleteSelect;
    }

    public boolean isDeleteEdit() {
        return isDeleteEdit;
    }

    public void setDeleteEdit(boolean isDeleteEdit) {
        this.isDeleteEdit = isDeleteEdit;
    }

    public boolean isAddEnable() {
        return isAddEnable;
    }

    public void setAddEnable(boolean isAddEnable) {
        this.isAddEnable = isAddEnable;
    }

    public boolean isDecreaseEnable() {
        return isDecreaseEnable;
    }

    public void setDecreaseEnable(boolean isDecreaseEnable) {
        this.isDecreaseEnable = isDecreaseEnable;
    }

}
