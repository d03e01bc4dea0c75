/*
 * Exercises the cart screen against the local server. Works reach CartTable through the photo book
 * format screen and its page list, and CartActivity then loads their prices. Tests select the
 * first row, change its count, delete it, apply or drop a coupon, run the upload service and go on
 * to settlement, waiting with LocalServer.until for the total or the next screen. 109.0 is the
 * 99.00 book price plus the 10.0 that the free-shipping coupon test takes away. The results are
 * checked against CartTool, the next started service or activity, and the shown totals.
 */
package com.mellebex.xiaomi.Cart.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellebex.xiaomi.Activity.Old.LocalServer;
import com.mellebex.xiaomi.Activity.Old.WithLocalServer;
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivity;
import com.mellebex.xiaomi.Activity.Old.PhotoBooksListActivityTest;
import com.mellebex.xiaomi.Cart.Modules.Adapter.CartActivityWorksRecyclerViewAdapter;
import com.mellebex.xiaomi.Database.Tool.CartTool;
import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.activity.SettlementActivity;
import com.mellebex.xiaomi.service.UploadWorkService;
import com.mellebex.xiaomi.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Kotlin cart over CartTable works against the stub server: prices, quantities, removal, coupons, upload, settlement. */
@RunWith(RobolectricTestRunner.class)
public class CartActivityTest extends WithLocalServer {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A hard-cover book (3601) with a photo on each of its 21 pages, made on the format screen and its page list, whose
     * "下单" puts it into CartTable under the app's product and size ids and opens this cart.
     */
    private String bookInCart() throws Exception {
        // Twenty-one photos, one for each page of this book, so the work has no blank pages.
        PhotoBooksListActivity books = PhotoBooksListActivityTest.createWorkAndOpenPageList("对裱写真本", R.id.sizebtn2, 21);
        books.findViewById(R.id.iv_queding).performClick();
        assertEquals(CartActivity.class.getName(), shadowOf(books).getNextStartedActivity().getComponent().getClassName());
        // The work id is the id extra of the page-list screen, read as a string; a missing extra
        // would give "0".
        return String.valueOf(books.getIntent().getIntExtra("id", 0));
    }

    private static CartActivityWorksRecyclerViewAdapter works(CartActivity cart) {
        return (CartActivityWorksRecyclerViewAdapter) ((RecyclerView) cart.findViewById(R.id.rv_cart_works)).getAdapter();
    }

