/*
 * A ViewPager that shows swipeable pages of images loaded from URLs. reloadBanner builds one
 * ImageView per URL and starts a Picasso load for each, fitted and center-cropped. It then
 * installs a new adapter holding those prebuilt views. The inner adapter hands the views out by
 * position, adding each to the pager's container when a page is created and removing it when the
 * page is destroyed.
 */
package com.mellebex.xiaomi.Cart.Activity;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdditionBanner extends ViewPager {

    private Context context;
    private ArrayList<String> imageUrls;

    public AdditionBanner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public void reloadBanner(ArrayList<String> images) {
        // An empty list leaves the current adapter and pages in place, and a null list throws.
        if (images.size()> 0) {
            this.imageUrls = images;
            List<View> viewGroup = new ArrayList<>();
            for (String url: imageUrls) {
                ImageView imageView = new ImageView(this.context);
                Picasso.with(this.context).load(url).fit().centerCrop().into(imageView);
                viewGroup.add(imageView);
            }
            this.setAdapter(new AdditionBannerAdapter(viewGroup));
        }
    }

    public class AdditionBannerAdapter extends PagerAdapter {
        private List<View> viewContainter;

        public AdditionBannerAdapter(List<View> viewContainter) {
            this.viewContainter =viewContainter;
        }

        @Override
        public int getCount() {
            return viewContainter.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the page key, so an identity
            // comparison is enough.
            return view ==object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the stored view for this position rather than the key object; both are the
            // same view.
            container.removeView(viewContainter.get(position));//删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { //这个方法用来实例化页卡
            container.addView(viewContainter.get(position));//添加页卡
            return viewContainter.get(position);
        }
    }
}
