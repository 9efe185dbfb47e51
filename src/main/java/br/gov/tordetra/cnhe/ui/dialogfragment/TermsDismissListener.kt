/*
 * Click handler that only dismisses the given dialog, with no other callback.
 */
package br.gov.tordetra.cnhe.ui.dialogfragment

import android.view.View
import androidx.appcompat.app.AlertDialog

internal class TermsDismissListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
