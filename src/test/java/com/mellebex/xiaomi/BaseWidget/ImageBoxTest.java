/*
 * Checks how ImageBox fits a photo into its box and keeps it through JSON. A 200×100 PNG is
 * written to the app's files, set on a copy of an 80×80 template, and read back through
 * createJsonImageBox.
 */
package com.mellebex.xiaomi.BaseWidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.mellebex.xiaomi.Gallery.PhotoObject;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageBoxTest {
    @Test
    public void photoCoversTheBoxCentredAndSurvivesTheJsonRoundTrip() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A wide 2:1 image, so covering a square box must crop its sides rather than its top
            // and bottom.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageBox template = new ImageBox(new JSONObject("{'x':5,'y':5,'width':80,'height':80}"));
        assertEquals("", template.getImage().getFileName());

        // The copy gets the photo; the template's file name is checked before and after, so
        // changing the copy must leave the template unchanged.
        ImageBox box = new ImageBox(template);
        box.setImage(context, new PhotoObject(context, Uri.fromFile(file)), false);
        ImageBox.ImageObject image = new ImageBox(box.createJsonImageBox()).getImage();
        assertEquals(file.getAbsolutePath(), image.getFileName());
        // Cover scale is max(80/200, 80/100) = 0.8, giving 160×80; centring gives x = (80 − 160) /
        // 2 = −40 and y = 0, relative to the box rather than its position of 5, 5.
        assertEquals(160f, image.getWidth(), 0.01f);
        assertEquals(80f, image.getHeight(), 0.01f);
        assertEquals(-40f, image.getX(), 0.01f);
        assertEquals(0f, image.getY(), 0.01f);
        assertTrue(box.checkImageExist());
        assertEquals("", template.getImage().getFileName());
    }
}
