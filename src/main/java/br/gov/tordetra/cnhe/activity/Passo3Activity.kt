/*
 * Collects the user's mobile number, sends it with the stored ni and an intent extra to the
 * habilitarObterCnh service, and turns a successful CnhDigital response into stored documents.
 * validatePhone checks the field and calls requestCnh. The Retrofit callback in requestCnh either
 * calls downloadDocuments at once or first starts CadastrarPINActivity with request code 3. The
 * cnhDigital field carries the response across that detour, and onActivityResult picks it up
 * together with the stored PIN. downloadDocuments writes the wallet file and preferences, clears
 * the field, and opens MeusDocumentosActivity as the root of a new task.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.CnhDigital
import br.gov.tordetra.cnhe.service.HabilitarObterCnh
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.util.PhoneNumberFormatType
import br.gov.tordetra.cnhe.util.PhoneNumberTextWatcher
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.hideKeyboard
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletDocumentAlreadyExistsException
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletException
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import kotlinx.android.synthetic.main.passo_3_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException

class Passo3Activity : PinProtectedBaseActivity() {
    /**
     * Holds the last successful service response between requestCnh and onActivityResult. It is
     * null before any response arrives and again after downloadDocuments completes its try block.
     */
    private var cnhDigital: CnhDigital? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(br.gov.tordetra.cnhe.R.layout.passo_3_activity)
        setupToolbar()
        setupListeners()
    }

    /**
     * The home (up) button behaves like back, and the event is still passed on to the superclass
     * afterwards.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 3: result of the PIN registration screen
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            val preferencesStore = PreferencesStore(this)
            // A missing PIN becomes an empty string. The download runs only if a response was
            // stored in cnhDigital, so a PIN result with no stored response does nothing.
            val pin = preferencesStore.pin ?: ""
            cnhDigital?.let { downloadDocuments(it, pin) }
        }
    }

private fun setupListeners() {
    // The watcher formats the number as it is typed and receives the field only through a
    // WeakReference.
    val telefoneMask = PhoneNumberTextWatcher(WeakReference(telefoneEditText), PhoneNumberFormatType.PT_BR)
    telefoneEditText.addTextChangedListener(telefoneMask)

    // The keyboard's Go action runs the same validation as the button and consumes the event.
    // Other actions return false, so default handling proceeds.
    telefoneEditText.setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_GO) {
            validatePhone()
            true
        } else false
    }

    concluirButton.setOnClickListener { validatePhone() }
}


private fun setupToolbar() {
    setSupportActionBar(toolbar)
    supportActionBar!!.title = "Validação"
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
}
    private fun clearPhoneError() {
        telefoneTextInputLayout.error = null
        telefoneTextInputLayout.isErrorEnabled = false
    }
    /**
     * Parentheses are stripped, and any remaining text of 12 or more characters is sent; the
     * isNotEmpty test is already implied by the length test. clearPhoneError runs first so an
     * earlier error does not linger after a valid retry.
     */
    private fun validatePhone() {
        telefoneEditText.hideKeyboard()
        clearPhoneError()
        val telefone = telefoneEditText.text.toString().replace("(", "").replace(")", "")
        if (telefone.isNotEmpty() && telefone.length >= 12) {
            requestCnh(telefone)
        } else {
            telefoneTextInputLayout.error = "Informe o número do celular"
            telefoneEditText.requestFocus()
        }
    }


    private fun requestCnh(phone: String) {
        val ni = PreferencesStore(this).ni
        // The bar stays visible until one of the callback paths hides it.
        progressBar.visibility = View.VISIBLE
        val cadastroFraco = this.intent.getStringExtra("cadastro_fraco_key") ?: ""
        // The first space-separated piece is the DDD, and the second and third pieces joined are
        // the number. For example, "61 98765 4321" gives ddd "61" and number "987654321". With
        // fewer than three pieces the number is empty, and with no spaces the whole text becomes
        // the DDD.
        val phonePieces = phone.split(" ")
        val ddd = if (phonePieces.isNotEmpty()) phonePieces[0] else ""
        val phoneNumber = if (phonePieces.size > 2) phonePieces[1] + phonePieces[2] else ""
        val call = RetrofitConfig().habilitarObterCnh()
                .habilitarObterCnh(ni, cnh = HabilitarObterCnh(ddd, phoneNumber, cadastroFraco))
        call.enqueue(object : Callback<CnhDigital> {
            override fun onResponse(call: Call<CnhDigital>?, response: Response<CnhDigital>?) {
                // While the activity is finishing, no dialog or navigation happens, but the
                // progress bar is still hidden further down.
                if (!isFinishing) {
                    if (response != null && response.isSuccessful && response.body() != null) {
                        Answers.getInstance().logCustom(CustomEvent("HABILITACAO_USUARIO"))
                        br.gov.tordetra.cnhe.util.logInfo("Retorno do Serviço login: " + response.body()!!.toString())
                        setCnhDigital(response.body())
                        val pin = PreferencesStore(this@Passo3Activity).pin ?: ""
                        // With a complete registration and a saved PIN, the download starts
                        // immediately. Otherwise the PIN screen opens and the download waits for
                        // onActivityResult with request code 3.
                        if (isCadastroCompleto() && pin.isNotEmpty()) {
                            getCnhDigital()?.let { downloadDocuments(it, pin) }
                        } else {
                            val intent = Intent(this@Passo3Activity, CadastrarPINActivity::class.java)
                            startActivityForResult(intent, 3)
                        }
                        progressBar.visibility = View.INVISIBLE
                        // Returning here skips the error handling below for a successful response.
                        return
                    }
                    val logMessage = response!!.code().toString() + " - cpf: " + ni
                    Crashlytics.setString("habilitar_obter_cnh", logMessage)
                    // Code 700 is only logged with the ni. Any other failure shows the server's
                    // mensagem from errorConverter, or the default error text when that is null.
                    // Codes of 500 and up get a message dialog, and lower codes a confirm dialog.
                    if (response.code() != 700) {
                        var message = RetrofitConfig().errorConverter(response.errorBody(), this@Passo3Activity)
                                .mensagem
                        if (message == null) {
                            message = getString(R.string.erro_padrao_msg)
                        }
                        if (response.code() >= 500) {
                            showMessageDialog(message, null, supportFragmentManager)
                        } else {
                            showConfirmDialog(message, null, supportFragmentManager)
                        }
                    }
                }
                progressBar.visibility = View.INVISIBLE
            }

            override fun onFailure(call: Call<CnhDigital>?, t: Throwable?) {
                progressBar.visibility = View.INVISIBLE
                // The timeout text is chosen only for SocketTimeoutException; every other
                // throwable, including null, gets the default error text.
                this@Passo3Activity.showFailureDialog(null, supportFragmentManager, null, t, (if (t is SocketTimeoutException) {
                    getText(R.string.erro_padrao_msg_timeout)
                } else {
                    getText(R.string.erro_padrao_msg)
                }).toString())
            }
        })
    }

    /**
     * removeCnhWalletFile(false) runs before encryptCnhDocument. If a WalletException is thrown
     * anywhere in the try block, later preferences are not written, cnhDigital keeps its value, no
     * screen opens, and removeCnhWalletFile() runs with its default argument. An already-exists
     * exception shows no dialog; other exceptions show their message, or an empty string.
     */
    fun downloadDocuments(cnhDigital: CnhDigital, pin: String) {
        try {
            br.gov.tordetra.cnhe.util.logInfo("[baixarDocumentos] - chamando criptografarDocumentoCnh")
            removeCnhWalletFile(false)
            encryptCnhDocument(cnhDigital, pin)
            val preferencesStore = PreferencesStore(this)
            preferencesStore.setRetratoPreferences(if (cnhDigital.retratoCondutor != null) cnhDigital.retratoCondutor.base64!! else "")
            preferencesStore.setExibeCarteiraPreferences(cnhDigital.dadosCnh?.indExibe ?: "")
            preferencesStore.setSituacaoTarjaCnh(cnhDigital.dadosCnh?.indTarja ?: "")
            preferencesStore.setMensagemTarjaCnh(cnhDigital.dadosCnh?.mensagemTarjaCnh ?: "")
            preferencesStore.setAutenticacaoBiometricaHabilitada(preferencesStore.isAutenticacaoBiometricaHabilitada())
            // The QR code banner message falls back to the CNH banner message when its own value
            // is null or empty.
            val mensagemTarjaQrCode = if (!cnhDigital.dadosCnh?.mensagemTarjaQrCode.isNullOrEmpty()) {
                cnhDigital.dadosCnh?.mensagemTarjaQrCode ?: ""
            } else {
                cnhDigital.dadosCnh?.mensagemTarjaCnh ?: ""
            }
            preferencesStore.setMensagemTarjaQrcode(mensagemTarjaQrCode)
            preferencesStore.setNomeCondutor(cnhDigital.dadosCnh?.nomeCondutor ?: "")
            preferencesStore.setNumeroFormularioCnh(cnhDigital.dadosCnh?.numeroFormularioCnh ?: "")
            // Both availability flags are reset once the downloaded document has been stored.
            preferencesStore.setNovaCnhDisponivel(false)
            preferencesStore.setCnhDisponivelDownload(false)
            // Clearing the field means a later PIN result cannot trigger a second download of the
            // same response.
            setCnhDigital(null)
            openDocumentsScreen()
            br.gov.tordetra.cnhe.util.logInfo("[baixarDocumentos] - chamando criptografarDocumentoCnh - ok")
        } catch (e: WalletException) {
            removeCnhWalletFile()
            if (e !is WalletDocumentAlreadyExistsException) {
                val mensagem = e.message ?: ""
                showMessageDialog(mensagem, null, supportFragmentManager)
            }
        }
    }

    fun openDocumentsScreen() {
        val intent = Intent(this, MeusDocumentosActivity::class.java)
        intent.putExtra("MeusDocumentosActiviy_adicionouDocumento", true)
        // Together with NEW_TASK, CLEAR_TASK finishes every activity in the current task, so
        // pressing back from MeusDocumentosActivity does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        this.startActivity(intent)
    }

    fun getCnhDigital(): CnhDigital? {
        return cnhDigital
    }

    fun setCnhDigital(cnhDigital: CnhDigital?) {
        this.cnhDigital = cnhDigital
    }
}
