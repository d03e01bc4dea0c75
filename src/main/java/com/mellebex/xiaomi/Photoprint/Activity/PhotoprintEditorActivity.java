/*
 * Edits one print object at a time inside a photoprint work, which is loaded by the workId and
 * position extras of the starting intent. The work's version picks one of two editor views, and
 * every button handler branches on it in the same way. Unsaved edits are found by comparing a JSON
 * snapshot (backup) with a fresh createJsonPhotoprint() string. Moving between objects saves any
 * pending edits first and then retakes the snapshot. Back key, cancel and save all end in
 * finishWithIsSave, which saves on a worker thread and returns isReload and position to the
 * caller.
 */
package com.mellebex.xiaomi.Photoprint.Activity;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellebex.xiaomi.Activity.Old.BaseActivity;
import com.mellebex.xiaomi.Photoprint.Module.Photoprint;
import com.mellebex.xiaomi.Photoprint.Tools.PhotoprintTool;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.ui.PhotoPrintEditorView;
import com.mellebex.xiaomi.util.CustomProgress;
import com.mellebex.xiaomi.util.StatUtil;
import com.mellebex.xiaomi.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PhotoprintEditorActivity extends BaseActivity {

    private EditorMenu editorMenu;

    /**
     * Index into getPrintObjectList(); it comes from the intent's "position" extra (default 0),
     * and the header shows it one-based.
     */
    private int currentPosition;

    private Photoprint photoprint;

    /**
     * JSON text of the whole photoprint, taken at load and after each page change; any difference
     * from a fresh createJsonPhotoprint() string counts as an unsaved edit.
     */
    private String backup;
    /**
     * Written on the UI thread but read by the worker thread started in finishWithIsSave.
     */
    private boolean isSave = false; //是否需要保存

    TextView title;

    PhotoprintEditorView editorView;


    /**
     * 1 after the "photoprintFixImageBox" event, 0 after "photoprintFillImageBox"; the old-version
     * adapt button calls fixImageBox on 0 and fillImageBox on 1.
     */
    private int adaptImage = 0;

    /**
     * Assigned only when the work's version is above 0; editorView is assigned only otherwise, so
     * code that touches either must check the version first.
     */
    PhotoPrintEditorView photoPrintEditorView;
    RelativeLayout qualityAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData may call finish() for a missing work or image, and this guard then skips
        // building views for it.
        initData();
        if (!isFinishing())
            initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatUtil.INSTANCE.recordPageStart(this,"冲印编辑器页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatUtil.INSTANCE.recordPageEnd();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the register call at the top of initData, which runs before any early finish,
        // so every registration is undone here.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Unchanged JSON closes without saving, otherwise the user is asked; returning
                // true marks every key as handled, not only back.
                if(photoprint.createJsonPhotoprint().toString().equals(backup)){
                    finishWithIsSave(false);
                }else {
                    showBackAlert();
                }
                break;

        }
        return true;
    }

    /********************************************* EventBus ********************************************/
    public void onEventMainThread(String message){
        // Messages are matched by exact text; any other string leaves the state unchanged.
        if (message.equals("photoprintFixImageBox"))
            adaptImage  = 1;
        else if(message.equals("photoprintFillImageBox"))
            adaptImage = 0;
        else if(message.equals("showQualityAlert"))
            setQualityAlertState(true);
        else if(message.equals("hideQualityAlert"))
            setQualityAlertState(false);
    }

    /******************************************* Data Process ******************************************/
    private void initData() {
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        currentPosition = intent.getIntExtra("position", 0);
        String workId = intent.getStringExtra("workId");
        // An empty workId is treated the same as a work that is not found.
        if (workId.length() != 0) {
            photoprint = PhotoprintTool.findPhotoprintWithWorkId(this, workId);
            if (photoprint == null) {
                showToast("找不到冲印作品");
                finish();
            } else {
                // The snapshot is taken before checkPrintObjectExist, which may delete the object,
                // save the work and finish if its image is gone.
                backup = photoprint.createJsonPhotoprint().toString();
                checkPrintObjectExist();
            }
        } else {
            showToast("找不到冲印作品");
            finish();
        }
    }

    /**
     * Checks the object at currentPosition; if its image is gone, removes it, saves the work,
     * posts "resetPhotoprintAndReloadView" so listeners reload, and finishes. Callers redraw only
     * when this returns true.
     */
    private boolean checkPrintObjectExist() {
        Photoprint.PrintObject object =photoprint.getPrintObjectList().get(currentPosition);
        boolean isExist = object.checkImageExist();
        if (!isExist){
            PhotoprintTool.deletePrintObjectInPhotoprint(this, photoprint, object);
            PhotoprintTool.addOrUpdatePhotoprintToDataBase(this,photoprint);
            EventBus.getDefault().post("resetPhotoprintAndReloadView");
            showToast("找不到该照片，请重新添加");
            finish();
        }
        return isExist;
    }

    /******************************************* UI Elements ********************************************/

    private void initView() {
        // The layout must be set before any findViewById below; the quality alert starts hidden.
        setContentView(R.layout.photoprint_editor_activity);
        setHeader();
        setQualityAlertState(false);
        setEditorView();
        setEditorMenu();
        setFooter();
    }

    private void setHeader() {
        title = (TextView) findViewById(R.id.tv_photoprint_editor_title);
        int totalCount = photoprint.getPrintObjectList().size();
        // For currentPosition 2 in a work of 5 objects this shows 3 and 5, counting from one.
        String titleString = "第" + (currentPosition + 1) + "/" + totalCount + "张";
        title.setText(titleString);
    }

    public void setQualityAlertState(boolean hasAlert){
        // Looked up on first use and then cached, because this public method is also reached from
        // EventBus messages.
        if (qualityAlert == null)
            qualityAlert = (RelativeLayout)findViewById(R.id.rl_photoprint_editor_quality_alert);
        if (hasAlert) {
            // Shown only when it is currently INVISIBLE; hiding always sets INVISIBLE, so the two
            // calls alternate cleanly.
            if (qualityAlert.getVisibility() == View.INVISIBLE)
                qualityAlert.setVisibility(View.VISIBLE);
        }else
            qualityAlert.setVisibility(View.INVISIBLE);

    }

    private void setEditorView() {
        // Skips all setup when the list is empty or the position is past its end.
        if (photoprint.getPrintObjectList().size()>0 && currentPosition < photoprint.getPrintObjectList().size()) {
            final Photoprint.PrintObject printObject = photoprint.getPrintObjectList().get(currentPosition);
        if (checkPrintObjectExist()){
            // The width is fixed at 300dp and the height follows the design's aspect ratio: a
            // 600x400 design gives 400/(600/300)=200dp, or 600x400 px at density 2. Only the
            // old-version view uses these sizes.
            float widthOnPx = dpToPx(this, 300);
            float imageWidth = printObject.getDesignData().getWidth();
            float imageHeight = printObject.getDesignData().getHeight();
            float heightOnDp = imageHeight / (imageWidth / 300);
            float heightOnPx = dpToPx(this, heightOnDp);
            if (photoprint.getVersion() > 0){
                photoPrintEditorView = (PhotoPrintEditorView)findViewById(R.id.EditorView_PhotoPrint);
                photoPrintEditorView.setVisibility(View.VISIBLE);
                // Waits for the first layout so the view has real dimensions. The listener removes
                // itself so it runs once, then resizes the view to the design ratio.
                photoPrintEditorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        photoPrintEditorView.reloadViewAsPhotoPrint(printObject);
                        photoPrintEditorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        resetEditorViewLayout(printObject);
                    }
                });

            }
            else {
                // The old view gets its explicit pixel size before layout and loads its content
                // after the first layout pass.
                editorView = (PhotoprintEditorView) findViewById(R.id._photoprint_editor_editor_view);
                editorView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams editorViewLayoutParams = (RelativeLayout.LayoutParams) editorView.getLayoutParams();
                editorViewLayoutParams.width = (int) widthOnPx;
                editorViewLayoutParams.height = (int) heightOnPx;
                editorView.setLayoutParams(editorViewLayoutParams);
                editorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        editorView.reloadEditorViewWithPrintObject(printObject);
                        editorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }
    }

    private void resetEditorViewLayout(Photoprint.PrintObject printObject){
        // For width 600 and height 400 the ratio is 1.5, so a 900px-wide view keeps its width and
        // becomes 600px high; a ratio of 1 or less keeps the height and scales the width instead.
        double ratio = printObject.getDesignData().getWidth() / printObject.getDesignData().getHeight();
        if (ratio > 1){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(photoPrintEditorView.getWidth(),(int)((double)photoPrintEditorView.getWidth()/ratio));
            photoPrintEditorView.setLayoutParams(layoutParams);
        }else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)((double)photoPrintEditorView.getHeight() * ratio),photoPrintEditorView.getHeight());
            photoPrintEditorView.setLayoutParams(layoutParams);
        }
    }

    private void setEditorMenu() {
        editorMenu = (EditorMenu) findViewById(R.id.photoprint_editor_editor_meun);
        // Each map holds one key naming a button and its click listener, passed in the order
        // previous, next, turn, adapt, delete.
        ArrayList<HashMap> items = new ArrayList<>();
//上一张按钮
        HashMap hashMap0 = new HashMap();
        hashMap0.put("previous", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentPosition > 0) {
                    // Saving happens before the index changes because
                    // updatePhotoprintToDataBaseAndRedrawPreview redraws the preview of the object
                    // at currentPosition.
                    if (!backup.equals(photoprint.createJsonPhotoprint().toString())) {
                        updatePhotoprintToDataBaseAndRedrawPreview();
                    }
                    currentPosition--;
                    if (checkPrintObjectExist()){
                        // The snapshot is retaken for the newly shown object, so later comparisons
                        // only see edits made on this page.
                        backup = photoprint.createJsonPhotoprint().toString();
                        if(photoprint.getVersion() > 0) {
                            photoPrintEditorView.reloadViewAsPhotoPrint(photoprint.getPrintObjectList().get(currentPosition));
                        }else
                            editorView.reloadEditorViewWithPrintObject(photoprint.getPrintObjectList().get(currentPosition));
                        setHeader();
                    }

                } else {
                    showToast("已经是第一张了");
                }
            }
        });
        items.add(hashMap0);
