/*
 * Builds a prompt in code rather than from a layout: setContent makes a white vertical panel with
 * an optional centred title, a centred message and a row of equal-width buttons, then sets it as
 * the dialog's content. Each call builds a new panel that replaces the previous one.
 */
package com.mellebex.xiaomi.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellebex.xiaomi.BaseWidget.Interface.DialogOnClickListener;

import java.util.ArrayList;

/**
 * Prompt with an optional title, a message and a row of buttons, one per entry. A tap closes the
 * dialog and runs the entry's onClick.
 */
public class CommonDialog extends Dialog {
    private final Activity activity;

    public CommonDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // Must run before any content is set, as Android requires for window features; setContent
        // comes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setContent(String title, String msg, ArrayList<DialogOnClickListener> listenerList) {
        // 16 dp in pixels, truncated: density 1.5 gives 24 px, density 2.75 gives 44 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        // A null title adds no title view, so the message sits at the top.
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(18);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        TextView msgView = new TextView(activity);
        msgView.setText(msg);
        msgView.setGravity(Gravity.CENTER);
        msgView.setPadding(0, padding, 0, padding);
        root.addView(msgView);
        LinearLayout buttons = new LinearLayout(activity);
        // An empty list leaves an empty button row; a null list throws NullPointerException here.
        for (final DialogOnClickListener listener : listenerList) {
            Button button = new Button(activity);
            button.setText(listener.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is already closing when the entry's action runs.
                    dismiss();
                    listener.onClick();
                }
            });
            // Width 0 with weight 1 splits the row evenly: three buttons each take a third.
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(buttons);
        setContentView(root);
    }
}