    /** The row of the first work, bound as the list binds it. */
    private static View row(CartActivity cart) {
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.rv_cart_works);
        CartActivityWorksRecyclerViewAdapter adapter = works(cart);
        // Binds position 0 into a fresh holder of view type 0, so the helpers act on the first
        // work only; each test has just one book in the cart.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder((CartActivityWorksRecyclerViewAdapter.MyViewHolder) holder, 0);
        return holder.itemView;
    }

    private static String payMoney(CartActivity cart) {
        return ((TextView) cart.findViewById(R.id.tv_cart_pay_money)).getText().toString();
    }

    private void selectAndWait(CartActivity cart, String pay) throws Exception {
        // The checkbox is clicked on a freshly bound copy of the row, then the total is polled
        // until it equals the expected text.
        row(cart).findViewById(R.id.cb_cart_listview_item_product_select).performClick();
        LocalServer.until(() -> payMoney(cart).equals(pay));
    }

    @Test
    public void opensWithTheServersPrices() throws Exception {
        String workId = bookInCart();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The price stays empty until the server's answer arrives, so every test waits on it
        // before acting.
        LocalServer.until(() -> !works(cart).getCartItemByWorkId(workId).getPrice().isEmpty());

        assertEquals("99.00", works(cart).getCartItemByWorkId(workId).getPrice());
        assertEquals("对裱写真本", ((TextView) row(cart).findViewById(R.id.tv_cart_listview_item_product_name)).getText().toString());
    }

    @Test
    public void quantityIsStoredAndPricesTheSelection() throws Exception {
        String workId = bookInCart();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        LocalServer.until(() -> !works(cart).getCartItemByWorkId(workId).getPrice().isEmpty());
        // Selecting the one book gives 99 + 10 = 109.0.
        selectAndWait(cart, "109.0元");
        row(cart).findViewById(R.id.btn_cart_listview_item_buttons_add).performClick();
        // A second copy gives 2 × 99 + 10 = 208.0, and the count is checked in the stored cart
        // item as well.
        LocalServer.until(() -> payMoney(cart).equals("208.0元"));

        assertEquals(2, CartTool.INSTANCE.findCartItemByWorkId(app, workId).getCount());
    }

    @Test
    public void deletingRemovesTheSelectedWork() throws Exception {
        String workId = bookInCart();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        LocalServer.until(() -> !works(cart).getCartItemByWorkId(workId).getPrice().isEmpty());
        row(cart).findViewById(R.id.cb_cart_listview_item_product_select).performClick();
        cart.findViewById(R.id.btn_cart_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the deletion work posted by the dialog before the stored cart and the empty-state
        // text are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(CartTool.INSTANCE.findCartItemByWorkId(app, workId));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.tv_cart_empty).getVisibility());
    }

    @Test
    public void aWorkWithALostPhotoIsListedForRemovalAtSettlement() throws Exception {
        String workId = bookInCart();
        // Deletes the third photo, counting photo0.jpg as the first; the assertion confirms the
        // file existed.
        assertTrue(new File(app.getFilesDir(), "photo2.jpg").delete());
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        LocalServer.until(() -> !works(cart).getCartItemByWorkId(workId).getPrice().isEmpty());
        selectAndWait(cart, "109.0元");
        cart.findViewById(R.id.btn_cart_settlement).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView lost = (RecyclerView) dialog.findViewById(R.id.rv_cart_loss);
        RecyclerView.ViewHolder holder = lost.getAdapter().createViewHolder(lost, 0);
        lost.getAdapter().bindViewHolder(holder, 0);
        // The loss dialog names the missing photo by its position, the third.
        assertEquals(" 第3张 ", ((TextView) holder.itemView.findViewById(R.id.tv_lossPosition)).getText().toString());
        dialog.findViewById(R.id.btn_cart_loss_delete).performClick();

        assertNull(CartTool.INSTANCE.findCartItemByWorkId(app, workId));
        // Removing the work from the loss dialog must start no upload.
        assertNull(shadowOf(cart).getNextStartedService());
    }

    @Test
    public void theBestCouponIsUsedUntilTheUserDropsIt() throws Exception {
        bookInCart();
        // Gives the user the FREESHIP code before the cart opens, so the cart offers it on load.
        LocalServer.api("GETPRPMOTION_URL", "userId=" + SharedPreferencesUtil.INSTANCE.getUid() + "&promontionCode=FREESHIP");
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        LocalServer.until(() -> !works(cart).getCartItemByWorkId(CartTool.INSTANCE.getAllCartItems(app).get(0).workId).getPrice().isEmpty());
        // With the coupon applied automatically, the book costs 99.0, the 10.0 extra dropped.
        selectAndWait(cart, "99.0元");
        assertEquals("优惠券：免运费", ((TextView) cart.findViewById(R.id.tv_cart_coupon)).getText().toString());
        cart.findViewById(R.id.tv_cart_coupon).performClick();
        // Clicks the item at position 1 of the coupon dialog, after which the total goes back to
        // 109.0.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);

        LocalServer.until(() -> payMoney(cart).equals("109.0元"));
    }

    @Test
    public void theUploadsProgressShowsUntilItIsDone() throws Exception {
        String workId = bookInCart();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        LocalServer.until(() -> !works(cart).getCartItemByWorkId(workId).getPrice().isEmpty());
        selectAndWait(cart, "109.0元");
        cart.findViewById(R.id.btn_cart_settlement).performClick();
        Intent upload = shadowOf(cart).getNextStartedService();
        assertEquals(workId, upload.getStringArrayListExtra("workIds").get(0));
        // The percent view is taken from the dialog before the service runs, so the test can read
        // its final text afterwards.
        TextView percent = (TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.tv_cart_upload_percent);
        Robolectric.buildService(UploadWorkService.class, upload).create().startCommand(0, 1);
        // The start of the next screen marks the upload as finished.
        LocalServer.until(() -> shadowOf(cart).peekNextStartedActivity() != null);

        assertEquals("100%", percent.getText().toString());
    }

    /** A book made from fewer photos than it has pages (有空白页) goes on through the upload to settlement at the cart's price. */
    @Test
    public void aBookWithBlankPagesIsUploadedAndSettledAtTheCartsPrice() throws Exception {
        // A 21-page book made from only 5 photos, so it has blank pages.
        PhotoBooksListActivity books = PhotoBooksListActivityTest.createWorkAndOpenPageList("对裱写真本", R.id.sizebtn2, 5);
        PhotoBooksListActivityTest.order(books);
        String workId = String.valueOf(books.getIntent().getIntExtra("id", 0));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        LocalServer.until(() -> !works(cart).getCartItemByWorkId(workId).getPrice().isEmpty());
        assertEquals("有空白页", works(cart).getCartItemByWorkId(workId).getWarningHint());
        selectAndWait(cart, "109.0元");
        cart.findViewById(R.id.btn_cart_settlement).performClick();
        Robolectric.buildService(UploadWorkService.class, shadowOf(cart).getNextStartedService()).create().startCommand(0, 1);
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent on each poll, so the loop stores the first
        // non-null one instead of fetching it again.
        LocalServer.until(() -> (next[0] = shadowOf(cart).getNextStartedActivity()) != null);
        assertEquals("com.mellebex.xiaomi.activity.SettlementActivity", next[0].getComponent().getClassName());
        // The work's id must appear in the orderInfos handed to settlement.
        assertTrue(next[0].getStringExtra("orderInfos").contains(workId));

        SettlementActivity settlement = Robolectric.buildActivity(SettlementActivity.class, next[0]).setup().get();
        LocalServer.until(() -> ((TextView) settlement.findViewById(R.id.tv_actualPrice)).getText().toString().equals("109.0元"));
    }

    @Test
    public void anAdditionChosenFromTheCartIsPricedInIt() throws Exception {
        String workId = bookInCart();
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        GridView grid = (GridView) cart.findViewById(R.id.custom_cart_addition_view_grid_view);
        // Waits until the addition grid holds exactly one entry before picking it.
        LocalServer.until(() -> grid.getAdapter().getCount() == 1);
        // getView with no recycled view builds a fresh item whose click handler starts the
        // addition screen for a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.ll_addition_view).performClick();
        Intent open = shadowOf(cart).getNextStartedActivityForResult().intent;
        AdditionIntroductionActivity addition = Robolectric.buildActivity(AdditionIntroductionActivity.class, open).setup().get();
        ListView styles = (ListView) addition.findViewById(R.id.lv_addition_resources);
        LocalServer.until(() -> styles.getAdapter() != null);
        addition.findViewById(R.id.btn_addition_add_cart).performClick();
        // Hands the addition screen's result code back to the cart by hand, as Robolectric does
        // not deliver it between separately built activities.
        shadowOf(cart).receiveResult(open, shadowOf(addition).getResultCode(), null);

        // The added item appears under workId 90001 at 39.00, and the book's own price is
        // unchanged.
        LocalServer.until(() -> works(cart).getCartItemByWorkId("90001") != null && works(cart).getCartItemByWorkId("90001").getPrice().equals("39.00"));
        assertEquals("99.00", works(cart).getCartItemByWorkId(workId).getPrice());
    }
}
