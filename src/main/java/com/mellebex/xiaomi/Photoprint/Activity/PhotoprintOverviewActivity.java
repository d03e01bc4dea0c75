/*
 * Shows every photo of one print work as a two-column grid and saves the work into the shopping
 * cart when the user leaves. From the grid the user can change each photo's copy count, open the
 * editor, open the delete screen or open the gallery. The work is found by the workId extra and
 * checked for missing photos on a background thread. Only after that check are the layout set and
 * the grid built. The adapter shows a header, an add-photo tile, one tile per print object and a
 * footer, and it shares the work and the tile size with the activity. Changes come back through
 * onActivityResult and through String events from EventBus, and each path either reloads the work
 * from storage or refreshes a single tile.
 */
package com.mellebex.xiaomi.Photoprint.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellebex.xiaomi.Activity.Old.BaseActivity;
import com.mellebex.xiaomi.Activity.PushGalleryActivity;
import com.mellebex.xiaomi.BaseWidget.Interface.DialogOnClickListener;
import com.mellebex.xiaomi.Cart.Activity.CartActivity;
import com.mellebex.xiaomi.Database.Manager.MimoDBManager;
import com.mellebex.xiaomi.Database.Tool.CartTool;
import com.mellebex.xiaomi.Photoprint.Module.Photoprint;
import com.mellebex.xiaomi.Photoprint.Tools.PhotoprintTool;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.service.UploadWorkService;
import com.mellebex.xiaomi.ui.ImageCroppedDialog;
import com.mellebex.xiaomi.util.CommonUtils;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.StatUtil;
import com.mellebex.xiaomi.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the loaded work in the photoprint field. A reload replaces that object with a fresh copy
 * read from storage. Count changes edit the current object in place and then persist it.
 */
public class PhotoprintOverviewActivity extends BaseActivity {
    private static final String TAG = "PhotoprintOverview";
    /**
     * Request codes for startActivityForResult. onActivityResult sends editor and delete results
     * to the same reload path and gallery results to the insert path.
     */
    private static final int editorRequestCode = 1;
    private static final int deleteRequestCode = 2;
    private static final int galleryRequestCode = 3;


    private RelativeLayout layoutHint;
    private TextView textViewHint;

    private Photoprint photoprint;
    /**
     * Starts as a width in dp. countHolderSize derives the height from the first photo's aspect
     * ratio and then converts both values to pixels, which the adapter applies to every tile.
     */
    private float holderPhotoWidth = 150;
    private float holderPhotoHeight = 100;

    private PhotoprintOverviewAdapter adapter;

    private RecyclerView photoprintRecycleView;

    /**
     * True unless the launching intent sets isCreate to false. It decides whether leaving asks to
     * keep or drop the work, or saves straight to the cart.
     */
    private boolean isCreate;

