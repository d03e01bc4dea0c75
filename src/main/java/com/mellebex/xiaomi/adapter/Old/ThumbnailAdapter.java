/*
 * Supplies a RecyclerView with one thumbnail cell per PhotoBookBean plus one trailing footer cell,
 * so the item count is always the list size plus one. getItemViewType marks the position just past
 * the last bean as the footer. onCreateViewHolder picks horizontal or vertical layouts by
 * mBookType, and ViewHolder looks up different child views for each view type. onBindViewHolder
 * reads the selected index from the hosting PhotoBooksListActivity, sets margins by position,
 * loads each image with Glide and labels the cell, while the footer gets an icon chosen by book
 * type.
 */
package com.mellebex.xiaomi.adapter.Old;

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
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.commom.PhotoBookBean;

import java.util.ArrayList;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and stored in ViewHolder.viewType; the two types
     * share no layouts.
     */
    private static final int IS_FOOTER = 2, IS_NORMAL = 1;
    Context context;
    ArrayList<PhotoBookBean> mDatas;
    private LayoutInflater mInflater;
    private int thumbnail_spacing, thumbnail_margins;
    private int mBookType;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        ImageView image;//图片
        TextView text;//图片下方编号
        public RelativeLayout bg_image;

        ImageView footer_image;//添加照片
        TextView text1;//标题
        public int viewType;

        /**
         * Only the views for the given viewType are looked up, so the other type's fields stay
         * null and binding must check viewType before touching them.
         */
        public ViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            if (viewType == IS_FOOTER) {
                layout = (RelativeLayout) view.findViewById(R.id.layout);
                footer_image = (ImageView) view.findViewById(R.id.footer_image);
                text1 = (TextView) view.findViewById(R.id.text);
            } else {
                layout = (RelativeLayout) view.findViewById(R.id.layout);
                bg_image = (RelativeLayout) view.findViewById(R.id.bg_image);
                image = (ImageView) view.findViewById(R.id.image);
                text = (TextView) view.findViewById(R.id.text);
            }
        }
    }

    public ThumbnailAdapter(Context context, ArrayList<PhotoBookBean> mDatas, int mBookType) {
        this.context = context;
        this.mDatas = mDatas;
        this.mBookType = mBookType;
    }

    /**
     * Only swaps the list reference and does not notify, so the caller must call a notify method
     * for the RecyclerView to pick up the new items.
     */
    public void setData(ArrayList<PhotoBookBean> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        mInflater = LayoutInflater.from(parent.getContext());
        View view;
        // Book types 1000, 3600, 3601 and 3204 use the thumbnail_item layouts; every other type,
        // including an unknown one, uses the _vertical variants.
        switch (mBookType) {
            case 1000:
            case 3600:
            case 3601:
            case 3204:
                if (viewType == IS_FOOTER) {
                    view = mInflater.inflate(R.layout.thumbnail_footer_item, parent, false);
                    return new ViewHolder(view, IS_FOOTER);
                } else if (viewType == IS_NORMAL) {
                    view = mInflater.inflate(R.layout.thumbnail_item, parent, false);
                    return new ViewHolder(view, IS_NORMAL);
                }
                break;

            default:
                if (viewType == IS_FOOTER) {
                    view = mInflater.inflate(R.layout.thumbnail_footer_item_vertical, parent, false);
                    return new ViewHolder(view, IS_FOOTER);
                } else if (viewType == IS_NORMAL) {
                    view = mInflater.inflate(R.layout.thumbnail_item_vertical, parent, false);
                    return new ViewHolder(view, IS_NORMAL);
                }
                break;
        }
        // getItemViewType returns only IS_FOOTER or IS_NORMAL, so this line is reached only for
        // some other view type.
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder.viewType == IS_NORMAL) {
            // The context must be a PhotoBooksListActivity or this cast throws. The selected cell
            // gets 2px padding and the selected state; every other cell is reset explicitly
            // because holders are recycled and may still carry an earlier selection.
            if (((PhotoBooksListActivity) context).mCurPosition == position) {
                //selected
                holder.bg_image.setPadding(2, 2, 2, 2);
                holder.bg_image.setSelected(true);
            } else {
                //选中的恢复
                holder.bg_image.setPadding(0, 0, 0, 0);
                holder.bg_image.setSelected(false);
            }

            //左右间距
            thumbnail_spacing = context.getResources().getDimensionPixelOffset(R.dimen.thumbnail_spacing);

            // Position 0 gets only a right gap and position 1 gets gaps on both sides, so both
            // stand alone. After that, odd positions get a right gap and even ones a left gap with
            // a -1px right margin. For example, 2 and 3 touch with a one-pixel overlap, while 3
            // (right gap) and 4 (left gap) are two spacings apart, so pages from 2 onward appear
            // as pairs. Position 0 is listed explicitly because 0 % 2 is 0.
            if (position == 0 || position == 1 || position % 2 != 0) {
                if (position == 0) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, thumbnail_spacing, 0);
                    holder.layout.setLayoutParams(layoutParams);
                } else if (position == 1) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(thumbnail_spacing, 0, thumbnail_spacing, 0);
                    holder.layout.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                            (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, thumbnail_spacing, 0);
                    holder.layout.setLayoutParams(layoutParams);
                }
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(thumbnail_spacing, 0, -1, 0);
                holder.layout.setLayoutParams(layoutParams);
            }

            // No placeholder drawable is set, and the URL comes from the bean at the same index as
            // the cell.
            Glide.with(context).load(mDatas.get(position).getUrl())
                    .placeholder(null).into(holder.image);
            // Position 0 shows the photobooklist_text4 label instead of a number, so numbering
            // starts at 1 with the second cell.
            if (position == 0) {
                holder.text.setText(R.string.photobooklist_text4);
            } else {
                holder.text.setText("" + position);
            }


        } else if (holder.viewType == IS_FOOTER) {
            holder.footer_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The footer icon depends on book type. Only the first group sets and shows text1 with
            // photobooklist_text3; the other groups leave text1 as inflated, and unlisted types
            // keep the layout's default image.
            switch (mBookType) {
                case 1000:
                case 3100:
                case 3200:
                case 3600:
                case 3601:
                case 3204:
                    holder.footer_image.setImageResource(R.drawable.btn_fangjia);
                    holder.text1.setText(R.string.photobooklist_text3);
                    holder.text1.setVisibility(View.VISIBLE);

                    break;
                case 1001:
                case 1004:
                case 3102:
                case 1009:
                case 3201:
                    holder.footer_image.setImageResource(R.drawable.btn_hengjia);
                    break;
                case 1005:
                case 1100:
                case 3202:
                case 3602:
                case 3205:
                    holder.footer_image.setImageResource(R.drawable.btn_shujia);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still shows one cell.
        return mDatas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Index mDatas.size() is one past the last bean, which is the footer position.
        if (position == mDatas.size()) {
            return IS_FOOTER;
        }
        return IS_NORMAL;
    }
}
