package com.mellebex.xiaomi.Activity.Old;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import com.mellebex.xiaomi.entity.PhotoBookBean.Page;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;
import com.mellebex.xiaomi.entity.PhotoBookBean.Textbox;
import com.mellebex.xiaomi.widget.EditPhotoBookView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditPhotoBookActivityTest {
    @BeforeClass
    public static void start() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        LocalServer.stop();
    }

    private static final String BOX = "{'name':'a','x':10,'y':10,'width':80,'height':80}";
    private static final String TEXT = "{'name':'t','x':10,'y':0,'width':80,'height':3,'pt':12}";
    private static final String TEMPLATE = "[{'name':'a','width':100,'height':100,'imagebox_list':[" + BOX
            + "],'textbox_list':[" + TEXT + "," + TEXT + "]}]";

    /** 作品 7：第 2 页（内页第一页）一个 80x80 的框，放着一张 160x80 的照片，左移 40 铺满框；两个文字框在页顶 */
    private PhotoBooksListActivity openPageList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues format = new ContentValues();
        format.put("product_id", 3601);
        format.put("format", "{'cover':" + TEMPLATE + ",'copyright':" + TEMPLATE + ",'page':{'left':" + TEMPLATE
                + ",'right':" + TEMPLATE + "}}");
        DBManager db = DBManager.getInstance(context);
        db.open();
        db.insert("bookformat", null, format);

        String page = "{'width':100,'height':100,'template_name':'page.left.a','imagebox_list':[{'name':'a','x':10,'y':10,"
                + "'width':80,'height':80,'image':{'id':'md5','fileName':'" + photo.getAbsolutePath()
                + "','x':-40,'y':0,'width':160,'height':80}}],'textbox_list':[{'content':'','x':10,'y':0,'width':80,"
                + "'height':3,'pt':12},{'content':'','x':10,'y':3,'width':80,'height':3,'pt':12}],"
                + "'decoration_list':[],'colorbox_list':[],'shadingbox_list':[]}";
        ContentValues work = new ContentValues();
        work.put("_workid", 7);
        work.put("_statuslist", "{'name':'b','page_count':2,'front_cover':" + page + ",'title_page':" + page
                + ",'page_list':[" + page + "],'copyright':" + page + "}");
        work.put("_cardname", "b");
        work.put("_type", 3601);
        work.put("_cropimg", "['','','','']");
        work.put("_cropimgtopreview", "['','','','']");
        db.insert("cardstate", null, work);
        db.close();
        Intent intent = new Intent(context, PhotoBooksListActivity.class).putExtra("id", 7);
        return Robolectric.buildActivity(PhotoBooksListActivity.class, intent).setup().get();
    }

    /** 页列表打开第 2 页的编辑 */
    private static EditPhotoBookActivity openEditor(PhotoBooksListActivity list) {
        list.mCurPosition = 2;
        list.myClick(0, 2, false);
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(EditPhotoBookActivity.class, started).setup().get();
    }

    private static void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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
        float scale = view.getWidth() / 100f;
        float x = 50 * scale, y = 50 * scale;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(view, MotionEvent.ACTION_MOVE, x + i * 5 * scale, y);
        }
        touch(view, MotionEvent.ACTION_UP, x + 20 * scale, y);

        activity.findViewById(R.id.ll_save).performClick();
        waitUntil(activity::isFinishing);
        Intent started = activity.getIntent();
        shadowOf(list).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        DBManager db = DBManager.getInstance(list);
        Image[] image = new Image[1];
        waitUntil(() -> {
            Cursor c = db.find("cardstate", new String[]{"_workid"}, new String[]{"7"}, null, null, null);
            PhotoBook saved = new Gson().fromJson(c.getString(c.getColumnIndex("_statuslist")), PhotoBook.class);
            c.close();
            image[0] = saved.getPage_list().get(0).getImagebox_list().get(0).getImage();
            return image[0].getX() != -40;
        });
        assertEquals(-40 + 20, image[0].getX(), 1f);
        assertEquals(0f, image[0].getY(), 0.01f);
    }

    @Test
    public void adaptFitsThePhotoIntoItsBox() throws Exception {
        EditPhotoBookActivity activity = openEditor(openPageList());
        activity.findViewById(R.id.adaptImage).performClick();
        Image image = ((EditPhotoBookView) activity.findViewById(R.id.edit_image)).GetcurPage().getImagebox_list().get(0).getImage();
        assertEquals(80f, image.getWidth(), 0.01f);
        assertEquals(40f, image.getHeight(), 0.01f);
    }

    @Test
    public void textEnteredOnTheCoverReturnsToThePage() throws Exception {
        PhotoBooksListActivity list = PhotoBooksListActivityTest.createWorkAndOpenPageList("软皮映画本", R.id.sizebtn2, 3);
        list.mCurPosition = 0;
        list.myClick(0, 0, false);
        EditPhotoBookActivity activity = Robolectric.buildActivity(EditPhotoBookActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditPhotoBookView view = (EditPhotoBookView) activity.findViewById(R.id.edit_image);
        Textbox title = view.GetcurPage().getTextbox_list().get(0); // the server's cover format: a title and a subtitle box
        float scale = EditPhotoBookView.mScale;
        touch(view, MotionEvent.ACTION_DOWN, (float) (title.getX() + title.getWidth() / 2) * scale, (float) (title.getY() + title.getHeight() / 2) * scale);
        Intent started = shadowOf(activity).getNextStartedActivity();
        EditTextActivity editText = Robolectric.buildActivity(EditTextActivity.class, started).setup().get();
        LinearLayout boxes = (LinearLayout) editText.findViewById(R.id.ll_text_boxes);
        ((EditText) boxes.getChildAt(0)).setText("我们的夏天");
        editText.findViewById(R.id.btn_finish).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editText).getResultCode());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, shadowOf(editText).getResultIntent());
        Page page = ((EditPhotoBookView) activity.findViewById(R.id.edit_image)).GetcurPage();
        assertEquals("我们的夏天", page.getTextbox_list().get(0).getContent());
    }
}
