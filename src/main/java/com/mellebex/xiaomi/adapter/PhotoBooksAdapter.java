/*
 * Presents a photo book as swipeable spreads in a ViewPager, loading each page image from the
 * thumbnails list with Glide. Position 0 shows thumbnail 0 alone and position 1 shows thumbnail 1
 * alone. The last position shows the thumbnail at getPageNum(), and every other position p shows
 * thumbnails p*2-2 and p*2-1 side by side with page labels. The constructors and setPageNum turn a
 * page count into the spread count that getCount returns, and getPageNum turns it back. Taps on an
 * image go to the PbCallBack with the pager position and the tapped view's id, and
 * getccurimagepage maps a position to its layout template read from the local database.
 */
package com.mellebex.xiaomi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.Activity.Old.PhotoBookPreviewActivity;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.sql.DBManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PhotoBooksAdapter extends PagerAdapter {
	private static final String TAG = "PhotoBookAdapter";
	public int mMaxWidth;
	private int mMaxHeight;
	private int mHidePosition = -1;
	private double depth_width;
	private int width;
	private ViewGroup.LayoutParams para;
	private Context context;
	private PbCallBack pbcallback;
	private PhotoBook photoBook;
	private ImageView mEditImageView0;
	private ImageView mEditImageView3;
	private ImageView backcover,mEditImageViewleft,mEditImageViewright;
	private RelativeLayout mEditImageLayout0,mEditImageLayout3;
	private RelativeLayout mEditImageLayout1,mEditImageLayout2;
	private ImageView mEditImageView1;
	private TextView tv_left1,tv_right2;
	private RelativeLayout editimagebg0,editimagebg1,editimagebg2,editimagebg3;
	/**
	 * Holds the number of pager positions, not pages: 20 pages give (20-2)/2+3 = 12 positions.
	 */
	private int pageNum;
	/**
	 * Page images indexed by page number; instantiateItem reads only this list, so indices 0
	 * through getPageNum() must exist, which is 21 entries for 20 pages.
	 */
	private List<PhotoBookBean> thumbnails;
	private LayoutInflater inflater;
	private int mBookType;


	/**
	 * depth_width is page height over page width, so a 200 by 300 page gives 1.5.
	 */
	public PhotoBooksAdapter(Context context, List<PhotoBookBean> datas, int pageNum,
							 PbCallBack pbcallback,double page_width,double page_height,int width,int bookType) {
		super();
		this.context = context;
		this.thumbnails = datas;
		// Integer division drops an odd remainder, so 21 pages also give 12 positions and
		// getPageNum then reports 20.
		this.pageNum = (pageNum-2)/2+3;
		this.pbcallback = pbcallback;
		inflater = LayoutInflater.from(context);
		this.depth_width=page_height/page_width;
		Log.i(TAG, "depth_width = "+depth_width);
		this.width=width;
		Log.i(TAG, "pageNum = "+pageNum);
		this.mBookType=bookType;
	}
	/**
	 * Stores the PhotoBook but leaves thumbnails unset, so setData(List) must run before the pager
	 * builds any page.
	 */
	public PhotoBooksAdapter(Context context,PhotoBook datas,int pageNum,
							 PbCallBack pbcallback,double page_width,double page_height,int width,int bookType){
		super();
		this.context = context;
		this.photoBook = datas;
		this.pageNum = (pageNum-2)/2+3;
		this.pbcallback = pbcallback;
		inflater = LayoutInflater.from(context);
		this.depth_width=page_height/page_width;
		Log.i(TAG, "depth_width = "+depth_width);
		this.width=width;
		Log.i(TAG, "pageNum = "+pageNum);
		this.mBookType=bookType;
	}
	public void setData(PhotoBook datas) {
		this.photoBook = datas;
		// Because getItemPosition returns POSITION_NONE, this notification makes the pager rebuild
		// every live page from the new data.
		notifyDataSetChanged();
	}
	public void setData(List<PhotoBookBean> datas) {
		this.thumbnails = datas;
		notifyDataSetChanged();
	}
	public void setPageNum(int pageNum) {
		// Does not notify; ViewPager throws if getCount changes without notifyDataSetChanged, so a
		// call such as setData must follow.
		this.pageNum = (pageNum-2)/2+3;
	}
	public int getPageNum() {
		// Inverts the constructor formula: 12 positions give (12-3)*2+2 = 20, the index of the
		// last page image.
		return (pageNum-3)*2+2;
	}
	@Override
	public int getCount() {
		return pageNum;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager destroy and re-instantiate all pages on
		// each notifyDataSetChanged.
		return POSITION_NONE;
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		if(container != null){
			// The last-position test comes before the position-1 test, so with only two positions,
			// position 1 gets the last-page layout.
			if(position==0){
				Log.e("xxxx", "position==="+position);
				view = inflater.inflate(R.layout.preview_item0, null);
				mEditImageView0= (ImageView) view.findViewById(R.id.edit_image0);
				mEditImageLayout0 = (RelativeLayout) view.findViewById(R.id.mid_btn_layout0);
				Glide.with(context)
						.load(thumbnails.get(0).getUrl())
						.into(mEditImageView0);
				// The id is captured in a final local so the listener can pass it along with the
				// position of this page.
				final int rightbtn0 = mEditImageView0.getId();
				mEditImageView0.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pbcallback.myClick(position, rightbtn0);
					}
				});
			}else if(position==getCount()-1){
				Log.e("xxxx", "position==="+position);
				view = inflater.inflate(R.layout.preview_item3, null);
				mEditImageView3=(ImageView) view.findViewById(R.id.edit_image3);
				mEditImageLayout3 = (RelativeLayout) view.findViewById(R.id.mid_btn_layout3);
				Glide.with(context)
						.load(thumbnails.get(getPageNum()).getUrl())
						.into(mEditImageView3);
				final int leftbtn1 = mEditImageView3.getId();
				mEditImageView3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pbcallback.myClick(position, leftbtn1);
					}
				});
			}else if(position==1 && (position < pageNum)){
				Log.e("xxxx", "position==="+position);
				view = inflater.inflate(R.layout.preview_item1, null);
				mEditImageView1= (ImageView) view.findViewById(R.id.edit_image1);
				mEditImageLayout1 = (RelativeLayout) view.findViewById(R.id.mid_btn_layout1);
				Glide.with(context)
						.load(thumbnails.get(1).getUrl())
						.into(mEditImageView1);
				final int rightbtn3 = mEditImageView1.getId();
				mEditImageView1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pbcallback.myClick(position, rightbtn3);
					}
				});
			}else {
				Log.e("xxxx", "position==="+position);
				view = inflater.inflate(R.layout.preview_item2, null);
				mEditImageViewleft= (ImageView) view.findViewById(R.id.edit_imageleft1);
				mEditImageViewright= (ImageView) view.findViewById(R.id.edit_imageright2);
				mEditImageLayout2 = (RelativeLayout) view.findViewById(R.id.mid_btn_layout2);
				tv_left1=(TextView) view.findViewById(R.id.tv_left1);
				tv_right2=(TextView) view.findViewById(R.id.tv_right2);
				// Labels follow the image indices: position 3 shows page 4 and page 5, loaded from
				// indices 4 and 5.
				tv_left1.setText("第"+(position*2-2)+"页");
				tv_right2.setText("第"+(position*2-1)+"页");
				Glide.with(context)
						.load(thumbnails.get(position*2-2).getUrl())
						.into(mEditImageViewleft);
				Glide.with(context)
						.load(thumbnails.get(position*2-1).getUrl())
						.into(mEditImageViewright);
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
		// The inflated view itself is the page key, which isViewFromObject matches by identity.
		container.addView(view);
		return view;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores its input, so nothing carries over
		// when the pager is recreated.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void destroyItem(View container, int position, Object object) {

		// The container is cast to ViewPager, so this adapter works only when attached to one.
		View view = (View) object;
		((ViewPager) container).removeView(view);
	}

	@Override
	public void finishUpdate(View container) {

	}

	/**
	 * Finds the template of a page: loads the book's format JSON from the local database, picks
	 * the template group by position and returns the entry whose prefixed name equals
	 * page.getTemplate_name(), or null.
	 */
	public ImagePage getccurimagepage(final Page page, int Position) {
		//获取当前图片页
		ImagePage curImagePage = null;
		// context must be a PhotoBookPreviewActivity; the casts here and below fail for any other
		// context.
		final MyApplication application = (MyApplication) ((PhotoBookPreviewActivity) context).getApplication();
		ArrayList<ImagePage> mCurImagePages=application.mCurImagePages;

		//从本地数据库获取数据
		final DBManager mDbManager;
		mDbManager = new DBManager(context);
		mDbManager.open();
		Cursor cs;
		try {
			// Queries bookformat rows whose product_id equals the activity's bookType and parses
			// the format column of the cursor's current row as JSON.
			cs = mDbManager.find("bookformat", new String[]{"product_id"}, new String[]{((PhotoBookPreviewActivity)context).bookType+""}, null, null, null);
			String format=cs.getString(cs.getColumnIndex("format"));
			cs.close();
			Log.e(TAG, "product_id"+format);
			JSONObject jsonObject = new JSONObject(format);

			if(Position == 0){
				ArrayList<ImagePage> imagePages=ImagePage.create(jsonObject.getJSONArray("cover"));
				for(int i=0;i<imagePages.size();i++){
					ImagePage imagePage=imagePages.get(i);
					// The loop does not stop at a match, so the last matching entry wins, and no
					// match leaves null.
					if(("cover."+imagePage.mName).equals(page.getTemplate_name()))
						curImagePage = imagePage;
				}
			}else if(Position == ((PhotoBookPreviewActivity) context).worksPage){
				ArrayList<ImagePage> imagePages=ImagePage.create(jsonObject.getJSONArray("copyright"));
				for(int i=0;i<imagePages.size();i++){
					ImagePage imagePage=imagePages.get(i);
					if(("copyright."+imagePage.mName).equals(page.getTemplate_name()))
						curImagePage = imagePage;
				}
			}else if(Position != 1 && Position % 2 == 0){
				JSONObject page1 =jsonObject.getJSONObject("page");
				ArrayList<ImagePage> imagePages=ImagePage.create(page1.getJSONArray("left"));
				for(int i=0;i<imagePages.size();i++){
					ImagePage imagePage=imagePages.get(i);
					if(("page.left."+imagePage.mName).equals(page.getTemplate_name()))
						curImagePage = imagePage;
				}
			}else{
				JSONObject page1 =jsonObject.getJSONObject("page");
				ArrayList<ImagePage> imagePages=ImagePage.create(page1.getJSONArray("right"));
				for(int i=0;i<imagePages.size();i++){
					ImagePage imagePage=imagePages.get(i);
					if(("page.right."+imagePage.mName).equals(page.getTemplate_name()))
						curImagePage = imagePage;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return curImagePage;
	}
	/**
	 * Receives taps from the pages: the pager position and the id of the tapped image view.
	 */
	public interface PbCallBack {
		void myClick(int Position, int viewId);
	}
}
