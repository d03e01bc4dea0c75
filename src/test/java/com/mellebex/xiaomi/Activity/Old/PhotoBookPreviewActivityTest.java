package com.mellebex.xiaomi.Activity.Old;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.widget.MFlipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoBookPreviewActivityTest {
    private static final String TEMPLATE = "[{'name':'a','width':100,'height':100,'imagebox_list':[]}]";

    private static void swipeLeft(MFlipView view) {
        long now = SystemClock.uptimeMillis();
        float[] xs = {300, 200, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now, actions[i], xs[i], 100, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static String shownText(MFlipView view, int id) {
        return ((TextView) ((ViewGroup) view.getChildAt(0)).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWorksPagesInOrderAndTurnsToTheNextPage() {
        Context context = RuntimeEnvironment.getApplication();
        DBManager db = DBManager.getInstance(context);
        db.open();
        ContentValues format = new ContentValues();
        format.put("product_id", 3600);
        format.put("format", "{'cover':" + TEMPLATE + ",'copyright':" + TEMPLATE + ",'page':{'left':" + TEMPLATE
                + ",'right':" + TEMPLATE + "}}");
        db.insert("bookformat", null, format);
        String page = "{'width':100,'height':100,'template_name':'cover.a','imagebox_list':[],'textbox_list':[]}";
        ContentValues work = new ContentValues();
        work.put("_workid", 8);
        work.put("_statuslist", "{'name':'b','page_count':4,'front_cover':" + page + ",'title_page':" + page
                + ",'page_list':[" + page + "," + page + "," + page + "," + page + "],'copyright':" + page + "}");
        work.put("_cardname", "夏天");
        work.put("_type", 3600);
        work.put("_cropimgtopreview", "['p0','p1','p2','p3','p4','p5','p6']");
        db.insert("cardstate", null, work);
        db.close();

        Intent intent = new Intent(context, PhotoBookPreviewActivity.class).putExtra("id", 8)
                .putExtra("Activity", "PhotoBooksListActivity");
        PhotoBookPreviewActivity activity = Robolectric.buildActivity(PhotoBookPreviewActivity.class, intent)
                .setup().get();
        MFlipView flipView = (MFlipView) activity.findViewById(R.id.flip_view);

        swipeLeft(flipView);
        assertEquals("第1页", shownText(flipView, R.id.tv_right2));
        swipeLeft(flipView);
        assertEquals("第2页", shownText(flipView, R.id.tv_left1));
        assertEquals("第3页", shownText(flipView, R.id.tv_right2));
    }
}
