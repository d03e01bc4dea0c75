/*
 * Lists template thumbnails in a RecyclerView for the photo book editor and forwards taps to an
 * OnItemClickLitener. The item whose position equals the activity's curImagePage is shown as
 * selected. The book type picks between two item layouts, and the context must be an
 * EditPhotoBookActivity because binding reads the selection from it.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mellebex.xiaomi.Activity.Old.EditPhotoBookActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.entity.ImagePage;

import java.util.ArrayList;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {
    Context context;
    ArrayList<ImagePage> mDatas;
    private OnItemClickLitener mOnItemClickLitener;
    private LayoutInflater mInflater;
    private int mBookType;

    public TemplateAdapter(Context context, ArrayList<ImagePage> imagePages, int mBookType) {
        this.context = context;
        // The list is kept by reference, so later changes to it appear after the adapter is
        // notified.
        this.mDatas = imagePages;
        this.mBookType = mBookType;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every item uses one layout, chosen only by book type.
        mInflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder = null;
        // Types 1000, 3600, 3601 and 3204 use the plain item layout; all others use the vertical
        // one.
        if (mBookType == 1000 || mBookType == 3600||mBookType == 3601||mBookType ==3204) {
            viewHolder = new ViewHolder(mInflater.inflate(R.layout.layout_edit_photo_image_bottom_item, parent, false));
        } else {
            viewHolder = new ViewHolder(mInflater.inflate(R.layout.layout_edit_photo_image_bottom_item_vertical, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Both branches set the selected state because holders are recycled, so a reused holder
        // cannot keep an old highlight. A new curImagePage only shows once items are rebound.
        if (((EditPhotoBookActivity)context).curImagePage == position) {
            holder.rl_template.setSelected(true);
        } else {
            holder.rl_template.setSelected(false);
        }

        Glide.with(context).load(mDatas.get(position).thumbImageUrl).placeholder(null).into(holder.image);

        // The listener is called without a null check, so setOnItemClickLitener must run before
        // any item is tapped; it receives the position bound here.
        holder.outlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOnItemClickLitener.onItemClick(holder.outlay, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout outlay;
        ImageView image;
        RelativeLayout rl_template;

        public ViewHolder(View itemView) {
            super(itemView);
            outlay = (RelativeLayout) itemView.findViewById(R.id.outlay);
            image = (ImageView) itemView.findViewById(R.id.image);
            rl_template = (RelativeLayout) itemView.findViewById(R.id.rl_template);
        }
    }
}
