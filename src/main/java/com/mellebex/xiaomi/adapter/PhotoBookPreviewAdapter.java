/*
 * Shows a photo book as a list of preview items. Position 0 is the cover and the last position is
 * a back layout with no image loaded into it. The one before the last is the final page beside a
 * blank, and the rest are two-page spreads filled from the thumbnail list. The item count is
 * derived from a page count in the constructors and setPageNum, and getPageNum turns it back into
 * the index of the last page. getView uses the plain layouts for book types 1000, 3600 and 3601
 * and the vertical variants for all others. It inflates a fresh view on each call and loads images
 * through Glide.
 */
package com.mellebex.xiaomi.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;

import java.util.List;

public class PhotoBookPreviewAdapter extends BaseAdapter {

    /**
     * Index 0 holds the cover, index 1 the first page and index n the last page n. getView reads
     * only this list, so it needs at least getPageNum()+1 entries.
     */
    private List<PhotoBookBean> thumbnails;
    private Context context;
    private PhotoBook photoBook;
    private LayoutInflater inflater;
    /**
     * These hold only the views from the most recent getView call, since each call overwrites
     * them.
     */
    private ImageView mEditImageView0, mEditImageView1, mEditImageView3, mEditImageViewleft, mEditImageViewright;
    private TextView tv_left1, tv_right2;
    private RelativeLayout editimagebg2;
    /**
     * This is the item count, not the page count.
     */
    private int pageNum;

    private  double depth_width;
    private static final String TAG = "PhotoBookAdapter";

    private int mHidePosition = -1;
    private int bookType;

    public PhotoBookPreviewAdapter(Context context, PhotoBook datas,int pageNum,double page_width,double page_height,int width,int bookType) {
        this.context = context;
        this.photoBook = datas;
        // With 20 pages this gives 9+3 = 12 items. getPageNum assumes the +4 formula, so after
        // this constructor it returns 18, not 20.
        this.pageNum =(pageNum-2)/2+3 ;
        inflater = LayoutInflater.from(context);
        depth_width= page_height/page_width;
        Log.i(TAG,"depth_width = "+depth_width);
        Log.i(TAG,"pageNum = "+pageNum);
        this.bookType =bookType;
    }

    public PhotoBookPreviewAdapter(Context context, List<PhotoBookBean> datas,int pageNum,double page_width,double page_height,int width,int bookType) {
        this.context = context;
        this.thumbnails = datas;
        // With 20 pages this gives 9+4 = 13 items: the cover, page 1, nine spreads, the last page
        // and the back. Integer division rounds odd counts down, so 21 pages also give 13.
        this.pageNum =(pageNum-2)/2+4 ;
        inflater = LayoutInflater.from(context);
        depth_width= page_height/page_width;
        this.bookType =bookType;
    }

    public void setData(PhotoBook data) {
        this.photoBook = data;
        // notifyDataSetChanged makes the list call getCount and getView again with the new source.
        notifyDataSetChanged();
    }
    public void setData(List<PhotoBookBean> data) {
        this.thumbnails = data;
        notifyDataSetChanged();
    }
    public void setPageNum(int pageNum){
        // Uses the same +4 formula as the list constructor.
        this.pageNum  =(pageNum-2)/2+4;
    }
    public int getPageNum(){
        // This inverts the +4 formula: 13 items gives (13-4)*2+2 = 20.
        return (this.pageNum-4)*2+2 ;
    }


