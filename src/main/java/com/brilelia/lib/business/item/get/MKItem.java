/*
 * Holds one item's data as a Serializable bean: scalar fields for identity, pricing, the sale
 * window and display URLs; arrays of nested SKU, image, property and business-property objects; a
 * single brand object; and four boolean flags. Every accessor simply reads or writes its field,
 * with no validation, conversion or derived value, so whatever a caller stores is returned
 * unchanged. The snake_case fields use get/set pairs named after the field, while the four
 * camelCase flags use is/set pairs. Nothing in the class ties the flags to the data fields or to
 * each other.
 */
package com.brilelia.lib.business.item.get;

import java.io.Serializable;

public class MKItem implements Serializable {

    /**
     * Plain int with no bound enforced by the setter; zero is both the default and a value that
     * can be set explicitly, so the two cannot be told apart here.
     */
    private int limit_buy_count;
    private int status;
    private long category_id;
    /**
     * The five array fields start as null, not as empty arrays, until a setter assigns them, so
     * code iterating them must handle null as well as length zero.
     */
    private MKItemSku[] item_sku_list;
    private MKItemImage[] item_image_list;
    private MKItemSkuProperty[] sku_property_list;
    private MKItemProperty[] item_property_list;
    private MKItemBizProperty[] biz_property_list;
    /**
     * A single nested object rather than an array; null until set.
     */
    private MKItemBrand item_brand;
    private String item_uid;
    private String item_name;
    private long seller_id;
    private int item_type;
    private String icon_url;
    private String corner_icon_url;
    private String delivery_type;
    private String desc_url;
    private String supply_base;
    /**
     * The three prices are longs whose unit this class does not fix; no setter compares them, so a
     * promotion price above the market price is stored as given.
     */
    private long market_price;
    private long wireless_price;
    /**
     * The sale window bounds are kept as raw strings; no parsing or ordering check happens here.
     */
    private String sale_begin;
    private String sale_end;
    /**
     * Nothing keeps sale_min_num at or below sale_max_num; both default to zero.
     */
    private long sale_min_num;
    private long sale_max_num;
    private long promotion_price;
    /**
     * Unlike the other fields these use camelCase names with an is prefix, and their accessors
     * drop that prefix, as in isCollectionAllowEdit() and setCollectionAllowEdit(boolean); the
     * explicit false matches the Java default.
     */
    private boolean isCollectionAllowEdit = false;
    private boolean isCollectionSelect = false;
    private boolean isHistoryAllowEdit = false;
    private boolean isHistorySelect = false;

    public int getLimit_buy_count() {
        return limit_buy_count;
    }

    public void setLimit_buy_count(int limit_buy_count) {
        this.limit_buy_count = limit_buy_count;
    }

    public String getCorner_icon_url() {
        return corner_icon_url;
    }

    public void setCorner_icon_url(String corner_icon_url) {
        this.corner_icon_url = corner_icon_url;
    }

    public String getSupply_base() {
        return supply_base;
    }

    public void setSupply_base(String supply_base) {
        this.supply_base = supply_base;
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

    public long getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(long seller_id) {
        this.seller_id = seller_id;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getDesc_url() {
        return desc_url;
    }

    public void setDesc_url(String desc_url) {
        this.desc_url = desc_url;
    }

    public String getDelivery_type() {
        return delivery_type;
    }

    public void setDelivery_type(String delivery_type) {
        this.delivery_type = delivery_type;
    }

    public long getMarket_price() {
        return market_price;
    }

    public void setMarket_price(long market_price) {
        this.market_price = market_price;
    }

    public long getWireless_price() {
        return wireless_price;
    }

    public void setWireless_price(long wireless_price) {
        this.wireless_price = wireless_price;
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

    public long getSale_min_num() {
        return sale_min_num;
    }

    public void setSale_min_num(long sale_min_num) {
        this.sale_min_num = sale_min_num;
    }

    public long getSale_max_num() {
        return sale_max_num;
    }

    public void setSale_max_num(long sale_max_num) {
        this.sale_max_num = sale_max_num;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the stored array reference itself, so changing an element through the result changes
     * this item too.
     */
    public MKItemImage[] getItem_image_list() {
        return item_image_list;
    }

    public void setItem_image_list(MKItemImage[] item_image_list) {
        this.item_image_list = item_image_list;
    }

    public long getPromotion_price() {
        return promotion_price;
    }

    public void setPromotion_price(long promotion_price) {
        this.promotion_price = promotion_price;
    }

    public MKItemSku[] getItem_sku_list() {
        return item_sku_list;
    }

    /**
     * Stores the caller's array reference without copying, so later changes the caller makes to
     * that array show up here.
     */
    public void setItem_sku_list(MKItemSku[] item_sku_list) {
        this.item_sku_list = item_sku_list;
    }

    public boolean isCollectionAllowEdit() {
        return isCollectionAllowEdit;
    }

    public void setCollectionAllowEdit(boolean isCollectionAllowEdit) {
        this.isCollectionAllowEdit = isCollectionAllowEdit;
    }

    public MKItemSkuProperty[] getSku_property_list() {
        return sku_property_list;
    }

    public void setSku_property_list(MKItemSkuProperty[] sku_property_list) {
        this.sku_property_list = sku_property_list;
    }

    public MKItemProperty[] getItem_property_list() {
        return item_property_list;
    }

    public void setItem_property_list(MKItemProperty[] item_property_list) {
        this.item_property_list = item_property_list;
    }

    public MKItemBizProperty[] getBiz_property_list() {
        return biz_property_list;
    }

    public void setBiz_property_list(MKItemBizProperty[] biz_property_list) {
        this.biz_property_list = biz_property_list;
    }

    public MKItemBrand getItem_brand() {
        return item_brand;
    }

    public void setItem_brand(MKItemBrand item_brand) {
        this.item_brand = item_brand;
    }

    public boolean isCollectionSelect() {
        return isCollectionSelect;
    }

    /**
     * The parameter is named isSelect, but it writes isCollectionSelect, not a separate field.
     */
    public void setCollectionSelect(boolean isSelect) {
        this.isCollectionSelect = isSelect;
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
