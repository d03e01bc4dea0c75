/*
 * Builds calendar works against the local server and checks their stored pages. A signed-in user's
 * product info and generated 600×400 photos go to CreateWorkService, either through the params
 * screen or directly. runCreateWorkService then runs the queued service and catches the work id it
 * broadcasts. The tests read the work back through WorkTool and open the overview and editor
 * screens on it.
 */
package com.mellebex.xiaomi.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.mellebex.xiaomi.Calendar.Activity.CalendarEditorActivity;
import com.mellebex.xiaomi.Calendar.Activity.CalendarOverviewActivity;
import com.mellebex.xiaomi.Calendar.Activity.CalendarParamsActivity;
import com.mellebex.xiaomi.Calendar.DataClass.Calendar;
import com.mellebex.xiaomi.Calendar.DataClass.TextBox;
import com.mellebex.xiaomi.Database.Tool.WorkTool;
import com.mellebex.xiaomi.Gallery.PhotoObject;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.service.CreateWorkService;
import com.mellebex.xiaomi.util.Utils;
import com.mellebex.xiaomi.Activity.Old.LocalServer;
import com.mellebex.xiaomi.Activity.Old.WithLocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;

/** A calendar work made from photos and a start month, its pages, and a page edit, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest extends WithLocalServer {
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test so every work is created for a signed-in user.
        LocalServer.signIn(app);
    }

    private HashMap<String, String> productInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put("prodType", "4");
        info.put("prodId", "PROD0005");
        info.put("sizeId", "S1");
        info.put("skinId", "K1");
        return info;
    }

    private ArrayList<PhotoObject> photos(int count) throws Exception {
        ArrayList<PhotoObject> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each photo is a generated 600×400 PNG named by its index, which lets a test find
            // where a given photo ended up.
            list.add(new PhotoObject(app, Uri.fromFile(LocalServer.photo(app, "calendar" + i + ".png", 600, 400))));
        }
        return list;
    }

    /** Runs the CreateWorkService start the app asked for and waits for its create result. */
    private String runCreateWorkService() throws Exception {
        // A one-element array so the receiver's callback can hand the id back to the waiting code.
        final String[] workId = {null};
        // Registered before the service runs, so its success broadcast cannot arrive before anyone
        // listens.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                workId[0] = intent.getStringExtra("workId");
            }
        }, new IntentFilter(CreateWorkService.Companion.getACTION_CREATE_SUCCESS()));
        // Takes the service start that the app queued; the caller must have triggered one first,
        // or this intent is null.
        Intent start = shadowOf(app).getNextStartedService();
        // Robolectric does not start services itself, so the service is built and given one start
        // command, with flags 0 and start id 1.
        Robolectric.buildService(CreateWorkService.class, start).create().startCommand(0, 1);
        LocalServer.until(() -> workId[0] != null);
        return workId[0];
    }

    private String createWork() throws Exception {
        HashMap<String, String> info = productInfo();
        // Sets start year and month directly, skipping the params screen.
        info.put("startYear", "2027");
        info.put("startMonth", "3");
        CreateWorkService.Companion.startCreateWork(app, info, photos(2));
        return runCreateWorkService();
    }

    @Test
    public void paramsScreenCreatesCalendarFromPhotosAndStartMonth() throws Exception {
        Intent intent = new Intent(app, CalendarParamsActivity.class)
                .putExtra("startUpPage", "PushGalleryActivity")
                .putExtra("productInfo", productInfo())
                .putExtra("prodId", "PROD0005")
                .putExtra("photoObjectList", photos(2));
        CalendarParamsActivity activity = Robolectric.buildActivity(CalendarParamsActivity.class, intent).setup().get();
        Spinner month = (Spinner) activity.findViewById(R.id.spinner_calendar_month);
        LocalServer.until(() -> month.getAdapter() != null);
        // Spinner position 4 is stored as start month 5, as asserted below.
        month.setSelection(4);
        activity.findViewById(R.id.tv_calendar_create).performClick();
        String workId = runCreateWorkService();
        // Runs the main-looper work posted after the service finished, so the overview start is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent overview = shadowOf(activity).getNextStartedActivity();
        assertEquals(CalendarOverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(workId, overview.getStringExtra("workId"));
        Calendar calendar = WorkTool.INSTANCE.findCalendarWithWorkId(app, workId);
        assertEquals("2027", calendar.getStartYear());
        assertEquals("5", calendar.getStartMonth());
        // The test expects 13 pages for this product.
        assertEquals(13, calendar.getPageList().size());
        // The second photo lands on page index 1; photo is called again with the same name only to
        // get the expected path.
        assertEquals(LocalServer.photo(app, "calendar1.png", 600, 400).getPath(),
                calendar.getPageList().get(1).getImageBoxList().get(0).getImage().getFileName());
    }

    @Test
    public void overviewShowsEveryPage() throws Exception {
        String workId = createWork();
        CalendarOverviewActivity activity = Robolectric.buildActivity(CalendarOverviewActivity.class,
                new Intent(app, CalendarOverviewActivity.class).putExtra("workId", workId)).setup().get();

        RecyclerView pages = (RecyclerView) activity.findViewById(R.id.rv_calendar_overview_pages);
        assertEquals(13, pages.getAdapter().getItemCount());
        // A non-null holder at position 0 shows the list actually laid out a page, not just
        // counted them.
        assertNotNull(pages.findViewHolderForAdapterPosition(0));
    }

    @Test
    public void changedCoverTextIsStoredWithTheWork() throws Exception {
        String workId = createWork();
        CalendarEditorActivity activity = Robolectric.buildActivity(CalendarEditorActivity.class,
                new Intent(app, CalendarEditorActivity.class).putExtra("workId", workId).putExtra("pageIndex", 0)).setup().get();
        // Lets the editor finish loading the work before the text dialog is opened.
        shadowOf(Looper.getMainLooper()).idle();

        activity.changeText();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_calendar_main_title)).setText("我们的一年");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted before save is clicked, so the new text is on the
        // page when it is stored.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_calendar_save).performClick();

        // Re-reads the work from storage, so the assertion checks the saved work rather than the
        // editor's in-memory copy.
        TextBox title = WorkTool.INSTANCE.findCalendarWithWorkId(app, workId).getPageList().get(0).getTextBoxList().get(0);
        assertEquals("我们的一年", title.getContent());
        assertTrue(Utils.pt2mm(title.getTextSize()) > title.getHeight() / 2); // drawn at the page's scale, it fills its box
    }
}
