package com.mellebex.xiaomi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mellebex.xiaomi.Activity.Old.LocalServer;
import com.mellebex.xiaomi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChooseFormatActivityTest {
    @BeforeClass
    public static void start() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        LocalServer.stop();
    }

    @Test
    public void showsTheServersPriceForTheChosenFormat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseFormatActivity.class).putExtra("type", "软皮映画本");
        ChooseFormatActivity activity = Robolectric.buildActivity(ChooseFormatActivity.class, intent).setup().get();
        final TextView price = (TextView) activity.findViewById(R.id.tv_price);
        LocalServer.until(() -> !"0".equals(price.getText().toString()));
        assertEquals("56.80", price.getText().toString());
    }

    @Test
    public void aSharedOrderShowsInTheListAndOpensInThePopup() throws Exception {
        String user = "userId=" + LocalServer.signIn("o-show");
        String address = LocalServer.api("ADDRESS_ADD_URL", user + "&province=P&city=C&area=A&address=Road 1&linkName=Li&linkPhone=13900000000&isDefault=1")
                .getJSONObject("data").getString("addressId");
        String infos = URLEncoder.encode("[{\"prodType\":\"1\",\"prodId\":\"1000\",\"resId\":\"R1\",\"count\":\"1\"}]", "UTF-8");
        String orderId = LocalServer.api("SUBMITORDER_URL", user + "&orderInfos=" + infos + "&address=" + address + "&payType=1")
                .getJSONObject("data").getString("ordId");
        String image = "{\"Url\":\"" + System.getProperty("mimo.server") + "oss/a.jpg\"}";
        LocalServer.api("ORDERSHAREADD_URL", user + "&miShareOrderData=" + URLEncoder.encode("{\"Content\":\"很满意\",\"WorkId\":\"7\",\"OrderId\":\""
                + orderId + "\",\"miShareOrderImageList\":[" + image + "," + image + "]}", "UTF-8"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseFormatActivity.class).putExtra("type", "软皮映画本");
        ChooseFormatActivity activity = Robolectric.buildActivity(ChooseFormatActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.chooseFormatOrderShowViewPager);
        LocalServer.until(() -> pager.getAdapter().getCount() == 2);
        TextView count = (TextView) pager.findViewById(R.id.chooseformat_ordershow_imagecount);
        assertEquals("2张", count.getText().toString());
        ((View) pager.findViewById(R.id.chooseformat_ordershow_content).getParent()).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("很满意", ((TextView) popup.findViewById(R.id.share_comment_tv)).getText().toString());
    }
}
