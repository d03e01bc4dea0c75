// Stand-in for the customer-service chat SDK's MQUtils (com.meiqia.meiqiasdk.util), which no registry serves:
// shows a short message.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.widget.Toast;

public class MQUtils {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
