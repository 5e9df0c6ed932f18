package com.brilelia.lib.business.item.get;

import java.io.Serializable;

/**
 * One sellable variant of an item; prices in cents. sku_property_list names the property values
 * (name and value) that pick this variant.
 */
public class MKItemSku implements Serializable {
    private String sku_uid;
    private long wireless_price;
    private long market_price;
    private int stock_num;
    private String image_url;
    private MKItemSkuProperty[] sku_property_list;

    public String getSku_uid() {
        return sku_uid;
    }

    public long getWireless_price() {
        return wireless_price;
    }

    public long getMarket_price() {
        return market_price;
    }

    public int getStock_num() {
        return stock_num;
    }

    public String getImage_url() {
        return image_url;
    }

    public MKItemSkuProperty[] getSku_property_list() {
        return sku_property_list;
    }
}
