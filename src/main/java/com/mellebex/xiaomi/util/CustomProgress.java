/*
 * Keeps at most one progress dialog open through the static dialog field. show first dismisses any
 * dialog still showing, then builds, styles and shows a new one and stores it. setMessage needs
 * the content view in place, which show sets before calling it. disms only dismisses, and the
 * field keeps pointing at the last dialog.
 */
package com.mellebex.xiaomi.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.mellebex.xiaomi.R;

/**
 * The one modal progress dialog of the app: show opens it with a message, disms closes it.
 */
public class CustomProgress extends Dialog {
    public static CustomProgress dialog;

    public CustomProgress(Context context) {
        super(context);
    }

    public void setMessage(CharSequence message) {
        ((TextView) findViewById(R.id.TextView_custom_dialog_message)).setText(message);
    }

    public static CustomProgress show(Context context, CharSequence message, boolean indeterminate,
                                      boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Closing the previous dialog first stops two progress dialogs from stacking.
        disms();
        dialog = new CustomProgress(context);
        // requestWindowFeature must run before setContentView, or the window throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.core_custom_progress);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    public static void disms() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
