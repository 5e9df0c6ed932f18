package com.lorbefen.mall.fragment.home.model;

import com.lorbefen.mall.utils.JSONModel;

import java.io.Serializable;

/**
 * ItemStyle1 component and the home product list: {"productList": [Product, ...]}.
 */
public class ProductValue extends JSONModel implements Serializable {
    private Product[] productList;

    public Product[] getProductList() {
        return productList;
    }
}
