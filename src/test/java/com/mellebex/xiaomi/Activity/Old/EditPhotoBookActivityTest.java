/*
 * Robolectric tests of the photo-book page editor. Each test creates a work with
 * PhotoBooksListActivityTest.createWorkAndOpenPageList and opens a page through the list's
 * myClick. It then drives EditPhotoBookView with touches placed at a box's centre in view pixels,
 * that is, page units times EditPhotoBookView.mScale. The first test saves, hands the editor's
 * result back to the list, and polls the database row with the work's saved JSON until the moved
 * photo appears there. The others check the fit-to-box action and text typed onto the cover
 * through EditTextActivity.
 */
package com.mellebex.xiaomi.Activity.Old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.entity.PhotoBookBean.Image;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;
import com.mellebex.xiaomi.widget.EditPhotoBookView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoBookActivityTest extends WithLocalServer {
    /** 两张照片做成的映画本：第二张（41x30）铺满首页的方框 */
    private static PhotoBooksListActivity openPageList() throws Exception {
        // The work is built from two photos with the first size button.
        return PhotoBooksListActivityTest.createWorkAndOpenPageList("软皮映画本", R.id.sizebtn1, 2);
    }

    /** 页列表打开首页的编辑 */
    private static EditPhotoBookActivity openEditor(PhotoBooksListActivity list) {
        // mCurPosition is set before myClick, and the intent that myClick starts is then used to
        // build the editor.
        list.mCurPosition = 1;
        list.myClick(0, 1, false);
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(EditPhotoBookActivity.class, started).setup().get();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round. Unlike
     * LocalServer.until, it returns quietly when time runs out, leaving the next assertion to
     * fail.
     */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The event's down time and event time are equal, and it is recycled after dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void photoMovedInTheEditorIsSavedAndReadBackByThePageList() throws Exception {
        PhotoBooksListActivity list = openPageList();
        EditPhotoBookActivity activity = openEditor(list);
        EditPhotoBookView view = (EditPhotoBookView) activity.findViewById(R.id.edit_image);
        Imagebox box = view.GetcurPage().getImagebox_list().get(0);
        double before = box.getImage().getX();
        float scale = EditPhotoBookView.mScale;
        // Box centre in page units times the scale gives view pixels; for example, a box at x 10
        // with width 40 and scale 2 gives (10 + 20) * 2 = 60.
        float x = (float) (box.getX() + box.getWidth() / 2) * scale, y = (float) (box.getY() + box.getHeight() / 2) * scale;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        // Four moves of 5 page units each total 20, ending where the UP lands, so the photo should
        // shift 20 units to the right.
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + i * 5 * scale, y);
        }
        touch(view, MotionEvent.ACTION_UP, x + 20 * scale, y);

        activity.findViewById(R.id.ll_save).performClick();
        waitUntil(activity::isFinishing);
        Intent started = activity.getIntent();
        // receiveResult passes the editor's result code and intent to the list as its activity
        // result; the saved state is then read back from the database.
        shadowOf(list).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        DBManager db = DBManager.getInstance(list);
        // The work id comes from the list's "id" extra as a string for the query, or "0" if the
        // extra is absent.
        String id = "" + list.getIntent().getIntExtra("id", 0);
        // A one-element array lets the lambda hand out the image it last read.
        Image[] image = new Image[1];
        // Re-reads the row each round until the saved x differs from the starting x, because the
        // save can land after the result is delivered.
        waitUntil(() -> {
            Cursor c = db.find("cardstate", new String[]{"_workid"}, new String[]{id}, null, null, null);
            PhotoBook saved = new Gson().fromJson(c.getString(c.getColumnIndex("_statuslist")), PhotoBook.class);
            c.close();
            image[0] = saved.getTitle_page().getImagebox_list().get(0).getImage();
            return image[0].getX() != before;
        });
        // The 20-unit drag should show in x, within a tolerance of 1.
        assertEquals(before + 20, image[0].getX(), 1f);
        // The drag was horizontal, so y is expected to stay at 0.
        assertEquals(0f, image[0].getY(), 0.01f);
    }

    @Test
    public void adaptFitsThePhotoIntoItsBox() throws Exception {
        EditPhotoBookActivity activity = openEditor(openPageList());
        View tool = activity.findViewById(R.id.ll_turnRight), area = activity.findViewById(R.id.mid_btn_layout);
        int[] t = new int[2], a = new int[2];
        tool.getLocationInWindow(t);
        area.getLocationInWindow(a);
        // The rotate tool must have a height and lie on screen, with its bottom no lower than the
        // edit area's bottom.
        assertTrue(tool.getHeight() > 0 && t[1] >= 0 && t[1] + tool.getHeight() <= a[1] + area.getHeight()); // the tools shown over the edit area
        activity.findViewById(R.id.adaptImage).performClick();
        Imagebox box = ((EditPhotoBookView) activity.findViewById(R.id.edit_image)).GetcurPage().getImagebox_list().get(0);
        assertEquals(box.getWidth(), box.getImage().getWidth(), 0.01f);
        // Width matches the box and height follows the 41:30 ratio; for example, a box width of 82
        // gives a height of 60.
        assertEquals(box.getWidth() * 30 / 41, box.getImage().getHeight(), 0.01f); // the whole 41x30 photo in the box
    }

    @Test
    public void textEnteredOnTheCoverReturnsToThePage() throws Exception {
        // This work uses three photos and the second size button.
        PhotoBooksListActivity list = PhotoBooksListActivityTest.createWorkAndOpenPageList("软皮映画本", R.id.sizebtn2, 3);
        // Position 0 with myClick(0, 0, false) opens the cover instead of the first page.
        list.mCurPosition = 0;
        list.myClick(0, 0, false);
        EditPhotoBookActivity activity = Robolectric.buildActivity(EditPhotoBookActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditPhotoBookView view = (EditPhotoBookView) activity.findViewById(R.id.edit_image);
        Textbox title = view.GetcurPage().getTextbox_list().get(0); // the server's cover format: a title and a subtitle box
        float scale = EditPhotoBookView.mScale;
        // A DOWN alone at the title box's centre is expected to start EditTextActivity; no MOVE or
        // UP is sent.
        touch(view, MotionEvent.ACTION_DOWN, (float) (title.getX() + title.getWidth() / 2) * scale, (float) (title.getY() + title.getHeight() / 2) * scale);
        Intent started = shadowOf(activity).getNextStartedActivity();
        EditTextActivity editText = Robolectric.buildActivity(EditTextActivity.class, started).setup().get();
        // One EditText per text box is expected, and child 0 belongs to the title.
        LinearLayout boxes = (LinearLayout) editText.findViewById(R.id.ll_text_boxes);
        ((EditText) boxes.getChildAt(0)).setText("我们的夏天");
        editText.findViewById(R.id.btn_finish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editText).getResultCode());
        // Hands the text screen's result back to the editor, which must then hold the new title
        // text.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(editText).getResultIntent());
        Page page = ((EditPhotoBookView) activity.findViewById(R.id.edit_image)).GetcurPage();
        assertEquals("我们的夏天", page.getTextbox_list().get(0).getContent());
    }
}
