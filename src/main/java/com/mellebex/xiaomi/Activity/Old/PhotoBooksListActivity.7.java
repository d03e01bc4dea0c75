package com.mellebex.xiaomi.Activity.Old;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.Database.Tool.CartTool;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.adapter.Old.ViewPagerThumbnailAdapter;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.commom.PhotoBookBean;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.LogUtils;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.Utils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBooksListActivity extends BaseActivity implements View.OnClickListener, ViewPagerThumbnailAdapter.PbCallBack, ViewPager.OnPageChangeListener {

    Activity mActivity;
    private Context context = this;
    private ImageView datudianjitishi, xiaotutuodongtishi;
    ArrayList<Page> page;
    private int bookType;// 作品书册类型
    private int workId;   // 作品唯一id。
    private int worksPage;// 作品页数。
    String bList;
    private ArrayList<String> bitMapList;
    String newCropImg;
    private String bpreviewList;
    private String previewnewCropImg;
    private ArrayList<String> previewList;
    private int mPaperType;// 作品纸质类型
    private PopupWindow popwindow;
    private LinearLayout photobookmain;
    private ArrayList<ImageAction> statusList;
    private ArrayList<PhotoBookBean> list;
    String photoBookJson;
    int ID;
    private SharedPreferences sp;// 数据缓存
    MyApplication getApp;
    public int mCurPosition = 0;// 当前编辑作品的页面位置，0-封面，1-首页，大于等于2以上的页数，是内页。
    private DBManager mDbManager;// 数据库管理者。
    private PhotoBook photoBook;// 数据
    private Gson gson;// 解析类
    private Page curpage;// 当前编辑页

    /**
     * 编辑页面返回
     */
    public void editImgResult(Intent data, int type) {
        int position;
        Page page = (Page) data.getSerializableExtra("page");
        position = data.getIntExtra("position", 0);
        photoBook = (PhotoBook) data.getSerializableExtra("photoBook");
        // The page count is the inner pages plus the front cover and the title page. For example,
        // 20 inner pages give 22. It is recomputed here because the editor may have added or
        // removed inner pages.
        photoBook.setPage_count(photoBook.getPage_list().size() + 2);
        // Refresh the md5 list only after the edited photoBook has replaced the old one, so the
        // hashes match the returned pages.
        getMd5List();//更新md5列表

        /* 完成编辑后，将图片列表与photobook的数据更新到数据库。
         */
        list = (ArrayList<PhotoBookBean>) data
                .getSerializableExtra("thumbnaillist");//status
        // These three lists come back from the editor under the same extra names this activity
        // used to send them, so the keys must stay in step with myClick.
        bitMapList = (ArrayList<String>) data
                .getSerializableExtra("thumbnaillistbydb");//图片本地路径
        previewList = (ArrayList<String>) data
                .getSerializableExtra("thumbnaillistbypreview");//预览图片的路径
        photoBookJson = new Gson().toJson(photoBook);
        ContentValues contentValues = new ContentValues();
        // The cardstate row for this work holds three columns: the photobook as Gson JSON, the
        // local image paths as a JSON array, and the preview image paths as a JSON array. The row
        // is matched on _workid using ID.
        contentValues.put("_statuslist", photoBookJson);
        bList = new JSONArray(bitMapList).toString();
        contentValues.put("_cropimg", bList);
        bpreviewList = new JSONArray(previewList).toString();
        contentValues.put("_cropimgtopreview",
                bpreviewList);
        try {
            mDbManager.update("cardstate",
                    new String[]{"_workid"},
                    new String[]{ID + ""},
                    contentValues);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Message 2 is sent after the database write is attempted, even if the update threw.
        handler.sendEmptyMessage(2);

    }

    /**
     * 作品信息，含封面图片的md5
     */
    public JSONArray getWorksJSON() {
        JSONArray pageJSONArray = new JSONArray();

        JSONArray jsonArray = new JSONArray();
        Cursor query = null;
        try {
            query = mDbManager.find("cardstate", new String[]{"_workid"}, new String[]{workId + ""}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The row is read from the cursor without a null check, so this relies on find having
        // succeeded and the cursor being positioned on a row.
        String contact = query.getString(query.getColumnIndex("_statuslist"));
        PhotoBook photoBook = new Gson().fromJson(contact, PhotoBook.class);
        Page page = photoBook.getFront_cover();
        for (int j = 0; j < page.getImagebox_list().size(); j++) {
            Imagebox imagebox = page.getImagebox_list().get(j);
            // Cover image boxes with an empty file name are skipped, so coverImgs holds md5s only
            // for cover boxes that actually have a file.
            if (!imagebox.getImage().getFileName().equals(null) && imagebox.getImage().getFileName().length() != 0) {
                String fileName = imagebox.getImage().getFileName();
                jsonArray.put(Utils.getMd5ByFile(new File(fileName)));
            }

        }
        JSONObject object = new JSONObject();
        try {
            // Numeric fields are sent as strings, and prodType is fixed to "1".
            object.put("workId", String.valueOf(ID));
            object.put("xmlText", photoBookJson);
            object.put("page", String.valueOf(worksPage));
            object.put("coverImgs", jsonArray);
            object.put("prodType", "1");
            pageJSONArray.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageJSONArray;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("UserOpenid", SharedPreferencesUtil.INSTANCE.getOpenId());
        switch (v.getId()) {
            case R.id.datudianjitishi:
                // Once this flag is set, the big-image hint is treated as seen; the view is hidden
                // at the same time.
                sp.edit().putBoolean("isFirstClickPhotoBooks", true).commit();
                datudianjitishi.setVisibility(View.GONE);
                break;
            case R.id.displaylist_btn:
                MiStatInterface.recordCountEvent("Editpage", "Preview_Click", maps);
                // Tag 2 saves the book and goes to the preview screen. Tag 1 goes through the cart
                // or confirm path.
                saveAndBack(2);
                break;

            case R.id.iv_back:
                saveAndBack(1);
                MiStatInterface.recordCountEvent("Editpage", "Back_Click", maps);
                break;
            case R.id.xiaotutuodongtishi:
                sp.edit().putBoolean("isFirstMovePhotoBooks", true).commit();
                xiaotutuodongtishi.setVisibility(View.GONE);
                break;
            case R.id.iv_queding:
                print();
                MiStatInterface.recordCountEvent("EditPage", "Edit_Completion");
                MiStatInterface.recordCountEvent("Editpage", "Complete_Click", maps);
                break;
            default:
                break;
        }
    }

    private ArrayList<JSONObject> resultInfoJsonList;

    public JSONObject getUploadDataJson() {
        JSONObject all = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            // Only results that carry origin_download_info are uploaded. Others are ignored.
            for (int i = 0; i < resultInfoJsonList.size(); i++) {
                if (resultInfoJsonList.get(i).has("origin_download_info")) {
                    JSONObject obj = new JSONObject();
                    SharedPreferences sp1 = getSharedPreferences("data", 0);
                    obj.put("workId", workId);
                    // The uid stored in the "data" preferences must parse as an int. An empty or
                    // non-numeric value throws, the catch ends the loop, and uploadData is never
                    // added to the result.
                    obj.put("userId", Integer.parseInt(sp1.getString("uid", "")));

                    String file_uri = resultInfoJsonList.get(i).getString("file_uri");
                    Uri imageUri = Uri.parse(file_uri);
                    String path;
                    // For URIs whose path contains "raw", the file path is taken as the part after
                    // "/raw/". For example, "/x/raw//sdcard/a.jpg" gives "/sdcard/a.jpg". Any
                    // other path is used as it is.
                    if (imageUri.getPath().contains("raw")) {
                        path = imageUri.getPath()
                                .split("/raw/")[1];
                    } else {
                        path = imageUri.getPath();
                    }
                    obj.put("md5Key", Utils.getMd5ByFile(new File(path)));

                    obj.put("downloadData", resultInfoJsonList.get(i).toString());
                    jsonArray.put(obj);
                }
            }
            all.put("uploadData", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return all;
    }

    private void uploadDownloadInfos() {
        SharedPreferences sp = getSharedPreferences("data", 0);
        try {
            // The upload is skipped when no result qualified. If the array is missing, the
            // JSONException branch below only logs it.
            if (getUploadDataJson().getJSONArray("uploadData").length() > 0) {
                NetworkApi.uploadDownloadData(getUploadDataJson().toString(),
                        SharedPreferencesUtil.INSTANCE
                                .getUid(), "1", new NetworkFrame.Callback() {
                    @Override
                    protected void onFailure(IOException e) {
                        LogUtils.e("PhotoBookListActivity", "Upload downloadData failed.");
                        // Network callbacks may arrive off the main thread, so dismissing the
                        // progress dialog and showing a toast are posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomProgress.disms();
                            }
                        });
                    }

                    @Override
                    protected void onResponse(int status, final JSONObject response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    int code = response.getInt("code");
                                    // Only code 200 counts as success. Any other code shows the
                                    // server's msg and closes the progress dialog.
                                    if (code == 200) {
                                        LogUtils.d("PhotoBookListActivity", "onSuccess: upload downloadInfo succeeded");
                                    } else {
                                        String tv_message = response.getString("msg");
                                        CustomProgress.disms();
                                        Toast.makeText(mActivity, tv_message, Toast.LENGTH_LONG).show();

                                    }

                                } catch (Exception e) {
                                    CustomProgress.disms();
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.e("PhotoBookListActivity", "Upload downloadData failed.No value for uploadData");
        }
    }

    /**
     * 查看生成的书册
     */
    private void saveAndBack(int tag) {
        if (tag == 2) {
            boolean isAdd = false;
            if (photoBook.getPage_list().size() % 2 == 1) {//页面不是双数
                isAdd = true;
            }
            if (isAdd) {
                Page copyright = photoBook.getCopyright();
                Page page = newBlankPage();
                photoBook.getPage_list().add(copyright);
                photoBook.setCopyright(page);
            }
            // The page count is recomputed after any padding, so it already includes the page that
            // was moved in.
            photoBook.setPage_count(photoBook.getPage_list().size() + 2);
            newCropImg = new JSONArray(bitMapList).toString();
            previewnewCropImg = new JSONArray(previewList).toString();
            String contact = gson.toJson(photoBook);
            ContentValues contentValues = new ContentValues();
            contentValues.put("_statuslist", contact);
            contentValues.put("_cropimg", newCropImg);
            contentValues.put("_cropimgtopreview",
                    previewnewCropImg);
            try {
                mDbManager.update("cardstate",
                        new String[]{"_workid"},
                        new String[]{ID + ""},
                        contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When a page was added, the user is told instead of being sent to the preview. The
            // save above has already stored the padded book.
            if (isAdd) {
                selectPhotoNot(getResources().getString(R.string.photobooklist_text5));
            } else {
                Intent itd = new Intent(PhotoBooksListActivity.this,
                        PhotoBookPreviewActivity.class);
                itd.putExtra("id", workId);
                itd.putExtra("product_type", bookType);
                itd.putExtra("Activity", "PhotoBooksListActivity");
                startActivity(itd);
                finish();
                // The refresh event is posted after the preview is started, so any list screen
                // reloads with the saved data.
                EventBus.getDefault().post("refreshphotolist");
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }

        } else {
            // A work already in the cart goes straight to print. Otherwise the user is asked
            // whether to continue before leaving.
            if (CartTool.INSTANCE.isWorkIdExist(this, workId + "")) {
                print();
            } else {
                View view = LayoutInflater.from(PhotoBooksListActivity.this).inflate(R.layout.dialog_layout, null);

                // The popup is focusable and closes on an outside touch. Its dismiss listener
                // restores the window alpha that is dimmed to 0.7 below.
                popwindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                popwindow.setTouchable(true);
                popwindow.setOutsideTouchable(true);

                popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams params = getWindow().getAttributes();
                        // Popupwindow关闭时，背景恢复不透明
                        params.alpha = 1f;
                        getWindow().setAttributes(params);

                    }
                });

                WindowManager.LayoutParams params = getWindow().getAttributes();
                // 当弹出Popupwindow时，背景变半透明
                params.alpha = 0.7f;
                getWindow().setAttributes(params);

                popwindow.showAtLocation(view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

                TextView title = (TextView) view.findViewById(R.id.tv_dialogTitle);
                TextView message = (TextView) view.findViewById(R.id.tv_dialogMessage);
                TextView cancle = (TextView) view.findViewById(R.id.tv_dialogCancel);
                TextView sure = (TextView) view.findViewById(R.id.tv_dialogDetermine);

                title.setText(R.string.orderdetails_text1);
                message.setText(R.string.photobooklist_text8);
                cancle.setText(R.string.photobooklist_text9);
                sure.setText(R.string.photobooklist_text10);

                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the screen without printing. The book is not saved on this
                        // path.
                        popwindow.dismiss();
                        finish();
                    }
                });

                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popwindow.dismiss();
                        print();
                    }
                });
            }
        }
    }

    /**
     * 选片少的popupwindow
     */
    private void selectPhotoNot(String hint) {

        View contentView = getLayoutInflater().inflate(R.layout.select_photo,
                null);
        final PopupWindow mPopupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);

        // Message 5 is sent on every dismissal, including one from an outside touch.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Popupwindow关闭时，背景恢复不透明
                params.alpha = 1f;
                getWindow().setAttributes(params);
                handler.sendEmptyMessage(5);
            }
        });

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // 当弹出Popupwindow时，背景变半透明
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        TextView xzts_label = (TextView) contentView
                .findViewById(R.id.tv_hint);
        TextView xzts = (TextView) contentView.findViewById(R.id.tv_message);
        TextView xzts_label1 = (TextView) contentView
                .findViewById(R.id.tv_bottom);

        xzts_label1.setText(R.string.photobooklist_text7);

        xzts.setText(hint);
        xzts_label1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button also sends message 5 before dismissing, so this path sends it twice:
                // once here and once from the dismiss listener.
                handler.sendEmptyMessage(5);
                mPopupWindow.dismiss();
            }
        });

        mPopupWindow.showAtLocation(photobookmain, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
    }

    @Override
    public void myClick(int status, int pos, boolean iftext) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("UserOpenid", SharedPreferencesUtil.INSTANCE.getOpenId());
        MiStatInterface.recordCountEvent("Editpage", "Singlepageediting_Click", maps);
        Intent data = new Intent();
        data.setClass(context,
                EditPhotoBookActivity.class);
        data.putExtra("status", statusList);
        data.putExtra("workId", workId);
        Bundle bundle = new Bundle();
        data.putExtra("imgs", bitMapList);
        data.putExtra("is_book", true);
        data.putExtra("book_num", bookType);
        data.putExtra("papertype", mPaperType);
        data.putExtra("worksPage", photoBook.getPage_count());
        data.putExtra("thumbnaillist", list);
        data.putExtra("thumbnaillistbydb", bitMapList);
        data.putExtra("thumbnaillistbypreview", previewList);
        data.putExtra("photoBook", photoBook);
        data.putExtra("workid", ID);
        Page page = null;
        // Position 0 is the front cover, 1 is the title page, and 2 and above index page_list at
        // position minus 2.
        if (mCurPosition == 0) {//封面
            if (iftext) {
                //编辑封面文字，调到编辑文字页面
                Intent intt = new Intent(PhotoBooksListActivity.this, EditTextActivity.class);
                intt.putExtra("page", photoBook.getFront_cover());
                startActivityForResult(intt, 9);
                return;
            }
            data.putExtra("position", mCurPosition);
            page = photoBook.getFront_cover();
            data.putExtra("Page", page);
        } else if (mCurPosition == 1) {//首页
            data.putExtra("position", mCurPosition);
            page = photoBook.getTitle_page();
            data.putExtra("Page", page);
        } else {
            int index = mCurPosition - 2;//内页
            if (index >= photoBook.getPage_list().size()) {
                data.putExtra("position", mCurPosition);
                page = photoBook.getCopyright();
                data.putExtra("Page", page);
            } else {
                data.putExtra("position", mCurPosition);
                page = photoBook.getPage_list().get(mCurPosition - 2);
                data.putExtra("Page", page);
            }
        }
        // Only the first image box decides whether a page is empty. An empty page opens the
        // gallery with request code 15, and curpage keeps the page for when the result comes back.
        if (page.getImagebox_list().get(0).getImage() == null || page.getImagebox_list().get(0).getImage().getFileName().equals("")) {
            openGallery(checkBlankPage(), 15);//没有图片时去选择图片
            curpage = page;
            return;
        }
        // Opening the page editor also counts as having seen the click hint.
        sp.edit().putBoolean("isFirstClickPhotoBooks", true).commit();
        datudianjitishi.setVisibility(View.GONE);
        data.putExtras(bundle);
        // Request code 10 returns to the page editor result handling.
        startActivityForResult(data, 10);

    }

    @Override
    public void finish() {
        super.finish();
        for (int i = 0; i < bitMapList.size(); i++) {
            if (bitMapList.get(i) == null) {
                continue;
            }
            if (bitMapList.get(i).equals("")) {
                continue;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//退出

            saveAndBack(1);
        }
        // Back runs saveAndBack(1), and returning false leaves the key event marked as not
        // consumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        for (int i = 0; i < bitMapList.size(); i++) {
            if (bitMapList.get(i) == null) {
                continue;
            }
            if ((bitMapList.get(i)).equals("")) {
                continue;
            }
        }
        super.onDestroy();
    }

    /**
     * Prices are looked up by category, then by the key papertype_book_num_worksPage_sheet_id. For
     * example, paper type 2, book 1, 24 pages and sheet 0 give "2_1_24_0". An unlisted category or
     * an empty price map returns "". A category or key missing from a non-empty map is not
     * guarded.
     */
    public String getPrice(int category, int book_num, int papertype, int worksPage, int sheet_id) {
        getApp = (MyApplication) getApplication();
        if (category == 1000) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1000").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 1001) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1001").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 1005) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1005").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 1100) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1100").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 1004) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1004").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3100) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3100").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3102) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3102").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 1009) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("1009").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3200) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3200").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3201) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3201").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3202) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3202").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3204) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3204").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        }  else if (category == 3205) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3205").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3600) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3600").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3601) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3601").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        } else if (category == 3602) {
            if (getApp.mProductPriceMap.size() != 0) {
                return getApp.mProductPriceMap.get("3602").get(papertype + "_" + book_num + "_" + worksPage + "_" + sheet_id);
            }
        }
        return "";
    }
}
