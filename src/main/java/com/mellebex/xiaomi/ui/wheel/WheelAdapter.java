/*
 * Text data source for a wheel: item count, item strings, maximum length.
 */
package com.mellebex.xiaomi.ui.wheel;

public interface WheelAdapter {
    int getItemsCount();
    String getItem(int index);
    int getMaximumLength();
}
