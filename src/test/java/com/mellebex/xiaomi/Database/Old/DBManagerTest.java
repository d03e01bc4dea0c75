/*
 * Drives the older DBManager singleton against the MIMO.db file. It inserts a bookformat row and
 * finds it by product_id, then inserts a shopping_cart row, updates it by _workid and reads its
 * xml_text back through findXmlTextByWorkId. The cursor is read with no move call, so find is
 * expected to return it already on the first match.
 */
package com.mellebex.xiaomi.Database.Old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    @Test
    public void opensMimoDbAndServesTheScreensQueries() {
        Context context = RuntimeEnvironment.getApplication();
        DBManager db = DBManager.getInstance(context);
        assertTrue(db.open().getPath().endsWith("/MIMO.db"));

        ContentValues format = new ContentValues();
        format.put("product_id", 9901);
        format.put("format", "{\"pages\":24}");
        assertTrue(db.insert("bookformat", null, format) > 0);
        // The where columns and values are parallel arrays, so the int 9901 is matched as the
        // string "9901".
        Cursor c = db.find("bookformat", new String[]{"product_id"}, new String[]{"9901"}, null, null, null);
        assertEquals("{\"pages\":24}", c.getString(c.getColumnIndex("format")));
        c.close();

        ContentValues cart = new ContentValues();
        cart.put("_workid", 9902);
        cart.put("xml_text", "<a/>");
        db.insert("shopping_cart", null, cart);
        cart.put("xml_text", "<b/>");
        // The ContentValues still hold _workid 9902, so the update writes that key again along
        // with the new xml_text.
        assertTrue(db.update("shopping_cart", new String[]{"_workid"}, new String[]{"9902"}, cart));
        assertEquals("<b/>", db.findXmlTextByWorkId("9902"));
        db.close();
    }
}
