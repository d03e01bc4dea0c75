/*
 * Shows every print object of one photoprint work in a two-column grid so the user can pick
 * several and delete them together. onCreate looks the work up from the "workId" intent extra,
 * sizes the grid cells from the first object's design, and builds the grid and the delete button.
 * Tapping a cell toggles that object's list index in selectArr, and the delete button is enabled
 * only while that list is non-empty. Confirming the alert deletes the chosen objects, stores the
 * work again, sets isSave, and sends a back key. The back path finishes with an "isReload" extra
 * carrying isSave.
 */
package com.mellebex.xiaomi.Photoprint.Activity;

import android.app.Instrumentation;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellebex.xiaomi.Activity.Old.BaseActivity;
import com.mellebex.xiaomi.Photoprint.Module.Photoprint;
import com.mellebex.xiaomi.Photoprint.Tools.PhotoprintTool;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.util.Utils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoprintDeleteActivity extends BaseActivity {

    /**
     * Work being edited; the adapter reads the same instance, so deletions show up in its item
     * count after notifyDataSetChanged.
     */
    private Photoprint photoprint;

    private RecyclerView photoprintRecycleView;
    private PhotoprintDeleteAdapter adapter;

    /**
     * Selected objects as decimal strings of their 0-based index in the print object list (not
     * adapter positions). Example: tapping the third photo adds "2".
     */
    private ArrayList<String> selectArr = new ArrayList<>();

    private ImageView delete;

    /**
     * Becomes true once a deletion has been stored, and is returned as "isReload".
     */
    private boolean isSave = false;

    /**
     * Start out as the cell width and a placeholder height in dp; countHolderSize turns both into
     * pixels, so it must run only once.
     */
    private float holderPhotoWidth = 150, holderPhotoHeight = 100;

    /**
     * The sizing, layout and list setup run only when the work exists; otherwise the screen shows
     * a toast and closes at once.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.photoprint = PhotoprintTool.findPhotoprintWithWorkId(this, getIntent().getStringExtra("workId"));
        if(photoprint != null) {
            countHolderSize();
            setContentView(R.layout.photoprint_delete_activity);
            initNavigationBar();
            initPhotoList();

            // The click does nothing while the button is disabled or nothing is selected; it
            // starts out disabled until the first selection.
            delete = (ImageView)findViewById(R.id.iv_photoprint_delete_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delete.isClickable()) {
                        if (selectArr.size() > 0) {
                            showDeleteAlert();
                        }
                    }
                }
            });
            delete.setClickable(false);

        }else{
            Toast.makeText(this, "找不到冲印作品", Toast.LENGTH_SHORT).show();

            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed because the method returns true, but only back finishes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithIsSave();
        }
        return true;
    }

    private void initNavigationBar(){
        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText("批量删除");

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithIsSave();
            }
        });
    }


    /**
     * The back arrow, the hardware back key and the back key sent after a deletion all end here.
     */
    private void finishWithIsSave(){
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        intent.putExtra("isReload", isSave);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * The alert gets one labelled button; its listener deletes first and then triggers back so the
     * screen closes with isReload true.
     */
    private void showDeleteAlert(){
        List<String> strList = Arrays.asList("删除");
        ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectItem();
                touchBack();
            }
        });

        Utils.showTwoButtonAlert("重要提示", "是否删除选中的冲印，删除后不可恢复", strList, listeners, this);
    }

    /**
     * Indexes are first resolved to objects, so that index lookups are not shifted by objects that
     * are already gone.
     */
    private void deleteSelectItem(){
        ArrayList<Photoprint.PrintObject>printObjectArrayList = new ArrayList<Photoprint.PrintObject>();
        for(String string : selectArr){
            int index = Integer.parseInt(string);
            printObjectArrayList.add(photoprint.getPrintObjectList().get(index));
        }


        PhotoprintTool.deletePrintObjectsInPhotoprint(this, photoprint, printObjectArrayList);

        PhotoprintTool.addOrUpdatePhotoprintToDataBase(this, photoprint);
        // Indexes are cleared because they no longer match the shrunk list; reloadDeleteButton
        // then disables the button.
        selectArr.clear();
        this.reloadDeleteButton();

        if(photoprintRecycleView.getScrollState() == 0 || !photoprintRecycleView.isComputingLayout()){
            adapter.notifyDataSetChanged();
        }
        isSave = true;
    }

    /**
     * Instrumentation.sendKeyDownUpSync must not be called on the main thread, so the back key is
     * sent from a new thread. When this activity receives it, onKeyDown calls finishWithIsSave.
     */
    public static void touchBack(){
        new Thread(){
            public void run(){
                try{
                    new Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Keeps the button's clickable state and image in step with selectArr; it is called after each
     * toggle and after a deletion.
     */
    private void reloadDeleteButton(){
        if (selectArr.size() > 0){
            delete.setClickable(true);
            delete.setImageResource(R.drawable.photoprint_delete_delete_selector);
        }else{
            delete.setClickable(false);
            delete.setImageResource(R.drawable.photoprint_delete_delete_unable);
        }
    }

    /**
     * Keeps the cell's aspect ratio equal to the first object's design size.
     */
    private void countHolderSize(){
        Photoprint.PrintObject litePrintObject = photoprint.getPrintObjectList().get(0);

        float w = (float)litePrintObject.getDesignData().getWidth();
        float h = (float)litePrintObject.getDesignData().getHeight();
        // Example: a design of 300 by 200 gives 200 / (300 / 150) = 100 dp, so the cell is 150 by
        // 100 dp.
        float bl = h / (w / holderPhotoWidth);
        holderPhotoHeight = bl;

        // The 150 by 100 dp example becomes 300 by 200 px at density 2.
        holderPhotoWidth = dpToPx(this, holderPhotoWidth);
        holderPhotoHeight = dpToPx(this, holderPhotoHeight);
    }

    /**
     * Sets up the grid and creates the adapter only once, so a second call keeps the existing
     * adapter and its state.
     */
    private void initPhotoList() {

        photoprintRecycleView = (RecyclerView)findViewById(R.id.gv_photoprint_delete_list);
        try {
            // Writes RecyclerView's private fling-speed cap through reflection; if the field
            // cannot be found or set, the trace is printed and the default cap stays.
            Field field = photoprintRecycleView.getClass().getDeclaredField("mMaxFlingVelocity");
            field.setAccessible(true);
            field.set(photoprintRecycleView, 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Two columns: photos take one span each, while the header and footer take the full row
        // through the span lookup set in onAttachedToRecyclerView.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setItemPrefetchEnabled(true);
        photoprintRecycleView.setLayoutManager(layoutManager);

        if (adapter == null)
        {
            adapter = new PhotoprintDeleteAdapter(this, photoprint);
            photoprintRecycleView.setAdapter(adapter);
        }


    }

    /**
     * Converts a print object index to an adapter position by adding 1 for the header row. It is
     * posted to the UI thread because preview threads also call it.
     */
    private void reloadPhotoprintListSingleItem(final int index) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // With change animations off, a changed cell rebinds in place instead of
                // cross-fading between an old and a new holder.
                RecyclerView.ItemAnimator animator = photoprintRecycleView.getItemAnimator();
                if (animator instanceof SimpleItemAnimator) {
                    ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
                }

                if(photoprintRecycleView.getScrollState() == 0 || !photoprintRecycleView.isComputingLayout()){
                    adapter.notifyItemChanged(index + 1);
                }
            }
        });

    }

    private class PhotoprintDeleteFooter extends RecyclerView.ViewHolder{
        public PhotoprintDeleteFooter(View itemView) {
            super(itemView);
        }
    }

    private class PhotoprintDeleteHeader extends RecyclerView.ViewHolder{
        public PhotoprintDeleteHeader(View itemView) {
            super(itemView);
        }
    }

    private class PhotoprintDeleteHolder extends RecyclerView.ViewHolder{
        ImageView photo;
        ImageView select;
        View itemView;
        private PhotoprintDeleteHolder(View itemView){
            super(itemView);
            this.itemView = itemView;
            this.photo = (ImageView)itemView.findViewById(R.id.photoprint_delete_item_photo);
            this.select = (ImageView)itemView.findViewById(R.id.photoprint_delete_item_select);
        }
    }

    /**
     * Adapter positions are laid out as header at 0, objects at 1..n, footer at n+1.
     */
    class PhotoprintDeleteAdapter extends RecyclerView.Adapter {
        private Context context;
        private Photoprint photoprint;

        /**
         * Row counts and view type codes; the span lookup and the position mapping both depend on
         * these values.
         */
        private static final int headerCount = 1, footerCount = 1;
        private static final int headerType = 0, footerType = 2, contentType = 1;

        private PhotoprintDeleteAdapter(Context context, Photoprint photoprint){
            this.photoprint = photoprint;
            this.context = context;
            this.setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            // Example: 4 objects give 1 + 4 + 1 = 6 rows.
            int count = headerCount  + photoprint.getPrintObjectList().size() + footerCount;
            return count;
        }

        /**
         * With 6 rows, position 0 is the header, position 5 is the footer, and positions 1 to 4
         * are photos.
         */
        public int getItemViewType(int position) {
            if(position >= 0 && position < headerCount){
                return headerType;
            }else if(position >= getItemCount() - footerCount && position < getItemCount()){
                return footerType;
            }else{
                return contentType;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == headerType){
                View headerLayout = LayoutInflater.from(context).inflate(R.layout.photoprint_delete_header, null);
                return new PhotoprintDeleteHeader(headerLayout);
            }else if(viewType == footerType){
                View footerLayout = LayoutInflater.from(context).inflate(R.layout.photoprint_delete_footer, null);
                return new PhotoprintDeleteFooter(footerLayout);
            }else{
                View itemLayout = LayoutInflater.from(context).inflate(R.layout.photoprint_delete_item, null);
                return new PhotoprintDeleteHolder(itemLayout);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if(layoutManager instanceof GridLayoutManager){
                final GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Photo cells take one of the two spans; the header and footer take all of
                        // them.
                        int spanCount = 1;
                        switch(getItemViewType(position)){
                            case headerType:
                                spanCount = gridManager.getSpanCount();
                                break;
                            case footerType:
                                spanCount = gridManager.getSpanCount();
                                break;
                        }
                        return spanCount;
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == headerType){

            }else if (viewType == footerType){

            }else{
                // Each bind resets the photo size to the pixel values from countHolderSize, then
                // subtracts the header so that position 1 maps to object 0.
                PhotoprintDeleteHolder viewHolder = (PhotoprintDeleteHolder)holder;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.photo.getLayoutParams();
                params.width = (int)PhotoprintDeleteActivity.this.holderPhotoWidth;
                params.height = (int)PhotoprintDeleteActivity.this.holderPhotoHeight;
                viewHolder.photo.setLayoutParams(params);

                int pos = position - headerCount;
                setViewHolderWithPosition(viewHolder, pos);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The holder's tag remembers which object the cell shows; the preview thread and the click
         * listener read it back instead of relying on the captured position.
         */
        private void setViewHolderWithPosition(final PhotoprintDeleteHolder viewHolder, int position){
            final Photoprint.PrintObject object = photoprint.getPrintObjectList().get(position);
            final PhotoprintDeleteHolder newHolder = viewHolder;

            // The image load is skipped when the cell's previous object has the same toString as
            // the new one.
            Boolean needLoad = true;
            if(newHolder.itemView.getTag() != null && ((Photoprint.PrintObject)newHolder.itemView.getTag()).toString().equals(object.toString())){
                needLoad = false;
            }
            newHolder.itemView.setTag(object);
            // The background color shows while no preview is loaded.
            newHolder.photo.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

            String printObjectPath = object.getPrintObjectPreviewFilePath(PhotoprintDeleteActivity.this, photoprint.getWorkId());
            if(printObjectPath != null){
                if(new File(printObjectPath).exists()){
                    if(needLoad){
                        // Skipping Glide's memory and disk caches makes each load read the file as
                        // it is now.
                        Glide.with(context).load(printObjectPath).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(newHolder.photo);
                    }
                }else{
                    // When the preview file is missing, it is drawn off the main thread. The cell
                    // is then marked for reload and rebound.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The object is read from the tag when the thread runs, not from the
                            // captured local.
                            final Photoprint.PrintObject object = (Photoprint.PrintObject)newHolder.itemView.getTag();
                            object.drawAndSavePrintObjectPreview(PhotoprintDeleteActivity.this, photoprint.getWorkId(), photoprint.getVersion());
                            int index = photoprint.getPrintObjectList().indexOf(object);
                            // Clearing the tag makes the next bind load the new file, because
                            // needLoad stays true. It is cleared only if the cell still shows this
                            // object.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(newHolder.itemView.getTag() == object){
                                        newHolder.itemView.setTag(null);
                                    }
                                }
                            });
                            reloadPhotoprintListSingleItem(index);
                        }
                    }).start();
                }
            }

            // The cell's mark shows whether its list index is in selectArr.
            String position1 = String.valueOf(position);
            if(selectArr.contains(position1)){
                newHolder.select.setImageResource(R.drawable.photoprint_delete_select_true);
            }else{
                newHolder.select.setImageResource(R.drawable.photoprint_delete_select_false);
            }

            newHolder.photo.setOnClickListener(null);
            newHolder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is found again at click time from the tagged object, because the
                    // holder may have been rebound since the listener was set.
                    Photoprint.PrintObject object1 = (Photoprint.PrintObject)newHolder.itemView.getTag();
                    int position = photoprint.getPrintObjectList().indexOf(object1);
                    String position1 = String.valueOf(position);
                    if(selectArr.contains(position1)){
                        selectArr.remove(position1);
                    }else{
                        // Adding a selection is refused when it would select every object.
                        // Example: with 3 objects and 2 already selected, tapping the third shows
                        // a toast instead.
                        if(selectArr.size() == photoprint.getPrintObjectList().size() - 1){
                            Toast.makeText(PhotoprintDeleteActivity.this, "不可以删除所有照片", Toast.LENGTH_SHORT).show();
                        }else{
                            selectArr.add(position1);
                        }
                    }
                    PhotoprintDeleteActivity.this.reloadDeleteButton();

                    // Rebinds only this cell so that its selection mark is updated.
                    reloadPhotoprintListSingleItem(position);
                }
            });

        }
    }

    /**
     * The 0.5 offset rounds to the nearest pixel; for example, 150 dp at density 1.5 gives 225.5,
     * which becomes 225 px.
     */
    public static int dpToPx(Context context ,float dp){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }
}
