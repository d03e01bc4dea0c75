/*
 * Builds a drag-enabled grid with one cell per two-page spread of a photo book. Cell p shows the
 * items at indices 2p-2 and 2p-1 of the shared PhotoBookBean list. Cell 0 is the cover, cell 1 is
 * the first page, the second-last cell uses a separate layout, and the last cell holds two action
 * images. Image taps go to pbcallback with the cell position and the tapped view's id. A
 * drag-and-drop reorder swaps the items behind two spreads and hands the list back to
 * PhotoBooksListActivity. The sort-mode flags are read from that activity's static fields isSort
 * and Sortposition.
 */
package com.mellebex.xiaomi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivity;
import com.mellebex.xiaomi.base.DragGridBaseAdapter;
import com.mellebex.xiaomi.base.PbCallBack;
import com.mellebex.xiaomi.commom.PhotoBookBean;

import java.util.ArrayList;

/**
 * Implements DragGridBaseAdapter, so the drag grid calls reorderItems when a cell is dropped and
 * setHideItem when a drag ends.
 */
public class PreviewAdapter extends BaseAdapter implements DragGridBaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<PhotoBookBean> datas;
    /**
     * Page height divided by page width. For example, a 200 x 300 page gives 1.5, and that ratio
     * sets each cell's height in getView.
     */
    private double depth_width;
    /**
     * Holds the number of grid cells, derived from the raw page count by each constructor or by
     * setPageNum, not the page count itself.
     */
    private int pageNum;
    private int width;
    /**
     * Assigned only by the third constructor. Otherwise it stays 0, which matches none of the type
     * groups checked in getView, so no placeholder or button image is picked.
     */
    private int mBookType;//相框类型

    private ViewGroup.LayoutParams para;

    private static final String TAG = "PreviewAdapter";
    /**
     * Assigned only by the third constructor. Every image click handler in getView calls it.
     */
    private PbCallBack pbcallback;
    /**
     * Left null by the first constructor. reorderItems calls setList and changeStatusList on it
     * after a swap.
     */
    private PhotoBooksListActivity activity;
    private int mHidePosition=-1;

    /**
     * Turns the page count into cells as (pageNum-2)/2+5, using integer division. For example, 22
     * pages give 10+5 = 15 cells, and 21 pages give 9+5 = 14.
     */
    public PreviewAdapter(Context context, ArrayList<PhotoBookBean> datas, int pageNum, double page_width, double page_height, int width) {
        this.context = context;
        this.datas = datas;
        this.pageNum = (pageNum-2)/2+5;
        inflater = LayoutInflater.from(context);
        // The ratio is computed in double, so a zero page_width gives Infinity or NaN rather than
        // an exception.
        depth_width=page_height/page_width;
        this.width=width;
    }
    /**
     * Same as the first constructor, but with an offset of 3, so 22 pages give 13 cells.
     */
    public PreviewAdapter(PhotoBooksListActivity activity, Context context, ArrayList<PhotoBookBean> datas, int pageNum, double page_width, double page_height, int width) {
        this.activity = activity;
        this.context = context;
        this.datas = datas;
        this.pageNum = (pageNum-2)/2+3;
        inflater = LayoutInflater.from(context);
        depth_width=page_height/page_width;
        this.width=width;
    }
    /**
     * The only constructor that sets the click callback and the book type. It uses an offset of 4,
     * so 22 pages give 14 cells.
     */
    public PreviewAdapter(PhotoBooksListActivity activity,Context context, ArrayList<PhotoBookBean> datas, int pageNum, PbCallBack pbcallback, double page_width, double page_height, int width,int type) {
        this.activity = activity;
        this.context = context;
        this.datas = datas;
        this.pageNum = (pageNum-2)/2+4;
        this.pbcallback = pbcallback;
        inflater = LayoutInflater.from(context);
        depth_width=page_height/page_width;
        Log.i(TAG, "depth_width = " + depth_width);
        this.width=width;
        Log.i(TAG, "pageNum = " + pageNum);
        this.mBookType=type;
        Log.e(TAG, "mBookType: "+mBookType );
    }
    /**
     * Only swaps the list reference. The grid shows the new data only after notifyDataSetChanged
     * is called.
     */
    public void setData(ArrayList<PhotoBookBean> data){
       this.datas=data;
    }
    /**
     * Uses the same +4 offset as the third constructor. For example, 30 pages give 14+4 = 18
     * cells.
     */
    public void setPageNum(int pageNum){
        this.pageNum=(pageNum-2)/2+4;
    }
    @Override
    public int getCount() {
        // The cell count comes from pageNum alone, not from datas.size(). Cells past the data's
        // end still render, with placeholders or empty images.
        return pageNum;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Chooses a layout by position in a fixed order: 0, then getCount()-2, then 1 (only when datas
     * has at least two items), then getCount()-1, then all the rest. Each branch inflates its
     * layout, sizes the spread, fills its images and wires clicks to pbcallback.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ImageFileViewHolder holder;
        // With no recycled view, this first chain inflates a layout of the same kind and creates a
        // holder for it.
        if (convertView == null) {

            if (position == 0) {
                holder = new ImageFileViewHolder();
                view = inflater.inflate(R.layout.preview_gridview_item0, null);
                holder.imglayout0 = (RelativeLayout) view.findViewById(R.id.imglayout0);
                holder.layout_itemr0 = (LinearLayout) view.findViewById(R.id.layout_itemr0);
                holder.leftImg0 = (ImageView) view.findViewById(R.id.leftImg0);
                holder.rightImg0 = (ImageView) view.findViewById(R.id.rightImg0);
                holder.leftTxt0 = (TextView) view.findViewById(R.id.leftTxt0);
                holder.rightTxt0 = (TextView) view.findViewById(R.id.rightTxt0);
                holder.rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
                holder.rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
                view.setTag(holder);
            } else if (position == getCount() - 2) {
                holder = new ImageFileViewHolder();
                view = inflater.inflate(R.layout.preview_gridview_item1, null);
                holder.imglayout1 = (RelativeLayout) view.findViewById(R.id.imglayout1);
                holder.rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
                holder.layout_itemr1 = (LinearLayout) view.findViewById(R.id.layout_itemr1);
                holder.leftImg1 = (ImageView) view.findViewById(R.id.leftImg1);
                holder.rightImg1 = (ImageView) view.findViewById(R.id.rightImg1);
                holder.leftTxt1 = (TextView) view.findViewById(R.id.leftTxt1);
                holder.rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
                view.setTag(holder);

            } else if (position == 1&&position<datas.size()) {
                holder = new ImageFileViewHolder();
                view = inflater.inflate(R.layout.preview_gridview_item3, null);
                holder.imglayout3 = (RelativeLayout) view.findViewById(R.id.imglayout3);
                holder.rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
                holder.layout_itemr3 = (LinearLayout) view.findViewById(R.id.layout_itemr3);
                holder.leftImg3 = (ImageView) view.findViewById(R.id.leftImg3);
                holder.rightImg3 = (ImageView) view.findViewById(R.id.rightImg3);
                holder.rightTxt3 = (TextView) view.findViewById(R.id.rightTxt3);
                holder.rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
                view.setTag(holder);
            } else {
                holder = new ImageFileViewHolder();
                view = inflater.inflate(R.layout.preview_gridview_item2, null);
                holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
                holder.imglayout2 = (RelativeLayout) view.findViewById(R.id.imglayout2);
                holder.txtlayout2 = (LinearLayout) view.findViewById(R.id.txtlayout2);
                holder.leftImg2 = (ImageView) view.findViewById(R.id.leftImg2);
                holder.rightImg2 = (ImageView) view.findViewById(R.id.rightImg2);
                holder.leftTxt2 = (TextView) view.findViewById(R.id.leftTxt2);
                holder.rightTxt2 = (TextView) view.findViewById(R.id.rightTxt2);
                holder.layout_item2 = (LinearLayout) view.findViewById(R.id.layout_item2);
                holder.ll_left = (RelativeLayout) view.findViewById(R.id.ll_left);
                holder.ll_right = (RelativeLayout) view.findViewById(R.id.ll_right);
                holder.delcheckbox= (ImageView) view.findViewById(R.id.delcheckbox);
                view.setTag(holder);
            }
        } else {
            // A recycled view only supplies its holder object. The chain below inflates a fresh
            // view and overwrites the holder's fields.
            holder = (ImageFileViewHolder)  convertView.getTag();
            view = convertView;
        }
        // Every call inflates a new view here and re-tags it with the holder. The returned view is
        // therefore always the one built in this chain, whatever convertView was.
        if (position == 0) {
            view = inflater.inflate(R.layout.preview_gridview_item0, null);
            holder.imglayout0 = (RelativeLayout) view.findViewById(R.id.imglayout0);
            holder.layout_itemr0 = (LinearLayout) view.findViewById(R.id.layout_itemr0);
            holder.leftImg0 = (ImageView) view.findViewById(R.id.leftImg0);
            holder.rightImg0 = (ImageView) view.findViewById(R.id.rightImg0);
            holder.leftTxt0 = (TextView) view.findViewById(R.id.leftTxt0);
            holder.rightTxt0 = (TextView) view.findViewById(R.id.rightTxt0);
            holder.rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
            holder.rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
            view.setTag(holder);

            // Sizes the cell as two page widths wide. The height is (int)(depth_width*width)
            // halved by integer division: with width 300 and depth_width 1.5, that is 600 wide and
            // 450/2 = 225 high. The params object is taken from imglayout0 and applied to
            // layout_itemr0.
            ViewGroup.LayoutParams para = holder.imglayout0.getLayoutParams();
            para.width = width * 2;
            para.height = (int) (depth_width*width)/2;

            holder.layout_itemr0.setLayoutParams(para);
            // Since position is 0 here, the size check only requires a non-empty list. The cover
            // is then loaded from item 0 when its URL is non-null and non-empty.
            if (position<datas.size()&&datas.get(0).getUrl() != null && !datas.get(0).getUrl().equals("")) {
                holder.rightTxt0.setText(R.string.photobookpreview_text1);//第一页为封面
                Glide.with(context)
                        .load(datas.get(0).getUrl())
                        .into(holder.rightImg0);
            } else {
                // With no cover URL, a placeholder is chosen by which of three book-type groups
                // mBookType falls in. A type in none of them leaves the image unset.
                holder.rightImg0.setScaleType(ImageView.ScaleType.FIT_XY);
                if (mBookType==1000||mBookType==3100||mBookType==3200||mBookType==3600||mBookType==3601){
                    holder.rightImg0.setImageResource(R.mipmap.noimg_fang_bg);
                }else if (mBookType==1001||mBookType==1004||mBookType==3102||mBookType==1009||mBookType==3201){
                    holder.rightImg0.setImageResource(R.mipmap.noimg_chang_bg);
                }else  if (mBookType==1005||mBookType==3202||mBookType==3602){
                    holder.rightImg0.setImageResource(R.mipmap.noimg_shu_bg);
                }
                // The book_bg frame and the 2-pixel padding are applied only in the placeholder
                // case.
                holder.rl_right.setBackgroundResource(R.drawable.book_bg);
                holder.rl_right.setPadding(2, 2, 2, 2);
            }
            // The view id is passed with the position so the callback can tell which image in
            // which cell was tapped.
            final int rightbtn0 = holder.rightImg0.getId();
            holder.rightImg0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pbcallback.myClick(position, rightbtn0);
                }
            });


        } else if (position == getCount() - 2) {
            // Second-to-last cell. It shows the item at index 2p-2, so with 13 cells, position 11
            // shows index 20.
            view = inflater.inflate(R.layout.preview_gridview_item1, null);
            holder.imglayout1 = (RelativeLayout) view.findViewById(R.id.imglayout1);
            holder.layout_itemr1 = (LinearLayout) view.findViewById(R.id.layout_itemr1);
            holder.leftImg1 = (ImageView) view.findViewById(R.id.leftImg1);
            holder.rightImg1 = (ImageView) view.findViewById(R.id.rightImg1);
            holder.leftTxt1 = (TextView) view.findViewById(R.id.leftTxt1);
            holder.rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
            holder.rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
            view.setTag(holder);

            // The same width and height calculation as the cover, applied to both the left and the
            // right frame.
            ViewGroup.LayoutParams para = holder.rl_left.getLayoutParams();

            para.width = width * 2;
            para.height = (int) (depth_width*width)/2;
            holder.rl_left.setLayoutParams(para);
            holder.rl_right.setLayoutParams(para);
            // Loads the left image only when the index is inside the list and the URL is non-null
            // and non-empty.
            if (position * 2 - 2 < datas.size()  && datas.get(position * 2 - 2).getUrl() != null && !datas.get(position * 2 - 2).getUrl().equals("")) {
                Glide.with(context)
                        .load(datas.get(position * 2 - 2).getUrl())
                        .into(holder.leftImg1);
            } else {
                // Without an image, only the scale type changes. The empty type checks below pick
                // no resource.
                holder.leftImg1.setScaleType(ImageView.ScaleType.FIT_XY);
                if (mBookType==1000||mBookType==3100||mBookType==3200||mBookType==3600||mBookType==3601){
                }else if (mBookType==1001||mBookType==1004||mBookType==3102||mBookType==1009||mBookType==3201){
                }else  if (mBookType==1005||mBookType==3202||mBookType==3602){
                }
            }

            final int leftbtn1 = holder.leftImg1.getId();
            holder.leftImg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pbcallback.myClick(position, leftbtn1);
                    Log.e(TAG, "onClick: leftImg1");

                }
            });

            // The label is the bare index number, with no page suffix. For example, position 11
            // shows "20".
            int leftInt = position * 2 - 2;

            holder.leftTxt1.setText(String.valueOf(leftInt));


        } else if (position == 1&&position<datas.size()) {
            // First-page cell. It is reached only when datas has at least two items, and shows
            // item 1 on the right side.
            view = inflater.inflate(R.layout.preview_gridview_item3, null);
            holder.imglayout3 = (RelativeLayout) view.findViewById(R.id.imglayout3);
            holder.rl_left = (RelativeLayout) view.findViewById(R.id.rl_left);
            holder.layout_itemr3 = (LinearLayout) view.findViewById(R.id.layout_itemr3);
            holder.leftImg3 = (ImageView) view.findViewById(R.id.leftImg3);
            holder.rightImg3 = (ImageView) view.findViewById(R.id.rightImg3);
            holder.rightTxt3 = (TextView) view.findViewById(R.id.rightTxt3);
            holder.rl_right = (RelativeLayout) view.findViewById(R.id.rl_right);
            view.setTag(holder);

            ViewGroup.LayoutParams para = holder.rl_left.getLayoutParams();

            para.width = width * 2;
            para.height = (int) (depth_width*width)/2;
            holder.rl_left.setLayoutParams(para);
            holder.rl_right.setLayoutParams(para);

            // The "1页" label is set only when item 1 has a URL. Otherwise the placeholder for the
            // book type is shown with no label.
            if (position<datas.size()&&datas.get(1).getUrl() != null && !datas.get(1).getUrl().equals("")) {
                holder.rightTxt3.setText("1页");
                Glide.with(context)
                        .load(datas.get(1).getUrl())
                        .into(holder.rightImg3);
            } else {
                holder.rightImg3.setScaleType(ImageView.ScaleType.FIT_XY);
                if (mBookType==1000||mBookType==3100||mBookType==3200||mBookType==3600||mBookType==3601){
                    holder.rightImg3.setImageResource(R.mipmap.noimg_fang_bg);
                }else if (mBookType==1001||mBookType==1004||mBookType==3102||mBookType==1009||mBookType==3201){
                    holder.rightImg3.setImageResource(R.mipmap.noimg_chang_bg);
                }else  if (mBookType==1005||mBookType==3202||mBookType==3602){
                    holder.rightImg3.setImageResource(R.mipmap.noimg_shu_bg);
                }
            }
            // Only the right image is clickable in this layout.
            final int rightbtn3 = holder.rightImg3.getId();
            holder.rightImg3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    pbcallback.myClick(position, rightbtn3);
                }
            });


        } else if (position == getCount() - 1) {
            // Last cell. It loads no data and only shows two action images chosen by book type.
            view = inflater.inflate(R.layout.preview_gridview_item2, null);
            holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            holder.imglayout2 = (RelativeLayout) view.findViewById(R.id.imglayout2);
            holder.txtlayout2 = (LinearLayout) view.findViewById(R.id.txtlayout2);
            holder.leftImg2 = (ImageView) view.findViewById(R.id.leftImg2);
            holder.rightImg2 = (ImageView) view.findViewById(R.id.rightImg2);
            holder.leftTxt2 = (TextView) view.findViewById(R.id.leftTxt2);
            holder.rightTxt2 = (TextView) view.findViewById(R.id.rightTxt2);
            holder.layout_item2 = (LinearLayout) view.findViewById(R.id.layout_item2);
            holder.ll_left = (RelativeLayout) view.findViewById(R.id.ll_left);
            holder.ll_right = (RelativeLayout) view.findViewById(R.id.ll_right);
            view.setTag(holder);


            ViewGroup.LayoutParams para = holder.imglayout2.getLayoutParams();
            para.width = width * 2;
            para.height = (int) (depth_width*width)/2;
            holder.layout_item2.setLayoutParams(para);
            holder.leftImg2.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The left action image is picked from the same three type groups used for
            // placeholders elsewhere.
            if (mBookType==1000||mBookType==3100||mBookType==3200||mBookType==3600||mBookType==3601){
                holder.leftImg2.setImageResource(R.drawable.btn_fangjia);
            }else if (mBookType==1001||mBookType==1004||mBookType==3102||mBookType==1009||mBookType==3201){
                holder.leftImg2.setImageResource(R.drawable.btn_hengjia);
            }else  if (mBookType==1005||mBookType==3202||mBookType==3602){
                holder.leftImg2.setImageResource(R.drawable.btn_shujia);
            }
            holder.ll_left.setPadding(2,2,2,2);
            //rightImg2
            holder.rightImg2.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // The second and third type groups both use btn_hengjian for the right action image.
            if (mBookType==1000||mBookType==3100||mBookType==3200||mBookType==3600||mBookType==3601){
                holder.rightImg2.setImageResource(R.drawable.btn_fangjian);
            }else if (mBookType==1001||mBookType==1004||mBookType==3102||mBookType==1009||mBookType==3201){
                holder.rightImg2.setImageResource(R.drawable.btn_hengjian);
            }else  if (mBookType==1005||mBookType==3202||mBookType==3602){
                holder.rightImg2.setImageResource(R.drawable.btn_hengjian);
            }
            holder.ll_right.setPadding(2,2,2,2);

            // Both action images report to pbcallback with the last position and their own view
            // id.
            final int leftbtn = holder.leftImg2.getId();
            holder.leftImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pbcallback.myClick(position, leftbtn);
                }
            });
            //rightImg2
            int rithtbtn = holder.rightImg2.getId();
            holder.rightImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pbcallback.myClick(position, rithtbtn);
                }
            });


        } else {
            // Generic spread for every other position. It shows items 2p-2 and 2p-1, so position 3
            // shows indices 4 and 5.
            view = inflater.inflate(R.layout.preview_gridview_item2, null);
            holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            holder.imglayout2 = (RelativeLayout) view.findViewById(R.id.imglayout2);
            holder.txtlayout2 = (LinearLayout) view.findViewById(R.id.txtlayout2);
            holder.leftImg2 = (ImageView) view.findViewById(R.id.leftImg2);
            holder.rightImg2 = (ImageView) view.findViewById(R.id.rightImg2);
            holder.leftTxt2 = (TextView) view.findViewById(R.id.leftTxt2);
            holder.rightTxt2 = (TextView) view.findViewById(R.id.rightTxt2);
            holder.layout_item2 = (LinearLayout) view.findViewById(R.id.layout_item2);
            holder.ll_left = (RelativeLayout) view.findViewById(R.id.ll_left);
            holder.ll_right = (RelativeLayout) view.findViewById(R.id.ll_right);
            holder.ll_right = (RelativeLayout) view.findViewById(R.id.ll_right);
            holder.delcheckbox= (ImageView) view.findViewById(R.id.delcheckbox);
            view.setTag(holder);
            // The delete marker's visibility follows the activity's static sort-mode flag on every
            // rebind.
            if (PhotoBooksListActivity.isSort){
                holder.delcheckbox.setVisibility(View.VISIBLE);
            }else{
                holder.delcheckbox.setVisibility(View.GONE);
            }
            // Shows the checked image when this position is in the activity's static Sortposition
            // list. Otherwise the layout's own image stays, because the view is freshly inflated.
            for (int i = 0; i< PhotoBooksListActivity.Sortposition.size(); i++){
                if (position== PhotoBooksListActivity.Sortposition.get(i)){
                    holder.delcheckbox.setImageResource(R.drawable.down_gouxuan);
                }
            }

            // The same cell sizing as the other branches: two page widths wide, with the halved
            // integer height.
            ViewGroup.LayoutParams para = holder.imglayout2.getLayoutParams();
            para.width = width * 2;
            para.height = (int) (depth_width*width)/2;
            holder.layout_item2.setLayoutParams(para);

            // The upper bound compares the cell position, not the item index, with datas.size().
            // For example, with 10 items, position 5 passes although its indices are 8 and 9.
            if (position>=ADD_BACK&&position < datas.size()) {
                // When the left item isn't a double page, both pages are shown side by side.
                if ((position * 2 - 2)<datas.size() && !datas.get(position * 2 - 2).isDoublePage()) {
                    holder.rightImg2.setVisibility(View.VISIBLE);
                    if ((position * 2 - 2)<datas.size()&& datas.get(position * 2 - 2).getUrl() != null && !datas.get(position * 2 - 2).getUrl().equals("")) {
                        // The frame's tag holds the last URL loaded into it. An equal URL skips
                        // reloading through Glide, and a new one is loaded and then stored.
                        if (datas.get(position * 2 - 2).getUrl().equals(holder.ll_left.getTag())){
                            Log.e("xxxx", "相同");
                        }else{
                            Glide.with(context)
                                    .load(datas.get(position * 2 - 2).getUrl())
                                    .into(holder.leftImg2);
                            holder.ll_left.setTag(datas.get(position * 2 - 2).getUrl());
                        }


                    } else {
                        // A missing left image gets FIT_XY and a 2-pixel frame padding. The empty
                        // type checks select no placeholder.
                        holder.leftImg2.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (mBookType==1000||mBookType==3100||mBookType==3200||mBookType==3600||mBookType==3601){
                        }else if (mBookType==1001||mBookType==1004||mBookType==3102||mBookType==1009||mBookType==3201){
                        }else  if (mBookType==1005||mBookType==3202||mBookType==3602){
                        }
                        holder.ll_left.setPadding(2,2,2,2);
                    }
                    // The right page comes from index 2p-1, checked and cached against the right
                    // frame's tag the same way as the left.
                    if ((position * 2 - 1)<datas.size() && datas.get(position * 2 - 1).getUrl() != null && !datas.get(position * 2 - 1).getUrl().equals("")) {
                        if (datas.get(position * 2 - 1).getUrl().equals(holder.ll_right.getTag())){
                            Log.e("xxxx", "相同");
                        }else{
                            Glide.with(context)
                                    .load(datas.get(position * 2 - 1).getUrl())
                                    .into(holder.rightImg2);
                            holder.ll_right.setTag(datas.get(position * 2 - 1).getUrl());
                        }

                    } else {
                        // A missing right image gets the same FIT_XY and padding treatment as the
                        // left.
                        holder.rightImg2.setScaleType(ImageView.ScaleType.FIT_XY);
                        if (mBookType==1000||mBookType==3100||mBookType==3200||mBookType==3600||mBookType==3601){
                        }else if (mBookType==1001||mBookType==1004||mBookType==3102||mBookType==1009||mBookType==3201){
                        }else  if (mBookType==1005||mBookType==3202||mBookType==3602){
                        }

                        holder.ll_right.setPadding(2,2,2,2);
                    }

                } else if ((position * 2 - 2)<datas.size()&&datas.get(position * 2 - 2).isDoublePage()) {
                    // Double-page item. Both indices are still loaded, and an empty URL clears the
                    // image instead of showing a placeholder.
                    if ((position * 2 - 2)<datas.size() && datas.get(position * 2 - 2).getUrl() != null && !datas.get(position * 2 - 2).getUrl().equals("")) {
                        holder.rightImg2.setVisibility(View.VISIBLE);
                        if (datas.get(position * 2 - 2).getUrl().equals(holder.ll_left.getTag())){
                            Log.e("xxxx", "相同");
                        }else{
                            Glide.with(context)
                                    .load(datas.get(position * 2 - 2).getUrl())
                                    .into(holder.leftImg2);
                            holder.ll_left.setTag(datas.get(position * 2 - 2).getUrl());
                        }

                    } else {
                        // Clearing the drawable keeps a previous spread's image from showing here.
                        holder.leftImg2.setImageDrawable(null);
                    }
                    if ((position * 2 - 1)<datas.size() && datas.get(position * 2 - 1).getUrl() != null && !datas.get(position * 2 - 1).getUrl().equals("")) {
                        if (datas.get(position * 2 - 1).getUrl().equals(holder.ll_right.getTag())){
                            Log.e("xxxx", "相同");
                        }else{
                            Glide.with(context)
                                    .load(datas.get(position * 2 - 1).getUrl())
                                    .into(holder.rightImg2);
                            holder.ll_right.setTag(datas.get(position * 2 - 1).getUrl());
                        }

                    } else {
                        holder.rightImg2.setImageDrawable(null);
                    }

                    // Whatever was loaded above, the right image view ends GONE, so a double-page
                    // spread shows only the left view.
                    holder.rightImg2.setVisibility(View.GONE);
                }
            }else{
                // Positions below ADD_BACK or at or beyond datas.size() get the noimg_bg2
                // placeholder on the right side only.
                holder.rightImg2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.rightImg2.setImageResource(R.drawable.noimg_bg2);
            }

            // The body doesn't use i, so the loop only sets the two page labels. This branch never
            // gets the last position, so it runs at least once. For example, position 3 gets "4页"
            // and "5页".
            for (int i = position; i < pageNum - 1; i++) {
                int leftint = position * 2 - 2;
                int rightInt = position * 2 - 1;
                holder.leftTxt2.setText(String.valueOf(leftint)+"页");
                holder.rightTxt2.setText(String.valueOf(rightInt)+"页");
            }

            // Both image taps go to pbcallback with this cell's position and the tapped view's id.
            final int leftbtn = holder.leftImg2.getId();
            holder.leftImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        pbcallback.myClick(position, leftbtn);

                }
            });
            //rightImg2
            int rithtbtn = holder.rightImg2.getId();
            holder.rightImg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        pbcallback.myClick(position, rithtbtn);

                }
            });


        }
        return view;
    }


    /**
     * Swaps the two items behind spread oldPosition with the two behind newPosition, then pushes
     * the list to the activity. It leaves the list untouched when an index is out of range, when
     * it is 0 or 1, or when the two left items differ in double-page status.
     */
    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        PhotoBookBean OldElement1 = null;
        PhotoBookBean OldElement2 = null;
        PhotoBookBean OldElement3 = null;
        PhotoBookBean OldElement4 = null;
        // The index > 1 guard keeps the cover and the first page (indices 0 and 1) out of any
        // swap. Positions 0 and 1 therefore never yield a left item and end the method at the null
        // check.
        if ((oldPosition*2-2)<datas.size()&&(oldPosition*2-2)>1){
            OldElement1=datas.get(oldPosition*2-2);
        }

        if ((oldPosition*2-1)<datas.size()&&(oldPosition*2-1)>1){
            OldElement2=datas.get(oldPosition*2-1);
        }

        if ((newPosition*2-2)<datas.size()&&(newPosition*2-2)>1){
            OldElement3=datas.get(newPosition*2-2);
        }


        if ((newPosition*2-1)<datas.size()&&(newPosition*2-1)>1){
            OldElement4=datas.get(newPosition*2-1);
        }
        // Both spreads need a left item before any swap.
        if (OldElement1==null||OldElement3==null){
            return;
        }
        // A swap happens only when both left items are double pages or both are single pages, and
        // both right items also exist.
        if (OldElement1.isDoublePage()&&OldElement3.isDoublePage()){
            if (OldElement2==null||OldElement4==null){
                return;
            }else{
                // Worked example: old 2 and new 4 exchange indices 2 and 3 with indices 6 and 7,
                // keeping each pair's left/right order.
                datas.set(newPosition*2-2,OldElement1);
                datas.set(oldPosition*2-2,OldElement3);
                datas.set(newPosition*2-1,OldElement2);
                datas.set(oldPosition*2-1,OldElement4);
                // The activity receives the list and the two positions. In this branch, activity
                // is null when the first constructor was used.
                activity.setList(datas);
                activity.changeStatusList(oldPosition,newPosition,datas);
            }
        }else if (!OldElement1.isDoublePage()&&!OldElement3.isDoublePage()){
            if (OldElement2==null||OldElement4==null){
                return;
            }else{
                datas.set(newPosition*2-2,OldElement1);
                datas.set(oldPosition*2-2,OldElement3);
                datas.set(newPosition*2-1,OldElement2);
                datas.set(oldPosition*2-1,OldElement4);
                activity.setList(datas);
                activity.changeStatusList(oldPosition,newPosition,datas);
            }
        }else{
            return;
        }
    }

    /**
     * Called when a drag ends with the cell to hide. notifyDataSetChanged makes the grid call
     * getView again for its visible cells.
     */
    @Override
    public void setHideItem(int hidePosition) {
        //用于拖拽结束后,要隐藏的item
        this.mHidePosition =hidePosition;
        notifyDataSetChanged();
    }


    /**
     * The number of leading cells, cover and first page, that the generic branch in getView
     * excludes from loading data.
     */
    private static final int ADD_BACK=2;//插页+封面

    /**
     * One holder type carries the slots for all four layouts. Each getView call fills only the
     * group for the layout it inflated, and the other fields keep earlier values or stay null.
     */
    class ImageFileViewHolder {
        LinearLayout ll_item;//左右图层
        ImageView delcheckbox;//item的checkbox

        RelativeLayout imglayout0;//第0个控件
        RelativeLayout rl_left;//第0个左图
        RelativeLayout rl_right;//第0个右图
        LinearLayout layout_itemr0;//第0个右下角文字
        ImageView leftImg0;//第0个左图
        ImageView rightImg0;//第0个右图
        TextView leftTxt0;//第0个左下文字
        TextView rightTxt0;//第0个右下文字

        RelativeLayout imglayout1;//第二个控件
        LinearLayout layout_itemr1;//第二个右下角文字
        ImageView leftImg1;//第1个左图
        ImageView rightImg1;//第1个右图
        TextView leftTxt1;//第1个左下文字

        RelativeLayout imglayout2;//第3个控件
        LinearLayout txtlayout2;//第3个控件图片底下的文字控件
        LinearLayout layout_item2;//第3个右边的文字
        ImageView leftImg2;//左图
        ImageView rightImg2;//右图
        TextView leftTxt2;//左下角文字
        TextView rightTxt2;//右下角文字
        RelativeLayout ll_left;//左上角相框
        RelativeLayout ll_right;//右上角相框

        RelativeLayout imglayout3;//第1个控件
        LinearLayout layout_itemr3;//第1个右下角文字
        ImageView leftImg3;//第0个左图
        ImageView rightImg3;//第0个右图
        TextView leftTxt3;
        TextView rightTxt3;//第0个右边文字
    }
}
