/*
 * Lists layout templates in a RecyclerView, loading each ImagePage's thumbImageUrl with Glide. The
 * item whose index equals the hosting EditPhotoBookActivity's curImagePage is marked selected. The
 * item layout depends on the book type, and taps go to the registered OnItemClickLitener with the
 * item's position.
 */
package com.mellebex.xiaomi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.Activity.Old.EditPhotoBookActivity;
import com.mellebex.xiaomi.entity.ImagePage;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {
	private OnItemClickLitener mOnItemClickLitener;
	Context context;
	ArrayList<ImagePage> mDatas;
	private int mBookType;
	/**
	 * context must be an EditPhotoBookActivity, because onBindViewHolder casts it to read the
	 * selected index.
	 */
	public TemplateAdapter(Context context, ArrayList<ImagePage> datas,int bookType) {
		this.context=context;
		this.mDatas = datas;
		mBookType=bookType;
	}

	private LayoutInflater mInflater;
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder;
		mInflater = LayoutInflater.from(parent.getContext());
		// these book types use the horizontal item layout
		if(mBookType == 1000 || mBookType == 3600 || mBookType == 3601){
			View layoutView = mInflater.inflate(R.layout.layout_edit_photo_image_bottom_item, parent, false);
			holder = new ViewHolder(layoutView);
		}else{
			View layoutView = mInflater.inflate(R.layout.layout_edit_photo_image_bottom_item_vertical, parent, false);
			holder = new ViewHolder(layoutView);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// Both branches set the selected state, so a recycled holder drops the highlight left from
		// its previous item.
		if(((EditPhotoBookActivity) context).curImagePage == position){
			holder.rl_template.setSelected(true);
		}else{
			holder.rl_template.setSelected(false);
		}
		Glide.with(context)
				.load(mDatas.get(position).thumbImageUrl)
				.placeholder(null)
				.into(holder.image);

		holder.outlay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A listener must be registered through setOnItemClickLitener before the first
				// tap; the position passed is the one captured when the holder was bound.
				mOnItemClickLitener.onItemClick(holder.outlay, position);
			}
		});
	}

	@Override
	public int getItemCount()
	{
		return mDatas.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		RelativeLayout rl_template;
		RelativeLayout outlay;
		ImageView image;

		public ViewHolder(View itemView)
		{
			super(itemView);
			outlay = (RelativeLayout) itemView.findViewById(R.id.outlay);
			image = (ImageView) itemView.findViewById(R.id.image);
			rl_template = (RelativeLayout) itemView.findViewById(R.id.rl_template);
		}
	}
	public interface OnItemClickLitener
	{
		void onItemClick(View view, int position);
	}
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
}
