/*
 * Starts the app: it records itself as the process-wide instance before the base start-up,
 * initialises xUtils, and tracks created activities through lifecycle callbacks so exit can finish
 * them. It also holds state the screens share: static price and template-page fields, per-instance
 * maps and flags, and banner URL lists. setPicData and setPriceData turn server JSON answers into
 * those lists and maps, and havePrice records that a price answer was fully read.
 */
package com.mellebex.xiaomi.app;

import android.app.Activity;
import android.os.Bundle;

import com.mellebex.xiaomi.entity.ImagePage;
import com.mellebex.xiaomi.common.bean.OrderItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application the manifest names: MimoApplication's start-up plus the shared state of the
 * older screens (prices, template pages, upload flags, banner lists).
 */
public class MyApplication extends MimoApplication {
    private static MyApplication app;

    /**
     * Static, unlike mProductOriginalPriceMap, so it can be reached without getApp. It is keyed by
     * product id, then by price key to price.
     */
    public static HashMap<String, HashMap<String, String>> mProductPriceMap = new HashMap<>();
    public static ArrayList<ImagePage> mCurImagePages = new ArrayList<>();
    public static boolean isBindUpLoadService;
    public static boolean isUpdate;
    public static boolean isCanOpen;
    public static int updateVersionNumber;
    public static String clientOpenParam = "";

    public HashMap<String, ArrayList<ImagePage>> mImagePages = new HashMap<>();
    public HashMap<String, HashMap<String, String>> mProductOriginalPriceMap = new HashMap<>();
    public HashMap<Integer, String> mPendantPathMap = new HashMap<>();
    public List<OrderItem> orderItems = new ArrayList<>();
    public int off_line_count;
    public boolean havePrice;
    public String UserOpenid = "";
    /**
     * Action strings built on the package name; unlike MIMO.GG they are instance fields, so
     * reading them needs the application object.
     */
    public String UPLOAD = "com.mellebex.xiaomi.UPLOAD";
    public String ISUPLOAD = "com.mellebex.xiaomi.ISUPLOAD";
    public String OKUPLOAD = "com.mellebex.xiaomi.OKUPLOAD";
    public String NOTUPLOAD = "com.mellebex.xiaomi.NOTUPLOAD";
    public List<String> headList = new ArrayList<>(), groupList = new ArrayList<>();
    public List<String> headListof1000 = new ArrayList<>(), groupListof1000 = new ArrayList<>();
    public List<String> headListof3600 = new ArrayList<>(), groupListof3600 = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        // Set before super.onCreate, so getApp already returns this instance while the base class
        // starts up.
        app = this;
        super.onCreate();
        x.Ext.init(this);
        // Created adds and destroyed removes, so activities holds the screens not yet destroyed,
        // in creation order.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            public void onActivityDestroyed(Activity a) { activities.remove(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
    }

    public static MyApplication getApp() {
        return app;
    }

    public String getVersionName() {
        return versionName;
    }

    /** The open screens, oldest first. */
    public List<Activity> getActivity() {
        return activities;
    }

    /** Finishes every open screen. */
    public void exit() {
        // Iterates over a copy so that removals by onActivityDestroyed cannot disturb the loop;
        // finish only asks each screen to close, so the list empties later.
        for (Activity a : new ArrayList<>(activities)) {
            a.finish();
        }
    }

    /** Customer-service parameter: the signed-in user's id. */
    public void setUserinfo() {
        // Reads "uid" from the private "data" preferences, giving an empty string when no id is
        // stored.
        clientOpenParam = getSharedPreferences("data", MODE_PRIVATE).getString("uid", "");
    }

    /**
     * Banner lists from the ActivatePictureUrl answer: Data.HeadList and Data.GroupList hold items
     * with ImgUrl and, for one product's pictures, ProductId ("1000" or "3600").
     */
    public void setPicData(String json) throws JSONException {
        JSONObject data = new JSONObject(json).getJSONObject("Data");
        fill(data.optJSONArray("HeadList"), headList, headListof1000, headListof3600);
        fill(data.optJSONArray("GroupList"), groupList, groupListof1000, groupListof3600);
    }

    /**
     * Clears all three lists first, so each call replaces earlier results, and a missing array
     * leaves them empty. Example: an item with ImgUrl "a" and ProductId "1000" goes into all and
     * of1000, while an item with no ProductId or another one goes only into all. An item without
     * ImgUrl throws, leaving the lists partly filled.
     */
    private static void fill(JSONArray array, List<String> all, List<String> of1000, List<String> of3600) throws JSONException {
        all.clear();
        of1000.clear();
        of3600.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            String url = item.getString("ImgUrl");
            all.add(url);
            if ("1000".equals(item.optString("ProductId"))) {
                of1000.add(url);
            } else if ("3600".equals(item.optString("ProductId"))) {
                of3600.add(url);
            }
        }
    }

    /**
     * Prices from the AcquireProductPrice answer: Data[i] holds ProductId and Price (a JSON object
     * in string form, price key to price); OriginalPrice, in the same form, when given.
     */
    public void setPriceData(JSONObject json) throws JSONException {
        // Ids absent from this answer keep their old entries, because the maps are never cleared.
        // Example: a Price of "{\"1\":9.9}" with no OriginalPrice gives {"1"="9.9"} in both maps.
        JSONArray data = json.getJSONArray("Data");
        for (int i = 0; i < data.length(); i++) {
            JSONObject jo = data.getJSONObject(i);
            String id = jo.getString("ProductId");
            mProductPriceMap.put(id, toMap(jo.getString("Price")));
            mProductOriginalPriceMap.put(id, toMap(jo.optString("OriginalPrice", jo.getString("Price"))));
        }
        // Reached only when every entry parsed; an exception leaves havePrice unchanged.
        havePrice = true;
    }

    /**
     * getString turns numbers into text, so 9.9 becomes "9.9"; an empty object has null names and
     * yields an empty map.
     */
    private static HashMap<String, String> toMap(String json) throws JSONException {
        JSONObject price = new JSONObject(json);
        HashMap<String, String> map = new HashMap<>();
        JSONArray keys = price.names();
        for (int j = 0; keys != null && j < keys.length(); j++) {
            map.put(keys.getString(j), price.getString(keys.getString(j)));
        }
        return map;
    }
}
