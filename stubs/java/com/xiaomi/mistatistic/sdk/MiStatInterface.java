// Stand-in for the statistics SDK's MiStatInterface (com.xiaomi.mistatistic.sdk), which no registry serves:
// keeps the events it is given in memory and logs them; sends nothing.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MiStatInterface {
    private static final String TAG = "MiStatInterface";
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());
    private static volatile boolean initialized;

    public static void initialize(Context context, String appId, String appKey, String channel) {
        initialized = true;
        // appKey is neither recorded nor checked, though the SDK uses it with appId to identify
        // the app.
        record("initialize", appId + " " + channel);
    }

    /** Stand-in member: whether initialize was called. */
    public static boolean isInitialized() {
        return initialized;
    }

    /** Stand-in member: the events recorded so far, oldest first, each as "kind category key [value]". */
    public static List<String> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<String>(EVENTS);
        }
    }

    /** Stand-in member, for tests (static state outlives one test): forgets initialisation and events. */
    public static void reset() {
        initialized = false;
        EVENTS.clear();
    }

    public static void setUploadPolicy(int policy, long interval) {
        record("uploadPolicy", policy + " " + interval);
    }

    public static void enableExceptionCatcher(boolean enable) {
        // Only recorded here; the SDK's catcher reports crashes.
        record("exceptionCatcher", String.valueOf(enable));
    }

    public static void recordCountEvent(String category, String key) {
        record("count", category + " " + key);
    }

    public static void recordCountEvent(String category, String key, Map<String, String> params) {
        record("count", category + " " + key + " " + params);
    }

    public static void recordCalculateEvent(String category, String key, long value, Map<String, String> params) {
        record("calculate", category + " " + key + " " + value + " " + params);
    }

    public static void recordStringPropertyEvent(String category, String key, String value) {
        record("property", category + " " + key + " " + value);
    }

    public static void recordPageStart(Context context, String pageName) {
        record("pageStart", pageName);
    }

    public static void recordPageEnd() {
        record("pageEnd", "");
    }

    static void record(String kind, String text) {
        String event = (kind + " " + text).trim();
        EVENTS.add(event);
        Log.d(TAG, event);
    }
}
