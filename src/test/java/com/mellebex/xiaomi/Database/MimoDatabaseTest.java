/*
 * Checks under Robolectric that a work saved through the MimoDBManager singleton reads back with
 * its product id and parsed attributes. It then checks that CartTool adds the same work id to the
 * cart as a row that this manager can find.
 */
package com.mellebex.xiaomi.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mellebex.xiaomi.Cart.Modules.CartItem;
import com.mellebex.xiaomi.Database.Manager.MimoDBManager;
import com.mellebex.xiaomi.Database.Tool.CartTool;
import com.mellebex.xiaomi.common.bean.Work;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MimoDatabaseTest {
    @Test
    public void storesAndReadsBackAWorkAndACartRow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MimoDBManager manager = MimoDBManager.Companion.getInstance(context);
        // insertOrUpdateWork is expected to return a positive row id. The fourth argument is the
        // attribute JSON, which is read back below as an object.
        assertTrue(manager.insertOrUpdateWork("core-w1", "2", "2001", "{\"sizeId\":\"5\"}", "{\"pages\":[]}") > 0);
        Work work = manager.getWorkByWorkId("core-w1");
        assertEquals("2001", work.getProdId());
        // getAttributes returns the parsed JSON, so "5" comes from the sizeId key of the string
        // stored above.
        assertEquals("5", work.getAttributes().getString("sizeId"));

        assertTrue(CartTool.INSTANCE.addItemToShoppingCart(context, "core-w1", "2"));
        assertTrue(CartTool.INSTANCE.isWorkIdExist(context, "core-w1"));
        CartItem item = manager.findCartItemByWorkId("core-w1");
        assertEquals("2", item.getProdType());
        // A first add gives a count of 1 and keeps the prod type "2" that was passed to
        // addItemToShoppingCart.
        assertEquals(1, item.getCount());
    }
}
