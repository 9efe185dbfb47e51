/*
 * Decides, before letting a subclass continue through its abstract proceed(), whether to use,
 * offer or skip biometric unlock, and turns Reprint failure reasons into warning dialogs or error
 * text. verifyBiometricAndProceed reads flags from PreferencesStore and either calls proceed() at
 * once or shows a three-button confirm dialog. The dialog's BiometricDialogCallback records the
 * user's choice in PreferencesStore and then calls proceed(). The callback reaches the activity
 * only through a WeakReference, so a click that arrives after the activity is gone changes
 * nothing.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Build
import br.gov.tordetra.cnhe.ui.dialogfragment.BiometricDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.ConfirmDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.TipoBiometria
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showWarningDialog
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.github.ajalt.reprint.core.AuthenticationFailureReason
import com.github.ajalt.reprint.core.Reprint
import java.lang.ref.WeakReference

abstract class BiometricActivity : WalletActivity() {

    /**
     * The branches are tried in order, so a device with no biometry never sees the prompt even if
     * the flags are set. storePin only matters when biometrics are already enabled, and only on
     * API 23+.
     */
    protected fun verifyBiometricAndProceed(storePin: Boolean = false) {
        when {
            getBiometryType() == TipoBiometria.NENHUMA -> proceed()

            PreferencesStore(this).autenticacaoBiometricaHabilitada -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (storePin) {
                        // pin!! throws if PreferencesStore holds no PIN, so callers passing
                        // storePin = true must have set it first.
                        PreferencesStore(this).storedPassValue = encodeBase64(PreferencesStore(this).pin!!)
                    }
                }
                proceed()
            }

            PreferencesStore(this).nuncaMaisPerguntarSobreBiometria -> proceed()

            else -> showConfirmDialog("Deseja utilizar o leitor biométrico para desbloquear a Carteira Digital de Trânsito?",
                    BiometricDialogCallback(WeakReference(this)), supportFragmentManager, "Sim", "Não", "Não perguntar novamente")
        }
    }

    /**
     * Lock-out and no enrolled fingerprints both end the attempt. The pending Reprint
     * authentication is cancelled and the dialog closed before the warning shows; any other reason
     * leaves the dialog open with an error line.
     */
    protected fun handleBiometricFailure(message: String?, failureReason: AuthenticationFailureReason, dialog: BiometricDialogFragment) {
        when {
            failureReason == AuthenticationFailureReason.LOCKED_OUT -> {
                Reprint.cancelAuthentication()
                dialog.dismiss()
                showWarningDialog("O limite de tentativas de desbloqueio por biometria foi atingido. Por favor, entre com a Chave de Acesso.", fragmentManager = supportFragmentManager)
            }

            failureReason == AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED -> {
                Reprint.cancelAuthentication()
                dialog.dismiss()
                showWarningDialog("Não há digitais cadastradas em seu celular. Acesse as Configurações de seu dispositivo para cadastrá-las.", fragmentManager = supportFragmentManager)
            }

            else -> {
                // AUTHENTICATION_FAILED, a finger read but not matched, gets a fixed short text.
                // Other reasons use the library message, and a null message falls back to the
                // generic retry text.
                val errorMessage = if (failureReason ==
                        AuthenticationFailureReason.AUTHENTICATION_FAILED) "Não reconhecida" else message
                dialog.setErrorMessage(errorMessage ?: "Biometria inválida. Tente novamente.")
            }
        }
    }

    abstract fun proceed()

    private class BiometricDialogCallback(private val activityRef: WeakReference<BiometricActivity>) : ConfirmDialogFragment.ConfirmListener {
        override fun onPositiveClicked(dialog: ConfirmDialogFragment) {
            // Every button handler calls proceed() only if the activity is still alive, and this
            // one also only on API 23+, so below that level accepting neither saves anything nor
            // calls proceed().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val activity = activityRef.get()
                if (activity != null) {
                    PreferencesStore(activity).apply {
                        // The PIN is saved before the enabled flag is set. pin!! throws if
                        // PreferencesStore holds no PIN.
                        storedPassValue = activity.encodeBase64(PreferencesStore(activity).pin!!)
                    }
                    PreferencesStore(activity).autenticacaoBiometricaHabilitada = true
                    Answers.getInstance().logCustom(CustomEvent("HABILITOU_BIOMETRIA"))
                    activity.proceed()
                }
            }
        }

        override fun onCancelClicked(dialog: ConfirmDialogFragment) {
            Answers.getInstance().logCustom(CustomEvent("NUNCA_MAIS_PERGUNTAR_BIOMETRIA"))
            val activity = activityRef.get()
            if (activity != null) {
                // With this flag set, verifyBiometricAndProceed skips the prompt on later calls.
                // Its enabled-biometrics branch is still checked first.
                PreferencesStore(activity).nuncaMaisPerguntarSobreBiometria = true
                activity.proceed()
            }
        }

        override fun onNegativeClicked(dialog: ConfirmDialogFragment) {
            Answers.getInstance().logCustom(CustomEvent("NAO_HABILITOU_BIOMETRIA"))
            val activity = activityRef.get()
            if (activity != null) {
                activity.proceed()
            }
        }
    }
}
