/*
 * Builds the item views of a read-only photo book preview list, one spread per item. The page
 * count passed in becomes an item count, and getView maps each position to a layout and to indexes
 * in the thumbnails list. Position 0 is the cover, and position 1 puts page 1 on the right beside
 * a blank left side. Middle positions show two pages each, the next-to-last item pairs the final
 * page with a blank right side, and the last item is a fixed closing layout.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.content.Context;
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
     * These hold only the views of the most recently built item; each getView call overwrites
     * them.
     */
    private ImageView mEditImageView0, mEditImageViewleft, mEditImageViewright;
    private TextView tv_left1, tv_right2;//页码
    private RelativeLayout editimagebg2;
    private static final String TAG = "PhotoBookAdapter";
    public interface PbCallBack {
        void myClick(int position, int rightBtn);
    }
    private Context context;
    private LayoutInflater inflater;
    /**
     * Element 0 is the cover and element n is page n, so getView reads indexes up to getPageNum().
     */
    private List<PhotoBookBean> thumbnails;
    private PhotoBook photoBook;
    private int pageNum;
    private double depth_width;
    /**
     * Stays 0 when the PhotoBook constructor is used, which selects the _vertical layouts.
     */
    private int bookType;
    /**
     * Both setData overloads notify so the list rebuilds its items from the new data; setPageNum
     * does not notify, so a new count only shows on the next notification.
     */
    public void setData(PhotoBook photoBook) {
        this.photoBook = photoBook;
        super.notifyDataSetChanged();
    }
    public void setData(List<PhotoBookBean> thumbnails) {
        this.thumbnails = thumbnails;
        super.notifyDataSetChanged();
    }
    public void setPageNum(int pageNum)
    {
        // A pageNum of 20 gives (20-2)/2+4 = 13 items; integer division makes 21 give 13 as well.
        this.pageNum = (pageNum-2)/2+4;
    }
    public int getPageNum()
    {
        // Inverse of setPageNum: 13 items give (13-4)*2+2 = 20, the thumbnail index of the final
        // page.
        return (this.pageNum-4)*2+2;
    }
    public PhotoBookPreviewAdapter(Context context, PhotoBook photoBook, int pageNum, double depth, double width, int screenWidth, int screenHeight) {
        this.context = context;
        this.photoBook = photoBook;
        // Uses +3, so 20 pages give 12 items here, and getPageNum then returns (12-4)*2+2 = 18.
        this.pageNum = (pageNum-2)/2+3;
        inflater = LayoutInflater.from(context);
        // Double division, so a depth of zero gives infinity or NaN rather than an exception.
        this.depth_width = width/depth;
    }

    public PhotoBookPreviewAdapter(Context context, List<PhotoBookBean> thumbnails, int pageNum, double depth, double width, int screenWidth, int bookType) {
        this.context = context;
        this.thumbnails = thumbnails;
        this.pageNum = (pageNum-2)/2+4;
        inflater = LayoutInflater.from(context);
        this.depth_width = width/depth;
        this.bookType = bookType;
    }
    @Override
    public int getCount() {
        return this.pageNum;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated for every position and convertView is ignored, so no image or
        // label state carries over from a recycled view.
        View view = null;
        if(position == 0)
        {
            // Types 1000, 3600, 3601 and 3204 use the plain layouts; every other type, including
            // the default 0, uses the _vertical variants. The same test recurs in each branch.
            if(bookType == 1000 || bookType == 3600||bookType == 3601||bookType ==3204)
            {
                view = inflater.inflate(R.layout.preview_item0, null);
            }
            else
            {
                view = inflater.inflate(R.layout.preview_item0_vertical, null);
            }

            mEditImageView0 = (ImageView)view.findViewById(R.id.edit_image0);
            Glide.with(context).load(thumbnails.get(0).getUrl()).into(mEditImageView0);
        }
        else if(position == this.pageNum-2)
        {
            // Tested before position 1, so with only three items position 1 becomes this closing
            // spread. With 13 items this is position 11: the left label reads (11*2)-2 = 20 and
            // the image is thumbnails[getPageNum()] = thumbnails[20].
            if(bookType == 1000 || bookType == 3600||bookType == 3601||bookType ==3204)
            {
                view = inflater.inflate(R.layout.preview_item2, null);
            }
            else
            {
                view = inflater.inflate(R.layout.preview_item2_vertical, null);
            }

            mEditImageViewleft = (ImageView) view.findViewById(R.id.edit_imageleft1);
            mEditImageViewright = (ImageView) view.findViewById(R.id.edit_imageright2);
            tv_left1 = (TextView) view.findViewById(R.id.tv_left1);
            tv_right2 = (TextView) view.findViewById(R.id.tv_right2);
            tv_left1.setText("第" + ((position * 2) - 2) + "页");
            tv_right2.setText("版权页");
            // The right side is blank, so its label is hidden; INVISIBLE keeps its space in the
            // layout.
            tv_right2.setVisibility(View.INVISIBLE);

            if(bookType == 1000 || bookType == 3600||bookType == 3601||bookType ==3204)
            {
                Glide.with(context).load(R.drawable.whitebg).into(mEditImageViewright);
            }
            else
            {
                Glide.with(context).load(R.drawable.whitebg_vertical).into(mEditImageViewright);
            }


            Glide.with(context).load(thumbnails.get(getPageNum()).getUrl()).into(mEditImageViewleft);
        }
        else if(position == this.pageNum -1)
        {
            if(bookType == 1000 || bookType == 3600||bookType == 3601||bookType ==3204)
            {
                // Last item: only the layout is inflated; no thumbnail or label is bound.
                view = inflater.inflate(R.layout.preview_item3, null);
            }
            else
            {
                view = inflater.inflate(R.layout.preview_item3_vertical, null);
            }

        }
        else if (position == 1&&!(position >= pageNum))
        {
            // Page 1 sits alone on the right with a blank left side; both labels read page 1 but
            // the left one is hidden.
            if(bookType == 1000 || bookType == 3600||bookType == 3601||bookType ==3204)
            {
                view = inflater.inflate(R.layout.preview_item2, null);
            }
            else
            {
                view = inflater.inflate(R.layout.preview_item2_vertical, null);
            }

            editimagebg2 = (RelativeLayout)view.findViewById(R.id.editimagebg2);
            mEditImageViewleft = (ImageView)view.findViewById(R.id.edit_imageleft1);
            mEditImageViewright = (ImageView)view.findViewById(R.id.edit_imageright2);
            tv_left1 = (TextView)view.findViewById(R.id.tv_left1);
            tv_right2 = (TextView)view.findViewById(R.id.tv_right2);
            tv_left1.setText("第" + (position * 2 - 1) + "页");
            tv_right2.setText("第" + (position * 2 - 1) + "页");
            tv_left1.setVisibility(View.INVISIBLE);
            if(bookType == 1000 || bookType == 3600||bookType == 3601||bookType ==3204)
            {
                editimagebg2.setBackgroundResource(R.drawable.neiyebg);
                Glide.with(context).load(R.drawable.whitebg).into(mEditImageViewleft);
            }
            else
            {
                editimagebg2.setBackgroundResource(R.drawable.neiyebg_vertical);
                Glide.with(context).load(R.drawable.whitebg_vertical).into(mEditImageViewleft);
            }


            Glide.with(context).load(thumbnails.get(1).getUrl()).into(mEditImageViewright);

        }
        else
        {
            if(bookType == 1000 || bookType == 3600||bookType == 3601||bookType ==3204)
            {
                // Middle spread: position p shows thumbnails 2p-2 and 2p-1, so position 2 shows
                // pages 2 and 3 and, with 13 items, position 10 shows 18 and 19.
                view = inflater.inflate(R.layout.preview_item2, null);
            }
            else
            {
                view = inflater.inflate(R.layout.preview_item2_vertical, null);
            }

            editimagebg2 = (RelativeLayout)view.findViewById(R.id.editimagebg2);
            mEditImageViewleft = (ImageView)view.findViewById(R.id.edit_imageleft1);
            mEditImageViewright = (ImageView)view.findViewById(R.id.edit_imageright2);
            tv_left1 = (TextView)view.findViewById(R.id.tv_left1);
            tv_right2 = (TextView)view.findViewById(R.id.tv_right2);
            tv_left1.setText("第" + ((position * 2) - 2) + "页");
            tv_right2.setText("第" + ((position * 2) - 1) + "页");

            if(bookType == 1000 || bookType == 3600||bookType == 3601||bookType ==3204)
            {
                editimagebg2.setBackgroundResource(R.drawable.neiyebg);
            }
            else
            {
                editimagebg2.setBackgroundResource(R.drawable.neiyebg_vertical);
            }

            Glide.with(context).load(thumbnails.get((position * 2) - 2).getUrl()).into(mEditImageViewleft);
            Glide.with(context).load(thumbnails.get((position * 2) - 1).getUrl()).into(mEditImageViewright);
        }
        return view;
    }
}
