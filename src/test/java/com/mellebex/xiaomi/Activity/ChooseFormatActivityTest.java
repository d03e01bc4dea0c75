package com.mellebex.xiaomi.activity;

import android.content.Intent;
import android.widget.TextView;

import com.mellebex.xiaomi.Activity.Old.LocalServer;
import com.mellebex.xiaomi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChooseFormatActivityTest {
    @BeforeClass
    public static void start() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        LocalServer.stop();
    }

    @Test
    public void showsTheServersPriceForTheChosenFormat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseFormatActivity.class).putExtra("type", "软皮映画本");
        ChooseFormatActivity activity = Robolectric.buildActivity(ChooseFormatActivity.class, intent).setup().get();
        final TextView price = (TextView) activity.findViewById(R.id.tv_price);
        LocalServer.until(() -> !"0".equals(price.getText().toString()));
        assertEquals("56.80", price.getText().toString());
    }
}
