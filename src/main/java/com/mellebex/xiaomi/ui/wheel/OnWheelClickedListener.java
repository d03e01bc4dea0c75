/*
 * Callback reporting which item index was clicked on a WheelView.
 */
package com.mellebex.xiaomi.ui.wheel;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
