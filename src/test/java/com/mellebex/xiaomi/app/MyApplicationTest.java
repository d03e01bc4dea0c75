/*
 * Checks two parts of the application object. Statistics start from onCreate only once
 * isAuthorized is stored in the "data" preferences. The price and banner answers fill the static
 * price map, the havePrice flag and the image lists.
 */
package com.mellebex.xiaomi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void statisticsStartOnlyOnceAuthorized() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getApp());
        // The statistics state is reset first, so an earlier onCreate cannot leave it initialized.
        MiStatInterface.reset();
        app.onCreate();
        assertFalse(MiStatInterface.isInitialized());

        // commit writes at once, so the second onCreate sees the flag.
        app.getSharedPreferences("data", 0).edit().putBoolean("isAuthorized", true).commit();
        app.onCreate();
        assertTrue(MiStatInterface.isInitialized());
    }

    @Test
    public void priceAndBannerAnswersFillTheSharedState() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Price is a JSON string nested inside the answer. It is parsed into a map of price keys
        // filed under ProductId 3100, so key 2_1_0_3 gives 59.9.
        app.setPriceData(new JSONObject("{\"Data\":[{\"ProductId\":\"3100\",\"Price\":\"{\\\"2_1_0_3\\\":\\\"59.9\\\"}\"}]}"));
        assertEquals("59.9", MyApplication.mProductPriceMap.get("3100").get("2_1_0_3"));
        assertTrue(app.havePrice);

        app.setPicData("{\"Data\":{\"HeadList\":[{\"ImgUrl\":\"h\"}],\"GroupList\":[{\"ImgUrl\":\"g\",\"ProductId\":\"1000\"}]}}");
        assertEquals("h", app.headList.get(0));
        assertEquals("g", app.groupListof1000.get(0));
        // Only a group entry with ProductId 1000 was given, so the 3600 list stays empty.
        assertTrue(app.groupListof3600.isEmpty());
    }
}
