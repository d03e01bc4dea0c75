/*
 * A RecyclerView created from layout XML that keeps its Context and otherwise behaves as a
 * standard RecyclerView.
 */
package com.mellebex.xiaomi.Cart.Modules;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CartRecyclerView extends RecyclerView {

    private Context context;

    public CartRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
