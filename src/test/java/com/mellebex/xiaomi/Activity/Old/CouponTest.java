/*
 * Robolectric tests of activating a coupon code on the coupon screen against the stub server.
 * activate clicks the exchange button and flushes the fragment transaction that shows the dialog.
 * It then types the code and submits it. Each test polls with LocalServer.until for the dialog's
 * success or failure view before asserting on its text.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellebex.xiaomi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CouponTest extends WithLocalServer {
    /** Opens the coupon page, types the code into the exchange dialog and submits it. */
    private static View activate(CouponActivity page, String code) throws Exception {
        page.findViewById(R.id.exchangecoupon).performClick();
        // A DialogFragment is shown through a fragment transaction. Executing the pending
        // transactions makes findFragmentByTag find it right away.
        page.getSupportFragmentManager().executePendingTransactions();
        // The tag must match the one the activity shows the dialog under, or this lookup returns
        // null.
        View dialog = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("ActivateCouponDialog")).getView();
        ((EditText) dialog.findViewById(R.id.ed_coupon)).setText(code);
        dialog.findViewById(R.id.submit).performClick();
        return dialog;
    }

    @Test
    public void validCodeActivatesAndShowsInTheList() throws Exception {
        // A fresh user from signIn means this code has not yet been activated for it.
        LocalServer.signIn("o-coupon");
        CouponActivity page = Robolectric.buildActivity(CouponActivity.class).setup().get();
        final View dialog = activate(page, "WELCOME10");
        // The ll_coupon view becoming visible marks a successful activation.
        LocalServer.until(() -> dialog.findViewById(R.id.ll_coupon).getVisibility() == View.VISIBLE);
        assertEquals("新人立减10元", ((TextView) dialog.findViewById(R.id.jh_name)).getText().toString());
        assertEquals("¥10", ((TextView) dialog.findViewById(R.id.jh_discount)).getText().toString()); // type 2: a money amount

        final ViewPager pager = (ViewPager) page.findViewById(R.id.viewPagerMyCoupon);
        // The pager's adapter is set only after the coupon list has loaded.
        LocalServer.until(() -> pager.getAdapter() != null);
        // The pager's first child is the first tab's ListView. Calling getView on its adapter
        // renders row 0 without needing a layout pass.
        ListView available = (ListView) pager.getChildAt(0);
        View row = available.getAdapter().getView(0, null, available);
        assertEquals("新人立减10元", ((TextView) row.findViewById(R.id.name)).getText().toString());
        ((TabLayout) page.findViewById(R.id.tabLayoutCoupon)).getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void unknownCodeShowsTheServersMessage() throws Exception {
        String uid = LocalServer.signIn("o-coupon-unknown");
        CouponActivity page = Robolectric.buildActivity(CouponActivity.class).setup().get();
        final View dialog = activate(page, "NOSUCHCODE");
        // The notcoupon view becoming visible marks a refused code.
        LocalServer.until(() -> dialog.findViewById(R.id.notcoupon).getVisibility() == View.VISIBLE);
        // The same code is sent to the server directly, so the expected message is whatever the
        // server answers rather than a fixed text.
        String msg = LocalServer.api("GETPRPMOTION_URL", "userId=" + uid + "&promontionCode=NOSUCHCODE").getString("msg");
        assertEquals(msg, ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
    }
}
