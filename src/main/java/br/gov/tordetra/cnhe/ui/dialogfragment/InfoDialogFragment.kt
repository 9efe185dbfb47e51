/*
 * Shows a non-cancelable information dialog with a message and a single button, built from a
 * custom layout. Callers set the message, optional button text and listener before show adds the
 * fragment. onCreateDialog reads those fields once, when the framework builds the dialog. The
 * button dismisses the dialog first and then, if a listener is set, calls onPositiveClicked with
 * this fragment.
 */
package br.gov.tordetra.cnhe.ui.dialogfragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.util.logError

class InfoDialogFragment : AppCompatDialogFragment() {

    // Use this instance of the interface to deliver action events.
    private var listener: InfoListener? = null

    /**
     * Held only in this field, not in arguments or saved state, so it must be set before the
     * dialog is created.
     */
    private var message = ""
    var positiveText: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With isCancelable false the back key cannot dismiss the dialog.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity?.layoutInflater
        val dialogView = inflater?.inflate(R.layout.dialog_fragment_info, null)

        val builder = AlertDialog.Builder(this.activity as Context, R.style.TransparentDialogFragment)
        builder.setCancelable(false)
        builder.setView(dialogView)

        val dialog = builder.create()
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)


        val textViewMensagem = dialogView?.findViewById<TextView>(R.id.mensagemTextView)
        textViewMensagem?.text = message
        val btnPositive = dialogView?.findViewById<Button>(R.id.positiveButton)
        // An empty positiveText leaves the layout's default label in place, and the click handler
        // is attached either way.
        if (!TextUtils.isEmpty(positiveText) && btnPositive != null) {
            btnPositive.text = positiveText
        }
        btnPositive?.setOnClickListener{
            dialog.dismiss()
            listener?.onPositiveClicked(this)
        }

        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // An IllegalStateException from these transaction calls is logged and not
        // rethrown, so the dialog is then not added.
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        } catch (e: IllegalStateException) {
            logError(e, "erro")
        }
    }

    /* Receives the dialog's button events.
     * Each method passes the DialogFragment in case the host needs to query it. */
    interface InfoListener {
        fun onPositiveClicked(dialog: InfoDialogFragment)
    }

    fun setListener(listener: InfoListener) {
        this.listener = listener
    }

    fun setMessage(message: String) {
        this.message = message
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * No-op listener for hosts that only need the dialog to close.
     */
    class InfoListenerAdapter : InfoListener {
        override fun onPositiveClicked(dialog: InfoDialogFragment) {

        }
    }
}
