package com.mellebex.xiaomi.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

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
        MiStatInterface.reset();
        app.onCreate();
        assertFalse(MiStatInterface.isInitialized());

        app.getSharedPreferences("data", 0).edit().putBoolean("isAuthorized", true).commit();
        app.onCreate();
        assertTrue(MiStatInterface.isInitialized());
    }
}
