/*
 * Turns a multi-select gallery pick into a saved photo book: it checks storage permission,
 * launches the picker, resolves the picked items to local paths, registers a work with the server,
 * then lays out, renders and stores every page before opening the book list. Control hops between
 * threads: paths are resolved on a worker, createHandler returns to the main thread to call
 * create(), its reply runs saveFormatToDataBase and createPhotobook on the UI thread, and
 * initThumb renders on another worker before message 3 finishes. mImagePathList,
 * resultInfoJsonList, statusList and workId carry state between these steps, so their order
 * matters.
 */
package com.mellebex.xiaomi.service;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivity;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.common.bean.OrderItem;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.util.CommonUtils;
import com.mellebex.xiaomi.util.Constants;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.FileUtil;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;
import com.mellebex.xiaomi.util.PagesJson;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the whole pick-to-saved-book flow; it sets no layout of its own and shows
 * only toasts and a progress dialog while the steps run.
 */
public class CreateWork extends Activity {
    Activity mActivity;
    /**
     * Local paths of the picked images after trimming to the book's limit. Index 0 feeds the
     * cover, and later indexes feed inner pages in setThumbs and the template matching in
     * initThumb.
     */
    private ArrayList<String> mImagePathList;
    /**
     * JSON array of the same paths, filled in create() in mImagePathList order.
     */
    private JSONArray photolist;
    /**
     * Starts true and is set false only when createWork fails. After that, openGallery skips the
     * picker and sends message 1 instead.
     */
    private boolean isSuccess = true;
    /**
     * Server id of the new work, set from data.workId in create()'s 200 reply. It is used for the
     * cardstate row, the works update and the upload data.
     */
    private int workId;
    private String sizeId = "";
    private String productType = "";
    private int bookType = 0;
    /**
     * Paper option from the intent, default 11. It goes into the price lookup, the order item and
     * the cardstate row.
     */
    private int paperType = 11;
    private int binding = 0;
    /**
     * Page count of the book. createPhotobook lays out at least pageNum + 1 pages and gives page
     * pageNum the closing role 5.
     */
    private int pageNum = 0;
    /**
     * One ImageAction per laid-out page, appended by setThumbs in page order, so position i in the
     * list is page i. initThumb walks it by that index.
     */
    private ArrayList<ImageAction> statusList;
    private int cover = 0;
    /**
     * Paths of the rendered page bitmaps from getImageUrls, one per statusList entry. They are
     * stored as a JSON array in the cardstate row.
     */
    private ArrayList<String> bitMapList;
    private DBManager mDbManager;
    private String photobookname = "";
    /**
     * Book JSON produced by bookTrans in initThumb; getWorksJSON sends it as xmlText.
     */
    private String photoBookJson;
    MyApplication application;
    /**
     * Pages collected by getMd5List in book order; the list is cleared at the start of each call.
     */
    private ArrayList<Page> page;
    private PhotoBook photoBook;
    private Gson gson;
    private ArrayList<String> mMd5list;
    private ArrayList<String> mAllPhotos;
    private ArrayList<PhotoBook> photoBookArrayList;
    private static final String TAG = "CreateWork";
    /**
     * Paths of the preview renders, parallel to bitMapList.
     */
    private ArrayList<String> previewList;
    /**
     * One bean per rendered page, whose index is its position in this list.
     */
    private ArrayList<PhotoBookBean> PhotoBookBeanlist;
    /**
     * 是否启用原图下载信息（pick-need-origin-download-info），由 checkProductEnableDownloadInfo 决定
     */
    private boolean isEnableDownloadInfo = false;
    /**
     * 选图返回的原图下载信息，每项附带 file_uri
     */
    private ArrayList<JSONObject> resultInfoJsonList;

    /**
     * 检查SD卡权限
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    /**
     * Request code used by requestPermission. Its grant opens the gallery, while code 1
     * (WRITE_EXTERNAL_STORAGE_REQUEST_CODE) leads to customer service instead.
     */
    private static final int REQUECT_CODE_SDCARD = 2;


    /**
     * Created while the activity is built, so its messages run on the main thread. Worker threads
     * send 2 and 3 here to return control to the UI thread.
     */
    private Handler createHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Case 1 has no break, so after showing the progress dialog it falls through
                    // into case 2 and also calls create(). openGallery sends it when an earlier
                    // create failed, so the retry uses the paths already held in mImagePathList.
                    CustomProgress.show(mActivity, mActivity.getResources().getString(R.string.customprogress_text11), false, false, null);
                case 2:
                    create();
                    break;
                case 3:
                    // Case 3 arrives from initThumb once every page is rendered and stored. It
                    // reports the create duration, stops the timer, opens the book list with the
                    // new work id and book type, and closes this activity.
                    markCreateTime();
                    stopTimer();
                    Intent intent = new Intent(mActivity, PhotoBooksListActivity.class);
                    intent.putExtra("Activity", "PhotobBooksListActivity");
                    intent.putExtra("id", workId);
                    intent.putExtra("product_type", bookType);
                    startActivity(intent);
                    CustomProgress.disms();
                    finish();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Render target size in pixels for the page bitmaps, set by getWidthHeightDPIWithBookType at
     * the start of initThumb.
     */
    private int targetWidth;
    private int targetHeight;

    /**
     * 计算打点耗时
     */
    private Handler timerHandler = new Handler();
    /**
     * Ticks about once a second while posted. Each tick adds one to every counter whose flag is
     * set and then reposts itself, so the counters grow until stopTimer removes the callback.
     */
    private Runnable TimerRunnable = new Runnable() {
        @Override
        public void run() {
            pickTime = isPick ? (pickTime + 1) : pickTime;
            createTime = isCreate ? (createTime + 1) : createTime;
            timerHandler.postDelayed(this, 1000);
        }
    };

    private void startPick() {
        isPick = true;
    }

    private void stopPick() {
        isPick = false;
    }

    private void startCreate() {
        isCreate = true;
    }

    private void stopCreate() {
        isCreate = false;
    }

    private long pickTime= 0;
    private boolean isPick = false;
    private long createTime = 0;
    private boolean isCreate = false;
    /**
     * Resets both counters and raises both flags together, so createTime also includes the time
     * spent in the picker. For example, 8 seconds picking then 12 seconds building gives pickTime
     * 8 and createTime 20. Each openGallery call restarts the counts.
     */
    private void startTimer() {
        pickTime = 0;
        createTime = 0;
        startPick();
        startCreate();
        timerHandler.postDelayed(TimerRunnable, 1000);
    }

    /**
     * Clears counters and flags and removes the pending tick, so markCreateTime must read
     * createTime before this runs, as case 3 does.
     */
    private void stopTimer() {
        pickTime = 0;
        createTime = 0;
        stopPick();
        stopCreate();
        timerHandler.removeCallbacks(TimerRunnable);
    }