//下一张按钮
        HashMap hashMap1 = new HashMap();
        hashMap1.put("next", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last index, size minus one.
                if (currentPosition < photoprint.getPrintObjectList().size() - 1) {
                    if (!backup.equals(photoprint.createJsonPhotoprint().toString())) {
                        updatePhotoprintToDataBaseAndRedrawPreview();
                    }
                    currentPosition++;
                    if (checkPrintObjectExist()){
                        backup = photoprint.createJsonPhotoprint().toString();
                        if(photoprint.getVersion() > 0)
                            photoPrintEditorView.reloadViewAsPhotoPrint(photoprint.getPrintObjectList().get(currentPosition));
                        else
                            editorView.reloadEditorViewWithPrintObject(photoprint.getPrintObjectList().get(currentPosition));
                        setHeader();
                    }

                } else {
                    showToast("已经是最后一张了");
                }
            }
        });
        items.add(hashMap1);
//旋转按钮
        HashMap hashMap2 = new HashMap();
        hashMap2.put("turn", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new view rotates by a quarter turn; the old view rotates and then refills
                // its image box.
                if (photoprint.getVersion() > 0)
                    photoPrintEditorView.rotatePhoto(90f);
                else{
                    editorView.rotateImage();
                    editorView.fillImageBox();
                    editorView.fillImageBox();
                }
            }
        });
        items.add(hashMap2);
