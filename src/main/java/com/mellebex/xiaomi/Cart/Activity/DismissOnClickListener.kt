/*
 * Dismisses the wrapped AlertDialog on each click of the view it listens to.
 */
package com.mellebex.xiaomi.Cart.Activity

import android.app.AlertDialog
import android.view.View

internal class DismissOnClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
