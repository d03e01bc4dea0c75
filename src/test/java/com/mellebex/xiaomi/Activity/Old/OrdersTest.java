/*
 * Drives a user's orders through the order screens against the local server, with a fresh user for
 * each test so its lists hold only the orders that test made. The order helper adds an address,
 * takes the first frame resource and submits a three-item order, then pushes that order through
 * server states with the stub endpoint. Tests then open the list or detail screen and poll with
 * LocalServer.until until the screen has loaded. Some tests also read the order back from the
 * server through state or the order list. This class starts and stops its own server and sets a
 * system property for the whole class.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.fragment.AllOrderFragment;
import com.mellebex.xiaomi.fragment.MakeFragment;
import com.mellebex.xiaomi.fragment.RecipientFragment;
import com.mellebex.xiaomi.fragment.ToPayFragment;
import com.mellebex.xiaomi.fragment.WhenRecipientFragment;
import com.mellebex.xiaomi.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders against the stub server: the tabs, cancel, pay (answered unpaid), parcel tracking, notices. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    @BeforeClass
    public static void start() throws Exception {
        LocalServer.start();
        System.setProperty("xiaomi.oauth.account", "");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Cleared before the server stops because system properties are JVM-wide and would
        // otherwise still be set for later test classes in the same run.
        System.clearProperty("xiaomi.oauth.account");
        LocalServer.stop();
    }

    /**
     * An order of a photo book, a photo print (it has no pages) and the cart's addition (its work id is the server's
     * resource id) for the signed-in user, moved on through the given states.
     */
    private static String order(String uid, int... states) throws Exception {
        // The address is added first because the submit call needs its addressId.
        String address = LocalServer.api("ADDRESS_ADD_URL", "userId=" + uid
                + "&linkName=王五&linkPhone=13900000000&province=北京市&city=北京市&area=海淀区&address=1号")
                .getJSONObject("data").getString("addressId");
        // Takes the first resource of prodType 3; its resId becomes the workId of the third order
        // item.
        JSONObject frame = LocalServer.api("RESOURCE_DETAIL", "prodType=3").getJSONArray("data").getJSONObject(0);
        // orderInfos is URL-encoded because its JSON quotes, braces and commas would otherwise
        // break the query string.
        String id = LocalServer.api("SUBMITORDER_URL", "userId=" + uid + "&address=" + address + "&orderInfos="
                + URLEncoder.encode("[{\"prodId\":\"1000\",\"count\":1,\"page\":\"24\"},{\"prodId\":\"PROD0003\",\"count\":1},"
                + "{\"prodType\":\"3\",\"prodId\":\"5000\",\"workId\":\"" + frame.getString("resId") + "\",\"count\":1}]", "UTF-8"))
                .getJSONObject("data").getString("ordId");
        // States are posted to the stub one at a time, in the order given; with no states the
        // order stays as submitted, which the payment test reads back as 0.
        for (int state : states) {
            stub("order?orderId=" + id + "&state=" + state);
        }
        return id;
    }

    /**
     * The request itself is the effect, so the response stream is opened and closed unread; the
     * mimo.server value must end with a slash because "stub/" is appended directly.
     */
    private static void stub(String setting) throws Exception {
        new URL(System.getProperty("mimo.server") + "stub/" + setting).openStream().close();
    }

    /**
     * Reads orderState from the server's detail answer rather than from the screen, so assertions
     * check what the server stored.
     */
    private static int state(String id) throws Exception {
        return LocalServer.api("ORDERDETAIL_URL", "orderId=" + id).getJSONObject("data").getInt("orderState");
    }

    private static OrderDetailsActivity details(String id) throws Exception {
        OrderDetailsActivity a = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", id)).setup().get();
        // Polls until the list has an adapter, which the tests treat as the sign that the order's
        // details have loaded.
        LocalServer.until(() -> ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter() != null);
        return a;
    }

    private static PopupWindow popup(OrderDetailsActivity a) {
        // Returns the popup most recently shown anywhere in the application, used right after a
        // click that opens a confirmation or payment-choice popup.
        return shadowOf(a.getApplication()).getLatestPopupWindow();
    }

    /** Whether the control and every parent up to the order's row are visible. */
    private static boolean shown(View row, int id) {
        // Climbs from the control through its parents and stops before the row itself, returning
        // false at the first one not VISIBLE; an id missing from the row gives a null view and
        // throws.
        for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) return false;
        }
        return true;
    }

    @Test
    public void eachTabListsTheOrdersOfItsStateWithItsButtons() throws Exception {
        String uid = LocalServer.signIn("o-tabs");
        order(uid);
        order(uid, 1, 2);
        order(uid, 1, 3);
        order(uid, 1, 3, 4);
        // Opened only after all four orders exist, so each tab's first load already includes them.
        OrderManageActivity screen = Robolectric.buildActivity(OrderManageActivity.class).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        Class<?>[] tabs = {AllOrderFragment.class, ToPayFragment.class, MakeFragment.class,
                WhenRecipientFragment.class, RecipientFragment.class};
        // The all tab lists all four orders; each other tab lists exactly one, matching the four
        // state paths above in tab order.
        int[] counts = {4, 1, 1, 1, 1};
        // to pay: the pay bar; to receive: parcel and receipt
        int[][] buttons = {{}, {R.id.rl_payButton}, {}, {R.id.btn_see, R.id.btn_receipt}, {}};
        for (int i = 0; i < tabs.length; i++) {
            // Passing false jumps straight to the page without a smooth scroll.
            pager.setCurrentItem(i, false);
            final Class<?> tab = tabs[i];
            final int count = counts[i];
            // A one-element array, because the lambda below can only capture effectively final
            // locals but must hand the found page back.
            final View[] page = new View[1];
            // Polls until a fragment of this tab's class has a view and its list holds exactly the
            // expected count, so a half-loaded list does not pass.
            LocalServer.until(() -> {
                for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    if (tab.isInstance(f) && f.getView() != null) {
                        RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.recyclerview);
                        page[0] = f.getView();
                        if (list.getAdapter() != null && list.getAdapter().getItemCount() == count) return true;
                    }
                }
                return false;
            });
            assertEquals(View.GONE, page[0].findViewById(R.id.tv_norOrder).getVisibility());
            RecyclerView list = (RecyclerView) page[0].findViewById(R.id.recyclerview);
            // Creates and binds row 0 directly, so the button checks do not depend on the list
            // having laid out its children.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
            list.getAdapter().bindViewHolder(row, 0);
            // Tabs with no listed buttons check only the count and the hidden empty-state text.
            for (int id : buttons[i]) {
                assertTrue(shown(row.itemView, id));
            }
        }
    }

    /** The details show the making, parcel and tracking-number rows only in their states; the button says what it does. */
    @Test
    public void detailsShowTheRowsAndTheButtonOfTheOrdersState() throws Exception {
        String uid = LocalServer.signIn("o-rows");
        // Each entry is a state path; the matching shownRows entry gives the making, parcel and
        // tracking-number rows in that order, so with path 1, 3 the parcel and tracking rows are
        // shown and the making row is hidden.
        int[][] states = {{}, {1, 2}, {1, 3}, {1, 3, 4}};
        int[] rows = {R.id.rl_make, R.id.rl_transport, R.id.rl_logistics};
        boolean[][] shownRows = {{false, false, false}, {true, false, false}, {false, true, true}, {false, true, false}};
        String[] button = {"付款", null, null, "再次购买"}; // null: hidden, the order can't be bought again
        for (int i = 0; i < states.length; i++) {
            // A new order is made for each path, all under the same user.
            OrderDetailsActivity a = details(order(uid, states[i]));
            for (int r = 0; r < rows.length; r++) {
                assertEquals(shownRows[i][r], a.findViewById(rows[r]).getVisibility() == View.VISIBLE);
            }
            TextView b = (TextView) a.findViewById(R.id.button);
            assertEquals(button[i] != null, b.getVisibility() == View.VISIBLE);
            if (button[i] != null) assertEquals(button[i], b.getText().toString());
            // Only for path 1, 2: the manufacture time text must hold more than an empty pair of
            // brackets.
            if (i == 1) assertNotEquals("()", ((TextView) a.findViewById(R.id.orderDetai_ManufactureTimeText)).getText().toString());
        }
    }

    @Test
    public void cancellingMovesTheOrderOutOfToPay() throws Exception {
        String uid = LocalServer.signIn("o-cancel");
        String id = order(uid);
        OrderDetailsActivity a = details(id);
        // tv_right opens the cancel confirmation popup, which the next line confirms.
        a.findViewById(R.id.tv_right).performClick();
        popup(a).getContentView().findViewById(R.id.tv_dialogDetermine).performClick();
        // The screen finishing is the signal that cancellation completed before the server is
        // queried.
        LocalServer.until(a::isFinishing);
        JSONArray toPay = LocalServer.api("ORDERLIST_URL", "userId=" + uid + "&type=noPay")
                .getJSONObject("data").getJSONArray("orderList");
        assertEquals(0, toPay.length());
        // The test expects state 99 for a cancelled order; the previous assertion checks that the
        // order left the noPay list.
        assertEquals(99, state(id));
    }

    @Test
    public void paymentAnsweredUnpaidLeavesTheOrderUnpaid() throws Exception {
        String uid = LocalServer.signIn("o-pay");
        String id = order(uid);
        OrderDetailsActivity a = details(id);
        // On an order fresh from submission the button opens the payment-choice popup.
        a.findViewById(R.id.button).performClick();
        popup(a).getContentView().findViewById(R.id.rl_zhifubao).performClick();
        String failed = a.getString(R.string.toast_text36);
        // Waits for the failure toast, then confirms on the server that the order is still in
        // state 0.
        LocalServer.until(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, state(id));
    }

    @Test
    public void weChatAnswerReachesTheDetailsScreenAsCancelledWhateverOpensIt() throws Exception {
        OrderDetailsActivity a = details(order(LocalServer.signIn("o-wechat")));
        // The pay entry screen is built with only errCode 0 and nothing linking it to this order;
        // the details screen must still show the cancelled toast.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("errCode", 0)).setup();
        String cancelled = a.getString(R.string.toast_text55);
        LocalServer.until(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shippedOrderOffersNoCancelUnfoldsAndListsTheServersSteps() throws Exception {
        String uid = LocalServer.signIn("o-parcel");
        String id = order(uid, 1, 3);
        // The expected step count is read straight from the logistics endpoint, to compare with
        // the list the screen shows.
        int steps = LocalServer.api("LOGISTICS_URL", "userId=" + uid + "&orderId=" + id).getJSONObject("data")
                .getJSONObject("showapi_res_body").getJSONArray("data").length();
        OrderDetailsActivity a = details(id);
        // No cancel action is offered once the order has followed path 1, 3.
        assertEquals(View.GONE, a.findViewById(R.id.tv_right).getVisibility());
        a.findViewById(R.id.rl_orderDetails).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_orderDetails).getVisibility());
        a.findViewById(R.id.rl_transport).performClick();
        // The click is repeated on every poll until a started activity is recorded, so the test
        // does not depend on which poll the screen becomes ready on.
        LocalServer.until(() -> {
            a.findViewById(R.id.rl_transport).performClick();
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        // peek leaves the intent queued; get takes it, and it is then used to build the logistics
        // screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        LogisticsActivity screen = Robolectric.buildActivity(LogisticsActivity.class, next).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // Guards against the comparison passing with both counts zero.
        assertTrue(steps > 0);
        assertEquals(steps, list.getAdapter().getItemCount());
    }

    @Test
    public void upgradeAnswerShowsTheUpgradeDialog() throws Exception {
        OrderDetailsActivity a = details(order(LocalServer.signIn("o-notice")));
        // Sets the server's stubbed notice before the click, so the request that click makes gets
        // the notice answer.
        stub("notice?code=800&title=new&description=upgrade&isForced=false");
        try {
            a.findViewById(R.id.rl_transport).performClick();
            LocalServer.until(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.alert_two_button_title) != null);
            TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_two_button_title);
            assertEquals("new", title.getText().toString());
        } finally {
            // Reset in finally because the server is shared by the whole class, and a leftover
            // notice would make later tests show the dialog.
            stub("notice?code=0");
        }
    }
}
