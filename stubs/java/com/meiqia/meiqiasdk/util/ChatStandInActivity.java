// Stand-in for the chat screens of the customer-service SDKs (com.meiqia.meiqiasdk, com.v5kf.client.lib),
// which no registry serves: one plain screen that lists the client info it was handed (the Intent's extras,
// one "key: value" line each, sorted by key); there is no chat.
package com.meiqia.meiqiasdk.util;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.TreeSet;

public class ChatStandInActivity extends Activity {
    public static final String EXTRA_SERVICE = "chatStandInService";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        StringBuilder text = new StringBuilder();
        if (extras != null) {
            text.append(extras.getString(EXTRA_SERVICE, "")).append('\n');
            for (String key : new TreeSet<String>(extras.keySet())) {
                if (!EXTRA_SERVICE.equals(key)) {
                    text.append(key).append(": ").append(extras.get(key)).append('\n');
                }
            }
        }
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        view.setText(text.toString().trim());
        setContentView(view);
    }
}
