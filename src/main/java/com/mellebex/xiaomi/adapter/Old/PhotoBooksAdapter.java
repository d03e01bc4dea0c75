/*
 * Supplies the pages of a ViewPager that previews a photo book one spread per page and reports
 * taps on page images to a callback. The page count becomes a pager count, and instantiateItem
 * maps each position to a layout and to thumbnail indexes. Position 0 is the cover, position 1 a
 * single first page, the last position the closing image at index getPageNum(), and each other
 * position a two-page spread. Every tap passes the pager position and the tapped ImageView's id to
 * PbCallBack.myClick. getccurimagepage separately finds, in a stored JSON format for the book
 * type, the template entry matching a page's template name.
 */
package com.mellebex.xiaomi.adapter.Old;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellebex.xiaomi.Activity.Old.PhotoBookPreviewActivity;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoBooksAdapter extends PagerAdapter {
    /**
     * Like the other view fields, these hold only the views of the page instantiated last; the
     * pager also builds neighbouring pages, so they need not belong to the visible page.
     */
    private RelativeLayout mEditImageLayout0, mEditImageLayout1, mEditImageLayout2, mEditImageLayout3;//图片区域
    public int mMaxWidth;
    private int mMaxHeight;
    private ImageView mEditImageView0, mEditImageView1, mEditImageViewleft, mEditImageViewright, mEditImageView3;
    private RelativeLayout editimagebg0, editimagebg1, editimagebg2, editimagebg3;
    private TextView tv_left1, tv_right2;//页码
    private static final String TAG = "PhotoBookAdapter";
    private PbCallBack pbcallback;
    private ViewGroup.LayoutParams para;
    private int mBookType;
    private int width;
    private ImageView backcover;

    /**
     * position is the pager position and rightBtn is the id of the tapped ImageView, which the
     * receiver can use to tell the left and right images of a spread apart.
     */
    public interface PbCallBack {
        void myClick(int position, int rightBtn);
    }
    private Context context;
    private LayoutInflater inflater;
    /**
     * Index 0 is the cover and index n is page n; the last pager page reads index getPageNum().
     */
    private List<PhotoBookBean> thumbnails;
    private PhotoBook photoBook;
    private int pageNum;
    private int mHidePosition = -1;
    private double depth_width;
    /**
     * Because getItemPosition returns POSITION_NONE, this notification makes the pager destroy and
     * rebuild every page with the new data.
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
        // Same mapping as the constructors: 20 pages give (20-2)/2+3 = 12 pager pages, and integer
        // division makes 21 give 12 too. This does not notify the pager.
        this.pageNum = (pageNum-2)/2+3;
    }
    public int getPageNum()
    {
        // Inverse of setPageNum: 12 pager pages give (12-3)*2+2 = 20, the thumbnail index shown on
        // the last page.
        return (this.pageNum-3)*2+2;
    }
    public PhotoBooksAdapter(Context context, PhotoBook photoBook, int pageNum, PbCallBack pbcallback, double depth, double width, int screenWidth, int mBookType) {
        this.context = context;
        this.photoBook = photoBook;
        this.pageNum = (pageNum-2)/2+3;
        this.pbcallback = pbcallback;
        inflater = LayoutInflater.from(context);
        // Double division, so a depth of zero yields infinity or NaN rather than an exception.
        this.depth_width = width/depth;
        // Stores the screenWidth argument; the width argument only feeds depth_width.
        this.width = screenWidth;
        this.mBookType = mBookType;
    }

    public PhotoBooksAdapter(Context context, List<PhotoBookBean> thumbnails, int pageNum, PbCallBack pbcallback, double depth, double width, int screenWidth, int mBookType) {
        this.context = context;
        this.thumbnails = thumbnails;
        this.pageNum = (pageNum-2)/2+3;
        this.pbcallback = pbcallback;
        inflater = LayoutInflater.from(context);
        this.depth_width = width/depth;
        this.width = screenWidth;
        this.mBookType = mBookType;
    }

    @Override
    public int getCount() {
        return pageNum;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = null;
        if (null != container) {
            if(position == 0)
            {
                    // Cover page: the first thumbnail, with a tap reporting this image's id.
                    view = inflater.inflate(R.layout.preview_item0, null);
                    mEditImageView0 = (ImageView) view.findViewById(R.id.edit_image0);
                    mEditImageLayout0 = (RelativeLayout) view.findViewById(R.id.mid_btn_layout0);
                    Glide.with(context).load(thumbnails.get(0).getUrl()).into(mEditImageView0);
                    // The id and the final position are captured for the anonymous listener, so
                    // each page reports its own position.
                    final int rightbtn0 = mEditImageView0.getId();
                    mEditImageView0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pbcallback.myClick(position, rightbtn0);
                        }
                    });
            }
            else if(position == this.getCount()-1)
            {

                    // With 12 pages this is position 11, showing thumbnails[getPageNum()] =
                    // thumbnails[20]. It is tested before position 1, so in a two-page pager
                    // position 1 shows this closing image.
                    view = inflater.inflate(R.layout.preview_item3, null);
                    mEditImageView3 = (ImageView)view.findViewById(R.id.edit_image3);
                    mEditImageLayout3 = (RelativeLayout) view.findViewById(R.id.mid_btn_layout3);
                    Glide.with(context).load(thumbnails.get(getPageNum()).getUrl()).into(mEditImageView3);
                    final int leftbtn1 = mEditImageView3.getId();
                    mEditImageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pbcallback.myClick(position, leftbtn1);
                        }
                    });

            }
            else if (position == 1&&!(position >= pageNum))
            {

                    // Position 1 shows thumbnails[1] alone.
                    view = inflater.inflate(R.layout.preview_item1, null);
                    mEditImageView1 = (ImageView)view.findViewById(R.id.edit_image1);
                    mEditImageLayout1 = (RelativeLayout) view.findViewById(R.id.mid_btn_layout1);
                    Glide.with(context).load(thumbnails.get(1).getUrl()).into(mEditImageView1);
                    final int rightbtn3 = mEditImageView1.getId();
                    mEditImageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pbcallback.myClick(position, rightbtn3);
                        }
                    });
            }
            else
            {

                    // Spread: position p shows thumbnails 2p-2 and 2p-1 and labels them with the
                    // same numbers, so position 2 shows pages 2 and 3 and position 10 shows 18 and
                    // 19.
                    view = inflater.inflate(R.layout.preview_item2, null);
                    mEditImageViewleft = (ImageView)view.findViewById(R.id.edit_imageleft1);
                    mEditImageViewright = (ImageView)view.findViewById(R.id.edit_imageright2);
                    mEditImageLayout2 = (RelativeLayout) view.findViewById(R.id.mid_btn_layout2);
                    tv_left1 = (TextView)view.findViewById(R.id.tv_left1);
                    tv_right2 = (TextView)view.findViewById(R.id.tv_right2);
                    tv_left1.setText("第" + ((position * 2) - 2) + "页");
                    tv_right2.setText("第" + ((position * 2) - 1) + "页");
                    Glide.with(context).load(thumbnails.get((position * 2) - 2).getUrl()).into(mEditImageViewleft);
                    Glide.with(context).load(thumbnails.get((position * 2) - 1).getUrl()).into(mEditImageViewright);
                    // Each half gets its own listener, so both report the same position and differ
                    // only by image id.
                    final int leftbtn = mEditImageViewleft.getId();
                    mEditImageViewleft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pbcallback.myClick(position, leftbtn);
                        }
                    });
                    final int rithtbtn = mEditImageViewright.getId();
                    mEditImageViewright.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pbcallback.myClick(position, rithtbtn);
                        }
                    });
            }
        }

        // Added here and removed in destroyItem, which keeps the container holding only the live
        // pages.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        View view = (View) object;
        // The cast requires the container to be a ViewPager.
        ViewPager vp = (ViewPager) container;
        vp.removeView(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // No existing page keeps its position, so every notifyDataSetChanged discards and
        // recreates all pages; this is what lets setData refresh pages already built.
        return POSITION_NONE;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores whatever it receives.
        return null;
    }
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }


    public ImagePage getccurimagepage(Page page,int pageposition)
    {
        MyApplication application = (MyApplication) ((PhotoBookPreviewActivity)context).getApplication();
        List<ImagePage> allImagePages = MyApplication.mCurImagePages;
        ImagePage searchImagePage = null;
        DBManager mgr = DBManager.getInstance(context);
        try {
            mgr.open();
            // Looks up the bookformat row whose product_id equals the activity's bookType as text.
            Cursor cursor = mgr.find("bookformat", new String[]{"product_id"},
                    new String[]{"" + ((PhotoBookPreviewActivity)context).bookType}, null, null, null);
            String result = cursor.getString(cursor.getColumnIndex("format"));
            cursor.close();
            JSONObject jSONObject = new JSONObject(result);
            if(pageposition == 0)
            {
                JSONArray jSONArray = jSONObject.getJSONArray("cover");
                List<ImagePage> imagePages = ImagePage.create(jSONArray);

                // No break, so when several entries match, the last one wins.
                for(int i = 0;i < imagePages.size();++i)
                {
                    ImagePage imagePage = imagePages.get(i);
                    String template_name = "cover." + imagePage.mName;
                    if(template_name.equals(page.getTemplate_name()))
                    {
                        searchImagePage = imagePage;
                    }
                }
            }
            else if(pageposition == ((PhotoBookPreviewActivity)context).worksPage)
            {
                JSONArray jSONArray = jSONObject.getJSONArray("copyright");
                List<ImagePage> imagePages = ImagePage.create(jSONArray);

                for(int i = 0;i < imagePages.size();++i)
                {
                    ImagePage imagePage = imagePages.get(i);
                    String template_name = "copyright." + imagePage.mName;
                    if(template_name.equals(page.getTemplate_name()))
                    {
                        searchImagePage = imagePage;
                    }
                }
            }
            else if(!(pageposition==1)&&pageposition%2==0)
            {
                JSONObject jPage = jSONObject.getJSONObject("page");
                JSONArray jSONArray = jPage.getJSONArray("left");
                List<ImagePage> imagePages = ImagePage.create(jSONArray);

                for(int i = 0;i < imagePages.size();++i)
                {
                    ImagePage imagePage = imagePages.get(i);
                    String template_name = "page.left." + imagePage.mName;
                    if(template_name.equals(page.getTemplate_name()))
                    {
                        searchImagePage = imagePage;
                    }
                }
            }
            else
            {
                JSONObject jPage = jSONObject.getJSONObject("page");
                JSONArray jSONArray = jPage.getJSONArray("right");
                List<ImagePage> imagePages = ImagePage.create(jSONArray);

                for(int i = 0;i < imagePages.size();++i)
                {
                    ImagePage imagePage = imagePages.get(i);
                    String template_name = "page.right." + imagePage.mName;
                    if(template_name.equals(page.getTemplate_name()))
                    {
                        searchImagePage = imagePage;
                    }
                }
            }
            mgr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchImagePage;

    }
}
