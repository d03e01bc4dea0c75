/*
 * Pages through photo book thumbnails, one image per ViewPager page, loading each URL with Glide.
 * Taps go to a PbCallBack with the position, the image view's id and false for isInit. setData and
 * getCount together cause a second data-set notification after new data arrives.
 */
package com.mellebex.xiaomi.adapter;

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

	private List<PhotoBookBean> thumbnails;
	private Context context;
	private PbCallBack pbcallback;
	private LayoutInflater inflater;
	private ImageView thumbnail_item;
	private View tpclick,wzclcik;
	/**
	 * Set by setData and cleared by the next getCount, which uses it to send one extra
	 * notification.
	 */
	public boolean updateData;
	public ViewPagerThumbnailAdapter(List<PhotoBookBean> thumbnails,Context content,PbCallBack pbcallback) {
		this.thumbnails = thumbnails;
		this.context = content;
		this.pbcallback = pbcallback;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<PhotoBookBean> datas) {
		this.thumbnails = datas;
		this.updateData = true;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		if(updateData){
			// The flag is cleared before notifying, so the getCount call that ViewPager makes
			// while handling the notification returns without notifying again.
			updateData = false;
			notifyDataSetChanged();
		}
		return thumbnails.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as gone, so each notification rebuilds all live pages with the current
		// list.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = null;
		// A view is inflated only for a non-null container; the image at position is bound and its
		// tap handler reports that position.
		if (container != null) {

			view = inflater.inflate(R.layout.viewpagerthumbnail_item, null);
			thumbnail_item = (ImageView) view.findViewById(R.id.thumbnail_item);
			Glide.with(context)
					.load(thumbnails.get(position).getUrl())
					.into(thumbnail_item);
			final int rightbtn0 = thumbnail_item.getId();
			thumbnail_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pbcallback.myClick(position, rightbtn0,false);
				}
			});

		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		View view = (View) object;
		((ViewPager) container).removeView(view);
	}

	public interface PbCallBack {
		void myClick(int Position, int viewId, boolean isInit);
	}
}
