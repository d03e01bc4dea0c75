/*
 * Fills a shared dialog layout with the submit title and confirm message, then wires two of its
 * text views as cancel and confirm buttons. The listener is called only from confirm, after the
 * dialog is dismissed; cancel just closes.
 */
package com.mellebex.xiaomi.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mellebex.xiaomi.R;

/**
 * Asks the user to confirm before the order is submitted; confirming calls the listener.
 */
public class OrderConfirmDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public OrderConfirmDialog(Context context, final OnConfirmListener listener) {
        super(context);
        // Content is set in the constructor so the findViewById calls below can find the layout's
        // views.
        setContentView(R.layout.dialog_layout);
        ((TextView) findViewById(R.id.tv_dialogTitle)).setText(R.string.settlement_submit);
        ((TextView) findViewById(R.id.tv_dialogMessage)).setText(R.string.order_confirm_message);
        findViewById(R.id.tv_dialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_dialogDetermine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
    }
}