    /**
     * Buckets the picked count into a label. 1 gets the single bucket; 2 falls in the second
     * bucket because the test is count < 3; 3 and 4 fall in the third; 7 lands in the 5～10 bucket;
     * 50 and above get the last one; 0 or a negative count gets the fallback label.
     */
    private void markPickTimeAndCount(int count) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        if(count == 1) {
            hashMap.put("selectphotocount", "1张");
        } else if (count > 1 && count < 3) {
            hashMap.put("selectphotocount", "2～3张");
        } else if ( count >= 3 && count < 5) {
            hashMap.put("selectphotocount", "3～5张");
        } else if (count >= 5 && count < 10) {
            hashMap.put("selectphotocount", "5～10张");
        } else if (count >= 10 && count < 15) {
            hashMap.put("selectphotocount", "10～15张");
        } else if (count >= 15 && count < 20) {
            hashMap.put("selectphotocount", "15～20张");
        } else if (count >= 20 && count < 30) {
            hashMap.put("selectphotocount", "20～30张");
        } else if (count >= 30 && count< 50) {
            hashMap.put("selectphotocount", "30～50张");
        } else if (count >= 50) {
            hashMap.put("selectphotocount", "50张以上");
        } else {
            hashMap.put("selectphotocount", "其他");
        }
        // Whole seconds counted by TimerRunnable since startTimer while the pick flag was set.
        hashMap.put("selectphototime", String.valueOf(pickTime));
        MiStatInterface.recordCountEvent("picktime", "picktimecount", hashMap);
    }

    /**
     * Sends the seconds counted since startTimer; see startTimer for why this includes the pick
     * time.
     */
    private void markCreateTime() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("createtime", String.valueOf(createTime));
        MiStatInterface.recordCountEvent("create", "createtime", hashMap);
    }

    /**
     * Reads the product options from the intent, with defaults when an extra is absent: book type
     * 3601, paper 11, binding 4, 20 pages, cover 1. It picks the book name from the book-type
     * group and goes straight to the permission check that leads to the gallery. sizeId and
     * productType stay null when their extras are missing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = CreateWork.this.getWindow();
        View decorView = window.getDecorView();
        // Lets the window draw under a translucent status bar.
        decorView.setFitsSystemWindows(true);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mActivity = CreateWork.this;
        // The application object supplies the price table to getPrice and the template cache that
        // saveFormatToDataBase fills.
        application = (MyApplication) getApplication();
        gson = new Gson();
        mDbManager = DBManager.getInstance(mActivity);
        PhotoBookBeanlist = new ArrayList<>();
        statusList = new ArrayList<ImageAction>();
        bitMapList = new ArrayList<String>();
        previewList = new ArrayList<>();
        photoBookArrayList = new ArrayList<PhotoBook>();
        mAllPhotos = new ArrayList<String>();
        page = new ArrayList<Page>();
        mMd5list = new ArrayList<String>();
        // All list fields are created here, before any step that appends to them.
        resultInfoJsonList = new ArrayList<>();
        bookType = getIntent().getIntExtra("bookType", 3601);
        paperType = getIntent().getIntExtra("paperType", 11);
        binding = getIntent().getIntExtra("binding", 4);
        pageNum = getIntent().getIntExtra("pageNum", 20);
        cover = getIntent().getIntExtra("cover", 1);
        sizeId = getIntent().getStringExtra("sizeId");
        productType = getIntent().getStringExtra("productType");
        // Types 3205, 3204, 3600 and 3601 share one name, 1100 and 1000 share another, and every
        // other type gets the generic name. The string becomes photobookname, passed to bookTrans
        // and stored as _cardname.
        if (bookType == 3205 || bookType == 3204 || bookType == 3600 || bookType == 3601) {//硬皮
            photobookname = "硬皮照片书";
        } else if ( bookType == 1100 || bookType == 1000) {//软皮
            photobookname = "软皮照片书";
        } else {
            photobookname = "照片书";
        }

        // Nothing else runs from onCreate; the flow continues from the permission reply or from
        // the picker result.
        requestPermission(mActivity);
    }

    /**
     * Handles the picker result for request 1; any other request code, or a null data intent,
     * stops the timer and finishes. The branch follows the mode chosen in openGallery: with
     * download info the picker returns parallel lists of info strings and Uris, otherwise a
     * ClipData of content Uris. Each branch records the pick count, stops the pick counter, shows
     * the progress dialog and resolves paths on a worker thread before sending message 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "onActivityResult, request code: " + requestCode);
        if (requestCode == 1 && data != null) {
            if (isEnableDownloadInfo) {

                // Both extras are read as parallel lists: entry i of results describes the image
                // at entry i of uriArrayList, and the loop below relies on that pairing.
                final ArrayList<String> results = (ArrayList<String>) data.getSerializableExtra("pick-result-origin-download-info");
                final ArrayList<Uri> uriArrayList = (ArrayList<Uri>) data.getSerializableExtra("pick-result-data");
                if (results == null || uriArrayList == null) {
                    Toast.makeText(mActivity, getResources().getString(R.string.toast_text25), Toast.LENGTH_LONG).show();
                    stopTimer();
                    finish();
                    return;
                }
                // The count reported is the number of picked items before any trimming to the page
                // limit.
                markPickTimeAndCount(results.size());
                // Only the pick counter stops here; the create counter keeps running until message
                // 3.
                stopPick();

                CustomProgress.show(mActivity, getResources().getString(R.string.customprogress_text11), false, false, null);
                final List<String> pathList = new ArrayList<>();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Page limit for the chosen book type. The book takes at most maxPage + 1
                        // images, matching the picker's upper bound set in openGallery.
                        final int maxPage = getMaxPageWithBookType(CreateWork.this.bookType);
                        for (int i = 0; i < results.size(); i++) {
                            JSONObject jsonObject = null;
                            try {
                                // Each info string is parsed and tagged with its Uri under
                                // file_uri, so setThumbs and getUploadDataJson can later find the
                                // file behind that info. A string that fails to parse is skipped
                                // and adds neither a JSON entry nor a path.
                                jsonObject = new JSONObject(results.get(i));
                                jsonObject.put("file_uri", uriArrayList.get(i).toString());
                                resultInfoJsonList.add(jsonObject);
                                // The Uri's path is taken as a local file path, and entries are
                                // appended in pick order.
                                String path = uriArrayList.get(i).getPath();
                                // For a path containing "/raw/", only the part after "/raw/" is kept
                                // as the file path. Any other path is used as the Uri gives it.
                                if (uriArrayList.get(i).getPath().contains("/raw/")) {
                                    path = uriArrayList.get(i).getPath().split("/raw/")[1];
                                }
                                pathList.add(path);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Only when the pick exceeds maxPage + 1 is the list sorted through a
                        // TreeSet, which also drops duplicate paths, and then cut from the end.
                        // For example, type 3600 gives maxPage 40, so a 45-image pick is sorted
                        // and its last 4 entries are removed to leave 41. A pick within the limit
                        // keeps the picker's order and any duplicates.
                        if (pathList.size() > maxPage + 1) {
                            mImagePathList = new ArrayList<>(new TreeSet<String>(pathList));
                            while (mImagePathList.size() > maxPage + 1) {
                                mImagePathList.remove(mImagePathList.size() - 1);
                            }
                        } else {
                            mImagePathList = new ArrayList<>(pathList);
                        }
                        // The path list must be complete before create() runs; message 2 hands
                        // control back to the main thread.
                        createHandler.sendEmptyMessage(2);
                    }
                }).start();
            } else {
                // In this mode the selection is read only from ClipData. A reply without ClipData
                // gets a toast and ends like a cancel.
                final ClipData clipData = data.getClipData();
                if (clipData == null) {
                    Toast.makeText(mActivity, getResources().getString(R.string.toast_text25), Toast.LENGTH_LONG).show();
                    stopTimer();
                    finish();
                    return;
                }

                markPickTimeAndCount(clipData.getItemCount());
                stopPick();

                CustomProgress.show(mActivity, getResources().getString(R.string.customprogress_text11), false, false, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final int maxPage = getMaxPageWithBookType(CreateWork.this.bookType);
                        List<String> pathList = new ArrayList<>();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            String path = null;
                            // Asks the content resolver for the file-path column of each Uri and
                            // reads the cursor at its first row. When no cursor comes back, the
                            // Uri's own path is used instead.
                            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                path = cursor.getString(index);
                                cursor.close();
                            } else {
                                path = uri.getPath();
                            }
                            pathList.add(path);

                        }
                        // Same trimming rule as the download-info branch: sort and drop from the
                        // end only when over maxPage + 1.
                        if (pathList.size() > maxPage + 1) {
                            mImagePathList = new ArrayList<>(new TreeSet<String>(pathList));
                            while (mImagePathList.size() > maxPage + 1) {
                                mImagePathList.remove(mImagePathList.size() - 1);
                            }
                        } else {
                            mImagePathList = new ArrayList<>(pathList);
                        }

                        createHandler.sendEmptyMessage(2);
                    }
                }).start();
            }
        } else {
            // A result without data, or any other request code, ends the activity without creating
            // a work.
            stopTimer();
            finish();
        }

    }

    /**
     * 上传原图下载信息
     */
    private void uploadDownloadInfos() {
        // getUploadDataJson rebuilds the payload on every call, hashing each file again, so the
        // length check, the request body and the success log each build their own copy. Nothing is
        // sent when no picked image carried origin_download_info. A missing uploadData key lands
        // in the JSONException branch.
        try {
            if (getUploadDataJson().getJSONArray("uploadData").length() > 0) {
                // The user id comes from SharedPreferencesUtil, and the third argument is "1", the
                // same value passed to checkProductEnableDownloadInfo in openGallery.
                NetworkApi.uploadDownloadData(getUploadDataJson().toString(), SharedPreferencesUtil.INSTANCE.getUid(), "1", new NetworkFrame.Callback() {
                    @Override
                    protected void onFailure(IOException e) {
                        LogUtils.e(TAG, "Upload downloadData failed.");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomProgress.disms();
                            }
                        });
                    }

                    @Override
                    protected void onResponse(int code, final JSONObject result) {
                        // The reply is handled on the UI thread because it may show a toast and
                        // dismiss the dialog. Failure only dismisses the dialog; it does not stop
                        // the page creation that create() starts right after this call.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String msg = result.getString("msg");
                                    // Success is decided by the code field inside the reply, not
                                    // by the code passed to onResponse.
                                    if (result.getInt("code") == 200) {
                                        LogUtils.d(TAG, "onSuccess: upload downloadInfo: " + getUploadDataJson().toString());
                                    } else {
                                        CustomProgress.disms();
                                        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                                        LogUtils.e(TAG, "Upload downloadInfo failed.");
                                    }
                                } catch (Exception e1) {
                                    CustomProgress.disms();
                                    e1.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "Upload downloadData failed: no value for uploadData");
            e.printStackTrace();
        }
    }

    /**
     * Below API 23 the permission is granted at install, so the gallery opens at once. On newer
     * versions a missing grant triggers the request with REQUECT_CODE_SDCARD and returns, and the
     * gallery then opens from onRequestPermissionsResult.
     */
    private void requestPermission(Context mContext) {
        // 判断Android版本是否不小于23
        if (Build.VERSION.SDK_INT >= 23) {
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUECT_CODE_SDCARD);
                return;
            } else {
                openGallery();
            }
        } else {
            openGallery();
        }
    }

    /**
     * Routes permission replies by request code. Code 1 continues to customer service when
     * granted. Code 2 opens the gallery when granted, or shows a toast and finishes when denied.
     * An empty grant array counts as a denial for code 2 and does nothing for code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    conversationWrapper();
                }
                break;
            case REQUECT_CODE_SDCARD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    // Without the grant the gallery is never opened and the activity closes.
                    Toast.makeText(this, "需要存储权限以读取照片", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Checks the storage permission again and requests it under code 1 if it is missing; customer
     * service opens only once the grant is present.
     */
    private void conversationWrapper() {
        int checkCallPhonePermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            conversation();
        }
    }

    private void conversation() {
        CommonUtils.INSTANCE.goToCustomerService(CreateWork.this);
    }

    /**
     * Starts the timer, then either launches the gallery picker for request 1 or, after a failed
     * create (isSuccess false), sends message 1. Message 1 shows progress and retries create()
     * with the paths already held.
     */
    public void openGallery() {
        startTimer();
        if (isSuccess) {
            // Restricts the request to one gallery package, so only that app can answer it. Both
            // SDK branches below set the same image type.
            Intent intent = new Intent();
            //MIUI系统自带相册
            intent.setPackage("com.miui.gallery");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setType("image/*");
            } else {
                intent.setType("image/*");
            }
            intent.setAction(Intent.ACTION_GET_CONTENT);     //动作：选择内容
            intent.addCategory(Intent.CATEGORY_OPENABLE);//按类别
            // Multiple selection is requested; with ACTION_GET_CONTENT a multi-item reply comes
            // back in ClipData, which is what the plain mode in onActivityResult reads.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            // 产品允许时请求原图下载信息，否则请求原图
            boolean enableDownloadInfo = CommonUtils.INSTANCE.checkProductEnableDownloadInfo(mActivity, "1");
            // The mode chosen here is kept in isEnableDownloadInfo. It decides how
            // onActivityResult reads the reply, whether create() starts the upload, and how
            // setThumbs builds each page's image list.
            isEnableDownloadInfo = enableDownloadInfo;
            if (enableDownloadInfo) {
                intent.putExtra("pick-need-origin-download-info", true);
            } else {
                intent.putExtra("pick-need-origin", true);
            }

            // The picker may return from 0 up to maxPage + 1 images; for example, type 1000 allows
            // 49 and an unlisted type allows 1.
            intent.putExtra("pick-lower-bound", 0);
            intent.putExtra("pick-upper-bound", getMaxPageWithBookType(bookType) + 1);
            // Request code 1 here is the one onActivityResult checks.
            intent.putExtra("return-data", true);   //表示返回值
            startActivityForResult(intent, 1);
        } else {
            createHandler.sendEmptyMessage(1);
        }
    }


    /**
     * Hashes every picked file and builds a single order item from the product options and the
     * computed price, then registers the work with createWork on a worker thread. The reply is
     * handled on the UI thread. Code 200 stores workId, loads the templates, records the count
     * event, starts the optional upload and builds the pages. Codes 801 and 800 show maintenance
     * or upgrade dialogs. Other codes and failures show a toast and finish.
     */
    public void create() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // md5List holds one file hash per path, in mImagePathList order. Its
                // ArrayList.toString form, such as "[a, b]", is sent as mPhotoList.
                ArrayList<String> md5List = new ArrayList<>();
                photolist = new JSONArray();
                for (int i = 0; i < mImagePathList.size(); i++) {
                    // Each hash reads the whole file, which is why this loop runs on the worker
                    // thread.
                    photolist.put(mImagePathList.get(i));
                    String filePath = mImagePathList.get(i);
                    String md5 = Utils.getMd5ByFile(new File(filePath));
                    md5List.add(md5);
                }
                // The price comes back as a string and is parsed to double for the order item.
                String price = Utils.getPrice(application, bookType, paperType, binding, pageNum, 6);
                // The order item carries only the product options, the price and the photo hashes;
                // its text, name, thumbnail and all-photo fields are empty at this stage.
                OrderItem orderItem = new OrderItem(1);
                orderItem.mXmlText = "";
                orderItem.mName = "";
                orderItem.mThumbnail = "";
                orderItem.mPhotoList = md5List.toString();
                orderItem.mAllPhotoList = "";
                orderItem.mType = bookType;
                orderItem.mProductType = productType;
                orderItem.mPage = pageNum;
                orderItem.mBinding = binding;
                orderItem.mCover = cover;
                orderItem.mPaperType = paperType;
                orderItem.mSizeID = sizeId;
                orderItem.mPrice = Double.parseDouble(price);
                ArrayList<OrderItem> pList = new ArrayList<>();
                pList.add(orderItem);
                // Utils.getOrderInfosJSON_new wraps the single-item list into the request body
                // sent to createWork.
                JSONObject orderJSON = Utils.getOrderInfosJSON_new("", "", "0", "0", pList);
                NetworkApi.createWork(SharedPreferencesUtil.INSTANCE.getUid(), orderJSON.toString(), new NetworkFrame.Callback() {
                    @Override
                    protected void onFailure(IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomProgress.disms();
                                // A failed request marks isSuccess false. The toast depends on
                                // whether a uid is stored, and a blank uid gets a different
                                // message; either way the activity finishes.
                                isSuccess = false;
                                if (!SharedPreferencesUtil.INSTANCE.getUid().trim().equals("")) {
                                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.toast_text24), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.toast_text53), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        });
                    }

                    @Override
                    protected void onResponse(final int code, final JSONObject result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    final String msg = result.getString("msg");
                                    // Here the code passed to onResponse selects the branch,
                                    // unlike uploadDownloadInfos, which reads the code field
                                    // inside the reply.
                                    if (code == 200) {
                                        isSuccess = true;
                                        JSONObject json = result.getJSONObject("data");
                                        workId = json.getInt("workId");
                                        // Order matters: saveFormatToDataBase sets
                                        // MyApplication.mCurImagePages, which setThumbs reads
                                        // inside createPhotobook, so it must run first.
                                        saveFormatToDataBase();
                                        HashMap<String, String> keyValues = new HashMap<String, String>();
                                        String openid = SharedPreferencesUtil.INSTANCE.getOpenId();
                                        keyValues.put("UserOpenid", openid);
                                        // Records how many images went into the book, tagged with
                                        // the user's open id.
                                        MiStatInterface.recordCalculateEvent("SelectPhotos", "count", mImagePathList.size(), keyValues);
                                        // The upload runs asynchronously, and createPhotobook does
                                        // not wait for it.
                                        if (isEnableDownloadInfo) {
                                            uploadDownloadInfos();
                                        }
                                        createPhotobook();
                                    } else if (code == 801) {
                                        // 801 shows the maintenance text from the reply, and 800
                                        // shows the upgrade prompt with its forced flag. Neither
                                        // branch dismisses the progress dialog or finishes the
                                        // activity here.
                                        String title = result.getString("title");
                                        String description = result.getString("description");
                                        UpgradeApp upgradeApp = new UpgradeApp(mActivity);
                                        upgradeApp.showMaintenanceMessage(title, description);
                                    } else if (code == 800) {
                                        UpgradeApp upgradeApp = new UpgradeApp(mActivity);
                                        boolean isForced = result.getBoolean("isForced");
                                        String description = result.getString("description");
                                        String title = result.getString("title");
                                        upgradeApp.showUpgradeAlert(title, description, isForced);
                                    } else {
                                        CustomProgress.disms();
                                        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } catch (Exception e) {
                                    // Any exception while reading the reply, such as a missing
                                    // key, is handled like a network failure but leaves isSuccess
                                    // unchanged.
                                    if(!SharedPreferencesUtil.INSTANCE.getUid().trim().equals("")) {
                                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.toast_text24), Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.toast_text53), Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                    CustomProgress.disms();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        mThread.start();
    }

    /**
     * Builds one layout entry per page, from 0 to createSize - 1, where createSize is the larger
     * of the image count and pageNum + 1. With pageNum 20, 15 images give 21 pages and 30 images
     * give 30. Each page gets a role code x for setThumbs: 1 for page 0, 2 for page 1, 5 for page
     * pageNum, 3 for other odd pages and 4 for other even pages. A bookType outside the six listed
     * cases adds nothing except at page pageNum. initThumb starts at the end.
     */
    private void createPhotobook() {
        int createSize;
        if (mImagePathList.size() > pageNum + 1) {
            createSize = mImagePathList.size();
        } else {
            createSize = pageNum + 1;
        }
        // Page numbers start at 0. Each branch below calls setThumbs at most once, so statusList
        // stays in page order.
        for (int pageCount = 0; pageCount < createSize; pageCount ++) {
            if(pageCount == 0) {
                switch (bookType) {
                    case 1000:
                        setThumbs(pageCount, 0, 1);
                        break;
                    case 1100:
                        setThumbs(pageCount, 3, 1);
                        break;
                    case 3204:
                        setThumbs(pageCount, 0, 1);
                        break;
                    case 3205:
                        setThumbs(pageCount, 3, 1);
                        break;
                    case 3600:
                        setThumbs(pageCount, 0, 1);
                        break;
                    case 3601:
                        setThumbs(pageCount, 0, 1);
                        break;
                }

            } else if (pageCount == 1) {
                switch (bookType) {
                    case 1000:
                        setThumbs(pageCount, 4, 2);
                        break;
                    case 1100:
                        setThumbs(pageCount, 1, 2);
                        break;
                    case 3204:
                        setThumbs(pageCount, 0, 2);
                        break;
                    case 3205:
                        setThumbs(pageCount, 1, 2);
                        break;
                    case 3600:
                        setThumbs(pageCount, 0, 2);
                        break;
                    case 3601:
                        setThumbs(pageCount, 1, 2);
                        break;
                }
            } else if (pageCount == pageNum) {
                // This test comes before the odd/even tests, so page pageNum gets role 5 even when
                // it is odd. Pages after pageNum, which exist only when there are more images than
                // pageNum + 1, fall back to the odd/even roles.
                setThumbs(pageCount, 0, 5);
            } else if (pageCount % 2 == 1) {
                switch (bookType) {
                    case 1000:
                        setThumbs(pageCount, 4, 3);
                        break;
                    case 1100:
                        setThumbs(pageCount, 1, 3);
                        break;
                    case 3204:
                        setThumbs(pageCount, 4, 3);
                        break;
                    case 3205:
                        setThumbs(pageCount, 1, 3);
                        break;
                    case 3600:
                        setThumbs(pageCount, 0, 3);
                        break;
                    case 3601:
                        setThumbs(pageCount, 1, 3);
                        break;
                }
            } else {
                switch (bookType) {
                    case 1000:
                        setThumbs(pageCount, 1, 4);
                        break;
                    case 1100:
                        setThumbs(pageCount, 0, 4);
                        break;
                    case 3204:
                        setThumbs(pageCount, 0, 4);
                        break;
                    case 3205:
                        setThumbs(pageCount, 1, 4);
                        break;
                    case 3600:
                        setThumbs(pageCount, 0, 4);
                        break;
                    case 3601:
                        setThumbs(pageCount, 1, 4);
                        break;
                }
            }

        }
        initThumb();
    }

    /**
     * Builds the ImageAction for page i and appends exactly one entry to statusList. The template
     * comes from the stored format for bookType: the cover takes the candidate named mi, other
     * pages take the one named default, and any candidate whose first box fits the photo's
     * proportions overrides that choice. Images are then taken from the picked list by position.
     */
    private void setThumbs(int i, int n, int x) {
        boolean isHave = false;
        // formatCount is the number of images per inner page, read from the intent with a default
        // of 1.
        int formatCount = mActivity.getIntent().getIntExtra("formatCount", 1);
        // Shared template list set by saveFormatToDataBase, which create() calls before
        // createPhotobook.
        ArrayList<ImagePage> mCurImagePages = MyApplication.mCurImagePages;
        ImagePage mpage = null;
        // 选中版式时记为当前页序号，未选中为0
        int pageIndex = 0;
        int coverEndPage = ImagePage.coverSize+ImagePage.copyrightSize;
        int mPage = ImagePage.coverSize+ImagePage.copyrightSize + ImagePage.leftSize;
        int mPage2 = ImagePage.coverSize+ImagePage.copyrightSize + ImagePage.leftSize + ImagePage.rightSize;
        // With formatCount 1 the scan stops at once with isHave true. Otherwise it looks for a
        // template page with exactly formatCount boxes whose index fits the role: any index for
        // role 1, strictly between mPage and mPage2 for roles 2 and 3, and strictly between
        // coverEndPage and mPage for role 4. Role 5 never matches.
        for(int m = 0;m < mCurImagePages.size();m ++) {
            if(formatCount == 1) {
                isHave = true;
                break;
            } else {
                if(mCurImagePages.get(m).mImageBoxs.size() == formatCount) {
                    if (x == 1) {
                        isHave = true;
                    } else if (x == 2) {
                        if (m > mPage && m < mPage2) {
                            isHave = true;
                            break;
                        }
                    } else if (x == 3) {
                        if (m > mPage && m < mPage2) {
                            isHave = true;
                            break;
                        }
                    } else if (x == 4) {
                        if (m > coverEndPage && m < mPage) {
                            isHave = true;
                            break;
                        }
                    }
                }
            }
        }
        try {
            mDbManager.open();
            // Looks up the format JSON stored for this book type; ImagePage.getPages then returns
            // the candidate templates for page i out of pageNum.
            Cursor cursor = mDbManager.find("bookformat", new String[]{"product_id"}, new String[]{"" + bookType}, null, null, null);
            String text = cursor.getString(cursor.getColumnIndex("format"));
            cursor.close();
            // Only candidates for this page number come back, so the name and ratio tests below
            // choose among them.
            ArrayList<ImagePage> pages = ImagePage.getPages(new JSONObject(text),i,pageNum);
            for(int j=0;j<pages.size();j++){
                // The last candidate whose name matches wins, since each later match overwrites
                // mpage.
                if (i == 0) {//封面
                    if (pages.get(j).mName.equals("mi")) {
                        mpage = pages.get(j);
                        pageIndex = i;
                    }
                } else if (i == pageNum) {//封底
                    if (pages.get(j).mName.equals("default")) {
                        mpage = pages.get(j);
                        pageIndex = i;
                    }
                } else {
                    if (pages.get(j).mName.equals("default")) {
                        mpage = pages.get(j);
                        pageIndex = i;
                    }
                }
                // For inner pages that have a photo, each side of the photo is divided by the
                // matching side of the first image box and rounded to two places. The candidate is
                // chosen when the two quotients differ by less than 5. For example, a 4000x3000
                // photo in a 100x75 box gives 40.00 and 40.00, a match; in a 100x100 box it gives
                // 40.00 and 30.00, no match. A later match replaces an earlier one.
                if(i != 0) {
                    if(i < mImagePathList.size()) {
                        int mWH[] = Utils.getBitmapWH(mImagePathList.get(i));
                        int mAngle = FileUtil.exifRotateAngle(mImagePathList.get(i));
                        // An EXIF rotation other than 0 or 180, such as 90 or 270, shows the
                        // stored width as the height, so width is divided by the box height and
                        // height by the box width.
                        if (mAngle != 0 && mAngle != 180) {
                            BigDecimal photoWidth = new BigDecimal(Double.toString(mWH[0]));
                            BigDecimal photoHeight = new BigDecimal(Double.toString(mWH[1]));
                            BigDecimal boxWidth = new BigDecimal(Double.toString(pages.get(j).mImageBoxs.get(0).mWidth));
                            BigDecimal boxHeight = new BigDecimal(Double.toString(pages.get(j).mImageBoxs.get(0).mHeight));
                            double ratioDiff = photoWidth.divide(boxHeight, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - photoHeight.divide(boxWidth, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            if (ratioDiff < 5 && ratioDiff > -5) {
                                mpage = pages.get(j);
                                pageIndex = i;
                            }
                        } else {
                            BigDecimal photoWidth = new BigDecimal(Double.toString(mWH[0]));
                            BigDecimal photoHeight = new BigDecimal(Double.toString(mWH[1]));
                            BigDecimal boxWidth = new BigDecimal(Double.toString(pages.get(j).mImageBoxs.get(0).mWidth));
                            BigDecimal boxHeight = new BigDecimal(Double.toString(pages.get(j).mImageBoxs.get(0).mHeight));
                            double ratioDiff = photoWidth.divide(boxWidth, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - photoHeight.divide(boxHeight, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            if (ratioDiff < 5 && ratioDiff > -5) {
                                mpage = pages.get(j);
                                pageIndex = i;
                            }
                        }
                    }
                }
            }
            mDbManager.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Inner page i takes images formatCount*i - formatCount + 1 through formatCount*i,
        // inclusive. With formatCount 2, page 3 takes images 5 and 6; with formatCount 1, page i
        // takes image i, following image 0 on the cover.
        if (i != 0) {
            // counter is the slot in imgUrls, running from 0 to formatCount - 1 as j walks from
            // begin to end.
            int end = formatCount * i;
            int begin = end - formatCount + 1;
            int counter = 0;
            String imgUrls[] = new String[formatCount];

            // In download-info mode the image list is built from resultInfoJsonList, and an index
            // past its end adds no Image at all, so the list can be shorter than formatCount. An
            // entry with origin_download_info is marked not original and carries the original
            // width and height, which getImageUrls uses for its clarity check.
            if (isEnableDownloadInfo) {
                ArrayList<ImageAction.Image> images = new ArrayList<>();
                for (int j = begin; j < end + 1; j++, counter++) {
                    if (j < resultInfoJsonList.size()) {
                        Uri uri = null;
                        try {
                            uri = Uri.parse(resultInfoJsonList.get(j).getString("file_uri"));
                            // Same path rule as in onActivityResult: only the part after "/raw/"
                            // is kept.
                            if (uri.getPath().contains("/raw/")) {
                                imgUrls[counter] = uri.getPath().split("/raw/")[1];
                            } else {
                                imgUrls[counter] = uri.getPath();
                            }
                            // A null or empty path becomes an Image with an empty url, which
                            // getImageUrls treats as an empty box.
                            if (imgUrls[counter] == null || imgUrls[counter].equals("")) {
                                images.add(new ImageAction.Image(""));
                            } else {
                                if (resultInfoJsonList.get(j).has("origin_download_info")) {
                                    int originWidth = resultInfoJsonList.get(j).getInt("origin_width");
                                    int originHeight = resultInfoJsonList.get(j).getInt("origin_height");
                                    images.add(new ImageAction.Image(imgUrls[counter], false, originWidth, originHeight));
                                } else {
                                    images.add(new ImageAction.Image(imgUrls[counter]));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // pageIndex is i when a template was chosen and 0 otherwise; initImageLayout
                // places the images in mpage's boxes.
                ImageAction mImages = new ImageAction(i, images, pageIndex, 0, mpage);
                mImages.initImageLayout(mpage);
                statusList.add(mImages);
            } else {
                // In plain mode every slot is filled, with an empty string past the end of the
                // list. getImageUrls draws an add-image hint for empty slots.
                for (int j = begin; j < end + 1; j++, counter++) {
                    if (j < mImagePathList.size()) {
                        imgUrls[counter] = mImagePathList.get(j);
                    } else {
                        imgUrls[counter] = "";
                    }
                }
                ImageAction mImages = new ImageAction(i, imgUrls, pageIndex, 0, mpage);
                mImages.initImageLayout(mpage);
                statusList.add(mImages);
            }

        } else {
            // The cover uses only the first picked image: entry 0 of resultInfoJsonList here, or
            // of mImagePathList in plain mode.
            if (isEnableDownloadInfo) {
                /**
                 * 封面，一张图片
                 */
                int position = i;
                String path = null;
                try {
                    Uri uri = Uri.parse(resultInfoJsonList.get(position).getString("file_uri"));
                    if (uri.getPath().contains("/raw/")) {
                        path = uri.getPath().split("/raw/")[1];
                    } else {
                        path = uri.getPath();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ArrayList<ImageAction.Image> images = new ArrayList<>();
                if (path == null || path.equals("")) {
                    images.add(new ImageAction.Image(""));
                } else {
                    if (resultInfoJsonList.get(position).has("origin_download_info")) {
                        try {
                            int originWidth = resultInfoJsonList.get(position).getInt("origin_width");
                            int originHeight = resultInfoJsonList.get(position).getInt("origin_height");
                            images.add(new ImageAction.Image(path, false, originWidth, originHeight));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        images.add(new ImageAction.Image(path));
                    }
                }
                ImageAction mImages = new ImageAction(i, images, pageIndex, 0, mpage);
                mImages.initImageLayout(mpage);
                statusList.add(mImages);
            } else {
                String mImagePath = mImagePathList.get(i);
                String[] mImagePathArray = new String[]{mImagePath};
                ImageAction mImages = new ImageAction(i, mImagePathArray, pageIndex, 0, mpage);
                mImages.initImageLayout(mpage);
                statusList.add(mImages);
            }
        }
    }

    /**
     * On a worker thread, renders two bitmaps per statusList entry (an edit image and a preview)
     * and saves them under the temporary directory. It then converts the layout to book JSON,
     * posts it with updateWorks, stores a cardstate row for workId unless one exists, and sends
     * message 3. Each page's template is reselected with the same rules as setThumbs.
     */
    public void initThumb() {
        try {
            Thread TimerThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // targetWidth and targetHeight must be set before rendering; a book type
                    // outside getWidthHeightDPIWithBookType's cases leaves them at their previous
                    // values.
                    getWidthHeightDPIWithBookType();
                    // statusList positions double as page numbers here, which holds because
                    // createPhotobook appends pages in order.
                    for (int i = 0; i < statusList.size(); i++) {
                        ImagePage mpage = null;
                        try {
                            mDbManager.open();
                            Cursor cursor = mDbManager.find("bookformat", new String[]{"product_id"}, new String[]{"" + bookType}, null, null, null);
                            String text = cursor.getString(cursor.getColumnIndex("format"));
                            cursor.close();
                            // Reads the stored format once per page, opening and closing the
                            // database each time.
                            ArrayList<ImagePage> pages = ImagePage.getPages(new JSONObject(text),i,pageNum);
                            for(int j=0;j<pages.size();j++){
                                if (i == 0) {//封面
                                    if (pages.get(j).mName.equals("mi")) {
                                        mpage = pages.get(j);
                                    }
                                } else if (i == pageNum) {//封底
                                    if (pages.get(j).mName.equals("default")) {
                                        mpage = pages.get(j);
                                    }
                                } else {
                                    if (pages.get(j).mName.equals("default")) {
                                        mpage = pages.get(j);
                                    }
                                }
                                if(i != 0) {
                                    if(i < mImagePathList.size()) {
                                        int mWH[] = Utils.getBitmapWH(mImagePathList.get(i));
                                        int mAngle = FileUtil.exifRotateAngle(mImagePathList.get(i));
                                        if (mAngle != 0 && mAngle != 180) {
                                            BigDecimal photoWidth = new BigDecimal(Double.toString(mWH[0]));
                                            BigDecimal photoHeight = new BigDecimal(Double.toString(mWH[1]));
                                            BigDecimal boxWidth = new BigDecimal(Double.toString(pages.get(j).mImageBoxs.get(0).mWidth));
                                            BigDecimal boxHeight = new BigDecimal(Double.toString(pages.get(j).mImageBoxs.get(0).mHeight));
                                            double ratioDiff = photoWidth.divide(boxHeight, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - photoHeight.divide(boxWidth, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                            if (ratioDiff < 5 && ratioDiff > -5) {
                                                mpage = pages.get(j);
                                            }
                                        } else {
                                            BigDecimal photoWidth = new BigDecimal(Double.toString(mWH[0]));
                                            BigDecimal photoHeight = new BigDecimal(Double.toString(mWH[1]));
                                            BigDecimal boxWidth = new BigDecimal(Double.toString(pages.get(j).mImageBoxs.get(0).mWidth));
                                            BigDecimal boxHeight = new BigDecimal(Double.toString(pages.get(j).mImageBoxs.get(0).mHeight));
                                            double ratioDiff = photoWidth.divide(boxWidth, 2, BigDecimal.ROUND_HALF_UP).doubleValue() - photoHeight.divide(boxHeight, 2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                            if (ratioDiff < 5 && ratioDiff > -5) {
                                                mpage = pages.get(j);
                                            }
                                        }
                                    }
                                }
                            }
                            mDbManager.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // File names carry the current millisecond time; getImageUrls returns the
                        // path it actually saved to.
                        String baseImgUrl = new File(Constants.getDirByName(mActivity, Constants.tmp), "mimo_" + System.currentTimeMillis()).getAbsolutePath();
                        baseImgUrl = getImageUrls(mpage, statusList.get(i), baseImgUrl, targetWidth, targetHeight);
                        bitMapList.add(baseImgUrl);

                        String baseImgUrlToPreview = new File(Constants.getDirByName(mActivity, Constants.tmp), "mimotopreview_" + System.currentTimeMillis()).getAbsolutePath();
                        baseImgUrlToPreview = getImageUrlsToPreview(mpage, statusList.get(i), baseImgUrlToPreview, targetWidth, targetHeight);
                        previewList.add(baseImgUrlToPreview);

                        String reCutImgUrl = baseImgUrl;
                        // Each bean gets the next sequential index, which equals its position in
                        // PhotoBookBeanlist.
                        PhotoBookBean mPhotoBookBean = new PhotoBookBean(reCutImgUrl, PhotoBookBeanlist.size(), false);
                        PhotoBookBeanlist.add(mPhotoBookBean);
                    }

                    // The two path lists become JSON array strings for the _cropimg and
                    // _cropimgtopreview columns.
                    String mimg = new JSONArray(bitMapList).toString();
                    String mimgpreview = new JSONArray(previewList).toString();
                    PagesJson pageJson1 = new PagesJson();

                    // bookTrans turns the page layouts into the book JSON. The same JSON is kept
                    // as photoBookJson for getWorksJSON, parsed into photoBook for getMd5List, and
                    // stored in the database row.
                    JSONObject jsonObject = pageJson1.bookTrans(mActivity, photobookname, statusList);
                    photoBookJson = jsonObject.toString();
                    photoBook = gson.fromJson(photoBookJson, PhotoBook.class);
                    // Must run after photoBook is parsed, since getMd5List appends it to
                    // photoBookArrayList.
                    getMd5List();

                    // The works update uses the uid stored under "uid" in the data preferences,
                    // empty when absent.
                    SharedPreferences sp = mActivity.getSharedPreferences("data", 0);
                    // The works update is not awaited: both callbacks only log, and the database
                    // write and message 3 follow at once.
                    NetworkApi.updateWorks(sp.getString("uid", ""), getOrderInfosJSON().toString(), new NetworkFrame.Callback() {
                        @Override
                        protected void onFailure(IOException e) {
                            LogUtils.e(TAG, "Update works failed.");
                        }

                        @Override
                        protected void onResponse(int code, JSONObject result) {
                            LogUtils.e(TAG, "Update works failed.");
                        }
                    });
                    try {
                        mDbManager.open();
                        Cursor cursor3 = mDbManager.findById("cardstate", "_workid", workId, null);
                        // Inserts only when no cardstate row exists for this workId, so a second
                        // pass for the same work keeps the first row.
                        if (cursor3.getCount() == 0) {
                            insertBookData(jsonObject.toString(), cover, photobookname, mimg, mimgpreview, bookType, binding, paperType, workId);
                        }
                        cursor3.close();
                        mDbManager.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent whether or not the database write succeeded, since its exceptions are
                    // caught above.
                    createHandler.sendEmptyMessage(3);
                }
            };
            TimerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the render target size in pixels from dimension resources. Types 3204, 3600, 1000 and
     * 3601 share one size pair, and 3205 and 1100 share another. Other types leave the fields
     * unchanged.
     */
    public void getWidthHeightDPIWithBookType() {
        switch (bookType) {
            case 3204:
            case 3600:
            case 1000:
            case 3601:
                targetWidth = mActivity.getResources().getDimensionPixelOffset(R.dimen.imgsitem1_width);
                targetHeight = mActivity.getResources().getDimensionPixelOffset(R.dimen.imgsitem1_height);
                break;
            case 3205:
            case 1100:
                targetWidth = mActivity.getResources().getDimensionPixelOffset(R.dimen.imgsitem3_width);
                targetHeight = mActivity.getResources().getDimensionPixelOffset(R.dimen.imgsitem3_height);
                break;
        }
    }

    private void getMd5List() {
        page.clear();
        // Each call adds photoBook again, so a repeated call walks the same book twice.
        photoBookArrayList.add(photoBook);
        for (int a = 0; a < photoBookArrayList.size(); a++) {
            Page page1 = photoBookArrayList.get(a).getFront_cover();
            page.add(page1);
            for (int g = 0; g < photoBookArrayList.get(a).getFront_cover().getImagebox_list().size(); g++) {
                if (photoBookArrayList.get(a).getFront_cover().getImagebox_list().get(g).getImage() != null
                        && !photoBookArrayList.get(a).getFront_cover().getImagebox_list().get(g).getImage().equals("")) {
                    String fileName = photoBookArrayList.get(a).getFront_cover().getImagebox_list().get(g).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(a).getFront_cover().getImagebox_list().get(g).getImage().getId());
                }
            }
        }
        for (int b = 0; b < photoBookArrayList.size(); b++) {
            Page page1 = photoBookArrayList.get(b).getTitle_page();
            page.add(page1);
            for (int g = 0; g < photoBookArrayList.get(b).getTitle_page().getImagebox_list().size(); g++) {
                if (photoBookArrayList.get(b).getTitle_page().getImagebox_list().get(g).getImage() != null
                        && !photoBookArrayList.get(b).getTitle_page().getImagebox_list().get(g).getImage().equals("")) {
                    String fileName = photoBookArrayList.get(b).getTitle_page().getImagebox_list().get(g).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(b).getTitle_page().getImagebox_list().get(g).getImage().getId());
                }
            }
        }
        for (int c = 0; c < photoBookArrayList.size(); c++) {
            for (int d = 0; d < photoBookArrayList.get(c).getPage_list().size(); d++) {
                Page page1 = photoBookArrayList.get(c).getPage_list().get(d);
                page.add(page1);
                for (int e = 0; e < photoBookArrayList.get(c).getPage_list().get(d).getImagebox_list().size(); e++) {
                    if (photoBookArrayList.get(c).getPage_list().get(d).getImagebox_list().get(e).getImage() != null
                            && !photoBookArrayList.get(c).getPage_list().get(d).getImagebox_list().get(e).getImage().equals("")) {
                        String fileName = photoBookArrayList.get(c).getPage_list().get(d).getImagebox_list().get(e).getImage().getFileName();
                        mAllPhotos.add(fileName);
                        mMd5list.add(photoBookArrayList.get(c).getPage_list().get(d).getImagebox_list().get(e).getImage().getId());
                    }
                }
            }
        }
        for (int f = 0; f < photoBookArrayList.size(); f++) {
            Page page1 = photoBookArrayList.get(f).getCopyright();
            page.add(page1);
            for (int g = 0; g < photoBookArrayList.get(f).getCopyright().getImagebox_list().size(); g++) {
                if (photoBookArrayList.get(f).getCopyright().getImagebox_list().get(g).getImage() != null
                        && !photoBookArrayList.get(f).getCopyright().getImagebox_list().get(g).getImage().equals("")) {
                    String fileName = photoBookArrayList.get(f).getCopyright().getImagebox_list().get(g).getImage().getFileName();
                    mAllPhotos.add(fileName);
                    mMd5list.add(photoBookArrayList.get(f).getCopyright().getImagebox_list().get(g).getImage().getId());
                }
            }
        }
    }

    /**
     * Renders one page to a bitmap no larger than width by height, keeping the template's aspect
     * ratio by taking the smaller scale factor. Width 600, height 800 and a 200 by 200 page give
     * scaleW 3 and scaleH 4, so the bitmap is 600 by 600 at scale 3. Photos are clipped to their
     * boxes and get a blur warning when too small; empty boxes get an add-image hint. Text boxes
     * take the action's input text, thin margin strips edge the page, and the saved path is
     * returned.
     */
    public String getImageUrls(ImagePage mImagePage, ImageAction mAction,    // 用于一般的格式化图片
                               String imgUrl, int width, int height) {
        ImagePage page = mImagePage;
        Matrix m = new Matrix();
        Paint tPaint = new TextPaint();
        Paint iPaint = new Paint();
        // Ties the action to this template before its image list is read; the loop expects
        // mImageList to have an entry for every box of the page.
        mAction.setImagePage(page);
        float scale = 0f;
        float scaleW = (float) width / page.mWidth;
        float scaleH = (float) height / page.mHeight;
        int tWidth;
        int tHeight;
        // tWidth and tHeight come out as the page size times the chosen scale, truncated to int:
        // 200 by 200 at scale 3 gives 600 by 600.
        if (scaleW < scaleH) {
            tWidth = width;
            tHeight = (int) ((scaleW / scaleH) * height);
            scale = scaleW;
        } else {
            tWidth = (int) ((scaleH / scaleW) * width);
            tHeight = height;
            scale = scaleH;
        }
        // RGB_565 has no alpha channel, so the white fill below is the page background.
        Bitmap targetBitmap = Bitmap.createBitmap(tWidth, tHeight,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawColor(Color.WHITE);

        for (int i = 0; i < page.mImageBoxs.size(); i++) {
            ImagePage.ImageBox mImages = page.mImageBoxs.get(i);
            // left, right, top and bottom are the box's edges, all in bitmap pixels.
            float left = (float) mImages.mX * scale;
            float right = (float) (mImages.mX + mImages.mWidth) * scale;
            float top = (float) mImages.mY * scale;
            float bottom = (float) (mImages.mY + mImages.mHeight) * scale;
            // Each box is paired with the image at the same index in mAction.mImageList.
            if (!TextUtils.isEmpty(mAction.mImageList[i].mUrl)) {
                ImageAction.Image ii = mAction.mImageList[i];
                Bitmap mBitmap = Utils.decodeFile(ii.mUrl, width, height);
                if (mBitmap != null) {
                    // sv scales the decoded bitmap so its width matches the image's width in the
                    // template times the page scale. The image is then shifted to its offset and,
                    // if rotated, turned about the centre of its scaled size.
                    float sv = ii.mWidth * scale / mBitmap.getWidth();
                    m.reset();
                    m.postScale(sv, sv);
                    m.postTranslate(ii.mX * scale, ii.mY * scale);
                    if (ii.mAngle != 0) {
                        int morex = (int) (ii.mX * scale + mBitmap.getWidth() * sv / 2);
                        int morey = (int) (ii.mY * scale + (mBitmap.getHeight() * sv) / 2);
                        m.postRotate(ii.mAngle, morex, morey);
                    }
                    // The canvas is moved to the box's corner and clipped to the box size, so the
                    // image offsets are relative to the box and nothing spills outside it.
                    canvas.save();
                    canvas.translate(left, top);
                    canvas.clipRect(0f, 0f, right - left, bottom - top);
                    canvas.drawBitmap(mBitmap, m, iPaint);
                    canvas.restore();
                    int mImageWidth = ii.mWidth;
                    int mImageHeight = ii.mHeight;// 获取图框设定的宽度高度
                    // Clarity check: a and b divide the image's size, converted from pixels to
                    // millimetres, by the image's size in the template. A non-original image uses
                    // the original pixel size from the download info instead; an original image
                    // uses it only when both sides are positive. An image 100 wide in the layout
                    // and 80 mm wide in the file gives a = 0.8, so the warning is drawn.
                    int mDPI[] = Utils.getBitmapWH(ii.mUrl);
                    float mDPIWidth = Utils.pxTomm(mDPI[0]);// mDPIWidth是该图片像素宽度换算的毫米宽度
                    float mDPIHeight = Utils.pxTomm(mDPI[1]);
                    double a = (double) mDPIWidth / mImageWidth;// a是精度参数
                    double b = (double) mDPIHeight / mImageHeight;// b是精度参数
                    if (!ii.isOriginal()) {//非原图
                        double oWidth = Utils.pxTomm(ii.getOriginalWidth());
                        double oHeight = Utils.pxTomm(ii.getOriginalHeight());
                        a = oWidth / mImageWidth;//获取到图片原图信息，代替上面的默认信息
                        b = oHeight / mImageHeight;
                    } else if (ii.getOriginalWidth() > 0 && ii.getOriginalHeight() > 0){//原图
                        double oWidth = Utils.pxTomm(ii.getOriginalWidth());
                        double oHeight = Utils.pxTomm(ii.getOriginalHeight());
                        a = oWidth / mImageWidth;//获取到图片原图信息，代替上面的默认信息
                        b = oHeight / mImageHeight;
                    }

                    // Either side below 0.9 triggers the warning.
                    if (a < 0.9 || b < 0.9) {
                        // The warning darkens the whole bitmap, not just the box, with a
                        // translucent black fill, then draws the prompt icon and the blurred-image
                        // label at an offset from the box's top-left corner.
                        canvas.save();

                        Paint imagePaint = new Paint();
                        // An alpha of 0x66 is 102 of 255, about 40% black.
                        imagePaint.setColor(Color.parseColor("#66000000"));
                        imagePaint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(0f, 0f, tWidth, tHeight, imagePaint);
                        canvas.restore();
                        /**
                         * 图片不清晰时显示提示角标
                         */
                        canvas.save();
                        int rightWidth = mActivity.getResources().getDimensionPixelOffset(R.dimen.kk_edit_image_act_accuracy_hints_icon_len);
                        int startImg = mActivity.getResources().getDimensionPixelOffset(R.dimen.zuoshangjiaojuli);
                        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_prompt);
                        Bitmap value = Bitmap.createScaledBitmap(bitmap, rightWidth, rightWidth, false);
                        canvas.drawBitmap(value, left + startImg, top + startImg, iPaint);
                        canvas.restore();

                        canvas.save();
                        Paint txtPaint = new Paint();
                        txtPaint.setTextSize(50);
                        txtPaint.setColor(Color.parseColor("#ffffff"));
                        canvas.drawText("图片模糊", left + rightWidth + startImg + mActivity.getResources().getDimensionPixelOffset(R.dimen.wenziicon), top + startImg + 50, txtPaint);
                        canvas.restore();

                        // The icon bitmaps are decoded for each warning and freed once drawn.
                        if (!value.isRecycled()) {
                            // 回收
                            value.recycle();
                            bitmap.recycle();
                            System.gc();
                        }
                    }
                    // The decoded photo is freed after drawing, with or without the warning.
                    mBitmap.recycle();
                }
            } else {
                // An empty slot gets grey hint text centred in its box; the baseline sits at the
                // box centre plus half the text height.
                canvas.save();
                Paint noPaint = new Paint();
                noPaint.setTextSize(50);
                noPaint.setColor(Color.parseColor("#608d8d8d"));
                float textwidth = noPaint.measureText("点击添加图片");
                Paint.FontMetrics fontMetrics = noPaint.getFontMetrics();
                float textheight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
                canvas.drawText("点击添加图片", (right - left) / 2 + left - textwidth / 2,
                        (bottom - top) / 2 + top - textheight / 2 + textheight, noPaint);
                canvas.restore();
            }
        }
        // Text boxes are drawn only when the action has input text. The font size converts points
        // to millimetres and then to pixels with the page scale. Align 1 moves the start point to
        // the box's right edge and align 2 to its middle.
        for (int i = 0; i < page.mTextBox.size(); i++) {
            ImagePage.TextBox mText = page.mTextBox.get(i);
            if (mText != null && !TextUtils.isEmpty(mAction.mInput.mText)) {
                tPaint.setTextSize(Math.round(Utils.pt2mm(mText.mFontSize)
                        * scale));
                tPaint.setColor(Color.parseColor(mAction.mInput.mColor));
                float cx = (float) mText.mX * scale;
                float cy = (float) mText.mY * scale;
                float cw = (float) mText.mWidth * scale;
                switch (mAction.mInput.mAlign) {
                    case 0:
                        tPaint.setTextAlign(Paint.Align.LEFT);
                        break;
                    case 1:
                        tPaint.setTextAlign(Paint.Align.RIGHT);
                        cx += cw;
                        break;
                    case 2:
                        tPaint.setTextAlign(Paint.Align.CENTER);
                        cx += cw / 2.0f;
                        break;
                }
                canvas.save();
                // StaticLayout wraps the text at the box width cw and is drawn after moving the
                // canvas to cx, cy.
                StaticLayout layout = new StaticLayout(mAction.mInput.mText,
                        (TextPaint) tPaint, (int) cw, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0.0f, true);
                canvas.translate(cx, cy);
                layout.draw(canvas);
                canvas.restore();
            }
        }

        // Paints a strip 0.1 template units wide along each of the four edges in the same colour;
        // at scale 3 each strip is 0.3 pixels.
        double mLeft = page.mWidth - 0.1;// mLeft是做切割操作的参数
        /**
         * 涂右边裁剪区域
         */
        canvas.save();
        mLeft = mLeft * scale;
        double mRight = page.mWidth * scale;
        double mTop = 0;
        double mBottom = page.mHeight * scale;
        float fLeft = (float) mLeft, fRight = (float) mRight, fTop = (float) mTop, fBottom = (float) mBottom;
        tPaint.setColor(mActivity.getResources().getColor(R.color.gray_rbnull));
        tPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(fLeft, fTop, fRight, fBottom, tPaint);
        canvas.restore();
        /**
         * 涂左边裁剪区域
         */
        canvas.save();
        mLeft = 0;
        mRight = 0.1 * scale;
        mTop = 0;
        mBottom = page.mHeight * scale;
        fLeft = (float) mLeft;
        fRight = (float) mRight;
        fTop = (float) mTop;
        fBottom = (float) mBottom;
        tPaint.setColor(mActivity.getResources().getColor(R.color.gray_rbnull));
        tPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(fLeft, fTop, fRight, fBottom, tPaint);
        canvas.restore();
        /**
         * 涂上边裁剪区域
         */
        canvas.save();
        mLeft = 0;
        mRight = page.mWidth * scale;
        mTop = 0;
        mBottom = 0.1 * scale;
        fLeft = (float) mLeft;
        fRight = (float) mRight;
        fTop = (float) mTop;
        fBottom = (float) mBottom;
        tPaint.setColor(mActivity.getResources().getColor(R.color.gray_rbnull));
        tPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(fLeft, fTop, fRight, fBottom, tPaint);
        canvas.restore();
        /**
         * 涂下边裁剪区域
         */
        canvas.save();
        mLeft = 0;
        mRight = page.mWidth * scale;
        // The bottom strip starts 0.1 units above the page's lower edge.
        mTop = (float) (page.mHeight - 0.1) * scale;
        mBottom = page.mHeight * scale;
        fLeft = (float) mLeft;
        fRight = (float) mRight;
        fTop = (float) mTop;
        fBottom = (float) mBottom;
        tPaint.setColor(mActivity.getResources().getColor(R.color.gray_rbnull));
        tPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(fLeft, fTop, fRight, fBottom, tPaint);
        canvas.restore();
        String im = imgUrl;
        // A null or empty target path gets a fresh name in the temporary directory.
        if (im == null || im.equals("")) {
            String aa = "mimo_" + System.currentTimeMillis();
            File dir = Constants.getDirByName(mActivity, Constants.tmp);
            im = new File(dir, aa).getAbsolutePath();
        }
        // The bitmap is freed right after saving, so only the file path remains.
        Utils.saveBmp(mActivity, targetBitmap, im);
        targetBitmap.recycle();
        return im;
    }

    /**
     * Same page rendering as getImageUrls, with the same scaling, clipping, text and edge strips,
     * but for the preview. It draws no blur warning and leaves empty boxes blank.
     */
    public String getImageUrlsToPreview(ImagePage mImagePage, ImageAction mAction,    // 用于一般的格式化图片
                                        String imgUrl, int width, int height) {
        ImagePage page = mImagePage;
        Matrix m = new Matrix();
        Paint tPaint = new TextPaint();
        Paint iPaint = new Paint();
        mAction.setImagePage(page);
        float scale = 0f;
        float scaleW = (float) width / page.mWidth;
        float scaleH = (float) height / page.mHeight;
        int tWidth;
        int tHeight;
        if (scaleW < scaleH) {
            tWidth = width;
            tHeight = (int) ((scaleW / scaleH) * height);
            scale = scaleW;
        } else {
            tWidth = (int) ((scaleH / scaleW) * width);
            tHeight = height;
            scale = scaleH;
        }
        Bitmap targetBitmap = Bitmap.createBitmap(tWidth, tHeight,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawColor(Color.WHITE);

        for (int i = 0; i < page.mImageBoxs.size(); i++) {
            ImagePage.ImageBox mImages = page.mImageBoxs.get(i);
            float left = (float) mImages.mX * scale;
            float right = (float) (mImages.mX + mImages.mWidth) * scale;
            float top = (float) mImages.mY * scale;
            float bottom = (float) (mImages.mY + mImages.mHeight) * scale;
            if (!TextUtils.isEmpty(mAction.mImageList[i].mUrl)) {
                ImageAction.Image ii = mAction.mImageList[i];
                Bitmap mBitmap = Utils.decodeFile(ii.mUrl, width, height);
                if (mBitmap != null) {
                    float sv = ii.mWidth * scale / mBitmap.getWidth();
                    m.reset();
                    m.postScale(sv, sv);
                    m.postTranslate(ii.mX * scale, ii.mY * scale);
                    if (ii.mAngle != 0) {
                        int morex = (int) (ii.mX * scale + mBitmap.getWidth() * sv / 2);
                        int morey = (int) (ii.mY * scale + (mBitmap.getHeight() * sv) / 2);
                        m.postRotate(ii.mAngle, morex, morey);
                    }
                    canvas.save();
                    canvas.translate(left, top);
                    canvas.clipRect(0f, 0f, right - left, bottom - top);
                    canvas.drawBitmap(mBitmap, m, iPaint);
                    canvas.restore();
                    int mImageWidth = ii.mWidth;
                    int mImageHeight = ii.mHeight;// 获取图框设定的宽度高度
                    int mDPI[] = Utils.getBitmapWH(ii.mUrl);
                    Utils.pxTomm(mDPI[0]);
                    Utils.pxTomm(mDPI[1]);
                    mBitmap.recycle();
                }
            }
        }
        for (int i = 0; i < page.mTextBox.size(); i++) {
            ImagePage.TextBox mText = page.mTextBox.get(i);
            if (mText != null && !TextUtils.isEmpty(mAction.mInput.mText)) {
                tPaint.setTextSize(Math.round(Utils.pt2mm(mText.mFontSize)
                        * scale));
                tPaint.setColor(Color.parseColor(mAction.mInput.mColor));
                float cx = (float) mText.mX * scale;
                float cy = (float) mText.mY * scale;
                float cw = (float) mText.mWidth * scale;
                switch (mAction.mInput.mAlign) {
                    case 0:
                        tPaint.setTextAlign(Paint.Align.LEFT);
                        break;
                    case 1:
                        tPaint.setTextAlign(Paint.Align.RIGHT);
                        cx += cw;
                        break;
                    case 2:
                        tPaint.setTextAlign(Paint.Align.CENTER);
                        cx += cw / 2.0f;
                        break;
                }
                canvas.save();
                StaticLayout layout = new StaticLayout(mAction.mInput.mText,
                        (TextPaint) tPaint, (int) cw, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0.0f, true);
                canvas.translate(cx, cy);
                layout.draw(canvas);
                canvas.restore();
            }
        }

        double mLeft = page.mWidth - 0.1;// mLeft是做切割操作的参数
        /**
         * 涂右边裁剪区域
         */
        canvas.save();
        mLeft = mLeft * scale;
        double mRight = page.mWidth * scale;
        double mTop = 0;
        double mBottom = page.mHeight * scale;
        float fLeft = (float) mLeft, fRight = (float) mRight, fTop = (float) mTop, fBottom = (float) mBottom;
        tPaint.setColor(mActivity.getResources().getColor(R.color.gray_rbnull));
        tPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(fLeft, fTop, fRight, fBottom, tPaint);
        canvas.restore();
        /**
         * 涂左边裁剪区域
         */
        canvas.save();
        mLeft = 0;
        mRight = 0.1 * scale;
        mTop = 0;
        mBottom = page.mHeight * scale;
        fLeft = (float) mLeft;
        fRight = (float) mRight;
        fTop = (float) mTop;
        fBottom = (float) mBottom;
        tPaint.setColor(mActivity.getResources().getColor(R.color.gray_rbnull));
        tPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(fLeft, fTop, fRight, fBottom, tPaint);
        canvas.restore();
        /**
         * 涂上边裁剪区域
         */
        canvas.save();
        mLeft = 0;
        mRight = page.mWidth * scale;
        mTop = 0;
        mBottom = 0.1 * scale;
        fLeft = (float) mLeft;
        fRight = (float) mRight;
        fTop = (float) mTop;
        fBottom = (float) mBottom;
        tPaint.setColor(mActivity.getResources().getColor(R.color.gray_rbnull));
        tPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(fLeft, fTop, fRight, fBottom, tPaint);
        canvas.restore();
        /**
         * 涂下边裁剪区域
         */
        canvas.save();
        mLeft = 0;
        mRight = page.mWidth * scale;
        mTop = (float) (page.mHeight - 0.1) * scale;
        mBottom = page.mHeight * scale;
        fLeft = (float) mLeft;
        fRight = (float) mRight;
        fTop = (float) mTop;
        fBottom = (float) mBottom;
        tPaint.setColor(mActivity.getResources().getColor(R.color.gray_rbnull));
        tPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(fLeft, fTop, fRight, fBottom, tPaint);
        canvas.restore();
        String im = imgUrl;
        if (im == null || im.equals("")) {
            String aa = "mimotopreview_" + System.currentTimeMillis();
            File dir = Constants.getDirByName(mActivity, Constants.tmp);
            im = new File(dir, aa).getAbsolutePath();
        }
        Utils.saveBmp(mActivity, targetBitmap, im);
        targetBitmap.recycle();
        return im;
    }

    /**
     * Writes one cardstate row with the book name, type, binding, paper type, cover and workId.
     * initThumb passes the book JSON as the first argument, so _statuslist holds that JSON. The
     * two rendered-path JSON arrays go to _cropimg and _cropimgtopreview.
     */
    private void insertBookData(String baseImgUrl,
                                int cover, String photobookname, String mimg,
                                String mimgtopreview,int bookType,
                                int binding, int paperType, int workId) {
        ContentValues values = new ContentValues();
        values.put("_statuslist", baseImgUrl);
        values.put("_cover", cover);
        values.put("_cardname", photobookname);
        values.put("_cropimg", mimg);
        values.put("_cropimgtopreview",mimgtopreview);
        values.put("_type",bookType);
        values.put("_binding",binding);
        values.put("_papertype",paperType);
        values.put("_workid",workId);
        mDbManager.open();
        mDbManager.insert("cardstate", null, values);
        mDbManager.close();
    }
    /**
     * Wraps the works array under "works" for updateWorks; photoBookJson must be set first, as
     * initThumb does before calling this.
     */
    public JSONObject getOrderInfosJSON() {
        JSONObject orderInfosJSON = new JSONObject();
        try {
            orderInfosJSON.put("works", getWorksJSON());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderInfosJSON;
    }

    /**
     * Builds a single work entry: workId and the page count as strings, the book JSON as xmlText,
     * an empty coverImgs array and prodType "1".
     */
    public JSONArray getWorksJSON() {
        JSONArray worksJSON = new JSONArray();
        try {
            JSONArray coverImgs = new JSONArray();
            JSONObject work = new JSONObject();
            work.put("workId", String.valueOf(workId));
            work.put("xmlText", photoBookJson);
            work.put("page", String.valueOf(pageNum));
            work.put("coverImgs", coverImgs);
            work.put("prodType", "1");
            worksJSON.put(work);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return worksJSON;
    }

    /**
     * 构造 upload downloadData JSON 的方法。
     */
    public JSONObject getUploadDataJson() {
        // Builds {"uploadData":[...]} with one entry per picked image that has
        // origin_download_info. Each entry holds the work id, the user id parsed to an int, the
        // MD5 of the local file and the whole info JSON as a string. If anything throws, such as a
        // uid that is not numeric, uploadData is never added, and uploadDownloadInfos then takes
        // its JSONException branch.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < resultInfoJsonList.size(); i++) {
                if (resultInfoJsonList.get(i).has("origin_download_info")) {
                    JSONObject jsonMap = new JSONObject();
                    SharedPreferences sp = mActivity.getSharedPreferences("data", 0);
                    jsonMap.put("workId", workId);
                    // The uid comes from the data preferences and must parse as an integer.
                    jsonMap.put("userId", Integer.parseInt(sp.getString("uid", "")));
                    Uri uri = Uri.parse(resultInfoJsonList.get(i).getString("file_uri"));
                    String path = uri.getPath();
                    if (uri.getPath().contains("/raw/")) {
                        path = uri.getPath().split("/raw/")[1];
                    }
                    // The MD5 is taken from the local file named by the Uri path, after the same
                    // "/raw/" rule as elsewhere.
                    jsonMap.put("md5Key", Utils.getMd5ByFile(new File(path)));
                    jsonMap.put("downloadData", resultInfoJsonList.get(i).toString());
                    jsonArray.put(jsonMap);
                }
            }
            jsonObject.put("uploadData", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Loads the format JSON for bookType and builds the full template list. The list is published
     * both as the static MyApplication.mCurImagePages, read by setThumbs, and in
     * application.mImagePages. A zero bookType or any failure leaves both unchanged.
     */
    private void saveFormatToDataBase() {
        if (bookType != 0) {
            try {
                mDbManager.open();
                Cursor cursor = mDbManager.find("bookformat",
                        new String[]{"product_id"}, new String[]{"" + bookType}, null, null, null);
                String text = cursor.getString(cursor.getColumnIndex("format"));
                ArrayList<ImagePage> bookList = MyApplication.mCurImagePages = ImagePage
                        .createBookList(new JSONObject(text));
                // The cache key joins "book" with the type number, for example "book3601".
                application.mImagePages.put("book" + bookType, bookList);
                cursor.close();
                mDbManager.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the maxPage value for each book type; the picker bound and the trimming in
     * onActivityResult both allow maxPage + 1 images. 3600 and 3601 share 40, and any unlisted
     * type gives 0, which allows a single image.
     */
    public int getMaxPageWithBookType(int bookType) {
        switch (bookType) {
            case 1000:
                return 48;
            case 1100:
                return 96;
            case 3204:
                return 96;
            case 3205:
                return 72;
            case 3600:
            case 3601:
                return 40;
        }
        return 0;
    }

}
