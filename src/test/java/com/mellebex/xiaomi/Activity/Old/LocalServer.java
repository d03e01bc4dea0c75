package com.mellebex.xiaomi.Activity.Old;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stub.server.MimoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stub server for one test class, on the port the app's base-URL setting names (a free port
 * the first time; the setting is read once per run), plus a signed-in user of the app.
 */
public final class LocalServer {
    /**
     * Owned by this class; null when another class's server already holds the port.
     */
    private static MimoServer server;

    public static void start() throws Exception {
        String base = System.getProperty("mimo.server");
        try {
            // Port 0 takes a free port the first time; later classes reuse the port stored in the
            // property.
            server = MimoServer.start(base == null ? 0 : URI.create(base).getPort());
        } catch (BindException e) {
            server = null; // another class's server still runs there
        }
        // The property is set only once, so the app and every later class use the same base.
        if (base == null) System.setProperty("mimo.server", server.base());
    }

    public static void stop() throws Exception {
        if (server != null) server.stop();
    }

    /** Signs a new user in on the server and stores its uid as the app does. */
    public static String signIn(String openId) throws Exception {
        String uid = api("LOGIN_URL", "openId=" + openId).getJSONObject("data").getString("userId");
        // commit writes at once, so the uid is stored before any activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).edit().putString("uid", uid).commit();
        return uid;
    }

    /** Stores the stub server's seeded user as the sign-in does. */
    public static void signIn(Context context) {
        // "100" is the stub server's seeded user.
        context.getSharedPreferences("data", 0).edit().putString("uid", "100").commit();
    }

    /** A picture file of the given size in the app's files folder, as a gallery pick returns it. */
    public static File photo(Context context, String name, int width, int height) throws Exception {
        File file = new File(context.getFilesDir(), name);
        // An existing file is returned as is, so a repeated name keeps its first size.
        if (!file.exists()) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < width; x++) {
                // Red grows with x and blue is the name hash's low byte, e.g. x 20 of width 41
                // gives red 124.
                for (int y = 0; y < height; y++) image.setRGB(x, y, (x * 255 / width) << 16 | name.hashCode() & 0xff);
            }
            ImageIO.write(image, "png", file);
        }
        return file;
    }

    public static JSONObject api(String name, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mimo.server") + "api/" + name).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The caller's form must already be URL-encoded; it is appended after the consumer
            // fields.
            out.write(("consumerKey=YOUR_CONSUMER_KEY&consumerSecret=YOUR_CONSUMER_SECRET&" + form).getBytes(StandardCharsets.UTF_8));
        }
        // Codes of 400 and above are read from the error stream, so the server's JSON message
        // still parses.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        // The "\\A" delimiter makes the whole body one token; an empty body makes next() throw.
        return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        // Up to 1000 tries at 20 ms each, then fails.
        for (int i = 0; !condition.call(); i++) {
            if (i == 1000) throw new AssertionError("no answer within 20 s");
            Thread.sleep(20);
            // Runs the main-thread callbacks the network answers have posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
