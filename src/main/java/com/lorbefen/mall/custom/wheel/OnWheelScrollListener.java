package com.lorbefen.mall.custom.wheel;

/**
 * Told when the user starts dragging a wheel and when the wheel has settled on its new item.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
