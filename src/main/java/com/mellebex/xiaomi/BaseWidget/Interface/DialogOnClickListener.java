package com.mellebex.xiaomi.BaseWidget.Interface;

/**
 * A dialog button: its label and what a click does.
 */
public interface DialogOnClickListener {
    String getName();

    void setName(String name);

    /**
     * args are whatever the dialog passes for the click; their number and types are not fixed
     * here.
     */
    void onClick(Object... args);
}
