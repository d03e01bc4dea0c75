/*
 * Pages a ViewPager through PhotoBookBean thumbnails, building one Glide-loaded ImageView per page
 * and reporting taps through PbCallBack. setData swaps the list, raises updateData and notifies.
 * getCount then clears the flag and notifies once more. Because getItemPosition always answers
 * POSITION_NONE, each notify makes the pager destroy and rebuild every page.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.commom.PhotoBookBean;

import java.util.List;

public class ViewPagerThumbnailAdapter extends PagerAdapter {

    private Context context;
    private PbCallBack pbcallback;
    private List<PhotoBookBean> thumbnails;
    private LayoutInflater inflater;
    private ImageView thumbnail_item;
    /**
     * Set by setData and cleared by the next getCount call, which triggers one further
     * notifyDataSetChanged.
     */
    public boolean updateData;

    public void setData(List<PhotoBookBean> thumbnails) {
        this.thumbnails = thumbnails;
        updateData = true;
        notifyDataSetChanged();
    }

    public ViewPagerThumbnailAdapter(List<PhotoBookBean> thumbnails, Context context, PbCallBack pbcallback) {
        this.thumbnails = thumbnails;
        this.context = context;
        this.pbcallback = pbcallback;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        if (updateData) {
            updateData = false;
            notifyDataSetChanged();
        }
        return thumbnails.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = null;
        if (container != null) {
            // The view is inflated with a null parent, so the root layout params from the XML are
            // not applied; the view is then added to the container below.
            view = inflater.inflate(R.layout.viewpagerthumbnail_item, null);
            thumbnail_item = (ImageView) view.findViewById(R.id.thumbnail_item);
            Glide.with(context)
                    .load(thumbnails.get(position).getUrl())
                    .into(thumbnail_item);

            // The callback receives the page position and the ImageView's id; is_smallImage is
            // always false from this adapter.
            final int rightbtn0 = thumbnail_item.getId();
            thumbnail_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pbcallback.myClick(position, rightbtn0, false);
                }
            });
        }

        // Add the item view to the ViewPager and return it
        container.addView(view);
        return view;
    }

    public interface PbCallBack {
        void myClick(int position, int resid, boolean is_smallImage);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        View itemView = (View) object;
        ((ViewPager) container).removeView(itemView);

    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE marks every existing page as stale, which forces full
        // re-instantiation after setData.
        return POSITION_NONE;
    }
}
