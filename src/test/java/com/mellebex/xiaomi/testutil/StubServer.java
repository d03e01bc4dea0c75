package com.mellebex.xiaomi.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.BindException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stub.server.MimoServer;

/**
 * The stub server for tests of the photo-print and calendar line: one per JVM address, since the app reads
 * the address ("mimo.server") once; a server another test class stopped is started again on the same port.
 */
public class StubServer {
    public static void start() throws Exception {
        String base = System.getProperty("mimo.server");
        try {
            MimoServer server = MimoServer.start(base == null ? 0 : URI.create(base).getPort());
            System.setProperty("mimo.server", server.base());
        } catch (BindException stillServed) {
            // the server of an earlier test class still answers on that port
        }
    }

    /** The stub server's seeded user, as the sign-in stores it. */
    public static void signIn(Context context) {
        context.getSharedPreferences("data", 0).edit().putString("uid", "100").commit();
    }

    /** A picture file of the given size in the app's files folder, as a gallery pick returns it. */
    public static File photo(Context context, String name, int width, int height) throws Exception {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) image.setRGB(x, y, (x * 255 / width) << 16 | name.hashCode() & 0xff);
            }
            ImageIO.write(image, "png", file);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
