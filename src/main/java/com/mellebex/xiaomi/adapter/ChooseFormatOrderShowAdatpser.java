/*
 * Pages over a fixed list of views supplied by the caller. The view at a position is added to the
 * pager's container when instantiated and removed again when destroyed.
 */
package com.mellebex.xiaomi.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over the order-show views of the format screen: one view per shared order, then the
 * entry view.
 */
public class ChooseFormatOrderShowAdatpser extends PagerAdapter {
    private List<View> mListViews;

    public ChooseFormatOrderShowAdatpser(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public int getCount() {
        // The page count follows the list's size, so the caller's list defines every page.
        return mListViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mListViews.get(position);
        // The pager removes a view in destroyItem before asking for it again, so each view has at
        // most one parent.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
