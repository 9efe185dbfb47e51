/*
 * Builds a non-cancelable, untitled dialog that shows a message, an optional negative button and
 * an error line that can be changed while the dialog is open. Callers set the message, the button
 * text and the listener before show. onCreateDialog reads them once when it inflates the layout.
 * After that, setErrorMessage and hideError change only the error TextView that onCreateDialog
 * kept. The overridden show commits the fragment itself.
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

class BiometricDialogFragment : AppCompatDialogFragment() {

    /**
     * Optional. With no listener set, the button only dismisses the dialog.
     */
    private var listener : BiometricDialogListener? = null
    /**
     * Is null until onCreateDialog runs, so the error methods do nothing to the screen before
     * then.
     */
    private var errorTextView : TextView? = null

    /**
     * Read only in onCreateDialog, so changes made after the dialog is built do not reach the
     * screen.
     */
    private var message = ""
    private var errorMessage = ""
    private var buttonText = ""

    fun setMessage(message: String) {
        this.message = message
    }

    fun setButtonText(buttonText: String) {
        this.buttonText = buttonText
    }

    /**
     * Hides the error line and clears its text. Has no effect before the view exists.
     */
    fun hideError() {
        errorTextView?.visibility = View.GONE
        errorTextView?.text = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns off dismissal by the back button. The builder and setCanceledOnTouchOutside below
        // cover the other cancel paths.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity?.layoutInflater
        val view = inflater?.inflate(R.layout.dialog_fragment_biometric, null)
        val builder = AlertDialog.Builder(activity as Context, R.style.TransparentDialogFragment)
        builder.setCancelable(false)
        builder.setView(view)
        val dialog: AlertDialog = builder.create()
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)

        val textView: TextView? = view?.findViewById(R.id.mensagemTextView)
        textView?.setText(message)

        errorTextView = view?.findViewById(R.id.erroTextView)
        val button: Button? = view?.findViewById(R.id.negativeButton)

        // An empty buttonText, which is the default, removes the button, so the dialog offers no
        // way to close and the caller must dismiss it.
        if(TextUtils.isEmpty(buttonText)) {
            button?.visibility = View.GONE
        } else {
            button?.text = buttonText
            button?.setOnClickListener {
                // The dialog is dismissed before the listener runs, so the callback sees it
                // already closing.
                dialog.dismiss()
                listener?.onCancelClicked(this)
            }
        }

        return dialog
    }

    /**
     * commit throws IllegalStateException after the state is saved; the dialog is then not shown
     * and the exception is only logged.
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

    fun setListener(listener: BiometricDialogListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface BiometricDialogListener {

        fun onCancelClicked(dialog: BiometricDialogFragment)
    }

    /**
     * A non-empty text is shown and makes the line visible, while an empty text hides it. The view
     * is updated only after onCreateDialog has set errorTextView.
     */
    fun setErrorMessage(errorMessage: String) {
        this.errorMessage = errorMessage
        if(TextUtils.isEmpty(this.errorMessage)) {
            errorTextView?.visibility = View.GONE
        } else {
            errorTextView?.visibility = View.VISIBLE
            errorTextView?.text = errorMessage
        }
    }
}
