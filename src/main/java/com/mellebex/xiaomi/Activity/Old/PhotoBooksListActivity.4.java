package com.mellebex.xiaomi.Activity.Old;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Cart.Activity.CartActivity;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.Database.Tool.CartTool;
import com.mellebex.xiaomi.Database.Tool.WorkTool;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Utils;

import de.greenrobot.event.EventBus;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoBooksListActivity extends BaseActivity implements 
		View.OnClickListener, ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {
	int ID;
	MyApplication app;
	ArrayList<Page> page;
	private PhotoBook photoBook;
	private int bookType;
	private String bookName;
	private String worksType;
	private ViewPager thumbnailViewpage;
	private DBManager mDbManager;
	private int mBinding;
	private ArrayList<PhotoBookBean> list;
	private Gson gson;
	private PopupWindow popwindow;
	private ArrayList<String> previewList;
	private String previewnewCropImg;
	private int workId;

	/* 根据书型设置封面类型，并从数据库加载该书型的版式 */
	private void sel() {
		// A book type of 0 leaves both the cover and the image pages untouched. Types outside the
		// three lists keep their previous cover value but still load their format.
		if (bookType != 0) {
			if (bookType == 1000 || bookType == 1001 || bookType == 1005 || bookType == 3600 || bookType == 3601
					|| bookType == 3602) {
				cover = 1;
			} else if (bookType == 1004 || bookType == 3100 || bookType == 3102 || bookType == 3204
					|| bookType == 3205) {
				cover = 2;
			} else if (bookType == 1009 || bookType == 3200 || bookType == 3201 || bookType == 3202) {
				cover = 6;
			}
			try {
				Cursor cursor = mDbManager.find("bookformat",
						new String[] { "product_id" },
						new String[] { bookType + "" }, null, null, null);
				// The cursor is read without being moved first, so this relies on mDbManager.find
				// returning a cursor already positioned on the matching row. Any failure,
				// including a missing format, is only printed and leaves mCurImagePages as it was.
				String json = cursor.getString(cursor.getColumnIndex("format"));
				cursor.close();
				MyApplication.mCurImagePages = ImagePage.createBookList(new JSONObject(json));
				// The parsed pages are cached under "book" plus the type, for example "book3601",
				// which is the key that getTypeName reads back.
				app.mImagePages.put("book" + bookType, MyApplication.mCurImagePages);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/* 获取作品类型 */
	private void getTypeName() {
		// Both mCurImagePages and worksType are left unchanged for types not listed here. A type
		// whose pages were never cached sets mCurImagePages to null.
		if (bookType == 1000) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1000");
			worksType = "软皮映画本-小方册";
		} else if (bookType == 1001) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1001");
			worksType = "软皮映画本-小横册";
		} else if (bookType == 1100) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1100");
			worksType = "软皮映画本-小竖册";
		} else if (bookType == 1005) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1005");
			worksType = "软皮映画本-小竖册";
		}else if (bookType== 1004) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1004");
			worksType = "精装书衣本-大横册";
		}else if (bookType== 3100) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3100");
			worksType = "精装书衣本-超大方册";
		}else if (bookType== 3102) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3102");
			worksType = "精装书衣本-超大横册";
		}else if (bookType== 1009) {
			MyApplication.mCurImagePages = app.mImagePages.get("book1009");
			worksType = "精装海绵本-大横册";
		}else if (bookType== 3200) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3200");
			worksType = "精装海绵本-超大方册";
		}else if (bookType== 3201) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3201");
			worksType = "精装海绵本-超大横册";
		}else if (bookType==3202) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3202");
			worksType = "精装海绵本-大竖册";
		}else if (bookType== 3204) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3204");
			worksType = "硬皮照片书-方8";
		}else if (bookType == 3205) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3205");
			worksType = "硬皮照片书-A5";
		}
		else if (bookType == 3600) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3600");
			worksType = "对裱写真本-小方册";
		} else if (bookType == 3601) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3601");
			worksType = "对裱写真本-方册";
		} else if (bookType == 3602) {
			MyApplication.mCurImagePages = app.mImagePages.get("book3602");
			worksType = "对裱写真本-竖册";
		}
		
	}
	/* 当前作品的所有图片 */
	ArrayList<String> mAllPhotos;
	/* 当前图书所选的图片信息 */
	ArrayList<String> mMd5list;
	ArrayList<Page> all_page_list;

	/* 统计印刷前未填充照片的图片框数量 */
	public int checkBlankPage() {
		// all_page_list is shared with checkBlankPageinNum, and each call rebuilds it from
		// photoBook.
		all_page_list.clear();
		all_page_list.add(photoBook.getFront_cover());
		all_page_list.add(photoBook.getTitle_page());
		for (int i = 0; i < photoBook.getPage_list().size(); i++) {
			all_page_list.add(photoBook.getPage_list().get(i));
		}
		all_page_list.add(photoBook.getCopyright());
		int blankNum=0;
		for (int i = 0; i < all_page_list.size(); i++) {
			// A page with no image boxes counts as one blank. Otherwise every box counts once when
			// it has no image or when its image file is not on disk. For example, a page with
			// three boxes, one empty and one with a deleted file, adds 2.
			if (all_page_list.get(i).getImagebox_list().size()==0) {
				blankNum++;
				continue;
			}
		for (int j = 0; j < all_page_list.get(i).getImagebox_list().size(); j++) {
			if (all_page_list.get(i).getImagebox_list().get(j).getImage()== null) {
				blankNum++;
			}else {
				if (!Utils.checkFileExists(all_page_list.get(i).getImagebox_list().get(j).getImage().getFileName())) {
					blankNum++;
				}
			}
		}
		}
		return blankNum;
	}
	/* 返回第一个空白页的位置，用于跳转提醒空白页 */
	public int checkBlankPageinNum() {
		all_page_list.clear();
		all_page_list.add(photoBook.getFront_cover());
		all_page_list.add(photoBook.getTitle_page());
		for (int i = 0; i < photoBook.getPage_list().size(); i++) {
			all_page_list.add(photoBook.getPage_list().get(i));
		}
		all_page_list.add(photoBook.getCopyright());
		// This finds the first page that checkBlankPage would count, using the same rules.
		for (int i = 0; i < all_page_list.size(); i++) {
			if (all_page_list.get(i).getImagebox_list().size()==0) {
				return i;
			}
		for (int j = 0; j < all_page_list.get(i).getImagebox_list().size(); j++) {
			if (all_page_list.get(i).getImagebox_list().get(j).getImage() == null) {
				return i;
			}else {
				if (!Utils.checkFileExists(all_page_list.get(i).getImagebox_list().get(j).getImage().getFileName())) {
					return i;
				}
			}
		}
		}
		return all_page_list.size() - 1;
	}
	private ArrayList<String> bitMapList;
	String newCropImg;
	private int mPaperType;
	private int cover;
	/* 添加到购物车 */
	public void print() {
		boolean isRempage = false;
		if (photoBook.getPage_list().size() % 2 == 1) {
			Page copyright = photoBook.getCopyright();
			Page blankPage = newBlankPage();
			photoBook.getPage_list().add(copyright);
			photoBook.setCopyright(blankPage);
			isRempage = true;
		}
		photoBook.setPage_count(photoBook.getPage_list().size() + 2);
		newCropImg = new JSONArray(bitMapList).toString();
		previewnewCropImg=new JSONArray(previewList).toString();
		String xmlStr = gson.toJson(photoBook);
		ContentValues values = new ContentValues();
		values.put("_statuslist", xmlStr);
		values.put("_cropimg", newCropImg);
		values.put("_cropimgtopreview", previewnewCropImg);
		// A failed save of the card state is only printed. The cart flow below still runs.
		try {
			mDbManager.update("cardstate",new String[] { "_workid" }, new String[] { ID + "" }, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isRempage) {
			String msgTitle = getResources().getString(
					R.string.photobooklist_text5);
			selectPhotoNot(msgTitle);
		} else {
			int isBlankNum = checkBlankPage();
			// Only a book with no blank boxes goes straight to the cart. Otherwise the user
			// chooses between jumping to the first blank page and adding the book anyway.
			if (isBlankNum == 0) {
		String xmlText = new Gson().toJson(photoBook);
		try {
			String[] cols = { "_workid" };
			String[] vals = { ID + "" };
			Cursor c = mDbManager.find("shopping_cart", cols, vals, null, null, null);
			// getMd5List runs before the cart row is written, so that updateShopCart and
			// insertShopCart store the current mMd5list.
			getMd5List();
			// An existing cart row for this work is updated, so adding the same work again does
			// not create a duplicate row.
			if (c.getCount() > 0) {
				updateShopCart(xmlText);
			} else {
				insertShopCart(xmlText);
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Having no network only shows a toast. The book is still stored locally and the cart
		// still opens.
		if (!isNetworkAvailable(PhotoBooksListActivity.this)) {
			Toast.makeText(PhotoBooksListActivity.this,
					getResources().getString(R.string.toast_text51),
					Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.setClass(PhotoBooksListActivity.this, CartActivity.class);
		startActivity(intent);
		// This activity is finished before "finish" is posted on the EventBus, so other
		// subscribers can close too.
		finish();
		EventBus.getDefault().post("finish");
			}else {
				int pageNum=photoBook.getPage_count();
				// The message shows the page count plus one, along with the number of blank boxes.
				String msgTitle = getResources().getString(
						R.string.photobooklist_text11)+(pageNum+1)+
						getResources().getString(R.string.photobooklist_text12)+
						getResources().getString(R.string.photobooklist_text13)+isBlankNum+
						getResources().getString(R.string.photobooklist_text14)+
						getResources().getString(R.string.photobooklist_text15);
				View outerView = LayoutInflater.from(PhotoBooksListActivity.this).inflate(R.layout.dialog_layout, null);
				popwindow=new PopupWindow(outerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popwindow.setTouchable(true);
		        popwindow.setOutsideTouchable(true);
		        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Full window opacity is restored when the popup is dismissed, undoing the
						// dimming applied before it is shown.
						WindowManager.LayoutParams params=getWindow().getAttributes();
						params.alpha=1f;
						getWindow().setAttributes(params);
					}
				});
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.7f;
				getWindow().setAttributes(lp);
				
				popwindow.showAtLocation(outerView.findViewById(R.id.main),  Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
				//标题
		        TextView tv_dialogTitle= (TextView) outerView.findViewById(R.id.tv_dialogTitle);
		        //内容
		        TextView tv_dialogMessage=(TextView) outerView.findViewById(R.id.tv_dialogMessage);
		        //取消
		        TextView tv_dialogCancel=(TextView) outerView.findViewById(R.id.tv_dialogCancel);
		        //确定
		        TextView tv_dialogDetermine=(TextView) outerView.findViewById(R.id.tv_dialogDetermine);
		        tv_dialogTitle.setText(R.string.orderdetails_text1);
		        tv_dialogMessage.setText(msgTitle);
		        tv_dialogCancel.setText(R.string.photobooklist_text16);
		        tv_dialogDetermine.setText(R.string.photobooklist_text17);
		        tv_dialogCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popwindow.dismiss();
						// The returned index counts the front cover as 0 and the title page as 1,
						// so it lines up with the thumbnail pager only while the pager lists pages
						// in that same order.
						int blankPageNum = checkBlankPageinNum();
						thumbnailViewpage.setCurrentItem(blankPageNum);
					}
				});
		        tv_dialogDetermine.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						popwindow.dismiss();
						String xmlText = new Gson().toJson(photoBook);
						try {
							String[] cols = { "_workid" };
							String[] vals = { ID + "" };
							Cursor c = mDbManager.find("shopping_cart", cols, vals, null, null, null);
							getMd5List();
							if (c.getCount() > 0) {
								updateShopCart(xmlText);
							} else {
								insertShopCart(xmlText);
							}
							c.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (!isNetworkAvailable(PhotoBooksListActivity.this)) {
							Toast.makeText(PhotoBooksListActivity.this,
									getResources().getString(R.string.toast_text51),
									Toast.LENGTH_SHORT).show();
						}
						Intent intent = new Intent();
						intent.setClass(PhotoBooksListActivity.this, CartActivity.class);
						startActivity(intent);
						finish();
						EventBus.getDefault().post("finish");
					}
				});
			}
		}
	}

	public void updateShopCart(String xmlText) {
		String[] cols = { "_workid" };
		String[] vals = { ID + "" };
		ContentValues values = new ContentValues();
		ContentValues vs = new ContentValues(); 
		// Both the cart row and the work record are written from the same xmlText, so they stay in
		// step.
		values.put("photo_list", new JSONArray(mMd5list).toString());
		values.put("xml_text", xmlText);
		values.put("type", bookType);
		values.put("name", bookName);
		values.put("page", photoBook.getPage_count());
		values.put("binding", mBinding);
		values.put("cover", cover);
		values.put("papertype", mPaperType);
		values.put("_workid", workId);
		values.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
		.format(new Date()));
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mAllPhotos.size(); i++) {
			jsonArray.put(mAllPhotos.get(i));
		}
		
		values.put("allphoto_list", jsonArray.toString());
		// previewList must hold at least one entry, because its first item is used as the
		// thumbnail.
		values.put("thumbnail", previewList.get(0));
		try {
			LogUtils.d("PhotoBookListActivity", "shopping_cart.update"
					+ mDbManager.update("shopping_cart", cols, vals, values));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 同步作品信息
		WorkTool.INSTANCE.insertOrUpdatePhotoBook(PhotoBooksListActivity.this, String.valueOf(workId),
						Utils.getProductID(bookType), Utils.getSizeId(bookType), "11",xmlText);

	}
	

	private void insertShopCart(String xmlText) {
		ContentValues values = new ContentValues();
		values.put("photo_list", new JSONArray(mMd5list).toString());
		values.put("xml_text", xmlText);
		values.put("type", bookType);
		values.put("name", bookName);
		values.put("page", photoBook.getPage_count());
		values.put("binding", mBinding);
		values.put("cover", cover);
		// A new cart row starts with a quantity of 1. Updates keep the stored count.
		values.put("photobooks_count",1);
		values.put("papertype", mPaperType);
		values.put("_workid", workId);
		values.put("thumbnail",previewList.get(0));
		values.put("updateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()));
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mAllPhotos.size(); i++) {
			jsonArray.put(mAllPhotos.get(i));
		}
		values.put("allphoto_list", jsonArray.toString());
		try {
			mDbManager.insert("shopping_cart", null,
					values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		// 同步作品信息并加入购物车
		WorkTool.INSTANCE.insertOrUpdatePhotoBook(PhotoBooksListActivity.this, String.valueOf(workId),
						Utils.getProductID(bookType), Utils.getSizeId(bookType), "11",xmlText);
		// Only a newly inserted work is added to the shopping cart through CartTool. An update
		// only syncs the work record.
		CartTool.INSTANCE.addItemToShoppingCart(PhotoBooksListActivity.this,String.valueOf(workId), "1");
				
	}

	/* 读取本地数据库里的作品状态 */
	private Cursor check() throws Exception {
		// This returns every row of cardstate with no filter. The caller owns the cursor and must
		// close it.
		Cursor cursor = mDbManager
				.findAll("cardstate", null);
		return cursor;
	}
}
