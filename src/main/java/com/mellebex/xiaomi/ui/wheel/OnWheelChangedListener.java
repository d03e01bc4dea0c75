/*
 * Callback reporting a WheelView value moving from oldValue to newValue.
 */
package com.mellebex.xiaomi.ui.wheel;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
