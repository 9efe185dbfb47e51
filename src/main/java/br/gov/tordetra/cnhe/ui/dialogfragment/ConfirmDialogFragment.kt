/*
 * Shows a non-cancelable confirmation dialog built from a custom layout, with a message and up to
 * three buttons labeled from public fields. The caller sets the message, texts and listener, then
 * calls show, which adds the fragment through its own transaction. The framework later calls
 * onCreateDialog, which reads those fields once to build the views. Each button dismisses the
 * dialog and then reports the click to ConfirmListener, while a negative or cancel button with
 * empty text is hidden.
 */
package br.gov.tordetra.cnhe.ui.dialogfragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.util.logError

class ConfirmDialogFragment : AppCompatDialogFragment() {

    // Use this instance of the interface to deliver action events.
    private var listener: ConfirmListener? = null

    /**
     * The message and button texts live only in fields, not in arguments or saved state, so they
     * must be set before the dialog is created; with no listener set, clicks only dismiss.
     */
    private var message = ""
    var positiveText: String = ""
    var negativeText: String = ""
    var cancelText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With isCancelable false the back key cannot dismiss the dialog, so only the buttons
        // close it.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity?.layoutInflater
        val dialogView = inflater?.inflate(R.layout.dialog_fragment_success, null)

        val builder = AlertDialog.Builder(this.activity as Context, R.style.TransparentDialogFragment)
        builder.setCancelable(false)
        builder.setView(dialogView)

        val dialog = builder.create()
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)


        val textViewMensagem = dialogView?.findViewById<TextView>(R.id.mensagemTextView)
        textViewMensagem?.text = message
        val btnPositive = dialogView?.findViewById<Button>(R.id.positiveButton)
        // An empty positiveText keeps the layout's own label; the click handler below is attached
        // either way.
        if (!TextUtils.isEmpty(positiveText) && btnPositive != null) {
            btnPositive.text = positiveText
        }
        btnPositive?.setOnClickListener{
            dialog.dismiss()
            listener?.onPositiveClicked(this)
        }

        val btnNegative = dialogView?.findViewById<Button>(R.id.negativeButton)
        // Example: negativeText "" hides the button with GONE and sets no handler; any other text
        // labels it and routes clicks to onNegativeClicked after dismissing.
        if(TextUtils.isEmpty(negativeText)){
            btnNegative?.visibility = View.GONE
        }else{
            btnNegative?.text = negativeText
            btnNegative?.setOnClickListener{
                dialog.dismiss()
                listener?.onNegativeClicked(this)
            }
        }

        val btnCancel = dialogView?.findViewById<Button>(R.id.cancelButton)
        if(TextUtils.isEmpty(cancelText)){
            btnCancel?.visibility = View.GONE
        }else{
            btnCancel?.text = cancelText
            btnCancel?.setOnClickListener{
                dialog.dismiss()
                listener?.onCancelClicked(this)
            }
        }

        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Adds the fragment with a plain add-and-commit; an IllegalStateException from these calls
        // is logged and not rethrown, so the dialog is then not shown.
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
    interface ConfirmListener {
        fun onPositiveClicked(dialog: ConfirmDialogFragment)
        /**
         * The negative and cancel callbacks default to no-ops, so a host only has to implement
         * onPositiveClicked.
         */
        fun onNegativeClicked(dialog: ConfirmDialogFragment) {}
        fun onCancelClicked(dialog: ConfirmDialogFragment) {}
    }

    fun setListener(listener: ConfirmListener) {
        this.listener = listener
    }

    fun setMessage(message: String) {
        this.message = message
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * No-op listener for hosts that need an instance but ignore every click.
     */
    class ConfirmListenerAdapter : ConfirmListener {
        override fun onPositiveClicked(dialog: ConfirmDialogFragment) {

        }
    }

}
