package com.lorbefen.mall.event;

/**
 * Posted on a long press of a cart row: asks for the delete dialog.
 */
public class CartDeleteGoodEvent {
    public boolean isDelete;

    public CartDeleteGoodEvent(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
