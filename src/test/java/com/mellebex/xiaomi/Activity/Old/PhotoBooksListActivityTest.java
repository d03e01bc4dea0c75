/*
 * Runs the old photo-book flow in Robolectric against the server named by the mimo.server
 * property. The flow signs in over HTTP, picks a size on ChooseFormatActivity, waits for its row
 * in bookformat, and answers the gallery request with generated JPEGs. It then opens
 * PhotoBooksListActivity from the intent the format screen starts. The steps share state through
 * the data preferences and the DBManager database, and must run in that order. The tests count
 * pager pages, add pictures through the strip's trailing slot, and check that a move swaps entries
 * of the stored page_list.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.activity.ChooseFormatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoBooksListActivityTest extends WithLocalServer {
    /** Signs in on the server's old API and keeps uid and token where the app keeps them. */
    private static void signIn() throws Exception {
        // The path is appended directly, so the property value must already end with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mimo.server") + "XiaoMiUserInfo/Login").openConnection();
        // Asking for output makes the connection send the form body below as a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("consumer_key=YOUR_CONSUMER_KEY&consumer_secret=YOUR_CONSUMER_SECRET&openId=pb".getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getInputStream();
        // The \A delimiter makes Scanner return the whole body as one token. A reply without Data,
        // user_id or oauth_token throws here and fails the test.
        JSONObject data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("Data");
        // commit writes synchronously, so the screens started next already find uid and token
        // under the data preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit()
                .putString("uid", data.getString("user_id")).putString("token", data.getString("oauth_token")).commit();
    }

    /**
     * Picks photos (photo0.jpg, photo1.jpg, …) on the format screen of the type (软皮映画本, or the hard cover) in the
     * size of the given size button as the gallery hands them back, and opens the page list it starts.
     */
    public static PhotoBooksListActivity createWorkAndOpenPageList(String type, int size, int photos) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent start = new Intent(app, ChooseFormatActivity.class).putExtra("type", type);
        final ChooseFormatActivity format = Robolectric.buildActivity(ChooseFormatActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the screen's refresh, which sets the default size again when it ends
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) format.findViewById(R.id.swiperefreshlayout);
        // Polls until the price has left "0" and the refresh has ended. A size clicked earlier
        // would be undone when the refresh resets the default size.
        LocalServer.until(() -> !"0".equals(((TextView) format.findViewById(R.id.tv_price)).getText().toString()) && !refresh.isRefreshing());
        format.findViewById(size).performClick();
        // The size button's tag is the key that the poll below matches against product_id in
        // bookformat.
        final String bookType = format.findViewById(size).getTag().toString();
        final DBManager db = DBManager.getInstance(app);
        db.open();
        // Waits for at least one matching bookformat row; each poll closes its cursor, so repeated
        // queries leave none open.
        LocalServer.until(() -> {
            Cursor c = db.find("bookformat", new String[]{"product_id"}, new String[]{bookType}, null, null, null);
            int n = c.getCount();
            c.close();
            return n > 0;
        });
        // btn_bottom opens the gallery. Its intent is kept, after checking that it is
        // ACTION_GET_CONTENT, so the pick can be routed back to it.
        format.findViewById(R.id.btn_bottom).performClick();
        Intent gallery = shadowOf(format).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        ClipData picked = null;
        for (int i = 0; i < photos; i++) {
            File photo = new File(app.getFilesDir(), "photo" + i + ".jpg");
            // Width 40 + i makes each file differ, for example 40x30, 41x30 and 42x30 for three
            // photos.
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(photo));
            // The first item creates the clip and later items are appended, so photos == 0 leaves
            // picked null and the result has no clip.
            if (picked == null) picked = new ClipData("photos", new String[]{"image/jpeg"}, item);
            else picked.addItem(item);
        }
        Intent result = new Intent();
        result.setClipData(picked);
        // Hands the pick to the format screen as the gallery's RESULT_OK reply.
        shadowOf(format).receiveResult(gallery, Activity.RESULT_OK, result);

        final Intent[] list = new Intent[1];
        // The page list is started after receiveResult returns, so this polls, and the one-element
        // array keeps the intent the lambda finds.
        LocalServer.until(() -> (list[0] = shadowOf(format).getNextStartedActivity()) != null);
        assertEquals(PhotoBooksListActivity.class.getName(), list[0].getComponent().getClassName());

        // Building from the exact intent keeps its extras, such as the id that
        // movingAPageChangesTheStoredOrder reads. idle then runs what setup posted.
        PhotoBooksListActivity books = Robolectric.buildActivity(PhotoBooksListActivity.class, list[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return books;
    }

    /** The page list's "下单", past the question about blank boxes: the work goes into the cart, which opens. */
    public static Intent order(PhotoBooksListActivity books) {
        // The first click opens a popup and its tv_dialogDetermine button confirms. The return
        // value is the next started intent, or null if none was started.
        books.findViewById(R.id.iv_queding).performClick();
        shadowOf(books.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_dialogDetermine).performClick();
        return shadowOf(books).getNextStartedActivity();
    }

    private static JSONArray storedPages(int workId) throws Exception {
        // Loads the work's cardstate row, whose _statuslist JSON holds page_list. With no row,
        // getString throws and the calling test fails.
        Cursor c = DBManager.getInstance(RuntimeEnvironment.getApplication()).find("cardstate", new String[]{"_workid"}, new String[]{"" + workId}, null, null, null);
        c.moveToFirst();
        JSONArray pages = new JSONObject(c.getString(c.getColumnIndex("_statuslist"))).getJSONArray("page_list");
        c.close();
        return pages;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the runner draws screens
    public void pickedPhotosCreateAWorkWhosePagesTheListShows() throws Exception {
        // Three photos on this type are expected to give 21 pages in the pager.
        PhotoBooksListActivity books = createWorkAndOpenPageList("对裱写真本", R.id.sizebtn1, 3);
        ViewPager pages = (ViewPager) books.findViewById(R.id.previewpage);
        assertNotNull(pages.getAdapter());
        assertEquals(21, pages.getAdapter().getCount());
    }

    @Test
    public void picturesAddedThroughTheStripsAddSlotBecomePagesWithoutUpsettingThePager() throws Exception {
        PhotoBooksListActivity books = createWorkAndOpenPageList("软皮映画本", R.id.sizebtn1, 8);
        ViewPager pages = (ViewPager) books.findViewById(R.id.previewpage);
        RecyclerView strip = (RecyclerView) books.findViewById(R.id.thumbnail_recyclerView);
        int count = pages.getAdapter().getCount();
        // The strip has no window, so it is measured and laid out by hand at count * 400 px wide.
        // That width binds a holder for position count, the add slot, so the lookup below is not
        // null.
        strip.measure(View.MeasureSpec.makeMeasureSpec(count * 400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, count * 400, 200);
        View add = strip.findViewHolderForAdapterPosition(count).itemView; // the slot after the last page
        long now = SystemClock.uptimeMillis();
        float x = add.getLeft() + add.getWidth() / 2f, y = add.getTop() + add.getHeight() / 2f;
        // Taps the slot's centre with a DOWN and then an UP 50 ms later at the same point; 14 is
        // the request code the page list's pick must carry.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowActivity.IntentForResult gallery = shadowOf(books).getNextStartedActivityForResult();
        assertEquals(14, gallery.requestCode);

        ClipData picked = null;
        for (int i = 0; i < 3; i++) {
            File photo = new File(books.getFilesDir(), "added" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(50 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(photo));
            if (picked == null) picked = new ClipData("photos", new String[]{"image/jpeg"}, item);
            else picked.addItem(item);
        }
        // Threads alive before delivery are noted. Each new thread named Thread-… is joined
        // afterwards for up to 20 s, so the pages it builds are done before the asserts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(books).receiveResult(gallery.intent, Activity.RESULT_OK, result);
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(worker) && worker.getName().startsWith("Thread-")) worker.join(20000);
        }
        // the worker has built the pages; a layout pass before the main looper runs again measures the pager
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        shadowOf(Looper.getMainLooper()).idle();
        // Measured again after the looper has run the posted updates, so the pager works from the
        // new adapter state.
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        // Three added pictures give three more pages. The strip keeps one item more than the pager
        // for the add slot, so with 8 pages the counts are 11 and 12.
        assertEquals(count + 3, pages.getAdapter().getCount());
        assertEquals(count + 4, strip.getAdapter().getItemCount());
    }

    @Test
    public void movingAPageChangesTheStoredOrder() throws Exception {
        PhotoBooksListActivity books = createWorkAndOpenPageList("软皮映画本", R.id.sizebtn1, 3);
        // The id extra is the work's key in cardstate, or 0 when the extra is absent.
        int workId = books.getIntent().getIntExtra("id", 0);
        String second = storedPages(workId).getJSONObject(1).getString("num");
        String third = storedPages(workId).getJSONObject(2).getString("num");
        // The two entries must differ, or a swap could not be seen.
        assertNotEquals(second, third);
        RecyclerView strip = (RecyclerView) books.findViewById(R.id.thumbnail_recyclerView);
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 200);
        // Reads the private mItemTouchHelper and its mCallback by reflection and calls onMove
        // directly, with no drag gesture. Renaming either field makes getDeclaredField throw.
        Field helper = PhotoBooksListActivity.class.getDeclaredField("mItemTouchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(helper.get(books))).onMove(strip,
                strip.findViewHolderForAdapterPosition(3), strip.findViewHolderForAdapterPosition(4));
        // Moving strip positions 3 and 4 is expected to swap stored entries 1 and 2 of page_list.
        assertEquals(third, storedPages(workId).getJSONObject(1).getString("num"));
        assertEquals(second, storedPages(workId).getJSONObject(2).getString("num"));
    }
}
