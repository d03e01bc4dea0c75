/*
 * Shows a saved photo book work as a page preview and turns it into a shopping cart entry.
 * onCreate fixes the call order: initView binds the widgets, then initData reads the launching
 * Intent, opens the database, registers with EventBus and caches the page format for the product
 * type, then createorfindphotobook loads the stored work and its thumbnails into two preview
 * adapters. The PhotoBook object, the thumbnail path list bitMapList and the bean list list stay
 * index-aligned and are shared by the preview, the editor round trip (IntentEditPhotoBook, then
 * editImgResult) and the order path (print, getMd5List, then updateShopCart or insertShopCart).
 * String events arriving over EventBus either reload the work or close the screen.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.content.ContentValues;
import android.content.Context;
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
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Cart.Activity.CartActivity;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.Database.Tool.CartTool;
import com.mellebex.xiaomi.Database.Tool.WorkTool;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.PhotoBookPreviewAdapter;
import com.mellebex.xiaomi.adapter.Old.PhotoBooksAdapter;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.StatUtil;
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

/**
 * Several listener interfaces are implemented, but only click handling, page selection, the
 * PbCallBack myClick hook and the EventBus handler carry logic here.
 */
public class PhotoBookPreviewActivity extends BaseActivity implements View.OnClickListener, PhotoBooksAdapter.PbCallBack,
        ViewPager.OnPageChangeListener, MFlipView.OnFlipListener, MFlipView.OnOverFlipListener {
    private String bookName;
    private String price_six;
    /**
     * Starts as the "workId" extra and is overwritten by the row's _workid column; it keys the
     * shopping_cart row and the WorkTool and CartTool calls.
     */
    private int workId;
    private int mBinding;
    /**
     * Filled from the _cover column and then reset by sel from the product type group (1, 2 or 6),
     * so the group value wins whenever bookType falls in one of sel's lists.
     */
    private int cover;
    private String coverType;
    private String sizeType;
    /**
     * Product type code; 0 means the Intent carried none, and sel then does no format lookup.
     */
    public int bookType;
    private int mPaperType;
    private String paperType;

    private ArrayList<Page> all_page_list;
    private LinearLayout back;
    public ViewPager previewpage;

    private TextView photobookprice;
    private TextView worksNameText;
    /**
     * One PhotoBookBean per thumbnail slot, at the same index as bitMapList; both preview adapters
     * are built on this same list object, so editImgResult refills it in place.
     */
    private ArrayList<PhotoBookBean> list;
    private ArrayList<Page> page;
    private ArrayList<ImageAction> statusList;
    /**
     * Thumbnail file paths in page order; an empty string marks a slot without an image, and
     * element 0 becomes the cart thumbnail.
     */
    private ArrayList<String> bitMapList;
    /**
     * Image ids collected by getMd5List in page order, kept index-aligned with mAllPhotos.
     */
    private ArrayList<String> mMd5list;
    private ArrayList<String> fileTraversal;
    private int count;
    private String TAG = "PhotoBook";
    private LinearLayout placeanorder;
    private ImageView displaylist_btn;
    private PhotoBooksAdapter adapter;
    /**
     * Set from the page count, e.g. 24 pages gives 100 / ((24 - 2) / 2 + 3) = 100 / 14 = 7 with
     * integer division.
     */
    private int progressscale;
    private ArrayList<String> addFiles;


    private int mMaxWidth;
    private int mMaxHeight;
    private MyApplication getapp;
    private TextView pagenum;// 翻几页

    private Gson gson;
    private ArrayList<String> mAllPhotos;
    private String bitmapStr;
    public ArrayList<ImagePage> imagePagesList;
    private SharedPreferences sp;
    private DBManager mDbManager;
    /**
     * Row key taken from the "id" extra; it selects the cardstate row and is passed on to the
     * editor and the list screen.
     */
    private int ID;

    private String status;
    /**
     * Page count; the Intent default of 24 is replaced by photoBook.getPage_count() once the row
     * is read.
     */
    public int worksPage;


    /**
     * Index of the last image page whose "cover." plus mName equals the front cover's template
     * name.
     */
    private int curImagePage;
    private String format;


    private MFlipView mFlipView;
    private int warningCount;

    private Page changepage;
    private Page changerightpage;
    private Page changeleftpage;

    private PhotoBook photoBook;
    private ArrayList<PhotoBook> photoBookArrayList;

    private int curleftImagePage;
    private int currightImagePage;

    private CurlView mCurlView;// 仿真

    /**
     * Number of pages print judged empty on its last run.
     */
    private int lostPhoto_num;

    private String worksType;
    private boolean isdouble = false;
    /**
     * 根据屏幕大小计算缩略图大小
     */
    private int initValue() {
        // The screen width is split into three thumbnail columns after subtracting three item
        // paddings plus one horizontal grid gap; for example, if the converted spacing came to 60
        // px on a 1080 px wide display, each column would be (1080 - 60) / 3 = 340 px.
        Display display = getWindowManager().getDefaultDisplay();
        int pageSpace = getResources().getDimensionPixelOffset(
                R.dimen.eman_photobook_gvitem_padding)
                * 3;
        int allSpace = pageSpace
                + getResources().getDimensionPixelOffset(
                R.dimen.eman_photobook_gv_hspace);
        int width = (display.getWidth() - Utils.dip2px(this, allSpace)) / 3;
        return width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData uses placeanorder, which initView finds, and
        // createorfindphotobook needs the lists, database and format cache that initData and sel
        // set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photosbookpreview);
        initView();
        initData();
        getTypeName();
        createorfindphotobook();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with recordPageEnd in onPause so the statistics page timer covers only the
        // visible time.
        StatUtil.INSTANCE.recordPageStart(this, "照片书预览页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mCurlView.onResume();
        StatUtil.INSTANCE.recordPageEnd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in initData and drops the EventBus registration made there,
        // so no events reach a destroyed activity.
        mDbManager.close();
        EventBus.getDefault().unregister(this);
    }

    private void createorfindphotobook() {
        // Clearing first lets a "refreshphotolist" reload rebuild the lists without appending a
        // second copy of every thumbnail.
        list.clear();
        bitMapList.clear();
        statusList.clear();

        CustomProgress.show(this, getResources().getString(R.string.customprogress_text9), false, true, null);
        try {
            String[] columns = new String[]{"_workid"};
            String[] selectionArgs = new String[]{this.ID + ""};
            // Looks up the cardstate row for this work, using the _workid column with ID as the
            // argument; only the first matching row is read.
            Cursor c = mDbManager.find("cardstate", columns, selectionArgs, null,
                    null, null);
            if (c.moveToFirst()) {
                status = c.getString(c.getColumnIndex("_statuslist"));
                // The _statuslist column holds the whole book as JSON; Gson turns it into the
                // PhotoBook that later supplies the page count and is serialized again for the
                // cart and the database.
                photoBook = gson.fromJson(status, PhotoBook.class);
                worksPage = photoBook.getPage_count();
                progressscale = 100 / ((worksPage - 2) / 2 + 3);
                bookName = c.getString(c.getColumnIndex("_cardname"));// 获得照片书的名字
                worksNameText.setText(bookName);
                mBinding = c.getInt(c.getColumnIndex("_binding"));
                cover = c.getInt(c.getColumnIndex("_cover"));
                workId = c.getInt(c.getColumnIndex("_workid"));

                // Only cover codes 2 and 6 change the label; any other code keeps the coverType
                // given by the Intent.
                if (cover == 2) {
                    coverType = "书衣本";
                } else if (cover == 6) {
                    coverType = "海绵本";
                }
                bookType = c.getInt(c.getColumnIndex("_type"));
                // Maps the stored product type to a size label; types not listed keep the sizeType
                // from the Intent.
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
                mPaperType = c.getInt(c.getColumnIndex("_papertype"));
                bitmapStr = c.getString(c.getColumnIndex("_cropimgtopreview"));

                // getTypeName first picks any cached format for the stored type, then sel rebuilds
                // it from bookformat, overwriting MyApplication.mCurImagePages, the cache entry
                // and cover.
                getTypeName();
                sel();
                // Prefers the preview thumbnails stored in _cropimgtopreview and falls back to
                // _cropimg only when that column is an empty string.
                if (!bitmapStr.equals("")) {
                    JSONArray jsonArray = new JSONArray(bitmapStr);
                    String imgPath;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imgPath = jsonArray.getString(i);
                        bitMapList.add(imgPath);
                        list.add(new PhotoBookBean(jsonArray.getString(i), i, false));
                    }
                    // Adds empty slots while statusList is longer than the JSON array; statusList
                    // was cleared at the top of this method.
                    for (int i = jsonArray.length(); i < statusList.size(); i++) {
                        bitMapList.add("");
                        list.add(new PhotoBookBean("", i, false));
                    }
                    price_six = Utils.getPrice(this.getApplication(), bookType, mPaperType, mBinding, worksPage, 6);
                } else {
                    bitmapStr = c.getString(c.getColumnIndex("_cropimg"));
                    JSONArray jsonArray = new JSONArray(bitmapStr);
                    String imgPath;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        imgPath = jsonArray.getString(i);
                        bitMapList.add(imgPath);
                        list.add(new PhotoBookBean(jsonArray.getString(i), i, false));
                    }
                    for (int i = jsonArray.length(); i < statusList.size(); i++) {
                        bitMapList.add("");
                        list.add(new PhotoBookBean("", i, false));
                    }
                    price_six = Utils.getPrice(this.getApplication(), bookType, mPaperType, mBinding, worksPage, 6);
                }
                c.close();
                CustomProgress.disms();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        photobookprice.setText("共" + worksPage + "页");

        try {
            String[] columns = new String[]{"product_id"};
            String[] selectionArgs = new String[]{this.bookType + ""};
            Cursor c = mDbManager.find("bookformat", columns, selectionArgs, null,
                    null, null);
            // The bookformat row for the product type holds a JSON format description that
            // ImagePage turns into the page layouts for worksPage pages.
            format = c.getString(c.getColumnIndex("format"));
            c.close();
            JSONObject object = new JSONObject(format);
            imagePagesList = ImagePage.getPages(object, 0, worksPage);
            for (int i = 0; i < imagePagesList.size(); i++) {
                if (("cover." + imagePagesList.get(i).mName)
                        .equals(photoBook.getFront_cover().getTemplate_name())) {
                    curImagePage = i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside both try blocks, so it needs sel to have put at least one page into
        // MyApplication.mCurImagePages; that page's width and height size every thumbnail.
        double width = MyApplication.mCurImagePages.get(0).mWidth;
        double height = MyApplication.mCurImagePages.get(0).mHeight;
        // The ViewPager adapter and the flip view adapter both receive the same list, page count
        // and sizes, so they show the same thumbnails in the same order.
        adapter = new PhotoBooksAdapter(this, list, worksPage, this, width, height, initValue(), bookType);
        previewpage.setAdapter(adapter);
        previewpage.setOnPageChangeListener(this);

        PhotoBookPreviewAdapter pagerAdapter = new PhotoBookPreviewAdapter(this, list, worksPage, width, height, initValue(), bookType);
        mFlipView.setAdapter(pagerAdapter);
        mFlipView.setOnFlipListener(this);
        mFlipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        mFlipView.setOnOverFlipListener(this);
        mFlipView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the back, order and list buttons to onClick and looks up the preview widgets used
     * later.
     */
    private void initView() {
        back = (LinearLayout) this.findViewById(R.id.ll_back);
        back.setOnClickListener(this);
        photobookprice = (TextView) this.findViewById(R.id.photobookprice);
        placeanorder = (LinearLayout) this.findViewById(R.id.placeanorder);
        displaylist_btn = (ImageView) this.findViewById(R.id.displaylist_btn);
        previewpage = (ViewPager) this.findViewById(R.id.previewpage);
        mFlipView = (MFlipView) this.findViewById(R.id.flip_view);

        placeanorder.setOnClickListener(this);
        displaylist_btn.setOnClickListener(this);

        mCurlView = (CurlView) this.findViewById(R.id.curl);



    }

    /**
     * Registration comes first so string events reach this instance for its whole life; onDestroy
     * undoes it.
     */
    public void initData() {
        EventBus.getDefault().register(this);

        fileTraversal = new ArrayList<>();
        list = new ArrayList<>();
        statusList = new ArrayList<>();
        bitMapList = new ArrayList<>();
        addFiles = new ArrayList<>();
        all_page_list = new ArrayList<>();
        photoBookArrayList = new ArrayList<PhotoBook>();
        mAllPhotos = new ArrayList<>();
        page = new ArrayList<>();
        mMd5list = new ArrayList<>();
        sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        gson = new Gson();
        mDbManager = DBManager.getInstance(this);
        mDbManager.open();

        Intent intent = this.getIntent();
        // Intent defaults: workId 0, 24 pages, binding 1, product_type 0 and paper type id 11;
        // createorfindphotobook later replaces most of these from the database.
        workId = intent.getIntExtra("workId", 0);
        worksPage = intent.getIntExtra("worksPage", 24);
        mBinding = intent.getIntExtra("binding", 1);
        Bundle b = intent.getExtras();
        fileTraversal = b.getStringArrayList("files");
        ID = b.getInt("id");
        bookName = intent.getStringExtra("bookName");
        worksType = intent.getStringExtra("worksType");
        bookType = intent.getIntExtra("product_type", 0);
        sizeType = intent.getStringExtra("sizeType");
        paperType = intent.getStringExtra("paperType");
        coverType = intent.getStringExtra("coverType");
        mPaperType = intent.getIntExtra("paperType_id", 11);
        worksNameText = (TextView) this.findViewById(R.id.workname);
        worksNameText.setText(bookName);
        getapp = (MyApplication) this.getApplication();

        // When opened from order details the order button is hidden, so print cannot be started
        // from here.
        String activity = getIntent().getStringExtra("Activity");
        if (activity != null && activity.equals("OrderDetails")) {
            placeanorder.setVisibility(View.INVISIBLE);
        }

        // Fills the format cache for the Intent's product type before createorfindphotobook needs
        // a page size.
        sel();
    }

    private void sel() {
        // The three groups fix the cover code from the product type: 1 for the first list, 2 for
        // the second and 6 for the third; other types leave cover unchanged.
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
                String[] columns = new String[]{"product_id"};
                String[] selectionArgs = new String[]{this.bookType + ""};
                Cursor c = mDbManager.find("bookformat", columns, selectionArgs, null,
                        null, null);
                String format = c.getString(c.getColumnIndex("format"));
                c.close();
                JSONObject object = new JSONObject(format);
                // The local list shadows the imagePagesList field; it becomes the current page set
                // and is cached under "book" plus the type, e.g. "book1004".
                ArrayList<ImagePage> imagePagesList = ImagePage.createBookList(object);
                MyApplication.mCurImagePages = imagePagesList;
                getapp.mImagePages.put("book" + this.bookType, imagePagesList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points MyApplication.mCurImagePages at the cached format for bookType and sets the works
     * label; unknown types change neither.
     */
    private void getTypeName() {
        if (bookType == 1000) {
            // 14.2*14.2软平映画本-小方册
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 1000);
            worksType = "软皮映画本-小方册";
        } else if (bookType == 1001) {
            // 14.2*20软平映画本-小横册
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 1001);
            worksType = "软皮映画本-小横册";
        } else if (bookType == 1100) {
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 1100);
            worksType = "软皮映画本-小竖册";
        } else if (bookType == 1005) {
            // 18*25软平映画本-小竖册
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 1005);
            worksType = "软皮映画本-小竖册";
        } else if (bookType == 1004) {
            // 28*21精装书衣本-大横册
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 1004);
            worksType = "精装书衣本-大横册";
        } else if (bookType == 3100) {
            // 30*30精装书衣本-超大方册
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 3100);
            worksType = "精装书衣本-超大方册";
        } else if (bookType == 3102) {
            // 33*25精装书衣本-超大横册
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 3102);
            worksType = "精装书衣本-超大横册";
        } else if (bookType == 1009) {
            // 28*21精装海绵本-大横册
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 1009);
            worksType = "精装海绵本-大横册";
        } else if (bookType == 3200) {
            // 30*30精装海绵本-超大方册
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 3200);
            worksType = "精装海绵本-超大方册";
        } else if (bookType == 3201) {
            // 33*25精装海绵本-超大横册
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 3201);
            worksType = "精装海绵本-超大横册";
        } else if (bookType == 3202) {
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 3202);
            worksType = "精装海绵本-大竖册";
        } else if (bookType == 3204) {
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 3204);
            worksType = "硬皮照片书-方8";
        } else if (bookType == 3205) {
            // Format A5硬皮照片书-A5
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 3205);
            worksType = "硬皮照片书-A5";
        } else if (bookType == 3600) {
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 3600);
            worksType = "对裱写真本-小方册";
        } else if (bookType == 3601) {
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 3601);
            worksType = "对裱写真本-方册";
        } else if (bookType == 3602) {
            MyApplication.mCurImagePages = getapp.mImagePages.get("book" + 3602);
            worksType = "对裱写真本-竖册";
        }
    }

    /**
     * Order path: rebuilds the flat page list, counts filled thumbnails, marks empty pages, writes
     * the cart row, opens the cart and closes this screen.
     */
    public void print() {
        all_page_list.clear();
        lostPhoto_num = 0;
        all_page_list.add(photoBook.getFront_cover());// 0
        all_page_list.add(photoBook.getTitle_page());// 1
        for (int i = 0; i < photoBook.getPage_list().size(); i++) {
            all_page_list.add(photoBook.getPage_list().get(i));
        }
        all_page_list.add(photoBook.getCopyright());

        count = 0;
        // count is the number of non-null, non-empty thumbnail paths; with zero of them nothing is
        // written and only a toast is shown.
        for (int i = 0; i < bitMapList.size(); i++) {
            if (bitMapList.get(i) != null && !bitMapList.get(i).equals("")) {
                count++;
            }
        }
        if (count > 0) {
            for (int i = 0; i < all_page_list.size(); i++) {
                // A page with neither image boxes nor text boxes counts as empty straight away.
                if (all_page_list.get(i).getImagebox_list().size() == 0 && all_page_list.get(i).getTextbox_list().size() == 0) {
                    list.get(i).setUrl(null);
                    lostPhoto_num++;
                    warningCount = 1;
                } else {
                    int iamgeboxCont = 0;
                    for (int j = 0; j < all_page_list.get(i).getImagebox_list().size(); j++) {
                        if (all_page_list.get(i).getImagebox_list().get(j).getImage() == null) {
                            iamgeboxCont += 1;
                        } else if (all_page_list.get(i).getImagebox_list().get(j).getImage() != null) {
                            if (!Utils.checkFileExists(all_page_list
                                    .get(i).getImagebox_list().get(j).getImage()
                                    .getFileName())) {
                                iamgeboxCont += 1;
                            }
                        } else {
                            warningCount = 0;
                        }
                    }
                    int textboxcount = 0;
                    for (int k = 0; k < all_page_list.get(i).getTextbox_list().size(); k++) {
                        if (TextUtils.isEmpty(all_page_list.get(i).getTextbox_list().get(k).getContent())) {
                            textboxcount += 1;
                        } else {
                            warningCount = 0;
                        }
                    }
                    // A page is also empty when every image box lacks an image or points to a
                    // missing file and every text box has empty content; e.g. two image boxes (one
                    // null, one missing file) and one blank text box give counts 2 == 2 and 1 ==
                    // 1.
                    if (all_page_list.get(i).getImagebox_list().size() == iamgeboxCont && all_page_list.get(i).getTextbox_list().size() == textboxcount) {
                        list.get(i).setUrl(null);
                        lostPhoto_num++;
                        warningCount = 1;
                    }
                }
            }

            // Rebuilds the id and file name lists from the current book before they are written
            // into the cart row.
            getMd5List();
            String status = new Gson().toJson(this.photoBook);
            try {
                String[] columns = new String[]{"_workid"};
                String[] selectionArgs = new String[]{this.workId + ""};
                // An existing shopping_cart row for this workId is updated; otherwise a new row is
                // inserted, so one work keeps one cart row.
                Cursor c = mDbManager.find("shopping_cart", columns, selectionArgs, null, null, null);
                // Reaching here means count > 0, so bitMapList has at least one entry for the
                // thumbnail that update and insert read at index 0.
                if (c.getCount() > 0) {
                    updateShopCart(status);
                } else {
                    insertShopCart(status);
                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean netstate = isNetworkAvailable(PhotoBookPreviewActivity.this);
            // A missing network only shows a toast; the cart screen still opens.
            if (!netstate) {
                Toast.makeText(PhotoBookPreviewActivity.this, getResources().getString(R.string.toast_text51), Toast.LENGTH_SHORT).show();
            }
            Intent intent = new Intent();
            intent.setClass(PhotoBookPreviewActivity.this, CartActivity.class);
            startActivity(intent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Posting "finish" closes every registered subscriber that handles that string,
            // including earlier screens of this flow.
            EventBus.getDefault().post("finish");
            PhotoBookPreviewActivity.this.finish();
        } else {// 如果一个图片都没有
            showToast("没有作品，请添加作品再预览");
        }
    }

    private void getMd5List() {// get md5
        page.clear();
        photoBookArrayList.clear();
        mAllPhotos.clear();
        mMd5list.clear();
        photoBookArrayList.add(photoBook);
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            page.add(photoBookArrayList.get(i).getFront_cover());//增加封面
            for (int j = 0; j < photoBookArrayList.get(i).getFront_cover()
                    .getImagebox_list().size(); j++) {
                if (photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage() != null &&
                        !photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().equals("")) {
                    String fileName = photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().getFileName();

                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(i).getFront_cover().getImagebox_list().get(j).getImage().getId());
                }
            }
        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            page.add(photoBookArrayList.get(i).getTitle_page());// 标题页
            for (int j = 0; j < photoBookArrayList.get(i).getTitle_page().getImagebox_list().size(); j++) {
                if (photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().equals("")) {
                    String fileName = photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(i).getTitle_page().getImagebox_list().get(j).getImage().getId());
                }
            }
        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            for (int k = 0; k < photoBookArrayList.get(i).getPage_list().size(); k++) {// 内页有照片才加入列表，空页都加进去
                page.add(photoBookArrayList.get(i).getPage_list().get(k));
                for (int j = 0; j < photoBookArrayList.get(i).getPage_list().get(k).getImagebox_list().size(); j++) {
                    if (photoBookArrayList.get(i).getPage_list().get(k).getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getPage_list().get(k).getImagebox_list().get(j).getImage().equals("")) {
                        String fileName = photoBookArrayList.get(i).getPage_list().get(k).getImagebox_list().get(j).getImage().getFileName();
                        mAllPhotos.add(fileName);
                        mMd5list.add(photoBookArrayList.get(i).getPage_list().get(k).getImagebox_list().get(j).getImage().getId());
                    }
                }
            }
        }
        for (int i = 0; i < photoBookArrayList.size(); i++) {
            page.add(photoBookArrayList.get(i).getCopyright());// 版权页
            for (int j = 0; j < photoBookArrayList.get(i).getCopyright().getImagebox_list().size(); j++) {
                if (photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage() != null && !photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().equals("")) {
                    String fileName = photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(i).getCopyright().getImagebox_list().get(j).getImage().getId());
                }
            }
        }
    }

    /**
     * Writes the book JSON, product fields, image ids and file names into the existing cart row
     * for workId, then mirrors the book through WorkTool with product and size ids derived from
     * bookType.
     */
    public void updateShopCart(String status) {
        String[] columns = new String[]{"_workid"};
        String[] selectionArgs = new String[]{this.workId + ""};
        ContentValues values = new ContentValues();
        values.put("photo_list", (new JSONArray(mMd5list)).toString());
        values.put("xml_text", status);
        values.put("type", this.bookType);
        values.put("name", this.bookName);
        values.put("page", this.photoBook.getPage_count());
        values.put("binding", this.mBinding);
        values.put("cover", this.cover);
        values.put("papertype", this.mPaperType);
        values.put("_workid", this.workId);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mAllPhotos.size(); i++) {
            String fileName = mAllPhotos.get(i);
            jsonArray.put(fileName);
        }
        values.put("allphoto_list", jsonArray.toString());
        // Relies on bitMapList being non-empty; print only gets here after finding at least one
        // filled thumbnail.
        values.put("thumbnail", bitMapList.get(0));
        try {
            mDbManager.update("shopping_cart", columns, selectionArgs, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        WorkTool.INSTANCE.insertOrUpdatePhotoBook(this, String.valueOf(workId),
                Utils.getProductID(bookType),
                Utils.getSizeId(bookType),
                "11", status);
    }

    /**
     * Same columns as updateShopCart plus a photobooks_count of 1; unlike the update, it also adds
     * the work to the cart through CartTool with a count of "1".
     */
    private void insertShopCart(String status) {
        ContentValues values = new ContentValues();
        values.put("photo_list", (new JSONArray(mMd5list)).toString());
        values.put("xml_text", status);
        values.put("type", this.bookType);
        values.put("name", this.bookName);
        values.put("page", this.photoBook.getPage_count());
        values.put("binding", this.mBinding);
        values.put("cover", this.cover);
        values.put("photobooks_count", 1);
        values.put("papertype", this.mPaperType);
        values.put("_workid", this.workId);
        values.put("thumbnail", bitMapList.get(0));
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mAllPhotos.size(); i++) {
            String fileName = mAllPhotos.get(i);
            jsonArray.put(fileName);
        }
        values.put("allphoto_list", jsonArray.toString());
        try {
            mDbManager.insert("shopping_cart", null,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        WorkTool.INSTANCE.insertOrUpdatePhotoBook(this, String.valueOf(workId), Utils.getProductID(bookType), Utils.getSizeId(bookType), "11", status);
        CartTool.INSTANCE.addItemToShoppingCart(this, String.valueOf(workId), "1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                Back();
                break;
            case R.id.placeanorder:// 生成下单
                HashMap<String, String> placeanorder = new HashMap<>();
                placeanorder.put("UserOpenid", SharedPreferencesUtil.INSTANCE.getOpenId());
                MiStatInterface.recordCountEvent("PhotoBookPreview", "ShoppingCart_Click", placeanorder);
                MiStatInterface.recordCountEvent("EditPage", "Edit_Completion");
                print();
                break;
            case R.id.displaylist_btn:
                Intent intent = new Intent(PhotoBookPreviewActivity.this, PhotoBooksListActivity.class);
                intent.putExtra("Activity", "PhotoBookPreviewActivity");
                intent.putExtra("id", ID);
                intent.putExtra("paperType", paperType);
                startActivity(intent);
                PhotoBookPreviewActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
        }
    }

    /**
     * Opens the editor with request code EDITIMAGE_INTENT so onActivityResult can recognise the
     * reply; the Page extra is the front cover whatever position is passed.
     */
    public void IntentEditPhotoBook(int position) {
        Intent intent = new Intent(PhotoBookPreviewActivity.this, EditPhotoBookActivity.class);
        intent.putExtra("status", statusList);
        Bundle bundle = new Bundle();
        intent.putExtra("imgs", bitMapList);
        intent.putExtra("is_book", true);
        intent.putExtra("book_num", bookType);

        intent.putExtra("worksPage", worksPage);// 传个worksPage
        intent.putExtra("thumbnaillist", list);
        intent.putExtra("thumbnaillistbydb", bitMapList);
        intent.putExtra("photoBook", photoBook);
        intent.putExtra("workid", ID);// 传入workid

        intent.putExtra("position", position);// 是第几个

        intent.putExtra("Page", photoBook.getFront_cover());
        intent.putExtras(bundle);
        startActivityForResult(intent, EDITIMAGE_INTENT);
        PhotoBookPreviewActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    /**
     * Where back leads depends on the "Activity" extra: order details just closes, the value
     * "CarActivitity" reopens the cart and broadcasts "finish", the list screen reopens with
     * workId, and anything else closes.
     */
    private void Back() {
        String activity = getIntent().getStringExtra("Activity");
        if (activity != null && activity.equals("OrderDetails")) {
            PhotoBookPreviewActivity.this.finish();
        } else if (activity != null && activity.equals("CarActivitity")) {
            Intent intent = new Intent();
            intent.setClass(PhotoBookPreviewActivity.this, CartActivity.class);
            intent.putExtra("Activity", "PhotoBookPreviewActivity");
            startActivity(intent);
            PhotoBookPreviewActivity.this.finish();
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            EventBus.getDefault().post("finish");
        } else if (activity != null && activity.equals("PhotoBooksListActivity")) {
            Intent intent = new Intent(PhotoBookPreviewActivity.this,
                    PhotoBooksListActivity.class);
            intent.putExtra("id", this.workId);
            intent.putExtra("Activity", "PhotoBookPreviewActivity");
            startActivity(intent);
            PhotoBookPreviewActivity.this.finish();
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            PhotoBookPreviewActivity.this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Returning true consumes the back key, so Back replaces the default finish.
            case KeyEvent.KEYCODE_BACK:
                Back();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * EventBus calls this on the main thread. "refreshphotolist" reloads everything from the
     * database and resets to the first page. pagenum is never assigned in this class, so that
     * setText is skipped unless pagenum is set elsewhere.
     */
    public void onEventMainThread(String even) {
        if (even.equals("refreshphotolist")) {
            createorfindphotobook();
            if (pagenum != null) {
                pagenum.setText(R.string.photobookpreview_text1);
            }
            curposition = 0;
        } else if (even.equals("finish")) {
            this.finish();
        }
    }

    @Override
    public void myClick(int id, int position) {
        switch (position) {
            case R.id.edit_image3:
                if (id - 1 >= worksPage)
                    break;
                break;
        }
    }

    /**
     * Page index that handler messages 2 and 3 move the ViewPager to; set by page selection, edit
     * results and refreshes.
     */
    private int curposition = 0;
    /**
     * Must equal the literal 1 checked in onActivityResult, or edit results are ignored.
     */
    public final int EDITIMAGE_INTENT = 1;

    // handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    previewpage.setCurrentItem(curposition, true);
                    break;
                case 3:
                    adapter.setData(list);// 重新set 一下
                    previewpage.setCurrentItem(curposition, true);
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Records the page the user settled on so a later refresh scrolls back to it.
        curposition = position;

        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reply carrying data for request 1 is applied, whatever resultCode is.
        if (requestCode == 1) {
            if (data != null) {
                editImgResult(data);
            }
        }
    }

    public void editImgResult(Intent data) {
        int betweenposition = data.getIntExtra("position", 0);

        // Editor positions 0 and 1 map to preview pages 0 and 1; from 2 on, two editor positions
        // share one preview page, e.g. 4 and 5 both give 4 / 2 + 1 = 3.
        int meituposition = betweenposition / 2;

        if (betweenposition == 0) {
            curposition = 0;
        } else if (betweenposition == 1) {
            curposition = 1;
        } else {
            curposition = meituposition + 1;
        }
        photoBook = (PhotoBook) data.getSerializableExtra("photoBook");
        // mAllPhotos and mMd5list are rebuilt here as well; see getMd5List.
        getMd5List();
        // list is refilled in place because both adapters hold this object, while bitMapList is
        // replaced by the returned list.
        list.clear();
        list.addAll((ArrayList<PhotoBookBean>) data
                .getSerializableExtra("thumbnaillist"));
        bitMapList = (ArrayList<String>) data
                .getSerializableExtra("thumbnaillistbydb");
        data.getStringExtra("path");

        String status = new Gson().toJson(photoBook);
        ContentValues values = new ContentValues();
        // Saves the edited book and thumbnails to the cardstate row so a later reload shows the
        // edits.
        values.put("_statuslist", status);
        values.put("_cropimg", (new JSONArray(bitMapList)).toString());
        try {
            mDbManager.update("cardstate", new String[]{"_workid"},
                    new String[]{ID + ""}, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.sendEmptyMessage(3); // 刷新
    }

    // 写订单信息
    public JSONObject getOrderInfosJSON(String status) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Works", getWorksJSON(status));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Builds one order entry from the current fields; PhotoList comes from mMd5list, so getMd5List
     * must have run on the current book for the ids to match it.
     */
    public JSONArray getWorksJSON(String status) {
        JSONArray arr = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            obj.put("ProductId", this.bookType);
            obj.put("Count", 1);
            obj.put("Size", "");
            obj.put("Color", 6);
            obj.put("Cover", this.cover);
            obj.put("Paper", this.mPaperType);
            obj.put("Binding", this.mBinding);
            obj.put("Page", this.worksPage);
            obj.put("WorkId", this.ID + "");
            obj.put("PhotoList", new JSONArray(mMd5list));
            obj.put("XmlText", status);
            obj.put("Name", "" + this.photoBook.getName());//书名
            obj.put("IsOptimize", 0);
            arr.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    private class SizeChangedObserver implements CurlView.SizeChangedObserver {
        @Override
        public void onSizeChanged(int w, int h) {
            // A wider-than-tall view uses mode 2 with side margins of 0.2 (0.248 for type 1100); a
            // taller view uses mode 1 with 10% margins all round.
            if (w > h) {
                mCurlView.setViewMode(2);
                if (bookType == 1100) {
                    mCurlView.setMargins(0.248f, 0.12f, 0.248f, 0.12f);
                } else {
                    mCurlView.setMargins(.2f, .16f, .2f, .16f);
                }
            } else {
                mCurlView.setViewMode(1);
                mCurlView.setMargins(.10f, .10f, .10f, .10f);
            }
        }
    }

    private class PageProvider implements CurlView.PageProvider {
        @Override
        public int getPageCount() {
            // Two thumbnails per sheet plus one, e.g. 24 thumbnails give 24 / 2 + 1 = 13 pages.
            return (bitMapList.size() / 2) + 1;
        }

        private Bitmap loadBitmap(int width, int height, int index) {
            // Draws thumbnail index onto a white bitmap, scaled to fit inside a 7 px margin and 3
            // px grey frame while keeping its aspect ratio.
            Bitmap b = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            b.eraseColor(0xFFFFFFFF);
            Canvas c = new Canvas(b);

            Drawable d;

            Bitmap bit = Utils.decodeFile(bitMapList.get(index), 500, 500);

            d = new BitmapDrawable(null, bit);

            int margin = 7;
            int border = 3;
            Rect r = new Rect(margin, margin, width - margin, height - margin);

            // Example with a 400x600 target and a 500x250 image: the inner rectangle is 386x586,
            // so the image is 380 wide and 380 * 250 / 500 = 190 high, which fits below 580.
            int imageWidth = r.width() - (border * 2);
            int imageHeight = imageWidth * d.getIntrinsicHeight()
                    / d.getIntrinsicWidth();
            if (imageHeight > r.height() - (border * 2)) {
                imageHeight = r.height() - (border * 2);
                imageWidth = imageHeight * d.getIntrinsicWidth()
                        / d.getIntrinsicHeight();
            }

            // Centres the framed image: in the example left moves by (386 - 380) / 2 - 3 = 0 and
            // top by (586 - 190) / 2 - 3 = 195, giving a frame of 7..393 by 202..398 and an image
            // of 10..390 by 205..395.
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

        @Override
        public void updatePage(CurlPage page, int width, int height, int index) {
            // Sheet 0 has only a front (thumbnail 0) and sheet 1 shows thumbnails 1 and 2; later
            // sheets use thumbnails index * 2 - 1 and index * 2, e.g. sheet 3 shows 5 and 6.
            if (index == 0) {
                Bitmap front = loadBitmap(width, height, index);
                page.setTexture(front, 1);
            } else if (index == 1) {
                Bitmap front = loadBitmap(width, height, index);
                page.setTexture(front, 1);

                Bitmap back = loadBitmap(width, height, index + 1);
                page.setTexture(back, 2);
            } else {
                // When the thumbnail count equals index * 2, so thumbnail index * 2 does not
                // exist, the back face is drawn from thumbnail index.
                if (bitMapList.size() == index * 2) {
                    Bitmap front = loadBitmap(width, height, index * 2 - 1);
                    page.setTexture(front, 1);

                    Bitmap back = loadBitmap(width, height, index);
                    page.setTexture(back, 2);
                } else {
                    Bitmap front = loadBitmap(width, height, index * 2 - 1);
                    Bitmap back = loadBitmap(width, height, index * 2);

                    page.setTexture(front, 1);
                    page.setTexture(back, 2);
                }
            }
        }
    }

    @Override
    public void onFlippedToPage(MFlipView v, int position, long id) {

    }

    @Override
    public void onOverFlip(MFlipView v, OverFlipMode mode,
                           boolean overFlippingPrevious, float overFlipDistance,
                           float flipDistancePerPage) {

    }
}
