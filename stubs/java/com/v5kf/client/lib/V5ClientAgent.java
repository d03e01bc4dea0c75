// Stand-in for the customer-service chat SDK's V5ClientAgent (com.v5kf.client.lib), which no registry serves:
// opens the plain stand-in chat screen (com.meiqia.meiqiasdk.util.ChatStandInActivity) with the Bundle it is
// handed as the client info.
package com.v5kf.client.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meiqia.meiqiasdk.util.ChatStandInActivity;

public class V5ClientAgent {
    private static final V5ClientAgent INSTANCE = new V5ClientAgent();

    public enum ClientOpenMode {
        clientOpenModeDefault, clientOpenModeQuestion, clientOpenModeNone, clientOpenModeAutoHuman
    }

    private V5ClientAgent() {
    }

    public static V5ClientAgent getInstance() {
        return INSTANCE;
    }

    public void startV5ChatActivityWithBundle(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ChatStandInActivity.class);
        intent.putExtra(ChatStandInActivity.EXTRA_SERVICE, "V5");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
