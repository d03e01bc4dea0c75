/*
 * Robolectric tests of adding, listing and deleting delivery addresses against the stub server.
 * signIn stores the user id in preferences before any screen is built, so the screens act for that
 * user. The form helper fills in and saves the add-address screen; a saved form finishes. The
 * manager screen is then polled with LocalServer.until until the server's list reaches its
 * ListView. ADDRESS_LIST_URL is also queried directly, to check what the server actually stored.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellebex.xiaomi.R;
import com.mellebex.xiaomi.ui.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddressTest extends WithLocalServer {
    /**
     * Builds the screen in "create" mode, fills in the name, phone and detail, picks a region and
     * presses save. It returns without waiting, so each caller decides whether to wait for
     * finishing or for a toast.
     */
    private static AddAddressActivity form(String name, String phone) {
        AddAddressActivity form = Robolectric.buildActivity(AddAddressActivity.class,
                new Intent().putExtra("type", "create")).setup().get();
        ((EditText) form.findViewById(R.id.nameET)).setText(name);
        ((EditText) form.findViewById(R.id.phoneNumET)).setText(phone);
        ((EditText) form.findViewById(R.id.addressDetailET)).setText("中关村大街1号");
        // Clicking the area row opens the region picker. Moving the province wheel to item 1 and
        // confirming fills the province field, which the first test reads back.
        form.findViewById(R.id.layout_addressEdit_layout_area).performClick();
        ((WheelView) form.findViewById(R.id.id_province)).setCurrentItem(1);
        form.findViewById(R.id.btn_confirm).performClick();
        form.findViewById(R.id.btn_save).performClick();
        return form;
    }

    /** A finger drawn from right to left across the row. */
    private static void swipeLeft(ListView lv, View row) {
        // The row's vertical centre in list coordinates; for example, top 0 and height 120 give y
        // 60.
        float y = row.getTop() + row.getHeight() / 2f;
        // The x positions sit at 90%, 60% and 20% of the list's width, so a 1000-pixel list gets a
        // 700-pixel leftward drag spread over two moves.
        float[] xs = {lv.getWidth() * 0.9f, lv.getWidth() * 0.6f, lv.getWidth() * 0.2f};
        // All four events share one down time and are 50 ms apart, so the list receives them as a
        // single gesture.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, xs[1], y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, xs[2], y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, xs[2], y, 0));
    }

    @Test
    public void savedAddressIsListedAndDeleteRemovesIt() throws Exception {
        String uid = LocalServer.signIn("o-address");
        AddAddressActivity form = form("李四", "13912345678");
        // The region text is read while the form is still alive, so the listed row can later be
        // checked to contain it.
        String area = ((EditText) form.findViewById(R.id.provinceET)).getText().toString();
        // The form finishing is taken as the sign that the server accepted the address.
        LocalServer.until(form::isFinishing);

        AddressManagerActivity list = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        final ListView lv = (ListView) list.findViewById(R.id.lv_address);
        // The first wait is for the adapter's data; the second wait is for the row view to be laid
        // out, which getChildAt(0) needs.
        LocalServer.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        LocalServer.until(() -> lv.getChildCount() == 1);
        View row = lv.getChildAt(0);
        swipeLeft(lv, row);
        // A positive scrollX shows that the row slid left to uncover its delete control.
        assertTrue(row.getScrollX() > 0);
        assertEquals("李四", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.tv_address)).getText().toString().contains(area));

        row.findViewById(R.id.tv_delete).performClick();
        // The test waits until the screen's adapter is empty and then asks the server, so both the
        // screen and the server must lose the entry.
        LocalServer.until(() -> lv.getAdapter().getCount() == 0);
        assertEquals(0, LocalServer.api("ADDRESS_LIST_URL", "userId=" + uid).getJSONArray("data").length());
    }

    @Test
    public void formRefusesAnEmptyNameAndNoRefusedAddressIsStored() throws Exception {
        String uid = LocalServer.signIn("o-address-refused");
        // A name made of a single space must produce the toast_text2 message and leave the form
        // open.
        AddAddressActivity form = form(" ", "13912345678");
        assertEquals(form.getString(R.string.toast_text2), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        form("李四", "139-1234-56"); // the form takes 11 characters, the server refuses the number
        // This refusal arrives in a toast after the server's answer, so the test polls for it
        // instead of checking at once.
        LocalServer.until(() -> "电话号码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused form may leave an address stored for this user.
        assertEquals(0, LocalServer.api("ADDRESS_LIST_URL", "userId=" + uid).getJSONArray("data").length());
    }
}