//全图按钮
        HashMap hashMap3 = new HashMap();
        hashMap3.put("adapt", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoprint.getVersion() > 0)
                    photoPrintEditorView.adjustPhotoAdapt();
                else{
                    // Any adaptImage value other than 0 or 1 does nothing.
                    switch (adaptImage){
                        case 0:{
                            editorView.fixImageBox();
                            break;
                        }
                        case 1:{
                            editorView.fillImageBox();
                            break;
                        }
                    }
                }
            }
        });
        items.add(hashMap3);
//删除按钮
        HashMap hashMap4 = new HashMap();
        hashMap4.put("delete", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one object always stays in the work.
                if (photoprint.getPrintObjectList().size() >1)
                    showDeleteAlert();
                else
                    showToast("已经是最后一张了");
            }
        });
        items.add(hashMap4);
        editorMenu.setEditorMenu(items);
    }

    private void showDeleteAlert() {
        List<String> buttons = Collections.singletonList("删除");
        final ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrentObject();
            }
        });
        // One button label is paired with one listener, in the same order.
        Utils.showTwoButtonAlert("重要提示", "是否删除选中的冲印，删除后不可恢复", buttons, listeners, this);
    }

    /**
     * After deleting the object at currentPosition, the index steps back when it now equals the
     * list size. For example, deleting index 2 of 3 leaves size 2 and moves to index 1. The view
     * then reloads, and a simulated back key sends the user through onKeyDown's snapshot check.
     */
    private void deleteCurrentObject() {
        Photoprint.PrintObject object = photoprint.getPrintObjectList().get(currentPosition);
        PhotoprintTool.deletePrintObjectInPhotoprint(PhotoprintEditorActivity.this, photoprint, object);
        if (currentPosition == photoprint.getPrintObjectList().size()) {
            currentPosition--;
        }
        if (checkPrintObjectExist()){
            object = photoprint.getPrintObjectList().get(currentPosition);
            if (photoprint.getVersion() > 0)
                photoPrintEditorView.reloadViewAsPhotoPrint(object);
            else
                editorView.reloadEditorViewWithPrintObject(object);
            setHeader();
            isSave = true;
            touchBack();
        }

    }

    /**
     * Instrumentation.sendKeyDownUpSync must not run on the main thread, so it runs on a new
     * thread; any exception is only printed.
     */
    public static void touchBack() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
