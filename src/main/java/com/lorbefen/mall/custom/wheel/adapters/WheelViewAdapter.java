package com.lorbefen.mall.custom.wheel.adapters;

/**
 * The rows of a WheelView: how many there are and the text of each.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
