// Stand-in for the customer-service chat SDK's MQIntentBuilder (com.meiqia.meiqiasdk.util), which no registry
// serves: builds the Intent of the plain stand-in chat screen (ChatStandInActivity), carrying the client info.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class MQIntentBuilder {
    private final Context context;
    private HashMap<String, String> clientInfo;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, ChatStandInActivity.class);
        intent.putExtra(ChatStandInActivity.EXTRA_SERVICE, "MQ");
        if (clientInfo != null) {
            for (Map.Entry<String, String> entry : clientInfo.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return intent;
    }
}
