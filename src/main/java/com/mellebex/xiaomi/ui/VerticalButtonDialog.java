/*
 * Creates an untitled dialog whose content is one vertical white panel pinned to the bottom of the
 * window at full width. setButtons fills that panel with one button per entry and may be called
 * again to replace them.
 */
package com.mellebex.xiaomi.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mellebex.xiaomi.BaseWidget.Interface.DialogOnClickListener;

import java.util.ArrayList;

/**
 * Dialog at the bottom of the screen with one full-width button per entry, stacked vertically.
 * A button shows its entry's name; a tap closes the dialog and runs the entry's onClick.
 */
public class VerticalButtonDialog extends Dialog {
    private final LinearLayout buttonLayout;

    public VerticalButtonDialog(Context context) {
        super(context);
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setBackgroundColor(Color.WHITE);
        setContentView(buttonLayout);
        getWindow().setGravity(Gravity.BOTTOM);
        // MATCH_PARENT width stretches the dialog window across the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setButtons(ArrayList<DialogOnClickListener> buttons) {
        // Clears old buttons so a second call replaces the list rather than adding to it; an empty
        // list leaves no buttons.
        buttonLayout.removeAllViews();
        for (final DialogOnClickListener listener : buttons) {
            Button button = new Button(getContext());
            button.setText(listener.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onClick();
                }
            });
            buttonLayout.addView(button, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
