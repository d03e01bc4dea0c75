/*
 * Exercises the home screen under Robolectric against the LocalServer stub, which is started once
 * for the class. It covers the first-run agreement popup and the sign-in that stores token and uid
 * in the "data" preferences and hands them to web pages as cookies. It also covers a cancelled
 * sign-in, the cart badge, the order alert, the logistics banner, the entry tiles and deep links.
 * Sign-in and order answers arrive on other threads, so the tests poll with LocalServer.until
 * instead of asserting at once.
 */
package com.mellebex.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellebex.xiaomi.Activity.Old.LocalServer;
import com.mellebex.xiaomi.Activity.Old.OrderManageActivity;
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivityTest;
import com.mellebex.xiaomi.Activity.Old.WebViewActivity;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The stub server runs for the whole class, so the sign-in and order calls of every test reach
     * the same server.
     */
    @BeforeClass
    public static void start() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        // The cancel flag is cleared here as well as in the cancel test's finally block, so it
        // does not outlive this class.
        System.clearProperty("xiaomi.oauth.cancel");
        LocalServer.stop();
    }

    /**
     * The "data" file is where home and sign-in write isFirst, token and uid, and the assertions
     * below read them from it.
     */
    private static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Home as the launcher starts it, after its delayed first-run check. */
    private static HomeActivity home(Intent intent) {
        // setup runs create, start and resume. Idling the main looper for 300 ms then lets the
        // posted first-run check run before the caller looks.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return home;
    }

    private static PopupWindow popup() {
        // Returns the latest popup the application showed, which may be one left by an earlier
        // home in the same test; the second-run check relies on this.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void firstRunAgreementLinksAndAcceptance() {
        HomeActivity home = home(new Intent());
        PopupWindow statement = popup();
        assertTrue(statement.isShowing());
        TextView message = statement.getContentView().findViewById(R.id.tv_message);
        // The agreement text carries clickable spans. The first span starts an activity with the
        // user agreement as its URL extra, and the second does the same with the privacy policy.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        links[0].onClick(message);
        assertEquals(home.getString(R.string.home_useragreement), shadowOf(home).getNextStartedActivity().getStringExtra("URL"));
        links[1].onClick(message);
        assertEquals(home.getString(R.string.home_privacypolicy), shadowOf(home).getNextStartedActivity().getStringExtra("URL"));

        ((CheckBox) statement.getContentView().findViewById(R.id.cb_select)).setChecked(true);
        // Continue is pressed only after the checkbox is ticked; it dismisses the popup and stores
        // isFirst as false.
        statement.getContentView().findViewById(R.id.tv_continue).performClick();
        assertFalse(statement.isShowing());
        assertFalse(data().getBoolean("isFirst", true));

        // With isFirst now false, a second home shows no new popup, so the latest popup is still
        // the same object.
        home(new Intent());
        assertSame(statement, popup()); // no statement the next time
    }

    @Test
    public void signInStoresTokenUidAndSessionForOneAccount() throws Exception {
        // commit writes synchronously, so home reads false and skips the agreement.
        data().edit().putBoolean("isFirst", false).commit();
        home(new Intent());
        // Polls until the sign-in, which is answered off the main thread, has stored a token.
        LocalServer.until(() -> !data().getString("token", "").isEmpty());
        String uid = data().getString("uid", "");
        assertFalse(uid.isEmpty());
        // WebViewActivity is expected to set the SessionId and Mimouser cookies for this page from
        // the stored token and uid.
        String page = System.getProperty("mimo.server") + "agreement.html"; // a web page gets the session and the user cookie
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("URL", page).putExtra("title", "协议")).setup();
        String cookies = CookieManager.getInstance().getCookie(page);
        assertTrue(cookies.contains("SessionId=" + data().getString("token", "")) && cookies.contains("Mimouser=" + uid));

        // The order screen runs its own sign-in, which fills the open id that must then match the
        // one held by MyApplication.
        Robolectric.buildActivity(OrderManageActivity.class).setup(); // 我的订单 signs in again, with another app id
        LocalServer.until(() -> !SharedPreferencesUtil.INSTANCE.getOpenId().isEmpty());
        assertEquals(MyApplication.getApp().UserOpenid, SharedPreferencesUtil.INSTANCE.getOpenId());
    }

    @Test
    public void cancelledSignInShowsRetryPopup() throws Exception {
        data().edit().putBoolean("isFirst", false).commit();
        // Sets the cancel flag for sign-in. The finally block clears it so that later tests sign
        // in normally.
        System.setProperty("xiaomi.oauth.cancel", "true");
        try {
            HomeActivity home = home(new Intent());
            LocalServer.until(() -> popup() != null && popup().isShowing());
            TextView message = popup().getContentView().findViewById(R.id.tv_dialogMessage);
            assertEquals(home.getString(R.string.home_tv_dialogtitle), message.getText().toString());
        } finally {
            System.clearProperty("xiaomi.oauth.cancel");
        }
    }

    @Test
    public void dashboardBadgeOrderAlertAndEntries() throws Exception {
        data().edit().putBoolean("isFirst", false).commit();
        // Creates and orders one work through the photo book screens before home starts, so the
        // badge opens at 1. The uid this flow leaves behind is kept so the test can tell when
        // home's own sign-in replaces it.
        PhotoBooksListActivityTest.order(PhotoBooksListActivityTest.createWorkAndOpenPageList("软皮映画本", R.id.sizebtn1, 1));
        String maker = data().getString("uid", "");
        HomeActivity home = home(new Intent());
        assertEquals("1", ((TextView) home.findViewById(R.id.tv_sumofcar)).getText().toString());
        LocalServer.until(() -> !data().getString("uid", "").equals(maker)); // home's own sign-in is done
        PhotoBooksListActivityTest.order(PhotoBooksListActivityTest.createWorkAndOpenPageList("软皮映画本", R.id.sizebtn1, 1));
        // Three seconds of main-looper time let home refresh the badge to 2 after the second
        // order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2", ((TextView) home.findViewById(R.id.tv_sumofcar)).getText().toString());

        // a received order with a work not yet shared lights the order alert
        String uid = data().getString("uid", "");
        // Adds an address for the signed-in uid through the stub API and keeps its addressId for
        // the order.
        String address = LocalServer.api("ADDRESS_ADD_URL", "userId=" + uid
                + "&linkName=王五&linkPhone=13900000000&province=北京市&city=北京市&area=海淀区&address=1号")
                .getJSONObject("data").getString("addressId");
        // orderInfos is a URL-encoded JSON array with one item, and the ordId in the answer names
        // the new order.
        String id = LocalServer.api("SUBMITORDER_URL", "userId=" + uid + "&address=" + address + "&orderInfos="
                + URLEncoder.encode("[{\"prodId\":\"1000\",\"count\":1,\"page\":\"24\"}]", "UTF-8")).getJSONObject("data").getString("ordId");
        // Moves the stub order through states 1, 3 and 4 in turn. Only the request matters, so
        // each stream is closed unread.
        for (int state : new int[]{1, 3, 4}) {
            new URL(System.getProperty("mimo.server") + "stub/order?orderId=" + id + "&state=" + state).openStream().close();
        }
        // Posting this string on the default EventBus asks home to reload the order alert.
        EventBus.getDefault().post("reloadShowOrderAlert");
        LocalServer.until(() -> home.findViewById(R.id.showOrderAlert).getVisibility() == View.VISIBLE);
        // its parcel moved, so the logistics banner shows and opens the order
        LocalServer.until(() -> home.findViewById(R.id.rl_message).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.rl_message).performClick();
        assertEquals(id, shadowOf(home).getNextStartedActivity().getStringExtra("orderId"));

        // the cart holds a book of the rl_rp kind, so that tile asks first; the other entries open their screens
        int[] entries = {R.id.rl_db, R.id.ll_order, R.id.ll_personal, R.id.v_personal};
        // This array runs parallel to entries: each click should start the screen at the same
        // index, under the com.mellebex.xiaomi package prefix.
        String[] screens = {"activity.ChooseFormatActivity", "Activity.Old.OrderManageActivity", "activity.CarActivity", "activity.PersonActivity"};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each check sees only the
            // click just made.
            assertEquals("com.mellebex.xiaomi." + screens[i], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Because the cart holds a book of this kind, the tile shows a popup with create and
        // go-to-cart choices instead of starting a screen.
        home.findViewById(R.id.rl_rp).performClick();
        TextView create = popup().getContentView().findViewById(R.id.tv_create);
        TextView toCart = popup().getContentView().findViewById(R.id.tv_continue);
        assertEquals("新建作品 去购物车", create.getText() + " " + toCart.getText());
        create.performClick();
        // Choosing create starts an activity whose type extra names the book kind ordered above.
        assertEquals("软皮映画本", shadowOf(home).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void deepLinksOpenTheirScreenOverHome() {
        // Each action value maps to the screen home should start on top of itself, and DB and RP
        // both lead to ChooseFormatActivity.
        String[][] links = {{"DB", "activity.ChooseFormatActivity"}, {"RP", "activity.ChooseFormatActivity"},
                {"ShoppingCart", "activity.CarActivity"}, {"OrderManage", "Activity.Old.OrderManageActivity"},
                {"Coupon", "Activity.Old.CouponActivity"}};
        for (String[] link : links) {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("mimo://open?action=" + link[0]))).setup().get();
            assertEquals("com.mellebex.xiaomi." + link[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // An unknown action starts no activity and leaves home on its own.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mimo://open?action=Unknown"))).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
