/*
 * Previews a saved photo-book work and lets the user send it to the shopping cart. onCreate binds
 * the views, reads the launching Intent's extras and loads the page layout for the book type into
 * the shared MyApplication. It then reads the work's row from the "cardstate" table, parses its
 * JSON PhotoBook with Gson and fills the thumbnail lists behind the ViewPager and flip-view
 * adapters. Tapping the order button runs print, which checks every page for content, collects
 * image names and ids, writes one "shopping_cart" row per work and opens CarActivity. Edit results
 * and the EventBus strings "refreshphotolist" and "finish" reload the book or close the screen.
 */
package com.mellebex.xiaomi.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivity;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.PhotoBookPreviewAdapter;
import com.mellebex.xiaomi.adapter.PhotoBooksAdapter;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.sql.DBManager;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.Utils;
import com.mellebex.xiaomi.widget.CurlView.CurlPage;
import com.mellebex.xiaomi.widget.CurlView.CurlView;
import com.mellebex.xiaomi.widget.MFlipView;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.flipview.OverFlipMode;

public class PhotoBookPreviewActivity extends BaseActivity implements
		View.OnClickListener, PhotoBooksAdapter.PbCallBack, ViewPager.OnPageChangeListener,
		MFlipView.OnFlipListener, MFlipView.OnOverFlipListener {
	private String TAG = "PhotoBook";
	private LinearLayout back;
	private LinearLayout placeanorder;
	private ImageView displaylist_btn;
	public ViewPager previewpage;
	private TextView photobookprice;
	private ArrayList<String> fileTraversal;
	private ArrayList<PhotoBookBean> list;
	/**
	 * Passed to the edit screen. createorfindphotobook also pads list and bitMapList with empty
	 * entries up to this list's size.
	 */
	private ArrayList<ImageAction> statusList = null;
	/**
	 * Page templates built from the product's format JSON for worksPage pages. It is searched for
	 * the front cover's template to set curImagePage.
	 */
	public ArrayList<ImagePage> imagePagesList;
	/**
	 * Thumbnail path per page slot. An empty string marks a slot with no thumbnail, and entry 0 is
	 * stored as the cart thumbnail.
	 */
	private ArrayList<String> bitMapList;
	private String bookName; //书名	
	private TextView worksNameText;
	public int worksPage;//作品页数
	private String worksType;//书本类型
	public int bookType;//书本类型ID
	private String sizeType;//尺寸类型
	private String paperType;//纸张类型
	private String coverType;//封面类型
	private int mPaperType;//纸张ID
	private String price_six;
	private String status;
	private int mBinding;
	private int cover;
	private int workId;//作品ID
	private String format;//书本规格
	
	/**
	 * Pager index to show next. It is set by page selection and by edit results, and the handler
	 * applies it.
	 */
	private int curposition=0;
	/**
	 * With the default 24 pages: (24-2)/2+3 = 14, so 100/14 = 7 in integer division.
	 */
	private int progressscale;
	private ArrayList<String> mAllPhotos;//全部图片列表
	/**
	 * Image ids, kept index-aligned with mAllPhotos by getMd5List, written as "photo_list" in the
	 * cart and as "PhotoList" in the order JSON.
	 */
	private ArrayList<String> mMd5list;//图片列表
	private DBManager mDbManager;
	private Gson gson;
    private PhotoBook photoBook;
	private ArrayList<PhotoBook> photoBookArrayList;
	private PhotoBooksAdapter adapter;
	/**
	 * Read from the bundle key "id" and used to key the "cardstate" row. workId comes from the
	 * "workId" extra, is replaced by the row's _workid, and keys "shopping_cart".
	 */
	private int ID;//作品id
	private ArrayList<Page> all_page_list;
	private int count;
	private String bitmapStr;
	private boolean isdouble=false;
	private ArrayList<Page> page;
	private TextView pagenum;
	private Page changepage,changeleftpage,changerightpage;
	private int curImagePage,curleftImagePage,currightImagePage;//当前书本位置
	/**
	 * Request code sent by IntentEditPhotoBook and matched in onActivityResult.
	 */
	public final int EDITIMAGE_INTENT = 1;

	/**
	 * Keeps the value from the last page or box that print touched: 1 after a page counts as
	 * empty, 0 after a non-empty text box.
	 */
	private int warningCount;//是否标记警告标识
	private ArrayList<String> addFiles;
	/**
	 * Number of pages that print treats as empty; it is reset at the start of each print.
	 */
	private int lostPhoto_num;
	/**
	 * Application object holding mCurImagePages and the mImagePages cache, keyed "book" plus the
	 * type id.
	 */
	private MyApplication getapp;
	
	/**
	 * Message 2 scrolls to curposition. Message 3 first rebinds the pager adapter to the current
	 * list, which matters after editImgResult replaces that list. Any other code, including the 1
	 * sent from onPageSelected, reaches default and does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
					previewpage.setCurrentItem(curposition, true);
				break;
			case 3:
				adapter.setData(list);
				previewpage.setCurrentItem(curposition, true);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private SharedPreferences sp;
	private MFlipView mFlipView;
	private int mMaxWidth;
	private int mMaxHeight;
	private CurlView mCurlView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photosbookpreview);
		// Order matters: initView must find placeanorder before initData can hide it. initData
		// opens mDbManager and creates the lists that createorfindphotobook clears and fills.
		initView();
		initData();
		getTypeName();
		createorfindphotobook();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Types 1000 and 1100 are reported under one page name and every other type under the
		// second. onPause ends the record.
		if (bookType == 1000 || bookType == 1100) {
			MiStatInterface.recordPageStart(this, "软皮照片书预览页");
		} else {
			MiStatInterface.recordPageStart(this, "硬皮照片书预览页");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCurlView.onResume();
		MiStatInterface.recordPageEnd();
	}

	/**
	 * Width of one of three thumbnails in a row across the display. For example, if dip2px(sum)
	 * returns 90 on a 1080-pixel-wide display, each thumbnail gets (1080-90)/3 = 330 pixels.
	 */
	private int initValue() {
		Display display = this.getWindowManager().getDefaultDisplay();
		int mItemPadding;
		int mItemHSpace;
		mItemPadding = getResources().getDimensionPixelOffset(
				R.dimen.eman_photobook_gvitem_padding);
		mItemHSpace = getResources().getDimensionPixelOffset(
				R.dimen.eman_photobook_gv_hspace);

		int sum = mItemHSpace + mItemPadding * 3;
		// 计算每一个PhotobookWall中photo展示页的宽度
		int mThumbWidth = (display.getWidth() - Utils.dip2px(this, sum)) / 3;
		return mThumbWidth;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData, so events stop reaching a destroyed screen.
		EventBus.getDefault().unregister(this);
	}

	private void createorfindphotobook() {

        // Cleared first so that a reload from "refreshphotolist" rebuilds the lists instead of
        // appending to them.
        list.clear();
        bitMapList.clear();
        statusList.clear();
        CustomProgress.show(this,getResources().getString(R.string.customprogress_text9), false,true,null);
        try {
            // Looks up the work's row by ID. If no row matches, moveToFirst is false and
            // worksPage, bookType and the other fields keep their Intent values.
            Cursor cur = mDbManager.find("cardstate", new String[]{"_workid"},
                    new String[]{"" + ID}, null, null, null);
            if (cur.moveToFirst()) {
                status = cur
                        .getString(cur
                                .getColumnIndex("_statuslist"));
                Log.e(TAG, "status==" + status);
                // _statuslist holds the whole PhotoBook as JSON, and its page count replaces the
                // one passed in the Intent.
                photoBook = gson.fromJson(status, PhotoBook.class);
                Log.e("xxxx", "photoBook====" + photoBook.toString());
                worksPage = photoBook.getPage_count();
                progressscale = 100 / ((worksPage - 2) / 2 + 3);
                bookName = cur
                        .getString(cur
                                .getColumnIndex("_cardname"));
                worksNameText.setText(bookName);
                mBinding = cur
                        .getInt(cur
                                .getColumnIndex("_binding"));
                cover = cur
                        .getInt(cur
                                .getColumnIndex("_cover"));
                workId = cur.getInt(cur
                        .getColumnIndex("_workid"));
                // Cover codes 2 and 6 get a name here. sel, called below, sets cover again for the
                // book types it lists.
                if (cover == 2) {
                    coverType = "书衣本";
                } else if (cover == 6) {
                    coverType = "海绵本";
                }

                bookType = cur.getInt(cur
                        .getColumnIndex("_type"));
                // Each listed type gets a size label, and an unlisted type keeps the label from
                // the Intent.
                if (bookType == 1000) {
                    sizeType = "14.2x14.2cm";
                } else if (bookType == 1001) {
                    sizeType = "20x14.2cm";
                } else if (bookType == 1005) {
                    sizeType = "18x25cm";
                } else if (bookType == 1004) {
                    sizeType = "28x21cm";
                } else if (bookType == 3100) {
                    sizeType = "30x30cm";
                } else if (bookType == 3102) {
                    sizeType = "33x25cm";
                } else if (bookType == 1009) {
                    sizeType = "28x21cm";
                } else if (bookType == 3200) {
                    sizeType = "30x30cm";
                } else if (bookType == 3201) {
                    sizeType = "33x25cm";
                } else if (bookType == 3202) {
                    sizeType = "21x28cm";
                }
                mPaperType = cur
                        .getInt(cur
                                .getColumnIndex("_papertype"));
                bitmapStr = cur
                        .getString(cur
                                .getColumnIndex("_cropimgtopreview"));
                // getTypeName first picks cached pages for the type read from the row. sel then
                // reloads the format from "bookformat" and overwrites them, so sel's result is
                // what the adapters see.
                getTypeName();
                sel();
                // The preview crop list is used when non-empty; otherwise the plain _cropimg list
                // is read. Both are JSON arrays of path strings.
                if (!bitmapStr.equals("")) {
                    // 读取封面缩略图的string
                    JSONArray bitArray = new JSONArray(bitmapStr);
                    for (int i = 0; i < bitArray.length(); i++) {
                        bitMapList.add(bitArray.getString(i));
                        list.add(new PhotoBookBean(bitArray.getString(i), i,false));
                    }
                    // Pads up to statusList's size. For example, 10 stored paths and a statusList
                    // of 12 add empty slots 10 and 11; a smaller statusList adds nothing.
                    for (int i = bitArray.length(); i < statusList.size(); i++) {
                        bitMapList.add("");
                        list.add(new PhotoBookBean("", i,false));
                    }
                    Log.e(TAG, "price_six=" + price_six + "bookType=" + bookType + "mPaperType=" + mPaperType + "mBinding=" + mBinding + "worksPage=" + worksPage);
                    price_six = Utils.getPrice(getApplication(), bookType,
                            mPaperType, mBinding, worksPage, 6);
                } else {
                    bitmapStr = cur
                            .getString(cur
                                    .getColumnIndex("_cropimg"));

                    JSONArray bitArray = new JSONArray(bitmapStr);
                    for (int i = 0; i < bitArray.length(); i++) {
                        bitMapList.add(bitArray.getString(i));
                        list.add(new PhotoBookBean(bitArray.getString(i), i,false));
                    }
                    for (int i = bitArray.length(); i < statusList.size(); i++) {
                        bitMapList.add("");
                        list.add(new PhotoBookBean("", i,false));
                    }

                    Log.e(TAG, "price_six=" + price_six + "bookType=" + bookType + "mPaperType=" + mPaperType + "mBinding=" + mBinding + "worksPage=" + worksPage);
                    price_six = Utils.getPrice(getApplication(), bookType,
                            mPaperType, mBinding, worksPage, 6);
                }
                cur.close();
                CustomProgress.disms();
            }
        }catch (Exception e){
            e.printStackTrace();
        }


		// Shows the page count from the stored book, or the Intent's count (default 24) when no
		// row was found.
		photobookprice.setText("共" + worksPage + "页");
		try {
			// Reads the format JSON for this product and builds templates for pages 0 to
			// worksPage.
			Cursor cs = mDbManager.find("bookformat", new String[]{"product_id"},
					new String[]{"" + bookType}, null, null, null);
			format = cs.getString(cs
					.getColumnIndex("format"));
			cs.close();
			imagePagesList = ImagePage.getPages(new JSONObject(format),
					0, worksPage);
			
			for (int i = 0; i < imagePagesList.size(); i++) {
				// A template matches when "cover." plus its name equals the front cover's template
				// name; if several match, the last one wins.
				if (("cover." + imagePagesList.get(i).mName)
						.equals(photoBook.getFront_cover().getTemplate_name())) {
					curImagePage = i;
				}
			}

		}catch(Exception e){
            e.printStackTrace();
        }
		
		// Both adapters share the same list instance and take page width and height from the first
		// of mCurImagePages. This relies on sel or getTypeName having left a non-empty list there.
		adapter = new PhotoBooksAdapter(
				this, list,worksPage,PhotoBookPreviewActivity.this,
				MyApplication.mCurImagePages.get(0).mWidth,
				MyApplication.mCurImagePages.get(0).mHeight,
				initValue(),bookType);
		previewpage.setAdapter(adapter);
		previewpage.setOnPageChangeListener(this);
		
		PhotoBookPreviewAdapter photoBookPreviewAdapter = new PhotoBookPreviewAdapter(this, list,worksPage,
				MyApplication.mCurImagePages.get(0).mWidth,
				MyApplication.mCurImagePages.get(0).mHeight,
				initValue(),bookType);
		mFlipView.setAdapter(photoBookPreviewAdapter);
		mFlipView.setOnFlipListener(this);
		// Pulling past the first or last page stretches and snaps back instead of stopping hard.
		mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
		mFlipView.setOnOverFlipListener(this);
		mFlipView.setVisibility(View.VISIBLE);

	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.ll_back);
		back.setOnClickListener(this);
		photobookprice =(TextView) findViewById(R.id.photobookprice);
		placeanorder = (LinearLayout) findViewById(R.id.placeanorder);
		displaylist_btn = (ImageView) findViewById(R.id.displaylist_btn);
		previewpage = (ViewPager) findViewById(R.id.previewpage);
		mFlipView = (MFlipView) findViewById(R.id.flip_view);
		placeanorder.setOnClickListener(this);
		displaylist_btn.setOnClickListener(this);
		mCurlView= (CurlView) findViewById(R.id.curl);
	}

	public void initData() {
		EventBus.getDefault().register(this);
		fileTraversal = new ArrayList<String>();
		list = new ArrayList<PhotoBookBean>();
		statusList = new ArrayList<ImageAction>();
		bitMapList = new ArrayList<String>();
		addFiles = new ArrayList<String>();
		all_page_list = new ArrayList<Page>();
		photoBookArrayList=new ArrayList<PhotoBook>();
		mAllPhotos = new ArrayList<String>();
		page=new ArrayList<Page>();
		mMd5list = new ArrayList<String>();
		sp=getSharedPreferences("data", MODE_PRIVATE);
		gson = new Gson();
		// 本地存储
		mDbManager = new DBManager(this);
		// The opened DBManager serves every table read and write in this screen: "cardstate",
		// "bookformat" and "shopping_cart".
		mDbManager.open();

		Intent intent = getIntent();
		// Defaults when an extra is absent: workId 0, worksPage 24, binding 1. Further down,
		// product_type defaults to 0 and paperType_id to 11.
		workId = intent.getIntExtra("workId", 0);
		worksPage = intent.getIntExtra("worksPage", 24);
		mBinding = intent.getIntExtra("binding", 1);
		Log.i(TAG, "书本装订：" + mBinding);
		Bundle bundle = intent.getExtras();
		fileTraversal = bundle.getStringArrayList("files");
		ID = bundle.getInt("id");

		bookName = intent.getStringExtra("bookName");
		Log.i(TAG, "书名是:" + bookName);
		worksType = intent.getStringExtra("worksType");
		Log.i(TAG, "书本类型:" + worksType);
		bookType = intent.getIntExtra("product_type", 0);
		Log.i(TAG, "书本类型id:" + bookType);
		sizeType = intent.getStringExtra("sizeType");
		Log.i(TAG, "尺寸类型:" + sizeType);
		paperType = intent.getStringExtra("paperType");
		Log.i(TAG, "纸张类型:" + paperType);
		coverType = intent.getStringExtra("coverType");
		Log.i(TAG, "封面类型:" + coverType);
		mPaperType = intent.getIntExtra("paperType_id", 11);
		Log.i(TAG, "纸张id:" + mPaperType);
		
		worksNameText = (TextView) findViewById(R.id.workname);
		worksNameText.setText(bookName);
		
		getapp=(MyApplication)getApplication();
		
		String activity = getIntent().getStringExtra("activity");
		// When opened from order details, the order button is hidden; saveOrBack checks the same
		// extra to choose where back goes.
		if (activity != null && activity.equals("OrderDetails")) {
			placeanorder.setVisibility(View.INVISIBLE);
		}
		// Loads the page format for the type from the Intent, so the adapters have sizes even
		// before the stored row is read.
		sel();
	}


	// 0.选择书本尺寸
	private void sel() {
		// A type of 0 skips everything. The soft types get cover 1, types 1004, 3100 and 3102 get
		// 2, and types 1009 and 3200 to 3202 get 6; any other type keeps its current cover.
		if (bookType != 0) {
			if (bookType == 1000 || bookType == 1001 || bookType == 1005
					|| bookType == 3600 || bookType == 3601 || bookType == 3602) {
				cover = 1;
			} else if (bookType == 1004 || bookType == 3100 || bookType == 3102) {
				cover = 2;
			} else if (bookType == 1009 || bookType == 3200 || bookType == 3201 || bookType == 3202) {
				cover = 6;
			}

			try {
				// Builds the page list from the product's format JSON, makes it current and caches
				// it so getTypeName can find it later. A missing row or bad JSON is printed, and
				// the previous pages stay in place.
				Cursor cs = mDbManager.find("bookformat",
						new String[]{"product_id"},
						new String[]{"" + bookType}, null, null, null);
				String format = cs.getString(cs.getColumnIndex("format"));
				cs.close();
				Log.e(TAG, "product_id" + format);
				ArrayList<ImagePage> formatlist = ImagePage.createBookList(new JSONObject(
						format));
				Log.e(TAG, "formatlist" + formatlist.toString());
				getapp.mCurImagePages = formatlist;
				Log.e(TAG, "app.mCurImagePages" + getapp.mCurImagePages.toString());
				getapp.mImagePages.put("book" + bookType, formatlist);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void getTypeName() {
		// Each known type selects whatever the cache holds under "book" plus its id, along with a
		// display name. Unknown types change neither.
		if (bookType == 1000) {
			getapp.mCurImagePages = getapp.mImagePages.get("book1000");
			worksType = "软皮映画本-小方册";
		} else if (bookType == 1001) {
			getapp.mCurImagePages = getapp.mImagePages.get("book1001");
			worksType = "软皮映画本-小横册";
		} else if (bookType == 1100) {
			getapp.mCurImagePages = getapp.mImagePages.get("book1100");
			worksType = "软皮映画本-小竖册";
		} else if (bookType == 1005) {
			getapp.mCurImagePages = getapp.mImagePages.get("book1005");
			worksType = "软皮映画本-小竖册";
		} else if (bookType == 1004) {
			getapp.mCurImagePages = getapp.mImagePages.get("book1004");
			worksType = "精装书衣本-大横册";
		} else if (bookType == 3100) {
			getapp.mCurImagePages = getapp.mImagePages.get("book3100");
			worksType = "精装书衣本-超大方册";
		} else if (bookType == 3102) {
			getapp.mCurImagePages = getapp.mImagePages.get("book3102");
			worksType = "精装书衣本-超大横册";
		} else if (bookType == 1009) {
			getapp.mCurImagePages = getapp.mImagePages.get("book1009");
			worksType = "精装海绵本-大横册";
		} else if (bookType == 3200) {
			getapp.mCurImagePages = getapp.mImagePages.get("book3200");
			worksType = "精装海绵本-超大方册";
		} else if (bookType == 3201) {
			getapp.mCurImagePages = getapp.mImagePages.get("book3201");
			worksType = "精装海绵本-超大横册";
		} else if (bookType == 3202) {
			getapp.mCurImagePages = getapp.mImagePages.get("book3202");
			worksType = "精装海绵本-大竖册";
		} else if (bookType == 3600) {
			getapp.mCurImagePages = getapp.mImagePages.get("book3600");
			worksType = "对裱写真本-小方册";
		} else if (bookType == 3601) {
			getapp.mCurImagePages = getapp.mImagePages.get("book3601");
			worksType = "对裱写真本-方册";
		} else if (bookType == 3602) {
			getapp.mCurImagePages = getapp.mImagePages.get("book3602");
			worksType = "对裱写真本-竖册";
		}
	}

	public void updateEditImageView(int position) {
		
	}

	public void changpage(int topPosition) {
	}

	public void print() {
		all_page_list.clear();
		lostPhoto_num = 0;
		all_page_list.add(photoBook.getFront_cover());//封面
		all_page_list.add(photoBook.getTitle_page());//扉页
		for (int i = 0; i < photoBook.getPage_list().size(); i++) {
			all_page_list.add(photoBook.getPage_list().get(i));//内页
		}

		all_page_list.add(photoBook.getCopyright());//版权页

		// count is the number of slots with a real thumbnail path. When no slot has one, the work
		// is treated as empty and only a toast is shown.
		count = 0;
		for (int i = 0; i < bitMapList.size(); i++) {
			if (bitMapList.get(i) != null && !bitMapList.get(i).equals("")) {
				count++;
			}
		}
		if (count > 0) {
			for (int i = 0; i < all_page_list.size(); i++) {
                // 此段代码为判断作品是否有图片丢失
				if (all_page_list.get(i).getImagebox_list().size() == 0
						&& all_page_list.get(i).getTextbox_list().size() == 0) {
					list.get(i).setUrl(null);
					lostPhoto_num++;
					warningCount=1;
				} else {
					// sum_i counts image boxes with no image or with a file that no longer exists.
					// sum_t counts empty text boxes.
					int sum_i = 0, sum_t = 0;
					for (int j = 0; j < all_page_list.get(i).getImagebox_list()
							.size(); j++) {
						if (all_page_list.get(i).getImagebox_list().get(j)
								.getImage() == null) {
							sum_i++;
						} else if (all_page_list.get(i).getImagebox_list()
								.get(j).getImage() != null) {
							String fileName = all_page_list.get(i)
									.getImagebox_list().get(j).getImage().getFileName();
							Log.e(TAG, "fileName=" + fileName);
							boolean hasPhoto = Utils.checkFileExists(fileName);
							if (!hasPhoto) {
								sum_i++;
							}
						}else{
							warningCount=0;
						}
					}
					for (int k = 0; k < all_page_list.get(i).getTextbox_list()
							.size(); k++) {
						String str = all_page_list.get(i).getTextbox_list()
								.get(k).getContent();
						if (TextUtils.isEmpty(str)) {
							sum_t++;
						}else{
							warningCount=0;
						}
					}
					// The page is lost only when every box is empty. For example, two image boxes
					// with one missing file and no text give sum_i = 1 against 2, so the page is
					// kept.
					if (all_page_list.get(i).getImagebox_list().size() == sum_i
							&& all_page_list.get(i).getTextbox_list().size() == sum_t) {
						list.get(i).setUrl(null);
						lostPhoto_num++;
						warningCount=1;
					}
				}
			}

			// Rebuilds mMd5list and mAllPhotos before the cart write, which stores both.
			getMd5List();
				Gson gson = new Gson();
				String Json = gson.toJson(photoBook);
			// 数据库添加

			try {
				String[] strname = {"_workid"};
				String[] strjson = {"" + workId};
				// One cart row per work: an existing row for workId is updated, otherwise a new
				// one is inserted.
				Cursor shopping_cart = mDbManager.find("shopping_cart", strname, strjson, null, null, null);
				if (shopping_cart.getCount() > 0) {
                    updateShopCart(Json);
				} else {
					insertShopCart(Json);
				}
				shopping_cart.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A missing network only produces a warning, and the cart flow continues.
			if (!isNetworkAvailable(PhotoBookPreviewActivity.this)) {
				Toast.makeText(PhotoBookPreviewActivity.this,
						getResources().getString(R.string.toast_text51), Toast.LENGTH_SHORT).show();
			}

			Intent intent = new Intent();
			intent.setClass(this, CarActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			// Posted after finish, so other registered screens that handle "finish" close as well.
			EventBus.getDefault().post("finish");
		} else {
			showToast("没有作品，请添加作品再预览");
		}
	}


	/**
	 * Walks the pages in print order and appends each image's file name to mAllPhotos and its id
	 * to mMd5list, keeping the two lists index-aligned. photoBookArrayList, mAllPhotos and
	 * mMd5list are cleared first, so each call reflects only the current book.
	 */
	private void getMd5List(){
		page.clear();
		photoBookArrayList.clear();
		mAllPhotos.clear();
		mMd5list.clear();
        // The single current book is wrapped in a list, so each outer loop below runs once.
        photoBookArrayList.add(photoBook);

		// 封面
		for (int i = 0; i < photoBookArrayList.size(); i++) {
			page.add(photoBookArrayList.get(i).getFront_cover());
			for (int j = 0; j < photoBookArrayList.get(i).getFront_cover()
					.getImagebox_list().size(); j++) {
				if (photoBookArrayList.get(i).getFront_cover()
						.getImagebox_list().get(j).getImage() != null
						&& !photoBookArrayList.get(i).getFront_cover()
						.getImagebox_list().get(j).getImage()
						.equals("")) {
					String fileName = photoBookArrayList
							.get(i).getFront_cover()
							.getImagebox_list().get(j).getImage().getFileName();
					mAllPhotos
							.add(fileName);
					mMd5list
							.add(photoBookArrayList
									.get(i).getFront_cover()
									.getImagebox_list().get(j).getImage().getId());// 实际应传md5值
				}

			}

		}
		// 扉页
		for (int i = 0; i < photoBookArrayList.size(); i++) {
			page.add(photoBookArrayList.get(i).getTitle_page());
			for (int j = 0; j < photoBookArrayList.get(i).getTitle_page()
					.getImagebox_list().size(); j++) {
				if (photoBookArrayList.get(i).getTitle_page()
						.getImagebox_list().get(j).getImage() != null
						&& !photoBookArrayList.get(i).getTitle_page()
						.getImagebox_list().get(j).getImage().equals("")) {

					String fileName = photoBookArrayList
							.get(i).getTitle_page()
							.getImagebox_list().get(j).getImage().getFileName();

					mAllPhotos.add(fileName);
					mMd5list
							.add(photoBookArrayList
									.get(i).getTitle_page()
									.getImagebox_list().get(j).getImage().getId());// 实际应传md5值
				}

			}
		}

		// 内页
		for (int i = 0; i < photoBookArrayList.size(); i++) {
			for (int j = 0; j < photoBookArrayList.get(i).getPage_list().size(); j++) {
				page.add(photoBookArrayList.get(i).getPage_list().get(j));
				for (int k = 0; k < photoBookArrayList.get(i).getPage_list()
						.get(j).getImagebox_list().size(); k++) {
					if (photoBookArrayList.get(i).getPage_list().get(j)
							.getImagebox_list().get(k).getImage() != null
							&& !photoBookArrayList.get(i).getPage_list().get(j)
							.getImagebox_list().get(k).getImage().equals("")) {

						String fileName = photoBookArrayList
								.get(i).getPage_list().get(j)
								.getImagebox_list().get(k).getImage().getFileName();
						mAllPhotos.add(fileName);
						mMd5list
								.add(photoBookArrayList
										.get(i).getPage_list().get(j)
										.getImagebox_list().get(k).getImage().getId());// 实际应传md5值
					}
				}
			}
		}

		// 版权页
		for (int i = 0; i < photoBookArrayList.size(); i++) {
			page.add(photoBookArrayList.get(i).getCopyright());
			for (int j = 0; j < photoBookArrayList.get(i).getCopyright()
					.getImagebox_list().size(); j++) {
				if (photoBookArrayList.get(i).getCopyright()
						.getImagebox_list().get(j).getImage() != null
						&& !photoBookArrayList.get(i).getCopyright()
						.getImagebox_list().get(j).getImage()
						.equals("")) {
					String fileName = photoBookArrayList
							.get(i).getCopyright()
							.getImagebox_list().get(j).getImage().getFileName();
					mAllPhotos.add(fileName);
					mMd5list
							.add(photoBookArrayList
									.get(i).getCopyright()
									.getImagebox_list().get(j).getImage().getId());// 实际应传md5值
				}
			}
		}
	}

	/* 更新购物车 */
	public void updateShopCart(String textXml){
		// Rewrites the row keyed by workId with the current ids, book JSON, type, name and
		// options. photobooks_count is not written, so the stored quantity is kept. print only
		// gets here when at least one thumbnail exists, so bitMapList has an entry 0.
		String[] strname={"_workid"};
		String[] strjson={""+workId};
		ContentValues conentValues = new ContentValues();
		conentValues.put("photo_list", new JSONArray(mMd5list).toString());
		conentValues.put("xml_text", textXml);
		conentValues.put("type", bookType);
		conentValues.put("name", bookName);
		conentValues.put("page", photoBook.getPage_count());
		conentValues.put("binding",mBinding);
		conentValues.put("cover",cover);
		conentValues.put("papertype",mPaperType);
		conentValues.put("_workid", workId);
		JSONArray photoAll = new JSONArray();
		for (int i = 0; i < mAllPhotos.size(); i++) {
			photoAll.put(mAllPhotos.get(i));
		}
		conentValues.put("allphoto_list", photoAll.toString());
			conentValues.put("thumbnail",
					bitMapList.get(0));
			try{
			boolean shopping_cart=mDbManager.update("shopping_cart", strname, strjson, conentValues);
			Log.e(TAG, "shopping_cart.updata" + shopping_cart);
			}catch(Exception e){
				e.printStackTrace();
			}
	}

	/* 插入购物车 */
	private void insertShopCart(String textXml) {
		// Same fields as the update, plus photobooks_count set to 1 for a new cart row.
		ContentValues conentValues = new ContentValues();
        conentValues.put("photo_list",
                new JSONArray(mMd5list).toString());
        conentValues.put("xml_text", textXml);
        conentValues.put("type", bookType);
        conentValues.put("name", bookName);
        conentValues.put("page", photoBook.getPage_count());
        conentValues.put("binding", mBinding);
        conentValues.put("cover", cover);
        conentValues.put("photobooks_count", 1);
        conentValues.put("papertype", mPaperType);
        conentValues.put("_workid", workId);
        conentValues.put("thumbnail",
                bitMapList.get(0));
        JSONArray photoAll = new JSONArray();
        for (int i = 0; i < mAllPhotos.size(); i++) {
            photoAll.put(mAllPhotos.get(i));
        }
        conentValues.put("allphoto_list",
                photoAll.toString());
	        try {
	            long shopping_cart = mDbManager.insert("shopping_cart", null,
	                    conentValues);
	            Log.e("xxxx", "shopping_cart=====" + shopping_cart);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}

	private class PageProvider implements CurlView.PageProvider {

		@Override
		public int getPageCount() {
			// One sheet for the first thumbnail, then one sheet per pair. For example, 24
			// thumbnails give 24/2+1 = 13.
			return bitMapList.size()/2+1;
		}

		private Bitmap loadBitmap(int width, int height, int index) {
			// Starts from a white bitmap of the requested size, then draws the thumbnail fitted
			// inside a 7-pixel margin with a 3-pixel grey frame.
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFFFFFFFF);
			Canvas c = new Canvas(b);

			Bitmap bitmap = Utils.decodeFile(bitMapList.get(index), 500,500);
			Drawable d = new BitmapDrawable(null, bitmap);

			int margin = 7;
			int border = 3;
			Rect r = new Rect(margin, margin, width - margin, height - margin);

			int imageWidth = r.width() - (border * 2);
			// Fits by width first and falls back to height if the image is too tall. For example,
			// a 400x600 page gives a 386x586 box and an image width of 380; a 1000x500 image then
			// gets height 190, which fits under 580.
			int imageHeight = (imageWidth * d.getIntrinsicHeight())
					/ d.getIntrinsicWidth();
			if (imageHeight > r.height() - (border * 2)) {
				imageHeight = r.height() - (border * 2);
				imageWidth = (imageHeight * d.getIntrinsicWidth())
						/ d.getIntrinsicHeight();
			}

			// Centres the framed image. Continuing the example: left stays 7, right is 393, top is
			// 7+198-3 = 202 and bottom is 398; the inset below puts the image at 10..390 by
			// 205..395.
			r.left += ((r.width() - imageWidth) / 2) - border;
			r.right = r.left + imageWidth + border + border;
			r.top += ((r.height() - imageHeight) / 2) - border;
			r.bottom = r.top + imageHeight + border + border;

			Paint p = new Paint();
			p.setColor(0xFFC0C0C0);
			c.drawRect(r, p);

			r.left += border;
			r.right -= border;
			r.top += border;
			r.bottom -= border;

			d.setBounds(r);
			d.draw(c);

			return b;
		}

		// 纹理面：1 为正面，2 为背面
		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			Bitmap front, back;
			// Sheet 0 shows only thumbnail 0, and sheet 1 shows 1 on the front and 2 on the back.
			// Sheet k shows 2k-1 and 2k; for example, sheet 3 shows 5 and 6. When the list size
			// equals 2k, the back loads index k instead.
			if(index==0){
				front = loadBitmap(width, height, index);
				page.setTexture(front, 1);
			}else if(index==1){
				front = loadBitmap(width, height, index);
				page.setTexture(front, 1);
				back = loadBitmap(width, height, index+1);
				page.setTexture(back, 2);
			}else if(bitMapList.size()==index*2){
				front = loadBitmap(width, height, index*2-1);
				page.setTexture(front, 1);
				back = loadBitmap(width, height, index);
				page.setTexture(back, 2);
			}
			else {
				front = loadBitmap(width, height, index*2-1);
				back = loadBitmap(width, height, index*2);
				page.setTexture(front, 1);
				page.setTexture(back, 2);
			}

		}
		
	}

	private class SizeChangedObserver implements CurlView.SizeChangedObserver {

		// 视图模式：1 为单页，2 为双页
		@Override
		public void onSizeChanged(int w, int h) {
			// Landscape shows two pages side by side, with wider side margins for type 1100.
			// Portrait shows one page with 10% margins all round.
			if (w > h) {
				mCurlView.setViewMode(2);
				if (bookType==1100) {
					mCurlView.setMargins(.248f, .12f, .248f, .12f);
				}else {
					mCurlView.setMargins(.2f, .16f, .2f, .16f);
				}
			} else {
				mCurlView.setViewMode(1);
				mCurlView.setMargins(.1f, .1f, .1f, .1f);
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				saveOrBack();
				break;
			// Records two statistics events and then runs print, which writes the cart and leaves
			// this screen.
			case R.id.placeanorder:
				HashMap<String, String> map = new HashMap<>();
				map.put("UserOpenid", application.UserOpenid);
				MiStatInterface.recordCountEvent("PhotoBookPreview", "ShoppingCart_Click", map);
				MiStatInterface.recordCountEvent("EditPage","Edit_Completion");
				print();
				break;
			case R.id.displaylist_btn:
				// Opens the page list for the same "cardstate" row (ID), tagged so the list knows
				// which screen opened it.
				Intent intent = new Intent(PhotoBookPreviewActivity.this,
						PhotoBooksListActivity.class);
				intent.putExtra("activity", "PhotoBookPreviewActivity");
				intent.putExtra("id", ID);
				intent.putExtra("paperType", paperType);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
                break;
		}
	}

	public void IntentEditPhotoBook(int position) {
		// imgs and thumbnaillistbydb carry the same bitMapList. The edit screen receives the book,
		// its row ID and the tapped position, and returns its result through EDITIMAGE_INTENT.
		Intent intent = new Intent(PhotoBookPreviewActivity.this,
				EditPhotoBookActivity.class);
		intent.putExtra("status", statusList);
		Bundle bundle = new Bundle();
		intent.putExtra("imgs", bitMapList);
		intent.putExtra("is_book", true);
		intent.putExtra("book_num", bookType);
		intent.putExtra("worksPage", worksPage);
		intent.putExtra("thumbnaillist", list);
		intent.putExtra("thumbnaillistbydb", bitMapList);
		intent.putExtra("photoBook", photoBook);
		intent.putExtra("workid", ID);
		intent.putExtra("position", position);
		Page front_cover=photoBook.getFront_cover();
		intent.putExtra("Page", front_cover);
		intent.putExtras(bundle);
		startActivityForResult(intent, EDITIMAGE_INTENT);
		overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
	}


	private void saveOrBack() {
		// Three exits, chosen by the "activity" extra and compared exactly as spelled: from order
		// details the screen just closes; from "CarActivitity" the cart reopens and "finish" is
		// posted; otherwise the list screen opens with workId.
		String activity = getIntent().getStringExtra("activity");
		if (activity!=null&&activity.equals("OrderDetails")){
			PhotoBookPreviewActivity.this.finish();
		}else if(activity!=null&&activity.equals("CarActivitity")){
			Intent intent = new Intent();
			intent.setClass(this, CarActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			EventBus.getDefault().post("finish");
		}else{
			Intent intent = new Intent(PhotoBookPreviewActivity.this,PhotoBooksListActivity.class);
			intent.putExtra("id", workId);
			intent.putExtra("activity", "PhotobBooksListActivity");
			startActivity(intent);
			PhotoBookPreviewActivity.this.finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	}

	// 重写物理按钮的返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed, so the system's default back handling never runs and saveOrBack
			// alone decides where to go.
			saveOrBack(); // 完全返回
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * EventBus calls this method on the main thread for String events. "refreshphotolist" reloads
	 * the book from the database and resets the pager position, and "finish" closes this screen.
	 */
	public void onEventMainThread(String str) {
		Log.e(TAG, "onEventMainThread");
		if (str.equals("refreshphotolist")) {
			createorfindphotobook();
			if (pagenum != null) {
				pagenum.setText(R.string.photobookpreview_text1);
			}
			curposition = 0;
		}else if (str.equals("finish")) {
			PhotoBookPreviewActivity.this.finish();
		}
	}

	@Override
	public void myClick(int position, int which) {
		switch (which) {
			case R.id.edit_imageleft1:
				// Turns a pager row into a page index: for row 3 the left button gives 4 and the
				// right gives 5, while the third button uses worksPage.
				int ppp = position * 2 - 2;
				break;
			case R.id.edit_imageright2:
				int pos = position * 2 - 1;
				break;

			case R.id.edit_image3:
				int posi = worksPage;
				break;

			default:
				break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Stores the new index so later handler messages scroll back to it.
		curposition=position;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case EDITIMAGE_INTENT:
				// A cancelled edit can return null data, and that case is ignored.
				if (data != null) {
					editImgResult(data);
				}
				break;
		}
	}

	public void editImgResult(Intent data) {
		int postion = data.getIntExtra("position", 0);
		// Positions 0 and 1 map to pager items 0 and 1, and any later position p maps to p/2+1.
		// For example, position 7 gives 3+1 = 4.
		int i = postion / 2;
		if (postion == 0) {
			curposition = 0;
		} else if (postion == 1) {
			curposition = 1;
		} else {
			curposition = i + 1;
		}

		// The edited book replaces the current one, and the id lists are rebuilt from it. list and
		// bitMapList are then replaced by the returned lists, which the adapter only sees after
		// message 3.
		photoBook = (PhotoBook) data.getSerializableExtra("photoBook");
		getMd5List();
		list = (ArrayList<PhotoBookBean>) data
				.getSerializableExtra("thumbnaillist");
		bitMapList = (ArrayList<String>) data
				.getSerializableExtra("thumbnaillistbydb");
		Log.e(TAG, ",bitMapList.size(): " + bitMapList.size());

		data.getStringExtra("path");
		Gson gson = new Gson();
		String photoBookJson = gson.toJson(photoBook);

		ContentValues cValues = new ContentValues();
		// Writes the book JSON and thumbnail paths back to the same "cardstate" row that
		// createorfindphotobook reads. That reload still prefers _cropimgtopreview whenever that
		// column is non-empty.
		cValues.put("_statuslist", photoBookJson);

		JSONArray js = new JSONArray(bitMapList);
		String bList = js.toString();

		cValues.put("_cropimg", bList);
		try {
			mDbManager.update("cardstate",
					new String[]{"_workid"},
					new String[]{"" + ID}, cValues
			);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		handler.sendEmptyMessage(3);
	}

	public JSONObject getOrderInfosJSON(String photoBookJson){
		// Wraps the works array under "Works". A failure is printed, and the object is returned
		// without that key.
		JSONObject orderInfos = new JSONObject();
		try {
			orderInfos.put("Works", getWorksJSON(photoBookJson));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orderInfos;
	}

	public JSONArray getWorksJSON(String photoBookJson){
		JSONArray works = new JSONArray();
		try {

			// Builds one item with fixed Count 1, empty Size, Color 6 and IsOptimize 0. PhotoList
			// comes from mMd5list, so getMd5List must have run first. Name becomes "null" when the
			// book has no name.
			JSONObject item = new JSONObject();
			item.put("ProductId", bookType);//产品ID
			item.put("Count", 1);//数量
			item.put("Size", "");//尺寸
			item.put("Color", 6);//颜色
			item.put("Cover", cover);
			item.put("Paper", mPaperType);
			item.put("Binding", mBinding);
			item.put("Page", worksPage);
			item.put("WorkId", ""+ID);
			JSONArray photolist = new JSONArray(mMd5list);
			item.put("PhotoList", photolist);
			item.put("XmlText", photoBookJson);
			item.put("Name", photoBook.getName()+"");
			item.put("IsOptimize", 0);
			works.put(item);


		} catch (Exception e) {
			e.printStackTrace();
		}
		return works;
	}

	@Override
	public void onFlippedToPage(MFlipView v, int position, long id) {

	}

	@Override
	public void onOverFlip(MFlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage) {

	}
}
