/*
 * Asks for a four-digit PIN or a fingerprint before a removal or a protected screen can go on,
 * with texts chosen by the intent action. onCreate sets the default error text, and
 * configureScreen then fills the labels and wires the button, the keyboard Go action and the
 * forgot-PIN dialog. onResume either starts Reprint fingerprint auth or focuses the PIN field. A
 * typed PIN is passed to the wallet encryption, saved, and then verifyBiometricAndProceed leads
 * on. With the pin_protect extra the screen acts as a lock: back sends the task away, and success
 * leaves through the parent's back handling instead of returning a result.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ui.dialogfragment.BiometricDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.ErrorDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.TipoBiometria
import br.gov.tordetra.cnhe.ui.dialogfragment.WarningDialogFragment
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.hideKeyboard
import br.gov.tordetra.cnhe.util.showBiometricDialog
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showKeyboard
import br.gov.tordetra.cnhe.util.showMessageDialog
import com.github.ajalt.reprint.core.AuthenticationFailureReason
import com.github.ajalt.reprint.core.AuthenticationListener
import com.github.ajalt.reprint.core.Reprint
import kotlinx.android.synthetic.main.inserir_pin_activity.*
import java.lang.ref.WeakReference

class InserirPinActivity : BiometricActivity(), WarningDialogFragment.WarningListener {
    /**
     * Starts empty and is set in onCreate from a string resource before configureScreen runs, so
     * the removal branches can overwrite it.
     */
    private var errorMessage = ""
    /**
     * Shown in the fingerprint dialog; removal actions replace it with a confirmation text.
     */
    private var biometricMessage = "Autentique com sua digital."

    private fun setToolbarTitle(title: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.title = title
    }

    private fun configureScreen() {
        val action = intent.action
        val placa = intent.getStringExtra("PLACA")
        val cpf = formatCpf(intent.getStringExtra("CPF"))
        var toolbarTitle = getString(R.string.inserir_pin_title)

        // An action that matches no branch keeps the resource title, the layout's texts, a visible
        // forgot button and the default error text.
        when (action) {
            "remover_compartilhamento" -> {
                textoTitulo.text = "Você confirma a remoção do compartilhamento do CRLV Digital do veículo de placa $placa com o usuário de CPF $cpf?"
                acessarButton.text = "Confirmar remoção"
                esqueciButton.visibility = View.GONE
                errorMessage = "Não foi possível remover o documento. Verifique o PIN informado."
                biometricMessage = "Autentique com sua digital para confirmar a remoção."
                toolbarTitle = "Remover compartilhamento de CRLV Digital"
            }
            "remover_cnh" -> {
                textoTitulo.text = "Você confirma a remoção da CNH Digital de sua Carteira Digital de Trânsito?"
                acessarButton.text = "Confirmar remoção"
                esqueciButton.visibility = View.GONE
                errorMessage = "Não foi possível remover o documento. Verifique o PIN informado."
                biometricMessage = "Autentique com sua digital para confirmar a remoção."
                toolbarTitle = "Remover CNH Digital"
            }
            "remover_crlv" -> {
                textoTitulo.text = "Você confirma a remoção do CRLV Digital do veículo de placa $placa de sua Carteira Digital de Trânsito?\n\nTodas as pessoas com quem você compartilhou esse documento não terão mais acesso a ele, a menos que você compartilhe novamente no futuro."
                acessarButton.text = "Confirmar remoção"
                esqueciButton.visibility = View.GONE
                errorMessage = "Não foi possível remover o documento. Verifique o PIN informado."
                biometricMessage = "Autentique com sua digital para confirmar a remoção.\n\nTodas as pessoas com quem você compartilhou esse documento não terão mais acesso a ele, a menos que você compartilhe novamente no futuro."
                toolbarTitle = "Remover CRLV Digital"
            }
            "remover_crlv_compartilhada" -> {
                textoTitulo.text = "Você confirma a remoção do CRLV Digital do veículo de placa $placa de sua Carteira Digital de Trânsito?\n\nPara ter acesso ao documento no futuro, o proprietário deverá compartilhá-lo novamente com você."
                acessarButton.text = "Confirmar remoção"
                esqueciButton.visibility = View.GONE
                errorMessage = "Não foi possível remover o documento. Verifique o PIN informado."
                biometricMessage = "Autentique com sua digital para confirmar a remoção.\n\nPara ter acesso ao documento no futuro, o proprietário deverá compartilhá-lo novamente com você."
                toolbarTitle = "Remover CRLV Digital compartilhado"
            }
        }
        setToolbarTitle(toolbarTitle)

        acessarButton.setOnClickListener {
            onConfirmeClick()
        }

        // Only IME_ACTION_GO submits; returning false for other actions leaves them to the default
        // editor handling.
        pinEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_GO) {
                    onConfirmeClick()
                    true
                } else {
                    false
                }
            }
        })

        esqueciButton.setOnClickListener { view ->
            view.hideKeyboard()

            val message = getString(R.string.inserir_pin_esqueci_message)
            // Passes the activity itself as the listener, so the positive button reaches
            // onPositiveClicked at the bottom, which logs out.
            showConfirmDialog(message,
                this,
                supportFragmentManager,
                getString(R.string.inserir_pin_esqueci_ok_button),
                "Cancelar")
        }
    }

    private fun onConfirmeClick() {
        pinEditText.hideKeyboard()

        val pin = pinEditText.text.toString()

        // Any length other than four is rejected, including empty input; for example "123" shows
        // the size error and refocuses the field.
        if (pin.length != 4) {
            pinInputLayout.error = getString(R.string.erro_pin_size)
            focusPinField()
            return
        }

        pinInputLayout.error = null

        val cnhWallet = cnhWalletFile
        val crlvWallet = crlvWalletFile()

        // The CNH wallet takes precedence when both exist; if neither file exists, the method ends
        // with no message.
        if (cnhWallet.exists()) {
            try {
                encryptCnhWallet(pin)

                // The PIN is stored only after encryption returns without throwing, so a failing
                // PIN is never saved.
                PreferencesStore(this).setPin(pin)

                verifyBiometricAndProceed()
            } catch (e: Exception) {
                e.printStackTrace()
                // The dialog callback refocuses the PIN field when the dialog is confirmed, so the
                // user can retry.
                showConfirmDialog(errorMessage, InputDialogCallback(this), supportFragmentManager)
            }
        } else if (crlvWallet.exists()) {
            try {
                encryptCrlvWallet(pin)
                PreferencesStore(this).setPin(pin)

                // Only the CRLV-only path also calls storeCrlvPin.
                storeCrlvPin(pin)

                verifyBiometricAndProceed()
            } catch (e: Exception) {
                e.printStackTrace()
                showMessageDialog(errorMessage, InputDialogCallback(this), supportFragmentManager)
            }
        }
    }

    private fun startBiometricAuth() {
        // Other biometry types start nothing here, so the PIN field is not focused by this path.
        if (getBiometryType() == TipoBiometria.REPRINT) {
            val callback = BiometricCallback(this)
            val biometricDialogFragment = showBiometricDialog(biometricMessage, callback, supportFragmentManager)
            Reprint.authenticate(object : AuthenticationListener {
                override fun onSuccess(moduleTag: Int) {
                    biometricDialogFragment.hideError()

                    // On success the PIN in preferences is replaced by the decoded stored pass
                    // value, so later steps get a PIN without the user typing one.
                    PreferencesStore(this@InserirPinActivity).setPin(decodeBase64(PreferencesStore(this@InserirPinActivity).storedPassValue))
                    proceed()
                }

                override fun onFailure(failureReason: AuthenticationFailureReason, fatal: Boolean, errorMessage: CharSequence, moduleTag: Int, errorCode: Int) {
                    // The dialog is passed along so the failure handler can show the error in it.
                    handleBiometricFailure(errorMessage.toString(), failureReason, biometricDialogFragment)
                }
            })
        }
    }

    override fun onBackPressed() {
        // As a lock screen, back moves the whole task to the background instead of finishing, so
        // the protected screen below stays hidden.
        if (intent.getBooleanExtra("pin_protect", false)) {
            moveTaskToBack(true)
        } else {
            // Otherwise the caller receives RESULT_CANCELED with an empty intent.
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        // The superclass result is returned even after handling the home button.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inserir_pin_activity)

        errorMessage = getString(R.string.erro_pin_descriptografar)

        configureScreen()
    }

    override fun onResume() {
        super.onResume()

        // The up arrow is shown only when started for a result, because callingActivity is null
        // otherwise.
        supportActionBar?.setDisplayHomeAsUpEnabled(callingActivity != null)

        if (PreferencesStore(this).autenticacaoBiometricaHabilitada) {
            // Posting with a 1 ms delay runs the auth start on a later pass of the main looper
            // rather than inside onResume.
            Handler().postDelayed({ startBiometricAuth() }, 1)
        } else {
            focusPinField()
        }
    }


    override fun proceed() {
        if (intent.getBooleanExtra("pin_protect", false)) {
            // Calls the parent's back handling directly, skipping this class's onBackPressed,
            // which would only move the task to the background.
            super.onBackPressed()
        } else {
            // Non-lock callers get RESULT_OK with an empty intent.
            this.setResult(Activity.RESULT_OK, Intent())
            finish()
        }
    }

    fun focusPinField() {
        pinEditText.requestFocus()
        pinEditText.showKeyboard()
    }

    /**
     * Holds the activity weakly, so a dialog that outlives it does not keep it in memory; once the
     * activity is gone, clicks do nothing.
     */
    class InputDialogCallback(activity: InserirPinActivity) : WarningDialogFragment.WarningListener, ErrorDialogFragment.ErrorDialogListener {
        private val activityRef: WeakReference<InserirPinActivity> = WeakReference(activity)

        override fun onConfirmClicked(errorDialog: ErrorDialogFragment) {
            activityRef.get()?.focusPinField()
        }

        override fun onPositiveClicked(dialog: WarningDialogFragment) {
            activityRef.get()?.focusPinField()
        }

        /**
         * The negative button needs no action; the dialog just closes.
         */
        override fun onNegativeClicked(dialog: WarningDialogFragment) {
        }
    }

    /**
     * Cancelling the fingerprint dialog stops Reprint authentication and lets the user type the
     * PIN instead.
     */
    class BiometricCallback(activity: InserirPinActivity) : BiometricDialogFragment.BiometricDialogListener {
        private val activityRef: WeakReference<InserirPinActivity>

        override fun onCancelClicked(dialog: BiometricDialogFragment) {
            Reprint.cancelAuthentication()

            activityRef.get()?.focusPinField()
        }

        init {
            activityRef = WeakReference(activity)
        }
    }

    /**
     * Positive answer to the forgot-PIN dialog shown from configureScreen.
     */
    override fun onPositiveClicked(dialog: WarningDialogFragment) {
        logout()
    }

    override fun onNegativeClicked(dialog: WarningDialogFragment) {
    }
}