    private Activity mActivity;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Registered here and unregistered in onDestroy, so String events posted while the
        // activity exists reach onEventMainThread.
        EventBus.getDefault().register(this);

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with recordPageEnd in onPause, so each visible period is recorded once.
        StatUtil.INSTANCE.recordPageStart(this, "冲印总览界面");
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatUtil.INSTANCE.recordPageEnd();
    }

    private void initData() {
        // A missing extra counts as a newly created work.
        this.isCreate = getIntent().getBooleanExtra("isCreate",true);

        String workId = getIntent().getStringExtra("workId");
        photoprint = PhotoprintTool.findPhotoprintWithWorkId(this,workId);

        // Without a work there is nothing to show, so the screen closes before any layout is set.
        if (photoprint == null) {
            showToast("找不到冲印作品");
            finish();
        } else {
            // The progress dialog stays up until the background check below reports back on the UI
            // thread. setContentView is only called from initView after that, so no view lookup
            // works before then.
            CustomProgress.show(this,"加载中",false,false,null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The photo file check runs off the UI thread. When some files are missing,
                    // the work is read again by its id so the grid uses the stored state.
                    if (!PhotoprintTool.checkPhotosExist(PhotoprintOverviewActivity.this,photoprint.getWorkId())) {
                        showToast("部分照片缺失，请重新添加");

                        photoprint = PhotoprintTool.findPhotoprintWithWorkId(PhotoprintOverviewActivity.this,photoprint.getWorkId());
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // An empty list would make countHolderSize fail on get(0), so this
                            // check must stay in front of initView.
                            if (photoprint.getPrintObjectList().size() > 0) {
                                initView();
                            } else {
                                showToast("作品内没有照片 请重新创建");
                                finish();
                            }

                            CustomProgress.disms();
                        }
                    });
                }
            }).start();
        }

    }

    private void initView() {
        // Must run before the adapter binds any tile, because onBindViewHolder reads the computed
        // holder size.
        countHolderSize();
        setContentView(R.layout.photoprint_overview_activity);
        initHeader();

        textViewHint = (TextView) findViewById(R.id.textView_photoPrint_hint);
        layoutHint = (RelativeLayout) findViewById(R.id.layout_photoPrint_overview_hint);
        // 更新套餐数
        updatePhotoPrintPackageHint();

        initPhotoList();

        ImageView ivShopping = (ImageView) findViewById(R.id.iv_photoprint_overview_shopping);
        ivShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop notice appears until the user ticks its check box. Its confirm button
                // leads to the same saveAndPushToCart.
                if (SharedPreferencesUtil.INSTANCE.isShowPhotoPrintCropAlert()) {
                    // 显示裁剪提示
                    showImageCropDialog();
                } else {
                    saveAndPushToCart();
                }
            }
        });

        // Runs once the grid is built, with the id of the work just loaded.
        secretUpload(photoprint.getWorkId());
    }

    private void updatePhotoPrintPackageHint() {
        // Example: a minimum of 20 pages with 12 used gives 8, and the hint says 8 more can be
        // printed. Zero or a negative result hides the hint.
        int coutHint = photoprint.getMinPageCount() - photoprint.getTotalPageCount();
        if(coutHint > 0  && isPhotoPrintPackage()){
            layoutHint.setVisibility(View.VISIBLE);
            textViewHint.setText("套餐共" + photoprint.getMinPageCount()+"张，你还可以印刷"+coutHint+"张");
        }else{
            layoutHint.setVisibility(View.GONE);
        }
    }

    private void showImageCropDialog() {
        // Confirm saves the work. The checked callback only stores that the notice should not be
        // shown again.
        CommonUtils.INSTANCE.showImageCroppedDialog(mActivity, new ImageCroppedDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                saveAndPushToCart();
            }
        }, new ImageCroppedDialog.OnCheckedListener() {
            @Override
            public void onChecked() {
                SharedPreferencesUtil.INSTANCE.setIsShowPhotoPrintCropAlert(false);
            }
        });
    }

    /**
     * EventBus calls this on the main thread for String events. Insert and reset events rebuild
     * the whole list, while an index event refreshes one tile.
     */
    public void onEventMainThread(String someThing) {
        if(someThing.equals("insertPhotoToPhotoprint")) {
            resetPhotoprintAndReloadView();
        } else if(someThing.equals("resetPhotoprintAndReloadView")) {
            resetPhotoprintAndReloadView();
        } else if (someThing.contains("resetPrintObjectAtIndex")) {
            // The brackets make a character class, so every letter of the word acts as a separator
            // and only the trailing digits survive as a piece. For resetPrintObjectAtIndex7 the
            // last piece is 7, and for resetPrintObjectAtIndex12 it is 12.
            String[] strings = someThing.split("[resetPrintObjectAtIndex]");

            // The parsed number is an index into the print object list.
            // reloadPhotoprintListSingleItem adds the header and add-tile offset to turn it into
            // an adapter position.
            int objectIndex = Integer.parseInt(strings[strings.length - 1]);
            reloadPhotoprintListSingleItem(objectIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true keeps the default finish from running. Leaving therefore always goes
        // through the keep-or-drop alert, the crop notice or the save.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 如果是新建作品界面
            if (isCreate) {
                showBackAlert();
            } else {
                if (SharedPreferencesUtil.INSTANCE.isShowPhotoPrintCropAlert()) {
                    // 显示裁剪提示
                    showImageCropDialog();
                } else {
                    saveAndPushToCart();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Editor and delete results share one reload path. Gallery results insert the picked
        // photos instead.
        switch (requestCode){
            case editorRequestCode:
            case deleteRequestCode:
                reloadViewWithResultCodeAndIntent(resultCode,intent);
                break;
            case galleryRequestCode:
                insertPhotoToPhotoPrint(resultCode,intent);
                break;
            default:
                break;
        }
    }

    private void reloadViewWithResultCodeAndIntent(int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            // A result without isReload counts as a reload. When a position extra is present, the
            // grid also scrolls to that position.
            boolean isReload = intent.getBooleanExtra("isReload", true);
            if (isReload) {
                resetPhotoprintAndReloadView();
            }

            if (intent.hasExtra("position")) {
                int position = intent.getIntExtra("position",0);

                photoprintRecycleView.scrollToPosition(position);
            }
        }
    }

    private void resetPhotoprintAndReloadView() {
        // The work id is read before the field is cleared, because it is the only key for reading
        // the work again.
        String workId = photoprint.getWorkId();

        photoprint = null;
        adapter = null;

        photoprint = PhotoprintTool.findPhotoprintWithWorkId(this,workId);
        // A new adapter is built instead of notifying the old one, since the old adapter keeps its
        // own reference to the replaced work. setAdapter also triggers onAttachedToRecyclerView
        // again, which reinstalls the span lookup.
        adapter = new PhotoprintOverviewAdapter(this,photoprint);
        // The grid may not have been looked up yet if an event arrives before initPhotoList has
        // run.
        if (photoprintRecycleView == null) {
            photoprintRecycleView = (RecyclerView) findViewById(R.id.gv_photoprint_overview_list);
        }
        photoprintRecycleView.setAdapter(adapter);

        // 更新套餐数
        updatePhotoPrintPackageHint();
    }

    private void insertPhotoToPhotoPrint(int resultCode,Intent intent) {
        // The grid is not refreshed here. The list is rebuilt only when an insertPhotoToPhotoprint
        // or reset event reaches onEventMainThread.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // The picked photos arrive as a serialized list under photoObjectList and are handed
            // to PhotoprintTool together with the current work.
            Bundle bundle = intent.getExtras();
            // 获取PhotoObject数组
            ArrayList photoObjectList = (ArrayList) bundle.getSerializable("photoObjectList");
            PhotoprintTool.insertPhotoToPhotoprint(this,photoprint,photoObjectList);
        }
    }

    private void countHolderSize() {
        // The first print object sets the size of every tile, so this needs a non-empty list,
        // which initData checks first.
        Photoprint.PrintObject object = photoprint.getPrintObjectList().get(0);

        float objectDesignWidth = object.getDesignData().getWidth();
        float objectDesignHeight = object.getDesignData().getHeight();

        // Example: a design of 1500 by 1000 gives a scale of 10 and a height of 100 dp; at density
        // 2 the tile becomes 300 by 200 pixels. The dp fields are overwritten with pixels, so a
        // second call would scale values that were already converted.
        float scale = objectDesignWidth / holderPhotoWidth;

        holderPhotoHeight = objectDesignHeight / scale;

        holderPhotoWidth = dpToPx(this,holderPhotoWidth);
        holderPhotoHeight = dpToPx(this,holderPhotoHeight);
    }

    private void initHeader() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("照片预览");

        View iv_back = findViewById(R.id.iv_back);
        // The back arrow follows the same three paths as the hardware back key in onKeyDown.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCreate) {
                    showBackAlert();
                } else {
                    if (SharedPreferencesUtil.INSTANCE.isShowPhotoPrintCropAlert()) {
                        // 显示裁剪提示
                        showImageCropDialog();
                    } else {
                        saveAndPushToCart();
                    }
                }
            }
        });
    }

    private void showBackAlert() {
        // The first button deletes the work by id and closes the screen. The second takes the same
        // route as the shopping button.
        ArrayList<DialogOnClickListener> clickListeners = new ArrayList<>();
        clickListeners.add(new DialogOnClickListener() {
            @Override
            public void onClick(@Nullable Object... objects) {
                // This is the only path in this screen that drops the whole work.
                PhotoprintTool.deletePhotoprintWithWorkId(PhotoprintOverviewActivity.this,photoprint.getWorkId());
                finish();
            }

            @NotNull
            @Override
            public String getName() {
                return "放弃保存";
            }

            @Override
            public void setName(@NotNull String s) {
            }
        });

        clickListeners.add(new DialogOnClickListener() {
            @Override
            public void onClick(@Nullable Object... objects) {
                if (SharedPreferencesUtil.INSTANCE.isShowPhotoPrintCropAlert()) {
                    // 显示裁剪提示
                    showImageCropDialog();
                } else {
                    saveAndPushToCart();
                }
            }

            @NotNull
            @Override
            public String getName() {
                return "保存";
            }

            @Override
            public void setName(@NotNull String s) {
            }
        });

        CommonUtils.INSTANCE.showCommonDialog(this,"提示","是否保存在购物车，下次可以继续编辑",clickListeners);
    }

    private void saveAndPushToCart() {
        // The dialog cannot be cancelled and stays up until the cart screen is opened.
        CustomProgress.show(this,"保存中",false,false,null);

        new Thread(new Runnable() {
            @Override
            public void run() {
                CartTool cartTool = CartTool.INSTANCE;
                // The cart entry is added before the compare below, so it is added whether or not
                // the work changed.
                cartTool.addItemToShoppingCart(PhotoprintOverviewActivity.this,photoprint.getWorkId(), photoprint.getProdType());

                // The stored copy and the in-memory work are compared as JSON text. The database
                // write and the preview redraw only happen when the two differ.
                String jsonPhotoprint1 = PhotoprintTool.findPhotoprintWithWorkId(PhotoprintOverviewActivity.this,photoprint.getWorkId()).createJsonPhotoprint().toString();
                String jsonPhotoprint2 = photoprint.createJsonPhotoprint().toString();

                if (!jsonPhotoprint2.equals(jsonPhotoprint1)) {
                    PhotoprintTool.addOrUpdatePhotoprintToDataBase(PhotoprintOverviewActivity.this, photoprint);
                    photoprint.drawAndSavePhotoprintPreview(PhotoprintOverviewActivity.this);
                }

                // UI work goes back to the main thread. This screen finishes right after the cart
                // opens, so pressing back in the cart does not return here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.disms();

                        Intent intent = new Intent(PhotoprintOverviewActivity.this,CartActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }).start();
    }

    private void initPhotoList() {
        photoprintRecycleView = (RecyclerView) findViewById(R.id.gv_photoprint_overview_list);

        try {
            // mMaxFlingVelocity is a private RecyclerView field, set by reflection to cap fling
            // velocity at 4000. If the field is missing or cannot be written, the exception is
            // only printed and the default cap stays.
            Field field = photoprintRecycleView.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(photoprintRecycleView, 4000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two columns. The header and footer take both columns through the span lookup the adapter
        // installs when it is attached.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        gridLayoutManager.setItemPrefetchEnabled(true);

        photoprintRecycleView.setLayoutManager(gridLayoutManager);
        // The adapter is only created here when a reset has not already built one.
        if(adapter == null) {
            adapter = new PhotoprintOverviewAdapter(this,photoprint);
            photoprintRecycleView.setAdapter(adapter);
        }
    }

    private void reloadPhotoprintListSingleItem(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The refresh is skipped only while layout is being computed and the grid is not
                // idle, since RecyclerView rejects change notifications during layout. In that
                // case the tile keeps its old content until it is bound again.
                if (!photoprintRecycleView.isComputingLayout()
                        || photoprintRecycleView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    // 避免刷新时闪烁的问题
                    RecyclerView.ItemAnimator animator = photoprintRecycleView.getItemAnimator();
                    // Turning off change animations stops the cross-fade that otherwise appears
                    // when a tile is rebound in place.
                    if (animator instanceof SimpleItemAnimator) {
                        ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                    }
                    // Converts a list index to an adapter position: index 0 becomes 2, after the
                    // header at 0 and the add tile at 1.
                    adapter.notifyItemChanged(position + PhotoprintOverviewAdapter.headerCount + 1);

                    // 更新套餐数
                    updatePhotoPrintPackageHint();
                }
            }
        });
    }

    // dp 转换为像素
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 150 dp at density 2.75 gives
        // 412.5, plus 0.5 makes 413.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Header and footer holders carry no data; onBindViewHolder returns early for them.
     */
    private class PhotoprintOverviewHeader extends RecyclerView.ViewHolder {
        PhotoprintOverviewHeader(View itemView) {
            super(itemView);
        }
    }

    private class PhotoprintOverviewFooter extends RecyclerView.ViewHolder {
        PhotoprintOverviewFooter(View itemView) {
            super(itemView);
        }
    }

    /**
     * Positions run as one header, the add-photo tile, one tile per print object, then one footer.
     */
    class PhotoprintOverviewAdapter extends RecyclerView.Adapter {
        /**
         * The activity also reads headerCount to turn list indexes into adapter positions.
         */
        private static final int headerCount = 1;
        private static final int headerType = 0;
        private static final int contentType = 1;
        private static final int footerCount = 1;
        private static final int footerType = 2;

        private Photoprint photoprint;

        private Context context;

        private PhotoprintOverviewAdapter(Context context, Photoprint photoprint) {
            this.photoprint = photoprint;
            this.context = context;

            // The stable ids are the positions themselves, as getItemId shows.
            setHasStableIds(true);
        }

        /**
         * Example: 4 print objects give 7 items, with the header at 0, the add tile at 1, photos
         * at 2 to 5 and the footer at 6.
         */
        @Override
        public int getItemCount() {
            // header、添加照片项和footer
            return photoprint.getPrintObjectList().size() + headerCount + 1 + footerCount;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the first and last positions are special. The add tile falls under the content
            // type and is told apart in onBindViewHolder.
            if (position >= 0 && position < headerCount) {
                return headerType;
            } else if (position >= getItemCount() - footerCount && position < getItemCount()) {
                return footerType;
            } else {
                return contentType;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == headerType) {
                View view = LayoutInflater.from(context).inflate(R.layout.photoprint_overview_header,null);
                return new PhotoprintOverviewHeader(view);
            } else if (viewType == footerType) {
                View view = LayoutInflater.from(context).inflate(R.layout.photoprint_overview_footer,null);
                return new PhotoprintOverviewFooter(view);
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.photoprint_overview_item,null);
                return new PhotoprintOverviewHolder(view);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridMar = (GridLayoutManager) manager;
                // Header and footer take the full span count so they stretch across both columns;
                // every other tile takes one column.
                gridMar.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        return (type == headerType || type == footerType)
                                ? gridMar.getSpanCount() : 1;
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);

            // Header and footer have nothing to bind.
            if (itemViewType == headerType || itemViewType == footerType) {
                return;
            }

            PhotoprintOverviewHolder overviewHolder = (PhotoprintOverviewHolder)holder;

            // Every photo tile, the add tile included, gets the pixel size computed by
            // countHolderSize.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) overviewHolder.photo.getLayoutParams();
            layoutParams.width = (int)holderPhotoWidth;
            layoutParams.height = (int)holderPhotoHeight;
            overviewHolder.photo.setLayoutParams(layoutParams);

            // The position equal to headerCount is the add tile. For other content positions,
            // subtracting the header and the add tile gives the list index.
            if (position != headerCount) {
                setViewHolderWithPosition(overviewHolder,position - headerCount - 1);
            } else {
                setAddPrintObjectItem(overviewHolder);
            }
        }

        private void setAddPrintObjectItem(PhotoprintOverviewHolder viewHolder) {
            // Clearing the tag keeps a recycled tile from being treated as a photo, because the
            // click handlers and the preview thread read the print object from the tag.
            viewHolder.itemView.setTag(null);
            viewHolder.sub.setVisibility(View.GONE);
            viewHolder.add.setVisibility(View.GONE);
            viewHolder.count.setVisibility(View.GONE);

            viewHolder.photo.setBackgroundColor(getResources().getColor(R.color.white));
            viewHolder.photo.setImageResource(R.drawable.photoprint_overview_item_add_photo);

            viewHolder.photo.setOnClickListener(null);
            // This listener replaces any photo click listener left from an earlier binding of this
            // holder.
            viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 查看照片最大数量
                    int maxCount = 200;
                    // The limit defaults to 200 and is replaced by the work's maxPage attribute
                    // when that key exists. A JSONException leaves the default in place.
                    try {
                        JSONObject workAttributes = MimoDBManager.Companion.getInstance(PhotoprintOverviewActivity.this).getWorkAttributesByWorkId(photoprint.getWorkId());
                        maxCount = Integer.valueOf(workAttributes.getString("maxPage"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    Intent intent = new Intent(PhotoprintOverviewActivity.this,PushGalleryActivity.class);
                    intent.putExtra("sourcePage", "PhotoprintOverview");
                    intent.putExtra("maxCount", maxCount);
                    // Download info is enabled only when the product check for "2" passes and the
                    // work version is above zero.
                    intent.putExtra("isEnableDownloadInfo", CommonUtils.INSTANCE.checkProductEnableDownloadInfo(mActivity, "2") && (photoprint.getVersion() > 0));
                    startActivityForResult(intent,galleryRequestCode);
                }
            });
        }

        private void setViewHolderWithPosition(final PhotoprintOverviewHolder viewHolder,int position) {
            // isRecycled stays true unless the tile already shows an equal object, compared by
            // toString. In that case the image load is skipped, so a count refresh does not reload
            // and flash the picture.
            boolean isRecycled = true;
            final Photoprint.PrintObject object = photoprint.getPrintObjectList().get(position);

            if (viewHolder.itemView.getTag() != null
                    && ((Photoprint.PrintObject )viewHolder.itemView.getTag()).toString().equals(object.toString())) {
                isRecycled = false;
            }

            // The tag is set before any preview work, so the thread and the click handlers below
            // see the object now bound.
            viewHolder.itemView.setTag(object);
            viewHolder.photo.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            // 重绘view

            String previewPath = object.getPrintObjectPreviewFilePath(PhotoprintOverviewActivity.this,photoprint.getWorkId());

            // A null path leaves the tile showing only its background colour.
            if (previewPath != null) {
                File file = new File(previewPath);

                if (file.exists()) {
                    if (isRecycled) {
                        // Memory and disk caches are skipped, so a preview file redrawn under the
                        // same path shows its new content.
                        Glide.with(context).
                                load(previewPath).
                                skipMemoryCache(true).
                                diskCacheStrategy(DiskCacheStrategy.NONE).
                                into(viewHolder.photo);
                    }
                } else {
                    // When no preview file exists yet, it is drawn on a background thread. The
                    // object is read again from the tag because by then the holder may be bound to
                    // another photo.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 防止view重用时加载图片混乱的问题
                            Photoprint.PrintObject object = (Photoprint.PrintObject)viewHolder.itemView.getTag();

                            if (object != null) {
                                object.drawAndSavePrintObjectPreview(PhotoprintOverviewActivity.this,photoprint.getWorkId(),photoprint.getVersion());
                                final int position = photoprint.getPrintObjectList().indexOf(object);

                                // Clearing the tag makes the next bind load the image, because
                                // isRecycled then stays true. Until that bind, taps show the wait
                                // message.
                                viewHolder.itemView.setTag(null);
                                // The index comes from indexOf, so the refresh targets wherever
                                // this object now sits in the list; reloadPhotoprintListSingleItem
                                // posts the work to the UI thread.
                                reloadPhotoprintListSingleItem(position);
                            }
                        }
                    }).start();
                }
            }

            viewHolder.photo.setOnClickListener(null);
            viewHolder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null tag means the preview is still being drawn. The list index is looked
                    // up from the object at tap time rather than taken from the bind position.
                    if (viewHolder.itemView.getTag() != null) {
                        Photoprint.PrintObject object = (Photoprint.PrintObject)viewHolder.itemView.getTag();
                        int position = photoprint.getPrintObjectList().indexOf(object);

                        pushPhotoprintEditorWithPosition(position);
                    } else {
                        showToast("请稍后");
                    }
                }
            });

            viewHolder.photo.setOnLongClickListener(null);
            viewHolder.photo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press opens the delete screen for the whole work, with a fade in
                    // place of the default transition.
                    Intent intent = new Intent(PhotoprintOverviewActivity.this,PhotoprintDeleteActivity.class);
                    intent.putExtra("workId",photoprint.getWorkId());
                    startActivityForResult(intent,deleteRequestCode);
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                    // Returning true consumes the long press, so no normal click follows.
                    return true;
                }
            });

            viewHolder.count.setVisibility(View.VISIBLE);
            String countString = String.valueOf(object.getCount());
            viewHolder.count.setText(countString);

            viewHolder.sub.setVisibility(View.VISIBLE);
            viewHolder.sub.setOnClickListener(null);
            viewHolder.sub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.itemView.getTag() != null) {
                        Photoprint.PrintObject object = (Photoprint.PrintObject)viewHolder.itemView.getTag();
                        int position = photoprint.getPrintObjectList().indexOf(object);

                        int count = object.getCount();
                        // The count never drops below 1 here. Removing a photo goes through the
                        // delete screen opened by a long press.
                        if (count > 1) {
                            count--;
                            object.setCount(count);

                            PhotoprintTool.addOrUpdatePhotoprintToDataBase(PhotoprintOverviewActivity.this,photoprint);
                            reloadPhotoprintListSingleItem(position);
                        } else if (count == 1){
                            showToast("长按进入删除");
                        }
                    } else {
                        showToast("请稍后");
                    }
                }
            });
            viewHolder.add.setVisibility(View.VISIBLE);
            viewHolder.add.setOnClickListener(null);
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.itemView.getTag() != null) {
                        Photoprint.PrintObject object = (Photoprint.PrintObject)viewHolder.itemView.getTag();
                        int position = photoprint.getPrintObjectList().indexOf(object);

                        int count = object.getCount();
                        // The count has no upper bound in this handler.
                        count++;
                        object.setCount(count);

                        // The whole work is written to the database after each change; then only
                        // this tile and the package hint are refreshed.
                        PhotoprintTool.addOrUpdatePhotoprintToDataBase(PhotoprintOverviewActivity.this,photoprint);
                        reloadPhotoprintListSingleItem(position);
                    } else {
                        showToast("请稍后");
                    }
                }
            });
        }

        private class PhotoprintOverviewHolder extends RecyclerView.ViewHolder {
            /**
             * This field hides the inherited itemView but is assigned the same view in the
             * constructor.
             */
            View itemView;

            ImageView photo;
            TextView count;

            Button sub;
            Button add;

            private PhotoprintOverviewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;

                photo = this.itemView.findViewById(R.id.photoprint_overview_item_photo);
                count = this.itemView.findViewById(R.id.tv_photoprint_overview_item_count);

                sub = this.itemView.findViewById(R.id.iv_photoprint_overview_item_sub);
                add = this.itemView.findViewById(R.id.iv_photoprint_overview_item_add);
            }
        }

        /**
         * The editor is opened with a list index into the work, and its result returns through
         * editorRequestCode to the reload path.
         */
        private void pushPhotoprintEditorWithPosition(int position) {
            Intent intent = new Intent(PhotoprintOverviewActivity.this,PhotoprintEditorActivity.class);
            intent.putExtra("workId",photoprint.getWorkId());
            intent.putExtra("position",position);
            startActivityForResult(intent,editorRequestCode);
        }

        @Override
        public long getItemId(int position) {
            // Example: the add tile always has id 1 and the first photo id 2, whatever photo sits
            // there.
            return position;
        }
    }

    private void secretUpload(String workId) {
        // The upload service is started only on Wi-Fi, with a list holding just this work id.
        // Otherwise nothing is started.
        if (Utils.isWifi(this)) {
            Intent intent = new Intent(PhotoprintOverviewActivity.this, UploadWorkService.class);
            intent.setAction("start");
            intent.putExtra("method", "com.mellebex.xiaomi.upload.secret");
            ArrayList<String> workIdList = new ArrayList<String>();
            workIdList.add(workId);
            intent.putStringArrayListExtra("workIds", workIdList);
            startService(intent);
        }
    }

    /**
     * 是否是套餐照片
     */
    public Boolean isPhotoPrintPackage(){
        // Any spec id other than SP0001 counts as a package, and only packages show the
        // remaining-count hint.
        return !photoprint.getSpecId().equals("SP0001");
    }
}
