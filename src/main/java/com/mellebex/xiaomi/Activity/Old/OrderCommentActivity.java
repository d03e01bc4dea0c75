/*
 * Lets a user review an ordered item: they write text, attach photos from the camera or gallery,
 * and submit. Picked photo paths collect in mAllPhotoList, which the grid adapter renders with a
 * trailing add cell. Submitting checks for at least two photos and fifteen characters, then
 * uploads every photo asynchronously to object storage. Each finished upload appends its public
 * URL to photoJsonArr and decrements uploadCount under the activity's lock, and the completion
 * that brings the count to zero posts the comment. The activity must be started with a
 * serializable "order" extra, because initData reads it straight away.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.common.MIMO;
import com.mellebex.xiaomi.entity.OrderDetail_New;
import com.mellebex.xiaomi.service.UpgradeApp;
import com.mellebex.xiaomi.Cart.Activity.CartAdditionGridView;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.Network.NetworkApi;
import com.mellebex.xiaomi.util.Network.NetworkFrame;
import com.mellebex.xiaomi.util.PermissionCheckUtil;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.StatUtil;
import com.mellebex.xiaomi.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.codeboy.android.aligntextview.CBAlignTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every photo, upload and dialog value is an instance field with no saved-state handling, so a
 * recreated instance starts with an empty photo list.
 */
public class OrderCommentActivity extends BaseActivity {

    private EditText et_comment_content;
    private CartAdditionGridView gw;
    private GridViewAddImgesAdpter gridViewAddImgesAdpter;
    /**
     * showdialog, showCustomDialog and showRuleDialog each assign a new Dialog here, so the field
     * refers to whichever of them was built most recently.
     */
    private Dialog dialog;

    /**
     * Read from the "order" extra in initData; it supplies the labels, the cover image path and
     * the workId used in upload keys and in the commit body.
     */
    private OrderDetail_New orderDetail;
    String orderId;
    /**
     * Rule lines filled by getData and shown numbered in the rule dialog.
     */
    List<String> detailString;

