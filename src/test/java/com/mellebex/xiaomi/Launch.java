package com.mellebex.xiaomi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellebex.xiaomi.Activity.Old.LocalServer;
import com.mellebex.xiaomi.common.MIMO;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the program as its host does (not a test; its name keeps it out of the plain test run):
 * the stub server up, the Application from the manifest, the launcher activity started, with a
 * deep link when -Duri=mimo://open?action=... is given. Prints the visible texts of the screen on
 * top and writes its screenshot to -Dshot (default target/home.png).
 *   mvn -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Duri=...] [-Dshot=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void run() throws Exception {
        System.setProperty("mimo.server", MIMO.BETAURL); // the app's own address, which its agreement links name
        LocalServer.start();
        String uri = System.getProperty("uri", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A deep link replaces the launcher intent entirely.
        if (!uri.isEmpty()) intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        android.app.Activity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        android.app.Activity top = home;
        Intent next = shadowOf(home).getNextStartedActivity();
        // Only a deep link's target is brought up as the top screen; without -Duri, home stays on
        // top.
        if (next != null && !uri.isEmpty()) {
            top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(android.app.Activity.class), next).setup().get();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // home's delayed first-run check
        // About 2 s in all: 100 rounds of 20 ms, each draining what other threads posted to the
        // main looper.
        for (int i = 0; i < 100; i++) { // sign-in and order answers come from other threads
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; real pixels need the NATIVE graphics
        // mode set on the class.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        root.draw(canvas);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup has its own window, so it is drawn into the same bitmap, aligned to the
        // bottom: for example a 1920-pixel screen and a 600-pixel popup give an offset of 1320.
        if (top == home && popup != null && popup.isShowing()) { // the popup's own window, over the bottom of the screen
            View content = popup.getContentView().getRootView();
            System.out.println("== popup");
            print(content);
            canvas.translate(0, root.getHeight() - content.getHeight());
            content.draw(canvas);
        }
        File file = new File(System.getProperty("shot", "target/home.png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + file.getAbsolutePath());
        LocalServer.stop();
    }

    private static void print(View v) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
