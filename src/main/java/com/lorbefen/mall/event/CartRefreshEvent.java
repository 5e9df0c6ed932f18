package com.lorbefen.mall.event;

/**
 * Posted by the cart rows when the cart changed and the list and total must be reloaded.
 */
public class CartRefreshEvent {
    public boolean isRefresh;

    public CartRefreshEvent(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
