/*
 * Robolectric test of sharing a received order with pictures, against the stub server. The test
 * signs in, adds an address and submits an order through LocalServer.api, and moves the order
 * through states with the stub's order endpoint. It then opens the share screen from the order,
 * feeds it three gallery pictures, removes one and submits. It polls the server until the share is
 * stored and checks that each uploaded image can be fetched from the stub's oss path. Finally it
 * expects the same button to open the review screen instead.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.Gson;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.entity.Order_New;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderCommentTest extends WithLocalServer {
    /**
     * Writes a five-byte file whose middle byte is the seed, so each picture differs in content,
     * and returns its file Uri as a gallery pick would.
     */
    private static Uri picture(String name, int seed) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) seed, (byte) 0xFF, (byte) 0xD9});
        }
        return Uri.fromFile(file);
    }

    /** The user's received order as the order list hands it on. */
    private static Order_New received(String user) throws Exception {
        // Takes the first entry of the received list; this test's user has only the one order.
        JSONArray list = LocalServer.api("ORDERLIST_URL", user + "&type=received").getJSONObject("data").getJSONArray("orderList");
        // Gson maps the JSON entry to Order_New, the object the share screen receives in its
        // "order" extra.
        return new Gson().fromJson(list.get(0).toString(), Order_New.class);
    }

    /** The share screen the order's share button opens, with the share button of its work clicked. */
    private static ChooseWorkShowActivity workShowButtonClicked(Order_New order) {
        ChooseWorkShowActivity works = Robolectric.buildActivity(ChooseWorkShowActivity.class, new Intent().putExtra("order", order)).setup().get();
        RecyclerView list = (RecyclerView) works.findViewById(R.id.workShowList);
        // Holder 0 is created and bound by hand, so its button can be clicked without a layout
        // pass.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.showButton).performClick();
        return works;
    }

    @Test
    public void aReceivedWorkIsSharedWithTwoPicturesAndThenOffersItsReview() throws Exception {
        String user = "userId=" + LocalServer.signIn("o-comment");
        String address = LocalServer.api("ADDRESS_ADD_URL", user + "&province=P&city=C&area=A&address=Road 1&linkName=Li&linkPhone=13900000000&isDefault=1")
                .getJSONObject("data").getString("addressId");
        String infos = "&orderInfos=" + URLEncoder.encode("[{\"prodType\":\"3\",\"prodId\":\"5000\",\"workId\":\"7\",\"count\":\"1\"}]", "UTF-8");
        final String orderId = LocalServer.api("SUBMITORDER_URL", user + infos + "&address=" + address + "&payType=1")
                .getJSONObject("data").getString("ordId");
        // The stub endpoint sets the order's state to 1, 3 and 4 in that order; opening and
        // closing each stream is what sends the request.
        for (String state : new String[]{"1", "3", "4"}) {
            new URL(System.getProperty("mimo.server") + "stub/order?orderId=" + orderId + "&state=" + state).openStream().close();
        }
        // Share state 1 is expected before anything has been shared.
        assertEquals(1, received(user).getOrderShareState());

        ChooseWorkShowActivity works = workShowButtonClicked(received(user));
        // The activity that the share button started is built from its intent.
        OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, shadowOf(works).getNextStartedActivity()).setup().get();
        // The three pictures go in one ClipData, as a multi-select gallery pick returns them.
        ClipData picked = ClipData.newRawUri("", picture("a.jpg", 1));
        picked.addItem(new ClipData.Item(picture("b.jpg", 2)));
        Uri removed = picture("c.jpg", 3);
        picked.addItem(new ClipData.Item(removed));
        Intent data = new Intent();
        data.setClipData(picked);
        comment.handleDataFromGallery(data);
        GridView grid = (GridView) comment.findViewById(R.id.hsv_comment_imgs);
        // Deletes the grid item at position 2, which is the third picture added.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.bt_del).performClick();
        assertTrue(new File(removed.getPath()).exists()); // the user's own picture stays
        ((EditText) comment.findViewById(R.id.et_comment_content)).setText("相框做得很好，照片清晰，颜色也很准，很满意");
        // Submitting uploads the pictures and stores the share in the background, hence the
        // polling that follows.
        comment.findViewById(R.id.tv_submit).performClick();

        final String share = "orderId=" + orderId + "&workId=7";
        // The share query answers with code 200 only once the share exists on the server.
        LocalServer.until(() -> LocalServer.api("ORDERSHAREGET_URL", share).getInt("code") == 200);
        JSONArray images = LocalServer.api("ORDERSHAREGET_URL", share).getJSONObject("data").getJSONArray("miShareOrderImageList");
        // Only two images are expected, since the third was removed before submitting.
        assertEquals(2, images.length());
        for (int i = 0; i < images.length(); i++) {
            String key = images.getJSONObject(i).getString("ImgUrl").replaceFirst("^https?://[^/]+/", "");
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mimo.server") + "oss/" + key).openConnection();
            assertEquals(200, c.getResponseCode());
        }
        // After sharing, the order's share state is expected to move from 1 to 2.
        assertEquals(2, received(user).getOrderShareState());
        works = workShowButtonClicked(received(user));
        // With the share stored, the same button is expected to open the review screen.
        assertEquals(OrderComment_ReviewActivity.class.getName(), shadowOf(works).getNextStartedActivity().getComponent().getClassName());
    }
}
