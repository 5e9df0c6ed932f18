package com.lorbefen.mall.event;

/**
 * Posted by the history rows when a row's selection changed in edit mode.
 */
public class HistoryEvent {
    public boolean isSelect;

    public HistoryEvent(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
