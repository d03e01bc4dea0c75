/*
 * Tests photo prints in Robolectric against the local stub server, with a sign-in before every
 * test. All tests but one first create a work by handing generated PNGs to PushGalleryActivity.
 * They then drive the overview, editor or delete screen, or UploadWorkService, directly from
 * intents. The work id moves between steps in the workId extra of the intent that the gallery
 * starts. Each result is read back through PhotoprintTool.findPhotoprintWithWorkId, and
 * LocalServer.until polls for anything that finishes asynchronously.
 */
package com.mellebex.xiaomi.Photoprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mellebex.xiaomi.Activity.PushGalleryActivity;
import com.mellebex.xiaomi.Photoprint.Activity.PhotoprintDeleteActivity;
import com.mellebex.xiaomi.Photoprint.Activity.PhotoprintEditorActivity;
import com.mellebex.xiaomi.Photoprint.Activity.PhotoprintOverviewActivity;
import com.mellebex.xiaomi.Photoprint.Module.Photoprint;
import com.mellebex.xiaomi.Photoprint.Tools.PhotoprintTool;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.service.UploadWorkService;
import com.mellebex.xiaomi.Activity.Old.LocalServer;
import com.mellebex.xiaomi.Activity.Old.WithLocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** Photo prints from gallery picks, a count changed in the overview, a print rotated in the editor, prints deleted, and the background upload, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PhotoprintTest extends WithLocalServer {
    private Application app;

    /**
     * Runs before each test, so app is set again and signed in through LocalServer every time.
     */
    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        LocalServer.signIn(app);
    }

    /** Picks the photos in PushGalleryActivity as the gallery returns them; answers the overview intent it opens. */
    private Intent pickPhotos(int count) throws Exception {
        // Goes to the gallery as the productInfo extra; page limits 1 to 10 cover the at most
        // three photos any test picks.
        HashMap<String, String> info = new HashMap<>();
        info.put("prodType", "2");
        info.put("prodId", "PROD0003");
        info.put("sizeId", "S0005");
        info.put("paperId", "P0001");
        info.put("specId", "SP1");
        info.put("minPage", "1");
        info.put("maxPage", "10");
        PushGalleryActivity gallery = Robolectric.buildActivity(PushGalleryActivity.class, new Intent(app, PushGalleryActivity.class)
                .putExtra("sourcePage", "IntroductionActivity").putExtra("productInfo", info)).setup().get();
        ShadowActivity shadow = shadowOf(gallery);
        // Setup starts a pick for a result and then another activity. The pick's intent is kept
        // for the reply, and the other intent is taken off the queue so the later poll sees only
        // what the reply starts.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        shadow.getNextStartedActivity();
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            // Each picked file is 600x400 and named print0.png, print1.png and so on.
            Uri uri = Uri.fromFile(LocalServer.photo(app, "print" + i + ".png", 600, 400));
            // The first URI creates the clip and later ones are added, so count 0 leaves clip
            // null.
            if (clip == null) clip = ClipData.newRawUri("photos", uri);
            else clip.addItem(new ClipData.Item(uri));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadow.receiveResult(pick, Activity.RESULT_OK, picked);
        // The overview starts only once the picks are handled. peek leaves the intent queued, so
        // getNextStartedActivity can return it.
        LocalServer.until(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** The "+" of the first print whose preview is ready (the overview answers "please wait" before). */
    private static View addButton(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached children are scanned, so a ready print outside the laid-out rows is
            // not found.
            if (list.getChildAt(i).getTag() != null) return list.getChildAt(i).findViewById(R.id.iv_photoprint_overview_item_add);
        }
        return null;
    }

    private static int printCount(Photoprint photoprint) {
        int total = 0;
        // Adds up the copies of every print rather than counting prints.
        for (Photoprint.PrintObject object : photoprint.getPrintObjectList()) total += object.getCount();
        return total;
    }

    @Test
    public void threeGalleryImagesMakeAWorkOfThreePrints() throws Exception {
        Intent overview = pickPhotos(3);

        assertEquals(PhotoprintOverviewActivity.class.getName(), overview.getComponent().getClassName());
        Photoprint photoprint = PhotoprintTool.findPhotoprintWithWorkId(app, overview.getStringExtra("workId"));
        assertEquals(3, photoprint.getPrintObjectList().size());
    }

    @Test
    public void countChangedInOverviewIsStored() throws Exception {
        Intent intent = pickPhotos(2).putExtra("isCreate", false);
        String workId = intent.getStringExtra("workId");
        PhotoprintOverviewActivity activity = Robolectric.buildActivity(PhotoprintOverviewActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gv_photoprint_overview_list);

        LocalServer.until(() -> addButton(list) != null);
        addButton(list).performClick();

        // Two picks and one click on + are expected to store 3 copies in total.
        assertEquals(3, printCount(PhotoprintTool.findPhotoprintWithWorkId(app, workId)));
    }

    @Test
    public void uploadServicePutsEveryImageOnTheServer() throws Exception {
        String workId = pickPhotos(2).getStringExtra("workId");
        final boolean[] done = {false};
        // Only the success action is registered, so until keeps polling until that broadcast
        // arrives.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter(UploadWorkService.Companion.getACTION_SUCCESS()));
        ArrayList<String> workIds = new ArrayList<>();
        workIds.add(workId);
        Intent start = new Intent(app, UploadWorkService.class).setAction("start")
                .putExtra("method", UploadWorkService.Companion.getMETHOD_NORMAL()).putStringArrayListExtra("workIds", workIds);
        // Creates the service and delivers the start intent with flags 0 and start id 1.
        Robolectric.buildService(UploadWorkService.class, start).create().startCommand(0, 1);

        LocalServer.until(() -> done[0]);
    }

    @Test
    public void rotationInEditorIsSaved() throws Exception {
        String workId = pickPhotos(2).getStringExtra("workId");
        Intent intent = new Intent(app, PhotoprintEditorActivity.class).putExtra("workId", workId).putExtra("position", 1);
        // visible() attaches the window before the clicks, and idle runs the work that setup
        // posted.
        PhotoprintEditorActivity editor = Robolectric.buildActivity(PhotoprintEditorActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.iv_editor_menu_turn).performClick();
        editor.findViewById(R.id.btn_photoprint_editor_save).performClick();
        // Waiting for isFinishing keeps the stored work from being read before the save has
        // completed.
        LocalServer.until(editor::isFinishing);

        Photoprint stored = PhotoprintTool.findPhotoprintWithWorkId(app, workId);
        // The editor opened position 1, so the second print's first image box should hold rotation
        // 90 after one turn, compared with delta 0.
        assertEquals(90f, stored.getPrintObjectList().get(1).getDesignData().getImageBoxList().get(0).getImage().getRotation(), 0f);
    }

    @Test
    public void editorForAWorkThatIsGoneClosesWithAMessage() {
        Intent intent = new Intent(app, PhotoprintEditorActivity.class).putExtra("workId", "no-such-work");
        // No stored work has this id, so the editor is expected to finish during setup and show
        // the toast checked below.
        PhotoprintEditorActivity editor = Robolectric.buildActivity(PhotoprintEditorActivity.class, intent).setup().get();

        assertTrue(editor.isFinishing());
        assertEquals("找不到冲印作品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedPrintIsDeleted() throws Exception {
        String workId = pickPhotos(3).getStringExtra("workId");
        Intent intent = new Intent(app, PhotoprintDeleteActivity.class).putExtra("workId", workId);
        PhotoprintDeleteActivity activity = Robolectric.buildActivity(PhotoprintDeleteActivity.class, intent).setup().visible().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.gv_photoprint_delete_list);

        // Selects the second print, deletes it and confirms with the dialog's right button, so 3
        // prints become 2.
        list.getChildAt(1).findViewById(R.id.photoprint_delete_item_photo).performClick();
        activity.findViewById(R.id.iv_photoprint_delete_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_two_button_right).performClick();

        assertEquals(2, PhotoprintTool.findPhotoprintWithWorkId(app, workId).getPrintObjectList().size());
    }

    @Test
    public void discardingANewWorkWithoutExternalStorageDeletesOnlyItsPreviews() throws Exception {
        // External storage counts as unmounted for the whole test, the picks included.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Intent intent = pickPhotos(1);
        String workId = intent.getStringExtra("workId");
        PhotoprintOverviewActivity activity = Robolectric.buildActivity(PhotoprintOverviewActivity.class, intent).setup().get();

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The discard button is found by layout position: the first child of the last child of the
        // dialog's content view.
        ViewGroup alert = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) alert.getChildAt(alert.getChildCount() - 1)).getChildAt(0).performClick(); // 放弃保存

        // The stored work is gone, but the picked file print0.png is still in the files directory.
        assertNull(PhotoprintTool.findPhotoprintWithWorkId(app, workId));
        assertTrue(new File(app.getFilesDir(), "print0.png").exists());
    }
}
