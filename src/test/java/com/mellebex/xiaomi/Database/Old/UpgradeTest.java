package com.mellebex.xiaomi.Database.Old;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mellebex.xiaomi.Database.Manager.MimoDBManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A MIMO.db that an older install left at version 2, with a photo book in its cart, keeps the book when it is upgraded. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private static final String BOOK = "{\"name\":\"夏天\"}";
    private final Context app = RuntimeEnvironment.getApplication();

    /** The tables that the later steps change, as the version 2 step leaves them, and one book. */
    @Before
    public void version2File() {
        File file = app.getDatabasePath("MIMO.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(SQLDataBaseHelper.CREAT_CRADSTATE);
        db.execSQL(SQLDataBaseHelper.CREAT_SHOPPING_CART);
        db.execSQL("insert into shopping_cart (xml_text, type, papertype, _workid) values (?, 3601, 11, 7)", new Object[]{BOOK});
        db.setVersion(2);
        db.close();
    }

    @Test
    public void theCartKeepsTheBook() {
        DBManager db = DBManager.getInstance(app);
        db.open();
        assertEquals(BOOK, db.findXmlTextByWorkId("7"));
        db.close();
    }

    @Test
    public void theBookMovesIntoTheNewWorksTable() {
        assertEquals("PROD0001", MimoDBManager.Companion.getInstance(app).getWorkByWorkId("7").getProdId());
    }
}
