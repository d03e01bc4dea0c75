/*
 * Builds the crop warning from a layout when the dialog is created and wires its cancel and
 * confirm buttons. Cancel only closes it; confirm reports a ticked checkbox first, then closes and
 * calls onConfirm.
 */
package com.mellebex.xiaomi.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import com.mellebex.xiaomi.R

/**
 * Warns that photos are cropped to the print size; "don't show again" reports through onChecked.
 */
class ImageCroppedDialog(context: Context,
                         private val onConfirm: OnConfirmListener,
                         private val onChecked: OnCheckedListener) : Dialog(context, R.style.dialog) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    interface OnCheckedListener {
        fun onChecked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.prints_image_cropped_dialog)
        // The !! throws NullPointerException if the layout lacks this id.
        val checkBox = findViewById<CheckBox>(R.id.cb_image_cropped_no_more)!!
        findViewById<Button>(R.id.btn_image_cropped_cancel)!!.setOnClickListener { dismiss() }
        findViewById<Button>(R.id.btn_image_cropped_confirm)!!.setOnClickListener {
            // onChecked runs before onConfirm, so the choice is reported before the caller goes
            // on.
            if (checkBox.isChecked) onChecked.onChecked()
            dismiss()
            onConfirm.onConfirm()
        }
    }
}
