/*
 * Callback pair marking when a WheelView's scrolling starts and finishes.
 */
package com.mellebex.xiaomi.ui.wheel;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
