package com.lorbefen.mall.event;

/**
 * Posted by the favourites rows when a row's selection changed in edit mode.
 */
public class CollectionEvent {
    public boolean isSelect;

    public CollectionEvent(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
