/*
 * Collects a four-digit PIN twice, checks both entries, and on a match re-encrypts a dummy
 * document with the PIN, saves it in PreferencesStore and starts the biometric step from
 * BiometricActivity. The save button and the GO key of the confirmation field both pass the
 * current text of the two fields to validatePins. The caller learns the outcome from the activity
 * result. The proceed override ends the screen with RESULT_OK, and the cancel button ends it with
 * RESULT_CANCELED.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.hideKeyboard
import br.gov.tordetra.cnhe.util.isInteger
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import br.gov.tordetra.cnhe.util.showOkDialog
import com.google.android.material.textfield.TextInputLayout

open class CadastrarPINActivity : BiometricActivity() {

    /**
     * Reports success by way of finishSuccess, which nothing else in this class calls.
     */
    override fun proceed() {
        finishSuccess()
    }

    /**
     * The checks run in a fixed order: the PIN, then the confirmation, then equality. Only the
     * first failure is reported. The keyboard is hidden first so that neither the inline error nor
     * the dialog is covered.
     */
    private fun validatePins(pinString: String, confirmPinString: String) {
        findViewById<AppCompatEditText>(ViewIds.pinEditText).hideKeyboard()
        // Each field branch sets its own error and clears the other field's error, so at most one
        // inline error is shown at a time.
        if (!isPinValid(pinString)) {
            findViewById<TextInputLayout>(ViewIds.pinTextInputLayout).error =
                    getString(R.string.erro_pin_size)
            findViewById<AppCompatEditText>(ViewIds.pinEditText).requestFocus()
            findViewById<TextInputLayout>(ViewIds.pinConfirmadoTextInputLayout).error = null
        } else if (!isPinValid(confirmPinString)) {
            findViewById<TextInputLayout>(ViewIds.pinConfirmadoTextInputLayout).error =
                    getString(R.string.erro_pin_size)
            findViewById<TextInputLayout>(ViewIds.pinTextInputLayout).error = null
            findViewById<AppCompatEditText>(ViewIds.pinConfirmadoEditText).requestFocus()
        } else if (pinString != confirmPinString) {
            findViewById<TextInputLayout>(ViewIds.pinTextInputLayout).error = null
            findViewById<TextInputLayout>(ViewIds.pinConfirmadoTextInputLayout).error = null
            showConfirmDialog(getString(R.string.erro_pins_diferentes),
                    supportFragmentManager = supportFragmentManager)
        } else {
            // The PIN is stored only after the dummy wallet file is deleted and the document is
            // encrypted without throwing. If either step throws, the stored PIN is left as it was
            // and the error dialog is shown.
            try {
                deleteDummyWalletFile()
                encryptDummyDocument(pinString)
                PreferencesStore(this).pin = pinString
                verifyBiometricAndProceed(true)
            } catch (ex: Exception) {
                showMessageDialog("Ocorreu um erro ao criptografar o documento. Verifique se seu dispositivo possui espaço suficiente e tente novamente.",
                        supportFragmentManager = supportFragmentManager)
            }
        }
    }

    /**
     * Both conditions must hold. For example, "123" fails the length test, while a four-character
     * string such as "12a4" passes it and is then left to isInteger.
     */
    private fun isPinValid(pinString: String): Boolean {
        return pinString.length == 4 && isInteger(pinString)
    }

    private fun finishSuccess() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Reached from the cancel button. The empty Intent carries no extras, only the RESULT_CANCELED
     * code.
     */
    private fun finishCancelled() {
        val intent = Intent()
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    private fun setupListeners() {
        findViewById<AppCompatButton>(ViewIds.salvarButton).setOnClickListener {
            validatePins(findViewById<AppCompatEditText>(ViewIds.pinEditText).text.toString(),
                    findViewById<AppCompatEditText>(ViewIds.pinConfirmadoEditText).text.toString())
        }
        findViewById<AppCompatEditText>(ViewIds.pinConfirmadoEditText)
                .setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
                    var handled = false
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        validatePins(findViewById<AppCompatEditText>(ViewIds.pinEditText).text.toString(),
                                findViewById<AppCompatEditText>(ViewIds.pinConfirmadoEditText).text.toString())
                        handled = true
                    }
                    handled
                })
        findViewById<AppCompatButton>(ViewIds.cancelarButton).setOnClickListener {
            finishCancelled()
        }
        // The keyboard is hidden first so the explanation dialog is fully visible.
        findViewById<TextView>(ViewIds.oQueEhChaveAcessoButton).setOnClickListener {
            findViewById<TextView>(ViewIds.oQueEhChaveAcessoButton).hideKeyboard()
            showOkDialog(
                    getString(R.string.o_que_eh_chave_acesso),
                    supportFragmentManager)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cadastrar_pin_activity)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        // The toolbar was installed as the action bar on the line above, which is why the non-null
        // assertion holds here.
        supportActionBar!!.title = getString(R.string.cadastro_de_pin_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow behaves like the back button, and super is still called afterwards.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
