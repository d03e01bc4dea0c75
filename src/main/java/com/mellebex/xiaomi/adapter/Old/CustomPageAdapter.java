/*
 * Serves pages from an ArrayList of ready-made views. Each view is added to the container when its
 * page is created and is returned as its own key. It is removed again when the page is destroyed.
 * The page count is the list size.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CustomPageAdapter extends PagerAdapter {
    private  ArrayList<View> views;
    public CustomPageAdapter(ArrayList<View> views){
        super();
        this.views = views;
    }
    @Override
    public int getCount() {
        return views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

        // The key returned by instantiateItem is the view itself, so a page matches only its own
        // view.
        return view == object ;
    }
}
