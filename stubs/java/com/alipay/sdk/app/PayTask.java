// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. Billing stand-in:
// payV2 answers as a payment the user cancelled (resultStatus "6001"); only a test's own call to
// setPaidForTest(true) makes it answer paid (resultStatus "9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest;

    /**
     * Ignores the activity, unlike Alipay, which shows its payment page there.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: whether payV2 answers paid instead of cancelled. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "user cancelled");
        }
        return result;
    }
}
