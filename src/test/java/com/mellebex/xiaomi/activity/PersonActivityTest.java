/*
 * Checks that each of four rows on the personal screen starts its expected activity, clicking one
 * row at a time and comparing the class name of the recorded intent.
 */
package com.mellebex.xiaomi.activity;

import com.mellebex.xiaomi.Activity.Old.AddressManagerActivity;
import com.mellebex.xiaomi.Activity.Old.CouponActivity;
import com.mellebex.xiaomi.Activity.Old.WebViewActivity;
import com.mellebex.xiaomi.R;
import com.meiqia.meiqiasdk.util.ChatStandInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {
    @Test
    public void entriesOpenTheirScreens() {
        PersonActivity person = Robolectric.setupActivity(PersonActivity.class);
        ShadowActivity shadow = shadowOf(person);
        // These arrays run in parallel. The shopping-cart row is expected to open
        // ChatStandInActivity, and the about-print row opens the web view.
        int[] entries = {R.id.rl_address, R.id.rl_coupon, R.id.rl_aboutPrint, R.id.rl_shoppingCart};
        Class<?>[] screens = {AddressManagerActivity.class, CouponActivity.class, WebViewActivity.class, ChatStandInActivity.class};
        for (int i = 0; i < entries.length; i++) {
            person.findViewById(entries[i]).performClick();
            // Each getNextStartedActivity call consumes one intent, so a click that started
            // nothing would fail here with a null.
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }
}
