/*
 * Shows a photo book's page thumbnails in a RecyclerView followed by one extra footer item.
 * getItemViewType marks the index just past the data as the footer, which is why getItemCount adds
 * one, and onCreateViewHolder picks horizontal or vertical layouts by book type for both kinds.
 * Normal items are highlighted when their index equals PhotoBooksListActivity's mCurPosition.
 * Their margins group pages into two-page spreads, and each is labelled with its index, except the
 * first, which uses a text resource. The footer shows an image chosen by book type.
 */
package com.mellebex.xiaomi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivity;
import com.mellebex.xiaomi.commom.PhotoBookBean;

import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ViewHolder> {

	/**
	 * Must be a PhotoBooksListActivity, since onBindViewHolder casts it to read mCurPosition.
	 */
	Context context;
	ArrayList<PhotoBookBean> mDatas;
	/**
	 * These codes also go into ViewHolder, which looks up only the views of its own kind, leaving
	 * the other kind's fields null.
	 */
	private final static int IS_FOOTER = 2;
	private final static int IS_NORMAL = 1;
	private int mBookType;
	private int thumbnail_spacing;
	private int thumbnail_margins;
	public ThumbnailAdapter(Context context, ArrayList<PhotoBookBean> datas,int bookType) {
		this.context = context;
		this.mDatas = datas;
		this.mBookType = bookType;
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged for the list to show the new
	 * data.
	 */
	public void setData(ArrayList<PhotoBookBean> datas) {
		this.mDatas = datas;
	}
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout bg_image;
		ImageView image;
		TextView text;
		ImageView footer_image;
		TextView text1;
		public RelativeLayout layout;
		public int viewType;
		public ViewHolder(View itemView, int viewType) {
			super(itemView);
			this.viewType = viewType;
			if(viewType == IS_FOOTER){
				layout = (RelativeLayout) itemView.findViewById(R.id.layout);
				footer_image = (ImageView) itemView.findViewById(R.id.footer_image);
				text1 = (TextView) itemView.findViewById(R.id.text);
			}else {
				layout = (RelativeLayout) itemView.findViewById(R.id.layout);
				bg_image = (RelativeLayout) itemView.findViewById(R.id.bg_image);
				image = (ImageView) itemView.findViewById(R.id.image);
				text = (TextView) itemView.findViewById(R.id.text);
			}
		}
	}

	private LayoutInflater mInflater;
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = null;
		mInflater = LayoutInflater.from(parent.getContext());

		// these book types use the horizontal item layouts
		if(mBookType == 1000 || mBookType == 3600 || mBookType == 3601){
			// getItemViewType returns only IS_FOOTER or IS_NORMAL, so one of the branches always
			// assigns holder.
			if(viewType == IS_FOOTER){
				View layoutView = mInflater.inflate(R.layout.thumbnail_footer_item, parent, false);
				holder = new ViewHolder(layoutView,IS_FOOTER);
			}else if(viewType == IS_NORMAL){
				View layoutView = mInflater.inflate(R.layout.thumbnail_item, parent, false);
				holder = new ViewHolder(layoutView,IS_NORMAL);
			}
		}else{
			if(viewType == IS_FOOTER){
				View layoutView = mInflater.inflate(R.layout.thumbnail_footer_item_vertical, parent, false);
				holder = new ViewHolder(layoutView,IS_FOOTER);
			}else if(viewType == IS_NORMAL){
				View layoutView = mInflater.inflate(R.layout.thumbnail_item_vertical, parent, false);
				holder = new ViewHolder(layoutView,IS_NORMAL);
			}
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		if (holder.viewType == IS_NORMAL) {
			if (((PhotoBooksListActivity) context).mCurPosition == position) {
				// The selected item gets 2 pixels of padding on every side, and others get 0, so a
				// recycled holder loses the frame of its previous item.
				holder.bg_image.setPadding(2, 2, 2, 2);
				holder.bg_image.setSelected(true);
			} else {
				holder.bg_image.setPadding(0, 0, 0, 0);
				holder.bg_image.setSelected(false);
			}
			thumbnail_spacing= context.getResources().getDimensionPixelOffset(R.dimen.thumbnail_spacing);
			// Position 0 and odd positions get right spacing, position 1 gets spacing on both
			// sides, and even positions from 2 get left spacing with a -1 right margin. So 2 and 3
			// touch and overlap by a pixel, while 3 and 4 sit two spacings apart, forming spreads
			// (2,3), (4,5).
			if (position == 0 || position == 1 || position%2 != 0){
				if(position == 0){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, thumbnail_spacing, 0);
					holder.layout.setLayoutParams(lp);
				}else if(position == 1){
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(thumbnail_spacing, 0, thumbnail_spacing, 0);
					holder.layout.setLayoutParams(lp);
				}else{
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp.setMargins(0, 0, thumbnail_spacing, 0);
					holder.layout.setLayoutParams(lp);
				}
			}else{
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(thumbnail_spacing, 0, -1, 0);
				holder.layout.setLayoutParams(lp);
			}
			Glide.with(context)
					.load(mDatas.get(position).getUrl())
					.placeholder(null)
					.into(holder.image);
			if(position==0){
				holder.text.setText(R.string.photobooklist_text4);
			}else{
				// Shows the bare index, so position 3 reads "3".
				holder.text.setText(position+"");
			}
		}else if (holder.viewType == IS_FOOTER){
			holder.footer_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Only this group sets the footer text visible; book types in none of the lists keep
			// the footer image from the layout.
			if(mBookType == 1000
					|| mBookType == 3100
					|| mBookType == 3200
					|| mBookType == 3600
					|| mBookType == 3601){
				holder.footer_image.setImageResource(R.drawable.btn_fangjia);
				holder.text1.setText(R.string.photobooklist_text3);
				holder.text1.setVisibility(View.VISIBLE);

			}else if(mBookType == 1001
					|| mBookType == 1004
					|| mBookType == 3102
					|| mBookType == 1009
					|| mBookType == 3201){
				holder.footer_image.setImageResource(R.drawable.btn_hengjia);
			}else if(mBookType == 1005
					|| mBookType == 1100
					|| mBookType == 3202
					|| mBookType == 3602){
				holder.footer_image.setImageResource(R.drawable.btn_shujia);
			}
		}
	}

	@Override
	public int getItemCount() {
		// One more than the data for the trailing footer.
		return mDatas.size()+1;
	}
	@Override
	public int getItemViewType(int position) {
		// With 10 thumbnails, position 10 is the footer and positions 0 to 9 are normal.
		return position == mDatas.size() ? IS_FOOTER : IS_NORMAL;
	}
}
