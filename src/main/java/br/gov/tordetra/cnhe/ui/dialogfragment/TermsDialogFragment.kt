/*
 * Presents terms as a non-cancelable dialog from a custom layout, with accept and decline buttons
 * and three contact text views filled from HTML string resources. Accepting dismisses the dialog
 * and then calls TermsListener.onTermsAccepted. Declining goes through TermsDismissListener, which
 * only dismisses, so the host is not told about a refusal. The listener is read when accept is
 * tapped, so it must be set before then.
 */
package br.gov.tordetra.cnhe.ui.dialogfragment

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.util.logError

class TermsDialogFragment : AppCompatDialogFragment() {
    // Use this instance of the interface to deliver action events.
    private var listener: TermsListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back key cannot dismiss the dialog, so the two buttons are the only way out.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity?.layoutInflater
        val dialogView = inflater?.inflate(R.layout.termo_dialog_fragment, null)

        // Uses the TermosDialogFragment style rather than the transparent style the other dialogs
        // here use.
        val builder = AlertDialog.Builder(this.activity as Context, R.style.TermosDialogFragment)
        builder.setCancelable(false)
        builder.setView(dialogView)

        val dialog = builder.create()
        // With ?. a missing window skips the title request instead of throwing.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)

        val aceitoTermos = dialogView?.findViewById<Button>(R.id.aceitoTermosButton)
        val naoAceitoTermos = dialogView?.findViewById<Button>(R.id.naoAceitoTermosButton)

        aceitoTermos?.setOnClickListener{
            dialog.dismiss()
            listener?.onTermsAccepted(this)
        }

        // Declining closes the dialog without any listener call.
        naoAceitoTermos?.setOnClickListener(TermsDismissListener(dialog))

        val contatoEsclarecimentoDuvidas = dialogView?.findViewById<TextView>(R.id.contatoEsclarecimentoDuvidasTextView)
        val contatoEsclarecimentoDuvidas1 = dialogView?.findViewById<TextView>(R.id.contatoEsclarecimentoDuvidas1TextView)
        val contatoEsclarecimentoDuvidas2 = dialogView?.findViewById<TextView>(R.id.contatoEsclarecimentoDuvidas2TextView)
        // LinkMovementMethod makes links inside the HTML text respond to taps; without it they
        // render but do nothing when tapped.
        contatoEsclarecimentoDuvidas?.movementMethod = LinkMovementMethod.getInstance()
        contatoEsclarecimentoDuvidas1?.movementMethod = LinkMovementMethod.getInstance()
        contatoEsclarecimentoDuvidas2?.movementMethod = LinkMovementMethod.getInstance()

        // API 24 (N) and later take the FROM_HTML_MODE_LEGACY flag; older releases only have the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contatoEsclarecimentoDuvidas?.text = Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas), Html.FROM_HTML_MODE_LEGACY)
            contatoEsclarecimentoDuvidas1?.text = Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas1), Html.FROM_HTML_MODE_LEGACY)
            contatoEsclarecimentoDuvidas2?.text = Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas2), Html.FROM_HTML_MODE_LEGACY)
        } else {
            contatoEsclarecimentoDuvidas?.text = Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas))
            contatoEsclarecimentoDuvidas1?.text = Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas1))
            contatoEsclarecimentoDuvidas2?.text = Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas2))
        }

        return dialog
    }

    override fun show(manager: FragmentManager, tag: String?) {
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
    interface TermsListener {
        /**
         * The only callback, so a refusal is never reported.
         */
        fun onTermsAccepted(dialog: TermsDialogFragment)
    }

    /**
     * The stored reference is read at click time, so setting it after show but before the tap
     * still works.
     */
    fun setListener(listener: TermsListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
