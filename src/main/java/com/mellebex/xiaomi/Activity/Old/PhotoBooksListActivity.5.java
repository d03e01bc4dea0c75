package com.mellebex.xiaomi.Activity.Old;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.util.CommonUtils;
import com.mellebex.xiaomi.util.Constants;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing the pages of one photo book. It reacts to the results of picking, editing,
 * previewing, cover and rename screens, and keeps list, bitMapList and previewList aligned by page
 * index.
 */
public class PhotoBooksListActivity extends BaseActivity implements View.OnClickListener, ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {
    Activity mActivity;
    TextView mBookName;
    private PhotoBook photoBook;
    private int targetWidth, targetHeight;
    // 卡册选中的图片URL路径集
    private ArrayList<String> bitMapList;
    private ArrayList<PhotoBookBean> list;
    private ArrayList<String> previewList;
    int ID;
    private DBManager mDbManager;
    private ArrayList<JSONObject> resultInfoJsonList;
    private ArrayList<String> mImagePathList;

    /**
     * Only result codes 1 and -1 (Activity.RESULT_OK) go through the request switch. Code 2 is the
     * return from editing, and any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("PhotoBookListActivity", "onActivityResult, requestCode: " + requestCode);
        if (resultCode == 1 || resultCode == -1) {
            switch (requestCode) {
                case 13: {// 预览结果的处理
                    if (data != null) {
                        CustomProgress.show(this, getResources().getString(R.string.customprogress_text10), false, false, null);
                        // The progress dialog is shown on the UI thread before the work moves to a
                        // background thread, so the screen stays blocked until previewResult
                        // finishes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                PhotoBooksListActivity.this.previewResult(data);
                            }

                        }).start();
                    }
                }
                break;
                case 10: { // 编辑图片后的处理
                    if (data != null) {
                        CustomProgress.show(this, getResources().getString(R.string.customprogress_text4), false, false, null);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Mode 1 marks a normal edit result, as opposed to mode 2 from the
                                // resultCode 2 branch.
                                PhotoBooksListActivity.this.editImgResult(data, 1);
                            }

                        }).start();
                    }
                }
                break;
                case 14: {// 图集选择后进行的相关处理
                    CustomProgress.show(this, "请稍候...", false, false, null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 0: nothing picked, 2: single picked image, 3: several picked images
                            int pickMode = 0;
                            if (CommonUtils.INSTANCE.checkProductEnableDownloadInfo(mActivity, "1")) {
                                ArrayList<String> originDownloadInfo = (ArrayList<String>) data.
                                        getSerializableExtra("pick-result-origin-download-info");
                                ArrayList<Uri> urls = (ArrayList<Uri>) data.getSerializableExtra
                                        ("pick-result-data");
                                if (originDownloadInfo != null && originDownloadInfo.size() > 0) {
                                    if (urls != null) {
                                        mImagePathList = new ArrayList<String>();
                                        resultInfoJsonList = new ArrayList<JSONObject>();
                                        for (int i = 0; i < originDownloadInfo.size(); i++) {
                                            JSONObject originDownloadInfoTmp;
                                            try {
                                                originDownloadInfoTmp = new JSONObject(originDownloadInfo.get(i));
                                                // Download info and URIs are paired by index, so
                                                // both extras must arrive in the same order. The URI
                                                // is stored back into its JSON entry under
                                                // "file_uri".
                                                originDownloadInfoTmp.put("file_uri", urls.get(i).toString());
                                                resultInfoJsonList.add(originDownloadInfoTmp);
                                                String filePath = urls.get(i).getPath();
                                                // For paths containing "raw", only the part after
                                                // "/raw/" is kept. For example,
                                                // "/x/raw/storage/a.jpg" becomes "storage/a.jpg".
                                                if (filePath.contains("raw")) {
                                                    filePath = filePath.split("/raw/")[1];
                                                }
                                                pickMode = 3;
                                                mImagePathList.add(filePath);
                                                // This runs once per parsed entry, each time with
                                                // the lists built so far.
                                                uploadDownloadInfos();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            } else {
                                ClipData clipData = data.getClipData();
                                mImagePathList = new ArrayList<String>();
                                resultInfoJsonList = new ArrayList<JSONObject>();
                                if (clipData != null) {
                                    for (int i = 0; i < clipData.getItemCount(); i++) {
                                        ClipData.Item item = clipData.getItemAt(i);
                                        Uri uri = item.getUri();
                                        String imgPath;
                                        // The file path is read from the MediaStore DATA column.
                                        // Without a cursor it falls back to the URI's own path.
                                        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                        if (cursor != null) {
                                            cursor.moveToFirst();
                                            imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                            cursor.close();
                                        } else {
                                            imgPath = uri.getPath();
                                        }
                                        mImagePathList.add(imgPath);
                                        pickMode = 3;
                                    }
                                } else {
                                    Uri uri = data.getData();
                                    String imgPath;
                                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                    if (cursor != null) {
                                        cursor.moveToFirst();
                                        imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                        cursor.close();
                                    } else {
                                        imgPath = uri.getPath();
                                    }
                                    pickMode = 2;
                                    mImagePathList.add(imgPath);
                                }
                            }
                            try {
                                // This is the number of pages that can still be added. For
                                // example, a maximum of 20 and a page count of 17 leave room for 3
                                // images.
                                int mPhotoCount = getMaxWorkPage() - photoBook.getPage_count();
                                if (mImagePathList.size() > mPhotoCount) {
                                    // When too many images were picked, the paths are
                                    // de-duplicated and sorted by TreeSet. Entries are then
                                    // dropped from the end until exactly the free page count
                                    // remains. For example, with 5 distinct paths and 3 free
                                    // pages, the last two in sorted order are removed.
                                    Set<String> set = new TreeSet<String>(mImagePathList);
                                    mImagePathList = new ArrayList<String>(set);
                                    do {
                                        mImagePathList.remove(mImagePathList.size() - 1);
                                        // One JSON entry is removed for every path removed, so
                                        // both lists shrink together.
                                        resultInfoJsonList.remove(resultInfoJsonList.size() - 1);
                                    } while (mImagePathList.size() != mPhotoCount);
                                } else {
                                    // A copy of the list is used even when nothing is trimmed.
                                    mImagePathList = new ArrayList<String>(mImagePathList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            setAddPhotoPage(pickMode);
                        }
                    }).start();
                }
                break;
                // The cover page comes back from the cover editor. Index 0 in list, bitMapList and
                // previewList is the cover, and all three are replaced.
                case 9: {
                    // The target size has to be refreshed before the cover images are rendered at
                    // it.
                    getTarget_WH();
                    Page page = (Page) data.getSerializableExtra("page");
                    photoBook.setFront_cover(page);
                    File dirByName = Constants.getDirByName(PhotoBooksListActivity.this, Constants.tmp);
                    // The timestamp in the name gives each render a new file in the tmp dir. The
                    // plain image uses the "mimo_" prefix and the preview uses "mimopreview_".
                    String timeS = "mimo_" + System.currentTimeMillis();
                    File outFile = new File(dirByName, timeS);
                    String url = getImageUrls(page, outFile.getAbsolutePath(), targetWidth, targetHeight);
                    list.set(0, new PhotoBookBean(url, list.size(), false));
                    bitMapList.set(0, url);

                    String timeS_wm = "mimopreview_" + System.currentTimeMillis();
                    File outFile_wn = new File(dirByName, timeS_wm);
                    String urlwm = getImageUrlsTopreivew(page, outFile_wn.getAbsolutePath(), targetWidth, targetHeight);
                    previewList.set(0, urlwm);
                    // Message 2 tells the handler to redraw the pages on the UI thread after the
                    // cover change.
                    handler.sendEmptyMessage(2);
                }
                break;
                case 12:
                    if (data != null) {
                        String changeName = data.getStringExtra("changeName");
                        mBookName.setText(changeName);
                        photoBook.setName(changeName);
                        ContentValues mValue = new ContentValues();
                        mValue.put("_cardname", changeName);
                        try {
                            // The new name is written to the cardstate row whose _workid equals
                            // ID. A database failure only prints, and the on-screen name is
                            // already changed.
                            mDbManager.update("cardstate", new String[]{"_workid"}, new String[]{ID + ""}, mValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Images picked for blank pages are handled here directly on the UI thread, with
                // no progress dialog.
                case 15:
                    if (CommonUtils.INSTANCE.checkProductEnableDownloadInfo(mActivity, "1")) {
                        ArrayList<String> originDownloadInfo = (ArrayList<String>) data.
                                getSerializableExtra("pick-result-origin-download-info");
                        ArrayList<Uri> urls = (ArrayList<Uri>) data.getSerializableExtra
                                ("pick-result-data");
                        if (originDownloadInfo != null && urls != null) {
                            mImagePathList = new ArrayList<String>();
                            resultInfoJsonList = new ArrayList<JSONObject>();
                            // Entries are paired with urls by index, as in request 14.
                            for (int i = 0; i < originDownloadInfo.size(); i++) {
                                JSONObject originDownloadInfoTmp;
                                try {
                                    originDownloadInfoTmp = new JSONObject(originDownloadInfo.get(i));
                                    originDownloadInfoTmp.put("file_uri", urls.get(i).toString());
                                    resultInfoJsonList.add(originDownloadInfoTmp);
                                    String filePath = urls.get(i).getPath();
                                    if (filePath.contains("raw")) {
                                        filePath = filePath.split("/raw/")[1];
                                    }
                                    mImagePathList.add(filePath);
                                    uploadDownloadInfos();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        ClipData clipData = data.getClipData();
                        // In this branch resultInfoJsonList is not rebuilt, so it keeps whatever
                        // an earlier pick left in it.
                        mImagePathList = new ArrayList<String>();
                        if (clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                String imgPath;
                                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                                if (cursor != null) {
                                    cursor.moveToFirst();
                                    imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                    cursor.close();
                                } else {
                                    imgPath = uri.getPath();
                                }
                                mImagePathList.add(imgPath);
                            }
                        } else {
                            Uri uri = data.getData();
                            String imgPath;
                            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                cursor.close();
                            } else {
                                imgPath = uri.getPath();
                            }
                            mImagePathList.add(imgPath);
                        }
                    }
                    try {
                        // Images are capped at the number of blank pages. The capping follows the
                        // same sort, de-duplicate and trim-from-end rule as request 14.
                        int blankPageCount = checkBlankPage();
                        if (mImagePathList.size() > blankPageCount) {
                            Set<String> set = new TreeSet<String>(mImagePathList);
                            mImagePathList = new ArrayList<String>(set);
                            do {
                                mImagePathList.remove(mImagePathList.size() - 1);
                                resultInfoJsonList.remove(resultInfoJsonList.size() - 1);
                            } while (mImagePathList.size() != blankPageCount);
                        } else {
                            mImagePathList = new ArrayList<String>(mImagePathList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The target size is refreshed before the blank pages are filled with the
                    // chosen images.
                    getTarget_WH();
                    FillinBlankPage(mImagePathList);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 2) {// 编辑后的返回。
            new Thread(new Runnable() {
                @Override
                public void run() {
                    editImgResult(data, 2);
                }
            }).start();
        }
    }

}
