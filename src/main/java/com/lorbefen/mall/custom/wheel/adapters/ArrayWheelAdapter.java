package com.lorbefen.mall.custom.wheel.adapters;

import android.content.Context;

/**
 * Wheel rows from an array, shown with toString(). A null array gives no rows.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private T[] items;

    /**
     * The wheel draws the text itself, so the context is not kept.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return "";
        }
        return items[index].toString();
    }
}
