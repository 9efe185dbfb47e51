/*
 * Collects the CNH registration and security numbers, checks them locally and sends them with the
 * stored ni to a Retrofit cadastro service. The keyboard GO action and the button both lead to
 * submitForm, which clears old errors, validates, checks the network and only then calls
 * submitCadastro. The progress bar is shown at the start of submitForm, and each exit path hides
 * it, either at once or in an asynchronous callback. A successful response with a body ends the
 * screen with RESULT_OK; any other outcome stays on screen.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.hideKeyboard
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import kotlinx.android.synthetic.main.preencher_cadastro_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

class PreencherCadastroActivity : WalletActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preencher_cadastro_activity)
        setupToolbar()
        setupListeners()
    }

    /**
     * The up arrow acts like the back key, but the item is still passed to super, and super's
     * return value is returned in every case.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Preencher cadastro"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupListeners() {
        // Only the GO action submits and is reported as handled; returning false leaves every
        // other action to the default handling.
        numeroSegurancaCnhEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submitForm()
                true
            } else false
        }

        baixarCnhButton.setOnClickListener {
            submitForm()
        }

        // Each tap builds a new untitled dialog from its help layout, and that layout's
        // fecharButton dismisses it.
        numeroSegurancaHelpImageView.setOnClickListener {
            val dialog = Dialog(this@PreencherCadastroActivity)
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(layoutInflater.inflate(R.layout.cnh_help_dialog, null))
            dialog.findViewById<Button>(R.id.fecharButton).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        numeroRegistroHelpImageView.setOnClickListener {
            val dialog = Dialog(this@PreencherCadastroActivity)
            dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(layoutInflater.inflate(R.layout.registro_cnh_help_dialog, null))
            dialog.findViewById<Button>(R.id.fecharButton).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    private fun submitForm() {
        baixarCnhButton.hideKeyboard()
        progressBar.visibility = View.VISIBLE
        clearErrors()

        if (!validateInputs()) {
            progressBar.visibility = View.INVISIBLE
            return
        }

        val numeroRegistroCnh = numeroCnhEditText.text.toString().trim()
        val numeroSegurancaCnh = numeroSegurancaCnhEditText.text.toString().trim()

        // On this path the progress bar stays visible, and submitCadastro's callbacks hide it.
        if (isNetworkAvailable()) {
            submitCadastro(numeroRegistroCnh, numeroSegurancaCnh)
        } else {
            progressBar.visibility = View.INVISIBLE
            showConfirmDialog(getString(R.string.sem_conexao), fragmentManager = supportFragmentManager)
        }
    }

    /**
     * Enqueue runs the call asynchronously, and Retrofit on Android delivers onFailure or
     * onResponse on the main thread, so the callbacks can touch views directly.
     */
    private fun submitCadastro(numeroRegistroCnh: String, numeroSegurancaCnh: String) {
        RetrofitConfig().preencherCadastroService()
                .preencherCadastro(PreferencesStore(this).ni, numeroRegistroCnh, numeroSegurancaCnh)
                .enqueue(object : Callback<DefaultResponse> {
                    override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
                        progressBar.visibility = View.INVISIBLE
                        // A timeout gets its own message, and every other transport failure gets
                        // the generic erro_padrao_msg text.
                        this@PreencherCadastroActivity.showFailureDialog(fragmentManager = supportFragmentManager, t = t,
                                msg = if (t is SocketTimeoutException) getText(R.string.erro_padrao_msg_timeout).toString() else getText(R.string.erro_padrao_msg).toString())
                    }

                    override fun onResponse(call: Call<DefaultResponse>, response: Response<DefaultResponse>?) {
                        // If the activity is already finishing, nothing is shown or finished, but
                        // the progress bar below is still hidden.
                        if (!isFinishing) {
                            if (response?.isSuccessful == true && response.body() != null) {
                                Answers.getInstance().logCustom(CustomEvent("PREENCHER_CADASTRO"))
                                setResult(Activity.RESULT_OK)
                                finish()
                            } else {
                                val cpf = PreferencesStore(this@PreencherCadastroActivity).ni
                                // A null response is recorded as 666, so with the checks below it
                                // reaches showMessageDialog because 666 is at least 500. The code
                                // and the stored ni go into a Crashlytics key before any dialog is
                                // shown.
                                val codigoErro = response?.code() ?: 666

                                Crashlytics.setString("preencher_cadastro", "$codigoErro - cpf: $cpf")

                                // Code 700 is only logged and shows no dialog. Codes of 500 and
                                // above use showMessageDialog, and lower codes such as 400 use
                                // showConfirmDialog.
                                if (codigoErro != 700) {
                                    if (codigoErro >= 500) {
                                        showMessageDialog(buildErrorMessage(response), fragmentManager = supportFragmentManager)
                                    } else {
                                        showConfirmDialog(buildErrorMessage(response), fragmentManager = supportFragmentManager)
                                    }
                                }
                            }
                        }
                        progressBar.visibility = View.INVISIBLE
                    }
                })
    }

    /**
     * Checks stop at the first failure, so each call sets only one error and one focus. Emptiness
     * is checked before length: a registration of "123" with an empty security number reports the
     * missing security number first. Length needs at least 11 trimmed characters, and their
     * content is not checked.
     */
    private fun validateInputs(): Boolean {
        if (numeroCnhEditText.text.toString().trim().isEmpty()) {
            numeroCnhTextInputLayout.error = "Informe o número de registro da CNH"
            numeroCnhEditText.requestFocus()
        } else if (numeroSegurancaCnhEditText.text.toString().trim().isEmpty()) {
            numeroSegurancaCnhTextInputLayout.error = "Informe o número de segurança da CNH"
            numeroSegurancaCnhEditText.requestFocus()
        } else if (numeroCnhEditText.text.toString().trim().length < 11) {
            numeroCnhTextInputLayout.error = "O número de registro da CNH está incompleto, informe os 11 dígitos"
            numeroCnhEditText.requestFocus()
        } else if (numeroSegurancaCnhEditText.text.toString().trim().length < 11) {
            numeroSegurancaCnhTextInputLayout.error = "O número de segurança da CNH está incompleto, informe os 11 dígitos"
            numeroSegurancaCnhEditText.requestFocus()
        } else {
            return true
        }
        return false
    }

    /**
     * Parses the error body with errorConverter and falls back to the generic message when the
     * parsed result has no mensagem.
     */
    private fun buildErrorMessage(response: Response<DefaultResponse>?): String {
        val errorResponse = RetrofitConfig().errorConverter(response?.errorBody(), this)

        return errorResponse.mensagem ?: getString(R.string.erro_padrao_msg)
    }

    /**
     * Turning off the error display as well as nulling the text resets both layouts before
     * validateInputs runs.
     */
    private fun clearErrors() {
        numeroCnhTextInputLayout.error = null
        numeroCnhTextInputLayout.isErrorEnabled = false
        numeroSegurancaCnhTextInputLayout.error = null
        numeroSegurancaCnhTextInputLayout.isErrorEnabled = false
    }
}