    /**
     * Bounds for the gallery picker extras in openGallery; the submit check compares against the
     * literal 2 rather than this field.
     */
    private int MIN_PIC = 2;
    private int MAX_PIC = 6;
    /**
     * Set to mAllPhotoList.size() after every add and decremented on each delete, so it tracks how
     * many photos are attached.
     */
    private int CURRENT_PIC = 0;
    /**
     * Camera shots are written here, and the grid's delete button removes a file from disk only
     * when its path lies under this directory.
     */
    private final String IMAGE_DIR = Environment.getExternalStorageDirectory() + "/Comment/";
    private final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private final int PHOTO_REQUEST_CAREMA = 1;
    private final int PHOTO_REQUEST_GALLERY = 2;
    /**
     * Set by camera() just before the capture intent starts; handleDataFromCamera adds this path
     * when the result comes back.
     */
    private File tempFile;
    /**
     * Each entry is a map holding a single "path" key, which is the local file path of one
     * attached photo.
     */
    List<Map<String, Object>> mAllPhotoList = new ArrayList<Map<String, Object>>();
    /**
     * Collects one {"Url": ...} object per finished upload and is sent as the image list in
     * commitComment.
     */
    private JSONArray photoJsonArr = new JSONArray();
    /**
     * Number of uploads still outstanding in the current submit; whichever completion brings it to
     * zero triggers the commit.
     */
    private int uploadCount = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);
        // initView must run first because initData uses gw and the other views it looks up.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page statistics under this page label; onPause ends the same page.
        StatUtil.INSTANCE.recordPageStart(this, "晒单页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatUtil.INSTANCE.recordPageEnd();
    }

    private void initView() {
        gw = (CartAdditionGridView) findViewById(R.id.hsv_comment_imgs);
        et_comment_content = (EditText) findViewById(R.id.et_comment_content);
    }

    private void initData() {
        // Runs before anything else so detailString is never null when the rule dialog opens.
        getData();

        Intent intent = getIntent();
        // Must be non-null: the labels and the cover URL below call methods on it directly.
        orderDetail = (OrderDetail_New) intent.getSerializableExtra("order");
        String size = intent.getStringExtra("bookSize");
        orderId = intent.getStringExtra("orderId");
        gridViewAddImgesAdpter = new GridViewAddImgesAdpter(this);
        gw.setAdapter(gridViewAddImgesAdpter);
        gw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picture-source dialog opens only when this check returns true for request
                // code 2503.
                if (PermissionCheckUtil.checkCameraPermission(OrderCommentActivity.this, 2503)) {
                    showdialog();
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomExitDialog();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.ordercomment_tv);
        ((TextView) findViewById(R.id.share_detail_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRuleDialog();
            }
        });
        ((TextView) findViewById(R.id.tv_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two checks in order: one photo fails the first check; two photos with fourteen
                // characters fail the second. Both failures show a dialog typed "lessPhoto", and
                // its OK button only closes it.
                if (mAllPhotoList.size() < 2) {
                    showCustomDialog(R.string.comment_commit_title_fail, R.string.comment_commit_error, R.string.dialog_ok, "lessPhoto");
                } else if (et_comment_content.getText().toString().length() < 15) {
                    showCustomDialog(R.string.comment_commit_title_fail, R.string.comment_content_textlenth, R.string.dialog_ok, "lessPhoto");
                } else {
                    // Non-cancelable progress stays up until the commit response arrives or an
                    // upload or network failure dismisses it.
                    CustomProgress.show(OrderCommentActivity.this, getResources().getString(R.string.cart_tv_msg8), false, false, null);
                    // The count is set before any upload starts, so no completion can see zero
                    // early. The array is replaced so URLs from an earlier submit are not sent
                    // again.
                    uploadCount = mAllPhotoList.size();
                    photoJsonArr = new JSONArray();
                    for (int i = 0; i < mAllPhotoList.size(); i++) {
                        startUpload(mAllPhotoList.get(i).get("path").toString());
                    }
                }
            }
        });

        ((TextView) findViewById(R.id.comment_covertype_tv)).setText(orderDetail.getProdName());
        ((TextView) findViewById(R.id.comment_price_tv)).setText(orderDetail.getDetMoney() + getResources().getString(R.string.yuan));
        ((TextView) findViewById(R.id.comment_size_tv)).setText(size);
        ((TextView) findViewById(R.id.comment_count_tv)).setText("x" + orderDetail.getCount());

        final ImageView view = ((ImageView) findViewById(R.id.cover_img));
        final ImageView cover_bg = ((ImageView) findViewById(R.id.cover_bg));
        // The order's cover path is relative, so it is appended to a fixed host prefix.
        String coverUrl = "http://www.print.example/" + orderDetail.getCoverImgUrl();
        Glide.with(OrderCommentActivity.this)
                .load(coverUrl)
                .placeholder(R.mipmap.none)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // The backdrop is hidden when the cover fails to load and shown when it
                        // loads; returning false lets Glide still apply its default handling to
                        // the target.
                        cover_bg.setVisibility(View.INVISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        cover_bg.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(view);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled here. A first grant result that is not 0
        // (PERMISSION_GRANTED) leads to a prompt that opens the app's settings page.
        if (requestCode == 0) {
            if (grantResults[0] != 0) {
                openSettingActivity(this, "您没有打开相机或文件存储权限，请在设置中打开授权");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick or capture returns here without a RESULT_OK, so the photo
        // list stays as it was.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                if (requestCode == PHOTO_REQUEST_GALLERY) {
                    handleDataFromGallery(data);
                } else if (requestCode == PHOTO_REQUEST_CAREMA) {
                    handleDataFromCamera();
                }
            }
        }
    }

    public void handleDataFromCamera() {
        // A result is accepted only while external storage is mounted and camera() has set
        // tempFile in this same instance; otherwise a toast explains the failure.
        if (hasSdcard()) {
            if (tempFile != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("path", tempFile.getPath());
                mAllPhotoList.add(map);
                CURRENT_PIC = mAllPhotoList.size();
                gridViewAddImgesAdpter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, "相机异常请稍后再试！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
        }
    }

    public void handleDataFromGallery(Intent data) {
        // Multi-select results arrive as ClipData; a single pick comes back as one URI in getData.
        final ClipData clipData = data.getClipData();
        if (clipData != null) {
            handlePhotos(clipData);
        } else {
            handleSinglePhoto(data);
        }
    }

    /**
     * Handles a multi-select from the gallery. Each URI is resolved to a file path through the
     * MediaStore DATA column, and the raw URI path is used when no cursor, no row or no such
     * column comes back.
     */
    public void handlePhotos(ClipData data) {
        for (int i = 0; i < data.getItemCount(); i++) {
            Uri uri = data.getItemAt(i).getUri();
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            String imgPath;
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                imgPath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : uri.getPath();
                cursor.close();
            } else {
                imgPath = uri.getPath();
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("path", imgPath);
            mAllPhotoList.add(map);
            CURRENT_PIC = mAllPhotoList.size();
        }
        // The grid is refreshed once, after every selected item has been appended.
        gridViewAddImgesAdpter.notifyDataSetChanged();
    }

    public void handleSinglePhoto(Intent data) {
        final Uri uri = data.getData();
        Cursor cr = this.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        String imgPath;
        if (cr != null) {
            // The cursor is moved to its first row before the DATA column is read; with no cursor
            // at all, the URI's own path is used.
            cr.moveToFirst();
            int columnIndex = cr.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            imgPath = cr.getString(columnIndex);
            cr.close();
        } else {
            imgPath = uri.getPath();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("path", imgPath);
        mAllPhotoList.add(map);
        CURRENT_PIC = mAllPhotoList.size();
        gridViewAddImgesAdpter.notifyDataSetChanged();
    }


    private void openSettingActivity(final Activity activity, String message) {
        // OK opens the system details screen for this package, built from a "package:" URI; cancel
        // just closes the alert.
        showMessageOKCancel(activity, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    private void showMessageOKCancel(Activity activity, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", okListener)
                .setNegativeButton("取消", null)
                .create()
                .show();
    }

    public void openGallery() {
        Intent photoPickerIntent = new Intent();
        // The intent is bound to one gallery package. Both branches set the same image MIME type.
        photoPickerIntent.setPackage("com.miui.gallery");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoPickerIntent.setType("image/*");
        } else {
            photoPickerIntent.setType("image/*");
        }
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is allowed, and the remaining bounds go in as extras. With
        // CURRENT_PIC 1 the lower bound is 1 and the upper is 5. With CURRENT_PIC 3 the lower
        // bound drops below zero and is clamped to 0, and the upper is 3.
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        photoPickerIntent.putExtra("return-data", true);
        photoPickerIntent.putExtra("pick-need-origin", false);
        if (MIN_PIC - CURRENT_PIC < 0) {
            photoPickerIntent.putExtra("pick-lower-bound", 0);
        } else {
            photoPickerIntent.putExtra("pick-lower-bound", MIN_PIC - CURRENT_PIC);
        }
        photoPickerIntent.putExtra("pick-upper-bound", MAX_PIC - CURRENT_PIC);
        startActivityForResult(photoPickerIntent, PHOTO_REQUEST_GALLERY);
    }

    public void showdialog() {
        View weixin_view = LayoutInflater.from(this).inflate(R.layout.dialog_add_picture, null);
        TextView tv_camera = (TextView) weixin_view.findViewById(R.id.tv_camera);
        TextView tv_gallery = (TextView) weixin_view.findViewById(R.id.tv_gallery);
        dialog = new Dialog(this, R.style.custom_dialog);
        dialog.setContentView(weixin_view);
        // Anchored to the bottom and stretched to the full display width; the other custom dialogs
        // in this class use the same setup.
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) display.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
        tv_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the camera or gallery activity starts, so it is
                // gone when the user returns.
                dialog.dismiss();
                camera();
            }
        });
        tv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openGallery();
            }
        });
    }

    /**
     * type decides what OK does: "success" returns to the order list, and any other value only
     * closes the dialog.
     */
    private void showCustomDialog(int title, int detail, int ok, final String type) {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_detail = (TextView) view.findViewById(R.id.tv_detail);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);

        tv_title.setText(title);
        tv_detail.setText(detail);
        tv_ok.setText(ok);

        dialog = new Dialog(this, R.style.custom_dialog);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Not cancelable, so back and outside taps leave it open; only the OK text closes it.
        dialog.setCancelable(false);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) display.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // On success, OrderManageActivity is started with CLEAR_TOP, which finishes the
                // activities above an existing instance of it in the task.
                if (type.equals("success")) {
                    Intent intent = new Intent(OrderCommentActivity.this, OrderManageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
    }


    private void showRuleDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_comment_rule, null);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        ListView lv = (ListView) view.findViewById(R.id.share_detail_item);
        // Shows the rules parsed by getData; the list is empty when the stored rule string did not
        // parse.
        ShareDetailAdapter adapter = new ShareDetailAdapter(this, detailString);
        lv.setAdapter(adapter);

        dialog = new Dialog(this, R.style.custom_dialog);
        dialog.setContentView(view);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) display.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Read-only adapter over the rule strings. getItem and getItemId return placeholders because
     * this list only displays rows.
     */
    private class ShareDetailAdapter extends BaseAdapter {
        private Context mContext;
        private List<String> mStringList;

        public ShareDetailAdapter(Context mContext, List<String> mStringList) {
            this.mContext = mContext;
            this.mStringList = mStringList;
        }

        @Override
        public int getCount() {
            // One row per rule string.
            return mStringList.size();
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
            ListViewHolder viewHolder = null;
            // Rows are recycled: a new row stores its views in a holder tag, and a reused row
            // reads them back.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sharedetail, parent, false);
                viewHolder = new ListViewHolder();
                viewHolder.detail = ((CBAlignTextView) convertView.findViewById(R.id.share_detail_tv));
                viewHolder.num = ((TextView) convertView.findViewById(R.id.share_detail_num));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) convertView.getTag();
            }

            // reset is called before binding because a recycled view may still carry another row's
            // state. Text is run through ToDBC and numbered from one, so position 0 shows "1.".
            viewHolder.detail.reset();
            viewHolder.detail.setPunctuationConvert(true);
            viewHolder.detail.setText(ToDBC(mStringList.get(position)));
            viewHolder.num.setText((position + 1) + ".");
            return convertView;
        }

        public class ListViewHolder {
            private CBAlignTextView detail;
            private TextView num;
        }
    }

    /**
     * 适配器
     */
    public class GridViewAddImgesAdpter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        /**
         * Same value as MAX_PIC; it caps the number of grid cells.
         */
        private int maxImages = 6;// 最多可放个数

        public GridViewAddImgesAdpter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * 未满时多出一格用于显示添加按钮
         */
        @Override
        public int getCount() {
            // One extra cell holds the add button until the limit is reached. Five photos give 5+1
            // = 6 cells, which is not above 6, so the add cell shows. Six photos give 7, which is
            // above 6, so only the six photos are shown. A null list gives a single add cell.
            int count = mAllPhotoList == null ? 1 : mAllPhotoList.size() + 1;
            if (count > maxImages) {
                return mAllPhotoList.size();
            }
            return count;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        /**
         * Rows are recycled through ViewHolder tags, so every field a cell sets is set again on
         * both branches below.
         */
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder all;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, viewGroup, false);
                all = new ViewHolder(convertView);
                convertView.setTag(all);
            } else {
                all = (ViewHolder) convertView.getTag();
            }
            // Positions below the list size are photo cells; the one position after them is the
            // add cell.
            if (mAllPhotoList != null && position < mAllPhotoList.size()) {
                final File file = new File((mAllPhotoList.get(position).get("path")).toString());
                Glide.with(context)
                        .load(file)
                        .centerCrop()
                        .priority(Priority.HIGH)
                        .into(all.ivimage);

                all.btdel.setVisibility(View.VISIBLE);
                all.btdel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the camera's temp file is the app's own; a gallery pick stays on disk.
                        if (file.getPath().startsWith(IMAGE_DIR) && file.getName().endsWith(PHOTO_FILE_NAME)) {
                            file.delete();
                        }
                        // Removes the entry at the position captured when the cell was bound, then
                        // rebinds every cell so later items get their new positions.
                        mAllPhotoList.remove(position);
                        CURRENT_PIC--;
                        gridViewAddImgesAdpter.notifyDataSetChanged();
                    }
                });

            } else {// 照片之后的一格显示添加按钮
                // The add cell shows the camera icon and hides the delete button; taps on it reach
                // the grid's item click listener set in initData.
                Glide.with(context)
                        .load(R.mipmap.camera)
                        .priority(Priority.HIGH)
                        .centerCrop()
                        .into(all.ivimage);
                all.ivimage.setScaleType(ImageView.ScaleType.FIT_XY);
                all.btdel.setVisibility(View.GONE);
            }
            return convertView;
        }

        public class ViewHolder {
            public final ImageView ivimage;
            public final Button btdel;
            public final View root;

            public ViewHolder(View root) {
                ivimage = (ImageView) root.findViewById(R.id.iv_image);
                btdel = (Button) root.findViewById(R.id.bt_del);
                this.root = root;
            }

        }
    }

    public boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // True only for MEDIA_MOUNTED; any other state, such as a read-only mount, counts as no
        // storage.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public void camera() {
        if (hasSdcard()) {
            // mkdir creates just the final directory level. The file name is
            // "<millis>_temp_photo.jpg", and that suffix is what lets the grid's delete check
            // recognise the shot.
            File cpath = new File(IMAGE_DIR);
            if (!cpath.exists()) {
                cpath.mkdir();
            }
            tempFile = new File(cpath, System.currentTimeMillis() + "_" + PHOTO_FILE_NAME);
            // The capture activity is told to write the full image to tempFile's URI, so the
            // result intent itself is not read for camera shots.
            Uri imageUri = Uri.fromFile(tempFile);
            Intent intent = new Intent();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
        } else {
            Toast.makeText(this, "未找到存储卡，无法拍照！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Uploads one photo to object storage under a key built from user id, work id and the file's
     * MD5, so the same image uploaded twice gets the same key. A path that no longer exists
     * is counted as done at once, without an upload.
     */
    private void startUpload(String path) {
        final File file = new File(path);
        // A path whose file is gone still counts as finished, so the remaining uploads can reach
        // zero and commit without it.
        if (!file.exists()) {
            synchronized (OrderCommentActivity.this) {
                uploadCount--;
                if (uploadCount == 0) {
                    commitComment(et_comment_content.getText().toString());
                }
            }
            return;
        }
        // The key's user id comes from the "uid" entry of the "data" preferences, with "" as the
        // default.
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        final int workId = orderDetail.getWorkId();
        final String userId = sp.getString("uid", "");
        final String md5Name = Utils.getMd5ByFile(file);
        final String busiName = file.getName();
        // The extension is the text after the last dot. "a.b.jpg" yields "jpg". A name with no dot
        // gives lastIndexOf -1, so substring(0) uses the whole name, for example "<md5>.photo".
        final String uploadPath = "mishareorder/" + userId + "/" + workId + "/" + md5Name + "." + busiName.substring(busiName.lastIndexOf(".") + 1, busiName.length());
        final String getOssTokenUrl = MIMO.GETOSSTOKEN_URL;
        //①.STS服务的访问端点
        OSSAuthCredentialsProvider credentialProvider = new OSSAuthCredentialsProvider(getOssTokenUrl);
        //②.设置网络参数
        ClientConfiguration conf = new ClientConfiguration();
        // Each request gets 15-second connection and socket timeouts, at most 5 concurrent
        // requests, and 2 retries after a failure.
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        // The endpoint setting names an address on this machine, so the bucket's host goes in a header.
        conf.setIpWithHeader("example-bucket.oss");
        //③.OSSClient实例
        final OSS oss = new OSSClient(getApplicationContext(), MIMO.OSS_ENDPOINT, credentialProvider, conf);
        long startTime = System.currentTimeMillis();
        if (path.equals("")) {
            return;
        }
        //④.异步上传
        //新建一个上传的请求
        PutObjectRequest put = new PutObjectRequest("example-bucket", uploadPath, path);

        //增加callback的信息
        put.setCallbackParam(new HashMap<String, String>() {
            {
                // The storage service calls this URL when the upload finishes. The ${x:...}
                // placeholders are filled from the callback variables set below, and the imageInfo
                // width and height are left for the service to fill.
                put("callbackUrl", MIMO.GETOSSMISHARECALLBACK_URL);
                put("callbackBody", "{\"path\":${x:path},\"workId\":${x:workId},\"md5Name\":${x:md5Name},\"userId\":${x:userId},\"busiName\":${x:busiName},\"width\":${imageInfo.width},\"height\":${imageInfo.height}}");
                put("callbackBodyType", "application/json");
            }
        });

        //云端变量的映射
        put.setCallbackVars(new HashMap<String, String>() {
            {
                put("x:path", uploadPath);
                put("x:workId", String.valueOf(workId));
                put("x:userId", userId);
                put("x:busiName", busiName);
                put("x:md5Name", md5Name);
            }
        });
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Percentage of bytes sent: 512 of 2048 gives 100*512/2048 = 25.
                long progress = (long) (100 * currentSize / totalSize);
            }
        });

        // Callbacks arrive off the UI thread. onSuccess changes photoJsonArr and uploadCount
        // under the activity's lock, so concurrent completions don't lose each other's update.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                synchronized (OrderCommentActivity.this) { try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Url", "https://cdn.print.example/" + uploadPath);
                    // The array is appended in completion order, not in selection order. Each
                    // submit starts it afresh.
                    photoJsonArr.put(jsonObject);
                    uploadCount--;
                    if (uploadCount == 0) {
                        // Only the last completion reaches zero, so the comment is posted once per
                        // submit, from the storage callback's thread.
                        commitComment(et_comment_content.getText().toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } }
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientExcepion, final ServiceException serviceException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Either exception may be null, so each is checked on its own; either one
                        // shows the network-failure toast and takes down the progress dialog on
                        // the UI thread.
                        if (clientExcepion != null) {
                            Toast.makeText(OrderCommentActivity.this, R.string.ordermanage_tv_wlqqsb, Toast.LENGTH_SHORT).show();
                            CustomProgress.disms();
                        }
                        if (serviceException != null) {
                            Toast.makeText(OrderCommentActivity.this, R.string.ordermanage_tv_wlqqsb, Toast.LENGTH_SHORT).show();
                            CustomProgress.disms();
                        }
                    }
                });
            }
        });
    }


    /**
     * Builds a body of the form {"Content": text, "WorkId": "7", "OrderId": "...",
     * "miShareOrderImageList": [{"Url": ...}, ...]}. Both ids are sent as strings through
     * concatenation, so a null orderId becomes "null".
     */
    private void commitComment(String comment) {
        JSONObject j = null;
        try {
            j = new JSONObject();
            j.put("Content", comment);
            j.put("WorkId", "" + orderDetail.getWorkId());
            j.put("OrderId", "" + orderId);
            j.put("miShareOrderImageList", photoJsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This uid comes from SharedPreferencesUtil, while the upload key read "uid" from the
        // "data" preferences directly.
        String uid = SharedPreferencesUtil.INSTANCE.getUid();
        // Both callbacks hand their work to the UI thread with runOnUiThread before touching
        // views.
        NetworkApi.commitShareOrder(uid, j.toString(), new NetworkFrame.Callback() {
            @Override
            protected void onFailure(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OrderCommentActivity.this, R.string.ordermanage_tv_wlqqsb, Toast.LENGTH_SHORT).show();
                        CustomProgress.disms();
                    }
                });
            }

            @Override
            protected void onResponse(final int code, final JSONObject response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Success needs HTTP 200 and a body code of 200. 801 carries a
                            // maintenance title and description, and 800 carries an upgrade alert
                            // with an isForced flag. Any other code shows the server's "msg" as a
                            // toast.
                            if (code == 200 && (response.getInt("code") == 200)) {
                                showCustomDialog(R.string.comment_commit_title_success, R.string.comment_commit_thanks_share, R.string.dialog_ok, "success");
                                // The "reloadShowOrderAlert" event is posted to the default
                                // EventBus for any subscriber listening for it.
                                EventBus.getDefault().post("reloadShowOrderAlert");
                                CustomProgress.disms();
                            } else if (code == 801) {
                                String title = response.getString("title");
                                String description = response.getString("description");
                                UpgradeApp upgradeApp = new UpgradeApp(OrderCommentActivity.this);
                                upgradeApp.showMaintenanceMessage(title, description);
                            } else if (code == 800) {
                                UpgradeApp upgradeApp = new UpgradeApp(OrderCommentActivity.this);
                                boolean isForced = response.getBoolean("isForced");
                                String description = response.getString("description");
                                String title = response.getString("title");
                                upgradeApp.showUpgradeAlert(title, description, isForced);
                            } else {
                                String msg = response.getString("msg");
                                Toast.makeText(OrderCommentActivity.this, msg, Toast.LENGTH_SHORT).show();
                                CustomProgress.disms();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns full-width brackets, "！" and "：" into their ASCII forms, deletes 『 and 』, and trims.
     * For example "【新】！" becomes "[新]!".
     */
    public static String stringFilter(String str) {
        str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");
        str = str.replaceAll("[『』]", "");
        str = str.trim();
        return str;
    }


    /**
     * Parses the stored rules as a JSON array of strings. A parse error is logged and leaves
     * whatever lines were added before it, so a string that does not parse gives an empty list.
     */
    private void getData() {
        detailString = new ArrayList<String>();
        String shareRules = SharedPreferencesUtil.INSTANCE.getShareRules();
        try {
            JSONArray mArray = new JSONArray(shareRules);
            for (int i = 0; i < mArray.length(); i++) {
                // The cast assumes every array element is a string.
                String info = (String) mArray.get(i);
                detailString.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Folds full-width characters to half-width. The ideographic space (12288) becomes a plain
     * space (32), and code points 65281 to 65374 move down by 65248 to ASCII 33 to 126. For
     * example "！" (65281) becomes "!" (33), and all other characters are left as they are.
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation, and returning false keeps the key from reaching super,
        // so the activity is not finished here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCustomExitDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showCustomExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);

        // Focusable is set to true in the constructor and then turned off, and outside taps are
        // ignored, so only the two buttons close it.
        final PopupWindow popwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popwindow.setTouchable(true);
        popwindow.setFocusable(false);
        popwindow.setOutsideTouchable(false);
        popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming applied below once the popup goes away.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window to 70% opacity while the popup is showing.
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);

        // The anchor only provides a window token for showAtLocation; placement comes from the
        // bottom-right gravity with zero offsets.
        popwindow.showAtLocation((View) view.findViewById(R.id.main), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

        TextView tv_dialogTitle = (TextView) view.findViewById(R.id.tv_dialogTitle);
        TextView tv_dialogMessage = (TextView) view.findViewById(R.id.tv_dialogMessage);
        TextView tv_dialogCancel = (TextView) view.findViewById(R.id.tv_dialogCancel);
        TextView tv_dialogDetermine = (TextView) view.findViewById(R.id.tv_dialogDetermine);

        tv_dialogMessage.setText(R.string.comment_exit_title);
        // The labels are crossed over: the "determine" view shows the cancel text and only closes
        // the popup, while the "cancel" view shows the confirm text and finishes the activity.
        tv_dialogDetermine.setText(R.string.comment_exit_cancel);
        tv_dialogCancel.setText(R.string.comment_exit_confirm);

        tv_dialogDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();

            }
        });

        tv_dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without dismissing the popup first, which discards the text and photo
                // list because none of it is saved.
                finish();
            }
        });
    }
}
