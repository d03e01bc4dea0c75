/*
 * Robolectric tests of the format-choosing screen, run against the stub server that
 * WithLocalServer provides. Each test builds the activity with a "type" extra that names a product
 * type. It then calls LocalServer.until, which idles the main looper, and waits for the server's
 * answer to reach a view before asserting on it. The second test first seeds the server through
 * LocalServer.api with a sign-in, an address, an order and an order share, so that the screen has
 * a shared order to list.
 */
package com.mellebex.xiaomi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mellebex.xiaomi.Activity.Old.LocalServer;
import com.mellebex.xiaomi.Activity.Old.WithLocalServer;
import com.mellebex.xiaomi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChooseFormatActivityTest extends WithLocalServer {
    @Test
    public void showsTheServersPriceForEachSize() throws Exception {
        // Each row holds a type name, the price expected for the default size, and the price
        // expected after the second size button is clicked.
        String[][] types = {{"软皮映画本", "56.80", "79.00"}, {"对裱写真本", "59.00", "99.00"}};
        for (String[] type : types) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseFormatActivity.class).putExtra("type", type[0]);
            ChooseFormatActivity activity = Robolectric.buildActivity(ChooseFormatActivity.class, intent).setup().get();
            final TextView price = (TextView) activity.findViewById(R.id.tv_price);
            // The price view reads "0" until the server's price arrives, so the wait ends on the
            // first other text. Asserting sooner would compare against that initial "0".
            LocalServer.until(() -> !"0".equals(price.getText().toString()));
            assertEquals(type[1], price.getText().toString());
            // No wait follows this click, so the activity must already hold the second size's
            // price when the button is pressed.
            activity.findViewById(R.id.sizebtn2).performClick();
            assertEquals(type[2], price.getText().toString());
        }
    }

    @Test
    public void aSharedOrderShowsInTheListOfItsTypeAndOpensInThePopup() throws Exception {
        // The login answer's userId is kept as a ready "userId=..." form field, and it prefixes
        // every later api call in this test.
        String user = "userId=" + LocalServer.api("LOGIN_URL", "openId=o-show&nickName=小林").getJSONObject("data").getString("userId");
        String address = LocalServer.api("ADDRESS_ADD_URL", user + "&province=P&city=C&area=A&address=Road 1&linkName=Li&linkPhone=13900000000&isDefault=1")
                .getJSONObject("data").getString("addressId");
        // orderInfos is a JSON array sent URL-encoded inside the form body; it lists one item,
        // work 7, with a count of 1.
        String infos = URLEncoder.encode("[{\"prodType\":\"1\",\"prodId\":\"1000\",\"workId\":\"7\",\"count\":\"1\"}]", "UTF-8");
        String orderId = LocalServer.api("SUBMITORDER_URL", user + "&orderInfos=" + infos + "&address=" + address + "&payType=1")
                .getJSONObject("data").getString("ordId");
        // The image URL points at the stub server's oss path. The share lists this same entry
        // twice, which the screen later shows as a count of two.
        String image = "{\"Url\":\"" + System.getProperty("mimo.server") + "oss/a.jpg\"}";
        LocalServer.api("ORDERSHAREADD_URL", user + "&miShareOrderData=" + URLEncoder.encode("{\"Content\":\"很满意\",\"WorkId\":\"7\",\"OrderId\":\""
                + orderId + "\",\"miShareOrderImageList\":[" + image + "," + image + "]}", "UTF-8"));

        // With i running 0 and 1, the pager is expected to hold 1 page and then 2 pages, so only
        // the second type's list gains a page for the shared order.
        String[] types = {"对裱写真本", "软皮映画本"}; // the hard cover's list holds only the entry page
        // The pager is declared outside the loop, so the assertions after the loop run on the last
        // type's pager, the one that holds the share.
        ViewPager pager = null;
        for (int i = 0; i < types.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseFormatActivity.class).putExtra("type", types[i]);
            ChooseFormatActivity activity = Robolectric.buildActivity(ChooseFormatActivity.class, intent).setup().get();
            TextView title = (TextView) activity.findViewById(R.id.chooseFormatOrderShowTitle);
            // The title starts as the bare label and gains a date suffix once the server answers.
            // Waiting for the text to change avoids asserting on the initial label.
            LocalServer.until(() -> !title.getText().toString().equals("优选作品"));
            // The suffix is formatted from the current date as yyyy-MM-dd, so this holds only if
            // the listed date is the day the test runs.
            assertEquals("优选作品(" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ")", title.getText().toString());
            pager = (ViewPager) activity.findViewById(R.id.chooseFormatOrderShowViewPager);
            assertEquals(i + 1, pager.getAdapter().getCount());
        }
        // findViewById on the pager searches its page views; the nickname is the one sent with the
        // login above.
        assertEquals("小林", ((TextView) pager.findViewById(R.id.chooseformat_ordershow_nickname)).getText().toString());
        TextView count = (TextView) pager.findViewById(R.id.chooseformat_ordershow_imagecount);
        // The count text reflects the two image entries in the share.
        assertEquals("2张", count.getText().toString());
        ((View) pager.findViewById(R.id.chooseformat_ordershow_content).getParent()).performClick();
        // getLatestDialog returns the most recently shown dialog, which here is the popup the
        // click opened.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("很满意", ((TextView) popup.findViewById(R.id.share_comment_tv)).getText().toString());
    }
}