    @Override
    public int getCount() {
        return pageNum;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Log.e("xxxx","position==="+position);
        // Position 0 is the cover, shown alone from thumbnail 0.
        if (position == 0) {
            if (bookType ==1000||bookType ==3600||bookType ==3601){
                view = inflater.inflate(R.layout.preview_item0, null);
            }else{
                view = inflater.inflate(R.layout.preview_item0_vertical, null);
            }

            mEditImageView0 = (ImageView) view.findViewById(R.id.edit_image0);
            Glide.with(context).load(thumbnails.get(0).getUrl()).into(mEditImageView0);
        } else if (position == pageNum - 2) {
            if (bookType ==1000||bookType ==3600||bookType ==3601){
                view = inflater.inflate(R.layout.preview_item2, null);
            }else{
                view = inflater.inflate(R.layout.preview_item2_vertical, null);
            }
            mEditImageViewleft = (ImageView) view.findViewById(R.id.edit_imageleft1);
            mEditImageViewright = (ImageView) view.findViewById(R.id.edit_imageright2);
            tv_left1 = (TextView) view.findViewById(R.id.tv_left1);
            tv_right2 = (TextView) view.findViewById(R.id.tv_right2);

            // The label 2p-2 equals getPageNum under the +4 formula. With 13 items, position 11
            // shows 第20页 from thumbnail 20.
            tv_left1.setText("第"+(position * 2 - 2)+"页");
            tv_right2.setText("版权页");
            // The right page's label is set but hidden, and a blank image fills that side.
            tv_right2.setVisibility(View.INVISIBLE);

            if (bookType ==1000||bookType ==3600||bookType ==3601){
                Glide.with(context).load(R.drawable.whitebg).into(mEditImageViewright);
            }else{
                Glide.with(context).load(R.drawable.whitebg_vertical).into(mEditImageViewright);
            }
            Glide.with(context).load(thumbnails.get(getPageNum()).getUrl()).into(mEditImageViewleft);

        } else if (position == pageNum - 1) {
            if (bookType ==1000||bookType ==3600||bookType ==3601){
                view = inflater.inflate(R.layout.preview_item3, null);
            }else{
                view = inflater.inflate(R.layout.preview_item3_vertical, null);
            }
        } else if (position == 1&&position < pageNum) {
            if (bookType ==1000||bookType ==3600||bookType ==3601){
                view = inflater.inflate(R.layout.preview_item2, null);
            }else{
                view = inflater.inflate(R.layout.preview_item2_vertical, null);
            }
            editimagebg2 = (RelativeLayout) view.findViewById(R.id.editimagebg2);
            mEditImageViewleft = (ImageView) view.findViewById(R.id.edit_imageleft1);
            mEditImageViewright = (ImageView) view.findViewById(R.id.edit_imageright2);

            tv_left1 = (TextView) view.findViewById(R.id.tv_left1);
            tv_right2 = (TextView) view.findViewById(R.id.tv_right2);

            tv_left1.setText("第"+(position * 2 - 1)+"页");
            tv_right2.setText("第"+(position * 2 - 1)+"页");
            tv_left1.setVisibility(View.INVISIBLE);
            if (bookType ==1000||bookType ==3600||bookType ==3601){
                editimagebg2.setBackgroundResource(R.drawable.neiyebg);
                Glide.with(context).load(R.drawable.whitebg).into(mEditImageViewleft);
            }else{
                editimagebg2.setBackgroundResource(R.drawable.neiyebg_vertical);
                Glide.with(context).load(R.drawable.whitebg_vertical).into(mEditImageViewleft);
            }

            Glide.with(context).load(thumbnails.get(1).getUrl()).into(mEditImageViewright);

        } else {
            // For interior spreads, position p shows thumbnails 2p-2 and 2p-1; position 2 shows
            // pages 2 and 3.
            if (bookType ==1000||bookType ==3600||bookType ==3601){
                view = inflater.inflate(R.layout.preview_item2, null);
            }else{
                view = inflater.inflate(R.layout.preview_item2_vertical, null);
            }
            editimagebg2 = (RelativeLayout) view.findViewById(R.id.editimagebg2);
            mEditImageViewleft = (ImageView) view.findViewById(R.id.edit_imageleft1);
            mEditImageViewright = (ImageView) view.findViewById(R.id.edit_imageright2);

            tv_left1 = (TextView) view.findViewById(R.id.tv_left1);
            tv_right2 = (TextView) view.findViewById(R.id.tv_right2);

            tv_left1.setText("第"+(position * 2 - 2)+"页");
            tv_right2.setText("第"+(position * 2 - 1)+"页");
            if (bookType ==1000||bookType ==3600||bookType ==3601){
                editimagebg2.setBackgroundResource(R.drawable.neiyebg);
            }else{
                editimagebg2.setBackgroundResource(R.drawable.neiyebg_vertical);
            }


            Glide.with(context).load(thumbnails.get(position * 2 - 2).getUrl()).into(mEditImageViewleft);
            Glide.with(context).load(thumbnails.get(position * 2 - 1).getUrl()).into(mEditImageViewright);
        }
        return view;
    }

    private PbCallBack pbcallback;



    public interface PbCallBack {
        public void myClick(int position, int page);
    }


}
