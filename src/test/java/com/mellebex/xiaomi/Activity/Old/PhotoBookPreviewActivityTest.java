/*
 * Checks the photo book preview's page turning. A one-photo work is made through the page-list
 * helper, and its display-list button starts the preview. Synthetic left swipes then turn the flip
 * view's spreads. After each swipe the texts in the flip view's first child are read, and finally
 * the geometry of the visible spread is measured.
 */
package com.mellebex.xiaomi.Activity.Old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.widget.MFlipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoBookPreviewActivityTest extends WithLocalServer {
    private static void swipeLeft(MFlipView view) {
        // All three events share one timestamp and y = 100, while x falls 300, 200, 100, a
        // leftward drag of 200 px.
        long now = SystemClock.uptimeMillis();
        float[] xs = {300, 200, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], 100, 0);
            view.dispatchTouchEvent(event);
            // Each event goes back to the pool after dispatch and is not touched again.
            event.recycle();
        }
    }

    private static String shownText(MFlipView view, int id) {
        // Reads the text from the flip view's first child, which the test takes as the page
        // currently shown.
        return ((TextView) ((ViewGroup) view.getChildAt(0)).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWorksPagesInOrderAndTurnsToTheNextPage() throws Exception {
        PhotoBooksListActivity list = PhotoBooksListActivityTest.createWorkAndOpenPageList("对裱写真本", R.id.sizebtn1, 1);
        list.findViewById(R.id.displaylist_btn).performClick();
        PhotoBookPreviewActivity activity = Robolectric.buildActivity(PhotoBookPreviewActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        MFlipView flipView = (MFlipView) activity.findViewById(R.id.flip_view);

        // The first swipe reaches the opening spread, with page 1 on its right; the second shows
        // pages 2 and 3 facing each other.
        swipeLeft(flipView);
        assertEquals("第1页", shownText(flipView, R.id.tv_right2));
        swipeLeft(flipView);
        assertEquals("第2页", shownText(flipView, R.id.tv_left1));
        assertEquals("第3页", shownText(flipView, R.id.tv_right2));
        // Runs main-looper work due in the next 100 ms, including pending layout, before the sizes
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View left = flipView.findViewById(R.id.edit_imageleft1), right = flipView.findViewById(R.id.edit_imageright2);
        assertEquals(left.getTop(), right.getTop()); // the spread's pages side by side, each half the width
        assertEquals(flipView.getWidth() / 2, left.getWidth());
        assertEquals(left.getRight(), right.getLeft());
    }
}
