/*
 * One row of the home product list, filled from productList through ProductValue and shown by
 * HomeListAdapter; a tap opens targetUrl through Nav.
 */
package com.lorbefen.mall.fragment.home.model;

import com.lorbefen.mall.utils.JSONModel;

import java.io.Serializable;

/**
 * One home product. The prices are fen as text; supplyPlace is also the FlagDb key.
 */
public class Product extends JSONModel implements Serializable {
    private String imageUrl;
    private String text;
    /**
     * Both prices are whole fen written as text, so "1990" means 19.90 yuan.
     */
    private String wirelessPrice;
    private String marketPrice;
    private String supplyPlace;
    private String targetUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getWirelessPrice() {
        return wirelessPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getSupplyPlace() {
        return supplyPlace;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
