// Stand-in for the Mipay SDK's Mipay (com.mipay.sdk), which no registry serves. Billing stand-in: pay answers
// on the given Handler with the JSON text {code, message, result} of a payment the user cancelled (code 2);
// only a test's own call to setPaidForTest(true) makes it answer paid (code 0 with a non-empty result).
package com.mipay.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class Mipay {
    private static volatile boolean paidForTest;

    private Mipay() {
    }

    public static Mipay get(Context context) {
        return new Mipay();
    }

    /** For tests only: whether pay answers paid instead of cancelled. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void pay(Activity activity, String order, Bundle extra, int what, Handler callback) {
        JSONObject answer = new JSONObject();
        try {
            if (paidForTest) {
                answer.put("code", 0).put("message", "paid")
                        .put("result", new JSONObject().put("orderStatus", "TRADE_SUCCESS").put("order", order).toString());
            } else {
                answer.put("code", 2).put("message", "user cancelled").put("result", "");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.obtainMessage(what, answer.toString()).sendToTarget();
    }
}
