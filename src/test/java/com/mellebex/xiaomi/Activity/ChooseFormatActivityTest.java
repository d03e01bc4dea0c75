package com.mellebex.xiaomi.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mellebex.xiaomi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.net.URI;

import stub.server.MimoServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseFormatActivityTest {
    private static MimoServer server;

    @BeforeClass
    public static void start() throws Exception {
        String base = System.getProperty("mimo.server");
        try {
            server = MimoServer.start(base == null ? 0 : URI.create(base).getPort());
        } catch (BindException e) {
            server = null;
        }
        if (base == null) System.setProperty("mimo.server", server.base());
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) server.stop();
    }

    @Test
    public void showsTheServersPriceForTheChosenFormat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseFormatActivity.class).putExtra("type", "软皮映画本");
        ChooseFormatActivity activity = Robolectric.buildActivity(ChooseFormatActivity.class, intent).setup().get();
        TextView price = (TextView) activity.findViewById(R.id.tv_price);
        for (int i = 0; i < 200 && "0".equals(price.getText().toString()); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("56.80", price.getText().toString());
    }
}
