/*
 * A GridView that measures itself to the height of all its rows instead of scrolling, so every
 * cell shows when it sits inside a scrolling parent.
 */
package com.mellebex.xiaomi.Cart.Activity;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.GridView;

public class CartAdditionGridView extends GridView {
    public CartAdditionGridView(Context context) {
        super(context);
    }

    public CartAdditionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CartAdditionGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CartAdditionGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by 2 to fit
        // the remaining bits. AT_MOST with this huge size lets the grid report its full content
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
