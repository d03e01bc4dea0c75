package com.mellebex.xiaomi.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.Gson;
import com.mellebex.xiaomi.entity.ImageAction;
import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.entity.PhotoBookBean.Imagebox;
import com.mellebex.xiaomi.entity.PhotoBookBean.PhotoBook;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PagesJsonTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns the JSON of a 300 by 200 layout. The textbox_list key is left out when texts is
     * null.
     */
    private static String layout(String name, String boxes, String texts) {
        return "{\"name\":\"" + name + "\",\"width\":300,\"height\":200,\"imagebox_list\":[" + boxes + "]"
                + (texts == null ? "" : ",\"textbox_list\":[" + texts + "]") + "}";
    }

    @Test
    public void bookJsonFromLayoutsAndPhotosReadsBackAsPhotoBook() throws Exception {
        // Box b1 sits at 10,20 and is 280 by 150, and the cover's width check below reads the 280
        // from here.
        String box = "{\"name\":\"b1\",\"index\":1,\"x\":10,\"y\":20,\"width\":280,\"height\":150}";
        String text = "{\"name\":\"t1\",\"x\":10,\"y\":175,\"width\":280,\"height\":20,\"pt\":12,\"color\":\"#333333\",\"align\":\"center\"}";
        JSONObject format = new JSONObject("{\"cover\":[" + layout("mi", box, text) + "],\"copyright\":["
                + layout("default", "", null) + "],\"page\":{\"left\":[" + layout("l", box, null)
                + "],\"right\":[" + layout("r", box, null) + "]}}");
        // The photo only needs to exist with some content, because the book records its path and
        // an MD5 of its bytes.
        File photo = tmp.newFile("photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write("photo".getBytes());
        out.close();

        ArrayList<ImageAction> actions = new ArrayList<>();
        // Makes one action for each page index from 0 to 3, each built from the first page that
        // getPages returns for that index.
        for (int i = 0; i <= 3; i++) {
            ImagePage page = ImagePage.getPages(format, i, 3).get(0);
            actions.add(new ImageAction(i, new String[]{photo.getPath()}, i, i, page));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // A plain Activity serves as the context that bookTrans takes.
        JSONObject json = new PagesJson().bookTrans(activity, "book", actions);

        PhotoBook book = new Gson().fromJson(json.toString(), PhotoBook.class);
        assertEquals("cover.mi", book.getFront_cover().getTemplate_name());
        // The cover text box holds the text carried by the first action's input.
        assertEquals(actions.get(0).mInput.mText, book.getFront_cover().getTextbox_list().get(0).getContent());
        Imagebox coverBox = book.getFront_cover().getImagebox_list().get(0);
        // The width of 280 comes straight from box b1 and is compared with a zero delta.
        assertEquals(280, coverBox.getWidth(), 0);
        assertEquals(photo.getPath(), coverBox.getImage().getFileName());
        assertEquals(Utils.getMd5ByFile(photo), coverBox.getImage().getId());
        // The title page takes the right layout, and the first listed page takes the left one with
        // the number "1".
        assertEquals("page.right.r", book.getTitle_page().getTemplate_name());
        assertEquals("page.left.l", book.getPage_list().get(0).getTemplate_name());
        assertEquals("1", book.getPage_list().get(0).getNum());
        assertEquals("copyright.default", book.getCopyright().getTemplate_name());
    }
}
