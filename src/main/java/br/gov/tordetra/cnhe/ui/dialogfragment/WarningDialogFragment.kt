/*
 * Shows a non-cancelable warning dialog from a custom layout, with a message and up to three
 * buttons labeled from public fields. Callers set the fields and listener, then show adds the
 * fragment, and onCreateDialog reads the fields once when the dialog is built. Positive and
 * negative clicks dismiss and then notify WarningListener. The cancel button only dismisses,
 * through WarningDismissListener, and reaches no listener.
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

class WarningDialogFragment : AppCompatDialogFragment() {

    // Use this instance of the interface to deliver action events.
    private var listener: WarningListener? = null

    private var message = ""
    var positiveText: String = ""
    var negativeText: String = ""
    var cancelText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back key cannot dismiss the dialog, so only the buttons close it.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity?.layoutInflater
        val dialogView = inflater?.inflate(R.layout.dialog_fragment_warning, null)

        val builder = AlertDialog.Builder(this.activity as Context, R.style.TransparentDialogFragment)
        builder.setCancelable(false)
        builder.setView(dialogView)

        val dialog = builder.create()
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)


        val textViewMensagem = dialogView?.findViewById<TextView>(R.id.mensagemTextView)
        textViewMensagem?.text = message
        val btnPositive = dialogView?.findViewById<Button>(R.id.positiveButton)
        // An empty positiveText keeps the layout's default label; the click handler is attached
        // regardless.
        if (!TextUtils.isEmpty(positiveText) && btnPositive != null) {
            btnPositive.text = positiveText
        }
        btnPositive?.setOnClickListener{
            dialog.dismiss()
            listener?.onPositiveClicked(this)
        }

        val btnNegative = dialogView?.findViewById<Button>(R.id.negativeButton)
        // Empty negativeText hides the button with GONE and sets no handler; non-empty text labels
        // it and sends clicks to onNegativeClicked after dismissing.
        if(TextUtils.isEmpty(negativeText)){
            btnNegative?.visibility = View.GONE
        }else{
            btnNegative?.text = negativeText
            btnNegative?.setOnClickListener {
                dialog.dismiss()
                listener?.onNegativeClicked(this)
            }
        }

        val btnCancel = dialogView?.findViewById<Button>(R.id.cancelButton)
        if(TextUtils.isEmpty(cancelText)){
            btnCancel?.visibility = View.GONE
        }else{
            btnCancel?.text = cancelText
            // Cancel clicks dismiss the dialog but are not passed to the listener, which has no
            // cancel method.
            btnCancel?.setOnClickListener(WarningDismissListener(dialog))
        }

        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // An IllegalStateException from the add-and-commit is logged and not rethrown, so the
        // dialog is then not shown.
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
    interface WarningListener {
        fun onPositiveClicked(dialog: WarningDialogFragment)
        /**
         * Unlike ConfirmListener, both methods here are abstract, so every implementer must define
         * both.
         */
        fun onNegativeClicked(dialog: WarningDialogFragment)
    }

    fun setListener(listener: WarningListener) {
        this.listener = listener
    }

    fun setMessage(message: String) {
        this.message = message
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * No-op implementation of both callbacks for hosts that ignore the result.
     */
    class WarningListenerAdapter : WarningListener {
        override fun onPositiveClicked(dialog: WarningDialogFragment) {

        }

        override fun onNegativeClicked(dialog: WarningDialogFragment) {

        }
    }

}
