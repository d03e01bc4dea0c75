/*
 * Checks the JavaScript bridge that WebViewActivity registers on its WebView under the name
 * client. Its goOrderManage method is called by reflection, as a page script would call it, and
 * must start the order list screen.
 */
package com.mellebex.xiaomi.Activity.Old;

import android.content.Intent;
import android.webkit.WebView;

import com.mellebex.xiaomi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void bridgeGoOrderManageOpensTheOrderList() throws Exception {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("URL", "about:blank").putExtra("title", "订单")).setup().get();
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webView)).getJavascriptInterface("client");
        Method goOrderManage = bridge.getClass().getMethod("goOrderManage");
        // getMethod finds the public method, and setAccessible lets invoke succeed even when the
        // bridge's own class is not public.
        goOrderManage.setAccessible(true);
        goOrderManage.invoke(bridge);
        assertEquals(OrderManageActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }
}
