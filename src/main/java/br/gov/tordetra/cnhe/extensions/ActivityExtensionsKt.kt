/*
 * Activity helpers. One builds and shows an ErrorDialogFragment and logs a throwable to
 * Crashlytics. The other registers a receiver for a single action on the app-local broadcast
 * manager.
 */
package br.gov.tordetra.cnhe.extensions

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.text.TextUtils
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ui.dialogfragment.ErrorDialogFragment
import com.crashlytics.android.Crashlytics

/**
 * Without a named argument for listener, callers must name fragmentManager, since the defaulted
 * parameter comes first. The trailing parameters are the other names callers give the fragment
 * manager, the throwable and the message.
 */
fun Activity.showFailureDialog(
    listener: ErrorDialogFragment.ErrorDialogListener? = ErrorDialogFragment.NoOpListener(),
    fragmentManager: FragmentManager? = null,
    positiveTextButton: String? = this.getText(R.string.positive_btn_title).toString(),
    e: Throwable? = null,
    mensagem: String = this.getText(R.string.erro_padrao_msg).toString(),
    supportFragmentManager: FragmentManager? = null,
    throwable: Throwable? = null, t: Throwable? = null, exception: Throwable? = null, error: Throwable? = null,
    message: String? = null, msg: String? = null
) {
    val dialogFragment = ErrorDialogFragment()
    // The first non-null of message, msg and mensagem is used. Because mensagem defaults to the
    // standard error string, the dialog always has text.
    dialogFragment.setMessage(message ?: msg ?: mensagem)
    dialogFragment.setListener(listener ?: ErrorDialogFragment.NoOpListener())

    // Null or empty button text leaves the dialog's own button label unchanged.
    if (!TextUtils.isEmpty(positiveTextButton))
        dialogFragment.setButtonText(positiveTextButton!!)

    // fragmentManager wins over supportFragmentManager. If both are null the non-null assertion
    // throws, so callers must pass one of them.
    dialogFragment.show(fragmentManager ?: supportFragmentManager!!, "dialog")

    // The five throwable parameters are checked in this order, and the first non-null one is
    // logged.
    Crashlytics.logException(e ?: throwable ?: t ?: exception ?: error)
}

fun Activity.registrarReceiver(action: String, receiver: BroadcastReceiver) {
    val filter = IntentFilter().apply {
        addAction(action)
    }

    // Only broadcasts sent through LocalBroadcastManager in this process reach the receiver.
    LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
}
