package com.mellebex.xiaomi.Activity.Old;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.service.UploadWorkService;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoBooksListActivity extends BaseActivity implements View.OnClickListener, ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {

    private final String TAG = "PhotoBookListActivity";

    private TextView back;// 返回按钮
    private RecyclerView thumbnail_recyclerView;

    private int workId; //作品id
    private int worksPage; //作品页码
    private String worksType; // 作品类型
    private String sizeType; // 尺寸
    private String paperType; // 纸张类型
    private String coverType; // 封面类型
    private int mPaperType;
    final int EDITIMAGE_INTENT = 10; // 跳转编辑
    final int ADDIMG_INTENT = 11; // 跳转添加图片
    final int EDITBOOKNAME_INTENT = 12; // 照片书命名
    final int ADDPAGE_INTENT = 13; // 追加页码
    final int ADDPHOTO_INTENT = 14; // 页面添加照片
    final int UPDATEPHOTO_INTENT = 15; // 页面修改照片
    final int MYPRINT = 0; // 我的打印
    private int count = 0;
    final int REQUEST_CODE_TEXT =9 ;
    private int mBinding; //装订方式
    private int bookType;// 产品
    private RelativeLayout title_rl, mViewPagerBox;


    private ArrayList<JSONObject> resultInfoJsonList;

    private ArrayList<String> fileTraversal;//进入页面获取的文件，或从添加图片页面获取的文件

    ArrayList<String> mAllPhotos;//本地获取的所有照片

    ArrayList<String> mMd5list;

    ArrayList<PhotoBook> photoBookArrayList;

    ArrayList<Page> page;

    MyApplication app;
    public int downloadsum = 0;
    public int downloadshading = 0;
    public int downloaddecoration = 0;
    public ArrayList<String> photoid;
    ArrayList<Page> all_page_list;

    private ArrayList<String> shadingpath;
    private ArrayList<String> decorationpath;

    private SharedPreferences sp;
    private LinearLayout photobookmain;

    private TextView iv_queding;
    private RelativeLayout rl_click, rl_change;

    private DBManager mDbManager;

    boolean hasmodify = false;
    int fileSize = 0;// 文件大小

    int downloadSize = 0;// 已下载的文件大小
    private ViewPager thumbnailViewpage;

    private ImageView displaylist_btn;


    Activity mActivity;
    private Gson gson;
    private PhotoBook photoBook;
    String status;
    private ArrayList<ImageAction> statusList;
    private String bookName;
    private int cover;
    int ID;
    private ArrayList<String> addFiles;
    private ArrayList<String> previewList;
    private ArrayList<String> bitMapList;
    String bitmapStr;
    String previewStr;
    String price_six;


    private ImageView datudianjitishi;//点击小图进入照片编辑弹出的提示
    private ImageView xiaotutuodongtishi;

    public void setList(ArrayList<PhotoBookBean> list) {
        this.list = list;
    }

    private ArrayList<PhotoBookBean> list;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photosbooklist);
        mActivity = this;
        gson = new Gson();
        resultInfoJsonList = new ArrayList<JSONObject>();
        init();
        initData();
        getTypeName();
        // The lists are cleared here so that rows loaded from the database are not appended after
        // anything initData left in them.
        list.clear();
        bitMapList.clear();
        previewList.clear();
        statusList.clear();
        // initData always assigns fileTraversal from the "files" extra, so this branch runs only
        // when the caller passed no such list.
        if (fileTraversal == null) {
            //没有从上个界面穿文件,第一次创建预览,加载页面,计算价格
            CustomProgress.show(PhotoBooksListActivity.this, getResources().getString(R.string.customprogress_text9), false, true, null);
            try {
                // Looks up the saved work by the "id" extra, not by the "workId" extra; the
                // columns read below then overwrite the values initData took from the intent.
                Cursor cursor = mDbManager.find("cardstate", new String[]{"_workid"}, new String[]{"" +ID}, null, null, null);
                if (cursor.moveToFirst()) {
                    status = cursor.getString(cursor.getColumnIndex("_statuslist"));
                    photoBook = gson.fromJson(status, PhotoBook.class);
                    worksPage = photoBook.getPage_count();
                    bookName = cursor.getString(cursor.getColumnIndex("_cardname"));
                    mBinding =  cursor.getInt(cursor.getColumnIndex("_binding"));
                    cover = cursor.getInt(cursor.getColumnIndex("_cover"));
                    workId = cursor.getInt(cursor.getColumnIndex("_workid"));

                    // Cover codes other than 2 and 6 keep the coverType passed in the intent.
                    if (cover == 2){
                        coverType = "书衣本";
                    } else if (cover == 6){
                        coverType = "海绵本";
                    }
                    bookType =  cursor.getInt(cursor.getColumnIndex("_type"));
                    // Product codes map to a printed size; codes not listed keep the sizeType from
                    // the intent.
                    if (bookType==1000) {
                        sizeType ="14.2x14.2cm";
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
                    mPaperType = cursor.getInt(cursor.getColumnIndex("_papertype"));
                    bitmapStr = cursor.getString(cursor.getColumnIndex("_cropimg"));
                    previewStr = cursor.getString(cursor.getColumnIndex("_cropimgtopreview"));
                    cursor.close();
                    // getTypeName and sel run again because bookType, mPaperType and mBinding have
                    // just been replaced by the stored values.
                    getTypeName();
                    sel();
                    // An empty "_cropimg" string means no crops were saved: the lists stay empty,
                    // no price is computed and handler message 1 is never sent.
                    if (!bitmapStr.equals("")) {
                        JSONArray jsonArray = new JSONArray(bitmapStr);
                        // The preview array is read by the same index as the crop array, so it
                        // must hold at least as many entries; a shorter one throws JSONException,
                        // which the catch below swallows, leaving the lists partly filled.
                        JSONArray jsonArray1 = new JSONArray(previewStr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bitMapList.add(jsonArray.getString(i));
                            previewList.add(jsonArray1.getString(i));
                            list.add(new PhotoBookBean(jsonArray.getString(i), i, false));
                        }
                        // The last argument 6 is passed as is; its result is kept in price_six.
                        price_six = getPrice(bookType, mPaperType, mBinding, worksPage, 6);
                        handler.sendEmptyMessage(1);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // Both hints default to shown; they stay hidden only once the matching preference key has
        // been set to true.
        boolean isFirstClickPhotoBooks = sp.getBoolean("isFirstClickPhotoBooks", false);
        boolean isFirstMovePhotoBooks = sp.getBoolean("isFirstMovePhotoBooks", false);
        if (!isFirstClickPhotoBooks)
            datudianjitishi.setVisibility(View.VISIBLE);
        if (!isFirstMovePhotoBooks)
            xiaotutuodongtishi.setVisibility(View.VISIBLE);
        // Runs on every create, including when the database load failed, in which case workId is
        // still the intent value (0 if absent).
        secretUpload(String.valueOf(workId));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Code 1100 is counted with 1000 for statistics, though the size table above has no entry
        // for 1100.
        if(bookType==1000|| bookType==1100) {
            MiStatInterface.recordPageStart(this,"软皮照片书编辑页");
        }else{
            MiStatInterface.recordPageStart(this, "硬皮照片书编辑页");
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with recordPageStart in onResume so each visit is measured once.
        MiStatInterface.recordPageEnd();
    }

    private void secretUpload( String work) {
        // Starts the upload only on Wi-Fi; otherwise nothing is queued and the call does nothing.
        if (Utils.isWifi(this)) {
            Intent uploadIntent = new Intent(this, UploadWorkService.class);
            uploadIntent.setAction("start");
            uploadIntent.putExtra("method", "com.mellebex.xiaomi.upload.secret");
            ArrayList<String> workIds = new ArrayList<>();
            workIds.add(work);
            uploadIntent.putStringArrayListExtra("workIds", workIds);
            startService(uploadIntent);

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void init() {
        back = (TextView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        rl_click = findViewById(R.id.rl_click);// 点击空白处布局
        rl_change = findViewById(R.id.rl_change);// 更换图片父布局
        iv_queding = findViewById(R.id.iv_queding);// 确定跳转多张更换图片界面
        iv_queding.setOnClickListener(this);
        rl_click.setOnClickListener(this);
        rl_change.setOnClickListener(this);
        photobookmain = findViewById(R.id.photobookmain);

        displaylist_btn = findViewById(R.id.displaylist_btn);
        displaylist_btn.setOnClickListener(this);

        title_rl = findViewById(R.id.title_rl);

        thumbnail_recyclerView = findViewById(R.id.thumbnail_recyclerView);
        thumbnailViewpage = (ViewPager) findViewById(R.id.previewpage);
        mViewPagerBox = (RelativeLayout) findViewById(R.id.view_pager_box);

        datudianjitishi  = (ImageView) findViewById(R.id.datudianjitishi);//点击小图进入照片编辑弹出的提示
        datudianjitishi.setOnClickListener(this);
        xiaotutuodongtishi  = (ImageView) findViewById(R.id.xiaotutuodongtishi);
        xiaotutuodongtishi.setOnClickListener(this);
    }

    public void initData() {
        fileTraversal = new ArrayList<String>();
        list = new ArrayList<PhotoBookBean>();
        statusList = new ArrayList<ImageAction>();
        bitMapList = new ArrayList<String>();
        previewList = new ArrayList<String>();
        addFiles = new ArrayList<String>();
        all_page_list = new ArrayList<Page>();

        photoBookArrayList = new ArrayList<PhotoBook>();

        mAllPhotos = new ArrayList<String>();
        page = new ArrayList<Page>();

        mMd5list = new ArrayList<>();

        sp = getSharedPreferences("data", Context.MODE_PRIVATE);

        /**创建数据库连接*/
        mDbManager = DBManager.getInstance(PhotoBooksListActivity.this);
        // The database is opened here and is used by onCreate right after init and initData
        // return.
        mDbManager.open();


        //接收从上一个页面传递过来的数据
        Intent intent = getIntent();
        // Defaults: 0 work id, 24 pages, binding 1 and paper type id 11 when the caller leaves
        // them out.
        workId = intent.getIntExtra("workId", 0);


        worksPage = intent.getIntExtra("worksPage", 24);
        mBinding = intent.getIntExtra("binding", 1);
        Bundle bundle = intent.getExtras();


        // getExtras returns null when the intent carries no extras, so this line needs the caller
        // to have put at least one.
        fileTraversal = bundle.getStringArrayList("files");
        ID = bundle.getInt("id");
        bookName = intent.getStringExtra("bookName");
        worksType = intent.getStringExtra("worksType");
        bookType = intent.getIntExtra("product_type", 0);
        sizeType = intent.getStringExtra("sizeType");
        paperType = intent.getStringExtra("paperType");
        coverType = intent.getStringExtra("coverType");
        mPaperType = intent.getIntExtra("paperType_id", 11);

        app = (MyApplication) getApplication();

        sel();

    }


    public String currenturl;

    private ProgressDialog progressDialog;

    /**
     * Both handlers are created on the main thread, so their messages run on the UI thread while
     * the downloads run on worker threads.
     */
    private Handler downloadhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取文件大小
                case 0:
                    // The dialog is shared by both handlers and made only once; each new file
                    // resets its max from fileSize.
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(PhotoBooksListActivity.this);
                    }
                    progressDialog.setTitle("下载图片");
                    progressDialog.setMessage("下载第" + (downloadsum + 1) + "张");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.incrementProgressBy(0);
                    progressDialog.incrementSecondaryProgressBy(1);
                    progressDialog.setCancelable(false);
                    LogUtils.d(TAG, "一共:" + fileSize);
                    progressDialog.setMax(fileSize);
                    progressDialog.show();
                    break;
                // 修改大小
                case 1:
                    LogUtils.d(TAG, "已下载:" + downloadSize);

                    progressDialog.setProgress(downloadSize);
                    // Divides by fileSize, so a progress message that arrives while fileSize is 0
                    // throws ArithmeticException; for example 512 of 2048 bytes gives 25.
                    int result = downloadSize * 100 / fileSize;
                    break;
                // 下载成功
                case 2:
                    try {
                        // Opening the file only confirms that it exists: a missing .jpg or .png
                        // throws FileNotFoundException and skips the counters below, so the
                        // sequence stops.
                        if (getPath(currenturl).endsWith(".jpg") || getPath(currenturl).endsWith(".png")) {
                            // 打开已下载的文件，文件不存在时抛出异常
                            new FileInputStream(getPath(currenturl));
                        }
                        // Counters are reset before the next file so its size messages start from
                        // zero.
                        downloadSize = 0;
                        fileSize = 0;
                        downloadsum++;
                        // Photos are fetched one at a time; each success starts the next, and
                        // downloadsum is the index of the next photo id.
                        if (downloadsum < photoid.size()) {
                            new Thread() {
                                @Override
                                public void run() {
                                    String uid = getSharedPreferences("data", Context.MODE_PRIVATE).getString("uid", "");
                                    // Without a stored uid the thread ends without downloading,
                                    // and no further message moves the sequence on.
                                    if (!uid.equals("")) {
                                        int userid = Integer.parseInt(uid);
                                        // The path buckets users by uid mod 1000, e.g. uid 123456
                                        // gives folder 456 then 123456.
                                        String url = "http://cdn.photobook.example/photos/" + userid % 1000 + "/" +userid+ "/" + photoid.get(downloadsum) + "_edit.jpg";
                                        currenturl = url;
                                        downloadFile(url);//下载
                                    }
                                    super.run();
                                }
                            }.start();

                        } else {
                            // Once every photo is done, decorations are fetched before shading,
                            // beginning at index 0; with neither list holding anything, thumbnails
                            // are made at once.
                            if (shadingpath.size() > 0 || decorationpath.size() > 0) {
                                if (decorationpath.size() > 0) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            // These flags tell the other handler which counter to
                                            // advance when this download succeeds.
                                            isdownloaddecoration = true;
                                            isdownloadshading = false;
                                            // The first URL is built without the "/" that the
                                            // later URLs add, so these paths are expected to start
                                            // with "/".
                                            String url = "http://assets.photobook.example" + decorationpath.get(0);
                                            downloadshadinganddecoration(url);//下载
                                            super.run();
                                        }
                                    }.start();
                                } else {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            isdownloaddecoration = false;
                                            isdownloadshading = true;
                                            String url = "http://assets.photobook.example" + shadingpath.get(0);
                                            downloadshadinganddecoration(url);//下载
                                            super.run();
                                        }
                                    }.start();
                                }

                            } else {
                                shengchengsuoluetu();
                            }


                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    Toast.makeText(PhotoBooksListActivity.this, getResources().getString(R.string.toast_text43), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    int sdfileSize = 0;// 文件大小
    int sddownloadSize = 0;// 已下载的文件大小
    private boolean isdownloaddecoration = false;//记录是否在下载贴纸
    private boolean isdownloadshading = false;
    private Handler downloadshadinganddecorationhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 获取文件大小
                case 0:
                    if (progressDialog == null) {
                        progressDialog = new ProgressDialog(PhotoBooksListActivity.this);
                    }
                    progressDialog.setTitle("下载贴纸和底纹");
                    progressDialog.setMessage("下载第" + (downloadsum + 1) + "张");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.incrementProgressBy(0);
                    progressDialog.incrementSecondaryProgressBy(1);
                    progressDialog.setCancelable(false);
                    LogUtils.d(TAG, "一共:" + fileSize);
                    progressDialog.setMax(fileSize);
                    progressDialog.show();
                    break;
                // 修改大小
                case 1:
                    LogUtils.d(TAG, "已下载:" + downloadSize);

                    progressDialog.setProgress(downloadSize);
                    int result = downloadSize * 100 / fileSize;
                    break;
                // 下载成功
                case 2:
                    try {
                        if (isdownloaddecoration) {
                            downloaddecoration++;
                        } else {
                            downloadshading++;
                        }
                        // Thumbnails are made only after both counters reach their list sizes;
                        // decorations are always finished before shading starts.
                        if (downloaddecoration >= decorationpath.size() && downloadshading >= shadingpath.size()) {
                            shengchengsuoluetu();
                        } else {
                            if (downloaddecoration < decorationpath.size()) {
                                new Thread() {
                                    @Override
                                    public void run() {
                                        isdownloadshading = false;
                                        isdownloaddecoration = true;
                                        String url = "http://assets.photobook.example/" + decorationpath.get(downloaddecoration);
                                        currenturl = url;
                                        downloadshadinganddecoration(url);
                                        super.run();
                                    }
                                }.start();
                            } else {
                                if (downloadshading < shadingpath.size()) {
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            isdownloadshading = true;
                                            isdownloaddecoration = false;
                                            String url = "http://assets.photobook.example/" + shadingpath.get(downloadshading);
                                            currenturl = url;
                                            downloadshadinganddecoration(url);
                                            super.run();
                                        }
                                    }.start();
                                }
                            }
                        }
                        // This reset happens after the next thread is started, so it may also
                        // clear sizes that thread has already reported.
                        downloadSize = 0;
                        fileSize = 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case 3:
                    // Any failed decoration or shading download closes the screen, the same as a
                    // failed photo download.
                    Toast.makeText(PhotoBooksListActivity.this, "下载贴纸或者挂件失败,请重试", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    int oldworkpage = 0;


}
