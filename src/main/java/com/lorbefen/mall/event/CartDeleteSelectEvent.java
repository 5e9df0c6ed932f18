package com.lorbefen.mall.event;

/**
 * Posted by the cart rows when a row's delete selection changed.
 */
public class CartDeleteSelectEvent {
    public boolean isDelete;

    public CartDeleteSelectEvent(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
