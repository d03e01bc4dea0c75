/*
 * Serves a fixed list of prebuilt views to a ViewPager. instantiateItem adds the page's view to
 * the container and returns that same view as the page key. isViewFromObject is therefore an
 * identity check, and destroyItem removes the same view again.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class BaseViewPagerAdapter extends PagerAdapter {
    private List<View> viewContainter;
    public BaseViewPagerAdapter(List<View> viewList){
        viewContainter = viewList;
    }

    @Override
    public int getCount() {
        return viewContainter.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewContainter.get(position));
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewContainter.get(position));
        return viewContainter.get(position);
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
