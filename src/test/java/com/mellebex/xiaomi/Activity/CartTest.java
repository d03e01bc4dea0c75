/*
 * Robolectric tests of the cart, checkout, promotion-code and buy-again flows, run against the
 * stub server that LocalServer drives. Books reach the cart through the photo-book screens, using
 * PhotoBooksListActivityTest's helpers. Results are checked on the screens' views, in the
 * shopping_cart table through DBManager, and through the server's API. Results that load over the
 * network are awaited with LocalServer.until before asserting.
 */
package com.mellebex.xiaomi.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellebex.xiaomi.Activity.Old.LocalServer;
import com.mellebex.xiaomi.Activity.Old.WithLocalServer;
import com.mellebex.xiaomi.Activity.Old.OrderDetailsActivity;
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivity;
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivityTest;
import com.mellebex.xiaomi.Database.Old.DBManager;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.app.MyApplication;
import com.mellebex.xiaomi.common.bean.OrderItem;
import com.mellebex.xiaomi.entity.Address;
import com.mellebex.xiaomi.service.UpLoadService;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;
import com.mellebex.xiaomi.util.Utils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart and checkout against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends WithLocalServer {
    /** A book of one photo made on the format screen and its page list, put in the cart by the list's "下单". */
    private static String bookInCart() throws Exception {
        // Uses the 软皮映画本 format with size button sizebtn1. The work id comes from the list
        // screen's "id" extra as text, 0 when it is absent, so it can be compared with
        // OrderItem.mWorkid as a string.
        PhotoBooksListActivity books = PhotoBooksListActivityTest.createWorkAndOpenPageList("软皮映画本", R.id.sizebtn1, 1);
        PhotoBooksListActivityTest.order(books);
        return "" + books.getIntent().getIntExtra("id", 0);
    }

    /** The position of the work in the cart's list, once the cart lists it (the cart keeps other tests' books). */
    private static int position(ListView list, String work) throws Exception {
        // A one-element array lets the lambda store the index it finds; -1 means the work is not
        // listed yet.
        int[] at = {-1};
        LocalServer.until(() -> {
            // The adapter is rechecked on every pass because the cart fills its list only after
            // loading. If the work appears twice, the last matching row wins.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (work.equals("" + ((OrderItem) list.getAdapter().getItem(i)).mWorkid)) at[0] = i;
            }
            return at[0] >= 0;
        });
        return at[0];
    }

    @Test
    public void quantityChangesTheTotalAndTheStoredRow() throws Exception {
        String work = bookInCart();
        CarActivity cart = Robolectric.buildActivity(CarActivity.class).setup().get();
        ListView list = (ListView) cart.findViewById(R.id.lv_cart);
        int at = position(list, work);
        cart.findViewById(R.id.tv_right).performClick();
        // The increase tap sits between two tv_right taps, and the row is selected only
        // afterwards, so the total below is taken at the raised quantity.
        list.getAdapter().getView(at, null, list).findViewById(R.id.btn_increase).performClick();
        cart.findViewById(R.id.tv_right).performClick();
        list.getAdapter().getView(at, null, list).findViewById(R.id.rl_cb_select).performClick();

        assertEquals("113.6元", ((TextView) cart.findViewById(R.id.tv_price)).getText().toString());
        // Looks the row up by _workid, so the new quantity must have been written to the database
        // and not only shown on screen.
        Cursor row = DBManager.getInstance(cart).find("shopping_cart", new String[]{"_workid"}, new String[]{work}, null, null, null);
        assertEquals(2, row.getInt(row.getColumnIndex("photobooks_count")));
        row.close();
    }

    /** The checkout screen as the cart opens it for two books of 99.0元, with the code the cart matched. */
    private static SettlementActivity settle(String promoCode) {
        OrderItem book = new OrderItem(1);
        book.mType = 1000;
        book.photoBooks_count = 2;
        book.mBinding = 1;
        book.mPaperType = 3;
        book.mPage = 24;
        book.mPhotoList = "[]";
        book.mName = "书";
        // The checkout screen gets its items from MyApplication's orderItems. A fresh list holding
        // only this book stops items from earlier tests being carried over.
        MyApplication.getApp().orderItems = new ArrayList<>();
        MyApplication.getApp().orderItems.add(book);
        return Robolectric.buildActivity(SettlementActivity.class,
                new Intent().putExtra("price", "198.0元").putExtra("PromoCode", promoCode)).setup().get();
    }

    @Test
    public void aValidCodeLowersTheTotalAndAnInvalidOneLeavesItWithTheMessage() throws Exception {
        String uid = LocalServer.signIn("o-promo");
        // Registers BOOK85 for this user on the server first, so the screen's lookup finds it.
        LocalServer.api("GETPRPMOTION_URL", "userId=" + uid + "&promontionCode=BOOK85");
        TextView valid = (TextView) settle("BOOK85").findViewById(R.id.tv_actualPrice);
        // Waits until the server's answer replaces the starting price. The expected total is 198.0
        // × 0.85 = 168.3, plus a 10.0 delivery fee, giving 178.3.
        LocalServer.until(() -> !valid.getText().toString().equals("198.0元"));
        assertEquals("178.3元", valid.getText().toString()); // 8.5折 of 198.0元, and the delivery fee below 200元

        TextView invalid = (TextView) settle("NOSUCHCODE").findViewById(R.id.tv_actualPrice);
        // The unknown code is refused with a toast, and the price must stay at 198.0元.
        LocalServer.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("优惠码不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("198.0元", invalid.getText().toString());
    }

    @Test
    public void settlingCreatesAnUnpaidOrder() throws Exception {
        String uid = LocalServer.signIn("o-settle");
        Address address = new Address();
        // The address is created on the server first, so the id handed back to the checkout screen
        // exists there.
        address.setAddressID(LocalServer.api("ADDRESS_ADD_URL", "userId=" + uid
                + "&linkName=王五&linkPhone=13900000000&province=北京市&city=北京市&area=海淀区&address=1号")
                .getJSONObject("data").getString("addressId"));
        SettlementActivity screen = settle(null);
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.rl_address).performClick();
        // Stands in for the address picker that the row tap started: its result is delivered with
        // result code 5 and an Intent carrying the Address.
        shadow.receiveResult(shadow.getNextStartedActivity(), 5,
                new Intent().putExtra("address", address));
        screen.findViewById(R.id.btn_settlement).performClick();
        // Settling goes over the network, so the test waits until the next screen has been
        // started.
        LocalServer.until(() -> shadow.peekNextStartedActivity() != null);

        Intent details = shadow.getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        // A freshly settled order is expected to have orderState 0 on the server.
        assertEquals(0, LocalServer.api("ORDERDETAIL_URL", "orderId=" + details.getStringExtra("orderId"))
                .getJSONObject("data").getInt("orderState"));
    }

    @Test
    public void buyAgainPutsTheOrdersWorkBackInTheCart() throws Exception {
        // This work is never ordered from the list, so it is not in the cart until buy-again adds
        // it.
        String work = "" + PhotoBooksListActivityTest.createWorkAndOpenPageList("软皮映画本", R.id.sizebtn1, 1).getIntent().getIntExtra("id", 0);
        String uid = SharedPreferencesUtil.INSTANCE.getUid(); // the work's owner
        String address = LocalServer.api("ADDRESS_ADD_URL", "userId=" + uid
                + "&linkName=王五&linkPhone=13900000000&province=北京市&city=北京市&area=海淀区&address=1号")
                .getJSONObject("data").getString("addressId");
        // Submits the order straight through the API with the work under product id 1000, skipping
        // the checkout screen.
        String id = LocalServer.api("SUBMITORDER_URL", "userId=" + uid + "&address=" + address + "&orderInfos="
                + URLEncoder.encode("[{\"prodId\":\"1000\",\"workId\":\"" + work + "\"}]", "UTF-8"))
                .getJSONObject("data").getString("ordId");
        // Sets the order's state on the stub three times in a row, ending at 4, before the details
        // screen loads it.
        for (String state : new String[]{"1", "3", "4"}) {
            new URL(System.getProperty("mimo.server") + "stub/order?orderId=" + id + "&state=" + state).openStream().close();
        }
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class,
                new Intent().putExtra("orderId", id)).setup().get();
        // The details load asynchronously, so the button is tapped only once the list has an
        // adapter.
        LocalServer.until(() -> ((RecyclerView) details.findViewById(R.id.recyclerView)).getAdapter() != null);
        details.findViewById(R.id.button).performClick();
        BuyAgainActivity again = Robolectric.buildActivity(BuyAgainActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        again.findViewById(R.id.cb_selectAll).performClick(); // the screen opens fully selected: one tap clears it
        assertEquals("0.0元", ((TextView) again.findViewById(R.id.tv_price)).getText().toString());
        again.findViewById(R.id.btn_addCart).performClick();
        // Adding with nothing selected is refused with the 请选择作品 toast.
        assertEquals("请选择作品", ShadowToast.getTextOfLatestToast());
        again.findViewById(R.id.cb_selectAll).performClick();
        again.findViewById(R.id.btn_addCart).performClick();

        // Exactly one row for the work shows the add did not create a duplicate, and its type of
        // 1000 matches the ordered product id.
        Cursor row = DBManager.getInstance(again).find("shopping_cart", new String[]{"_workid"}, new String[]{work}, null, null, null);
        assertEquals(1, row.getCount());
        assertEquals(1000, row.getInt(row.getColumnIndex("type")));
        row.close();
    }

    /** A call of the older API (form fields, {Success, Msg, Data} answer) as the signed-in user. */
    private static JSONObject old(String path, String form) throws Exception {
        // uid and token come from the "data" preferences file, the same file SharedPreferencesUtil
        // reads.
        SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mimo.server") + path).openConnection();
        c.setDoOutput(true);
        // The form is sent as the request body. With setDoOutput(true), HttpURLConnection sends it
        // as a POST.
        try (OutputStream out = c.getOutputStream()) {
            out.write(("consumer_key=YOUR_CONSUMER_KEY&consumer_secret=YOUR_CONSUMER_SECRET&user_id=" + user.getString("uid", "")
                    + "&oauth_token=" + user.getString("token", "") + "&" + form).getBytes("UTF-8"));
        }
        // The \A delimiter makes Scanner return the whole response as one token.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    @Test
    public void checkoutUploadsTheMissingPhotosAndAppliesThePromotion() throws Exception {
        String work = bookInCart();
        // The promotion is registered for the cart's user before the cart opens, and the test
        // later expects it as the PromoCode extra.
        LocalServer.api("GETPRPMOTION_URL", "userId=" + SharedPreferencesUtil.INSTANCE.getUid() + "&promontionCode=WELCOME10");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Fakes a connected Wi-Fi network, which NetUtil reports as NETWORK_WIFI.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Binding to UpLoadService yields the binder of a service instance that Robolectric
        // builds, so the upload runs inside the test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UpLoadService.class),
                Robolectric.setupService(UpLoadService.class).onBind(null));

        CarActivity cart = Robolectric.buildActivity(CarActivity.class).setup().get();
        ListView list = (ListView) cart.findViewById(R.id.lv_cart);
        list.getAdapter().getView(position(list, work), null, list).findViewById(R.id.rl_cb_select).performClick();
        cart.findViewById(R.id.btn_settlement).performClick();
        // Settling opens a popup window. The test answers it with tv_dialogCancel and then waits
        // for checkout to start the next screen.
        shadowOf(cart.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_dialogCancel).performClick();
        LocalServer.until(() -> shadowOf(cart).peekNextStartedActivity() != null);

        Intent settlement = shadowOf(cart).getNextStartedActivity();
        assertEquals("WELCOME10", settlement.getStringExtra("PromoCode"));
        // The upload dialog's final message must read 100% by the time checkout has started.
        assertEquals("正在上传照片，已完成100%",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        // The server is asked about the photo by the MD5 of its file, so the hash of the local
        // photo0.jpg is computed.
        String md5 = Utils.getMd5ByFile(new File(cart.getFilesDir(), "photo0.jpg"));
        // %22 is a URL-encoded double quote, so photoList is a JSON array holding that one hash.
        assertTrue(old("XiaoMiUserCenter/CheckPhotoIsUploaded", "photoList=[%22" + md5 + "%22]")
                .getJSONArray("Data").getJSONObject(0).getBoolean("IsUploaded"));
    }
}
