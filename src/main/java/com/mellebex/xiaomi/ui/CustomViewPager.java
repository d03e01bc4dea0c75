/*
 * A ViewPager subclass whose two constructors only pass their arguments on, so it behaves as
 * ViewPager.
 */
package com.mellebex.xiaomi.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