//传入KEYCODE_BACK参数以模拟点击后退键
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setFooter() {
        Button cancelBtn = (Button) findViewById(R.id.btn_photoprint_editor_cancel);
        Button ensureBtn = (Button) findViewById(R.id.btn_photoprint_editor_save);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as the back key: unchanged JSON closes at once, otherwise the user is
                // asked.
                if (photoprint.createJsonPhotoprint().toString().equals(backup)) {
                    finishWithIsSave(false);
                } else {
                    showBackAlert();
                }
            }
        });
        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithIsSave(true);
            }
        });
    }

    private void showBackAlert() {
        List<String> buttons = Arrays.asList("放弃保存", "保存");
        final ArrayList<View.OnClickListener> listeners = new ArrayList<>();
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithIsSave(false);
            }
        });
        listeners.add(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithIsSave(true);
            }
        });
        // The labels map one to one onto the listeners: discard, then save.
        Utils.showTwoButtonAlert("提示", "是否保存当前修改", buttons, listeners, this);
    }

    /**
     * Shows a progress dialog, compares the snapshot on a worker thread, saves only when saving
     * was requested and the content changed, then dismisses the dialog and finishes on the UI
     * thread.
     */
    private void finishWithIsSave(boolean isSaveIntent) {
        isSave = isSaveIntent;
        CustomProgress.show(this, "保存中", false, false, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isChange = !photoprint.createJsonPhotoprint().toString().equals(backup);
                if (isSave && isChange) {
                    updatePhotoprintToDataBaseAndRedrawPreview();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomProgress.disms();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        // isReload is true only when something was actually saved; position tells
                        // the caller which object was shown last.
                        intent.putExtra("isReload", (isSave && isChange));
                        intent.putExtra("position", currentPosition);
                        finish();
                    }
                });
            }
        }).start();
    }

    private void updatePhotoprintToDataBaseAndRedrawPreview() {
        // Saves the whole photoprint but redraws only the current object's preview, then posts the
        // reload event. It can run on a worker thread, hence the toast through runOnUiThread.
        isSave = true;
        PhotoprintTool.addOrUpdatePhotoprintToDataBase(this, photoprint);
//更新当前冲印
        Photoprint.PrintObject object = photoprint.getPrintObjectList().get(currentPosition);
//更新当前冲印的预览
        object.drawAndSavePrintObjectPreview(PhotoprintEditorActivity.this, photoprint.getWorkId(), photoprint.getVersion());
        EventBus.getDefault().post("resetPhotoprintAndReloadView");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("已保存");
            }
        });
    }


    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 300dp at density 2.75 is
        // 825.5, which becomes 825.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
