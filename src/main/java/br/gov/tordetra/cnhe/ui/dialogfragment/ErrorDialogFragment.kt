/*
 * Shows a non-cancelable, untitled dialog with a message and one confirm button. The button always
 * dismisses the dialog and then tells the optional listener. The message and button text are
 * stored by the setters and read once in onCreateDialog, so they must be set before show. show
 * commits the fragment itself and logs IllegalStateException instead of throwing.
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

class ErrorDialogFragment : AppCompatDialogFragment() {

    /**
     * If no listener is set, confirming only closes the dialog.
     */
    private var listener : ErrorDialogListener? = null

    private var message = ""
    /**
     * When left empty, the button keeps the label from the layout instead of being hidden.
     */
    private var buttonText = ""

    fun setButtonText(buttonText: String) {
        this.buttonText = buttonText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity?.layoutInflater
        val view = inflater?.inflate(R.layout.dialog_fragment_error, null)
        val builder = AlertDialog.Builder(activity as Context, R.style.TransparentDialogFragment)
        builder.setCancelable(false)
        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)

        val textView: TextView? = view?.findViewById(R.id.mensagemTextView)
        textView?.setText(message)

        val button: Button? = view?.findViewById(R.id.positiveButton)
        if(!TextUtils.isEmpty(buttonText)) {
            button?.text = buttonText
        }

        // Attached even without a custom label, so the dialog can always be closed.
        button?.setOnClickListener {
            dialog.dismiss()
            listener?.onConfirmClicked(this)
        }

        return dialog
    }

    /**
     * After the state is saved, commit throws IllegalStateException. The dialog is then not shown
     * and the error is only logged.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        } catch (ise: IllegalStateException) {
            logError(ise, "erro")
        }
    }

    fun setListener(listener: ErrorDialogListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ErrorDialogListener {

        fun onConfirmClicked(dialog: ErrorDialogFragment)
    }

    /**
     * For callers that must supply a listener but need no action on confirm.
     */
    class NoOpListener : ErrorDialogListener {

        override fun onConfirmClicked(dialog: ErrorDialogFragment) {
        }
    }

    fun setMessage(message: String) {
        this.message = message
    }
}
