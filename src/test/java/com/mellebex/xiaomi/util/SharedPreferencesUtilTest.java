/*
 * Writes token, uid and isFirst to the "data" preferences the way the screens do. It then checks
 * that SharedPreferencesUtil reads them back by type and key, and that an open id it stores reads
 * back too.
 */
package com.mellebex.xiaomi.util;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {
    @Test
    public void readsBackWhatTheScreensStore() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
        // apply is enough here, because getSharedPreferences hands back the same cached instance,
        // whose reads come from memory at once.
        sp.edit().putString("token", "t-1").putString("uid", "u-7").putBoolean("isFirst", false).apply();
        SharedPreferencesUtil util = SharedPreferencesUtil.INSTANCE;

        assertEquals("t-1", util.getValue("data", SharedPreferencesUtil.TYPE_STRING, "token"));
        assertEquals("u-7", util.getUid());
        // A boolean read yields a Boolean, which is compared with the boxed false.
        assertEquals(false, util.getValue("data", SharedPreferencesUtil.TYPE_BOOLEAN, "isFirst"));
        util.setOpenId("o-3");
        assertEquals("o-3", util.getOpenId());
    }
}
