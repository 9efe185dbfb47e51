/*
 * Lets the user share a vehicle's digital CRLV with another CPF, taking the vehicle data from the
 * "CRLV_EXTRA" intent extra, which is read both in onCreate and again in shareCrlv. A button tap
 * or the keyboard's Go action runs attemptShare, which validates the CPF, checks connectivity and
 * then calls shareCrlv. shareCrlv posts the request through Retrofit and handles the reply
 * asynchronously. On success it appends a share record to the per-Renavam map in PreferencesStore
 * and shows a confirm dialog that closes the screen; on failure it picks a dialog from the HTTP
 * code or exception type.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.entities.CRLVCompartilhamento
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.CompartilharCrlvRequest
import br.gov.tordetra.cnhe.service.CompartilharCrlvResponse
import br.gov.tordetra.cnhe.service.DadosCrlv
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.ui.dialogfragment.ConfirmDialogFragment
import br.gov.tordetra.cnhe.util.MaskFormatters
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.hideKeyboard
import br.gov.tordetra.cnhe.util.ifBothNotNull
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import br.gov.tordetra.cnhe.util.showWarningDialog
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import kotlinx.android.synthetic.main.compartilhar_crlv_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompartilharCrlvActivity : PinProtectedBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.compartilhar_crlv_activity)

        val dados = intent.getParcelableExtra<DadosCrlv>("CRLV_EXTRA")

        mensagemTextView.text = "Informe o CPF para quem deseja compartilhar seu CRLV Digital."
        // Replaces the generic prompt only when both marcaModelo and placa are non-null, so the
        // vehicle can be named in the text.
        ifBothNotNull(dados.marcaModelo, dados.placa) { marcaModelo, placa ->
            mensagemTextView.text =
                "Informe o CPF com o qual deseja compartilhar o CRLV Digital do veículo $marcaModelo (placa $placa)."
        }

        // Runs after the ifBothNotNull block so the alias hint is appended to whichever prompt was
        // chosen, after a blank line.
        mensagemTextView.text = "${mensagemTextView.text}" +
                "\n" +
                "\n" +
                "Opcionalmente, forneça um apelido para lembrar mais facilmente da pessoa com quem irá compartilhar seu documento."

        setupToolbar()
        setupListeners()
    }

    /**
     * For the Up arrow the screen is closed through onBackPressed, and super's result is still
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId == android.R.id.home) {
        true  -> {
            onBackPressed()
            super.onOptionsItemSelected(item)
        }

        false -> super.onOptionsItemSelected(item)
    }


    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Compartilhar"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupListeners() {
        // The '.' and '-' in this pattern are removed again in attemptShare, validateCpf and
        // shareCrlv before the CPF is used, so "123.456.789-01" becomes "12345678901".
        cpfEditText.addTextChangedListener(MaskFormatters.factory.createWatcher("###.###.###-##"))

        compartilharButton.setOnClickListener { attemptShare() }
        cancelarButton.setOnClickListener { onBackPressed() }

        // Go on the alias field, the last input, submits like the button; returning true consumes
        // the action, and any other action falls through with false.
        aliasEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                cpfEditText.hideKeyboard()
                attemptShare()

                return@setOnEditorActionListener true
            }

            false
        }

        setupFocusTint(cpfEditText, cpfImageView)
    }

    private fun attemptShare() {
        // Order matters: the old error is cleared before validation so that a corrected entry no
        // longer shows it, and the network is checked only for a non-empty CPF.
        cpfEditText.hideKeyboard()

        clearCpfError()
        if (!validateCpf())
            return

        if (isNetworkAvailable()) {
            // This stripped CPF is used only for the local record and the Crashlytics log; the
            // request body rebuilds its own copy from the field text.
            val cpf = cpfEditText.text.toString().trim()
                .replace(".", "")
                .replace("-", "")
            shareCrlv(cpf.trim())
        } else {
            val message = getString(R.string.sem_conexao)
            showWarningDialog(message, fragmentManager = supportFragmentManager)
        }
    }

    /**
     * Rejects only a CPF that is empty once dots, dashes and surrounding spaces are gone; length
     * and check digits are not verified here.
     */
    private fun validateCpf(): Boolean {
        val cpf = cpfEditText.text.toString().replace(".", "").replace("-", "")
        if (cpf.trim().isEmpty()) {
            cpfTextInputLayout.error = "Informe o número do CPF"
            cpfEditText.requestFocus()
            return false
        }
        return true
    }

    private fun shareCrlv(cpf: String) {
        // Hidden again in both onResponse and onFailure.
        progressBar.visibility = View.VISIBLE
        val dados = intent.getParcelableExtra<DadosCrlv>("CRLV_EXTRA")
        val numeroRenavam = dados.numeroRenavam
        val cpfDigitado = cpfEditText.text.toString()
        val apelido = aliasEditText.text.toString().trim()
        // Renavam falls back to an empty string when null, and the trimmed alias may be empty
        // because it is optional.
        val call = RetrofitConfig().compartilharCrlv().compartilharCrlv(
            body = CompartilharCrlvRequest(
                cpfDigitado.replace(".", "").replace("-", ""),
                numeroRenavam.orEmpty(),
                apelido
            )
        )

        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, so views can be touched directly.
        call.enqueue(object : Callback<CompartilharCrlvResponse> {
            override fun onResponse(
                call: Call<CompartilharCrlvResponse>,
                response: Response<CompartilharCrlvResponse>
            ) {
                this@CompartilharCrlvActivity.apply {
                    // Skips storing and dialogs when the activity is closing, but the progress bar
                    // is still hidden below.
                    if (!isFinishing) {
                        if (response.isSuccessful && response.body() != null) {
                            Answers.getInstance().logCustom(CustomEvent("COMPARTILHAR_CRLV"))
                            // Holds the alias, the stripped CPF, the Renavam and the server id as
                            // a string.
                            val crlvCompartilhamento = CRLVCompartilhamento(
                                apelido,
                                cpf,
                                numeroRenavam.orEmpty(),
                                response.body()!!.id.toString(),
                                1
                            )
                            val preferencesStore = PreferencesStore(context = this@CompartilharCrlvActivity)
                            // Read-modify-write of the whole map keeps the shares stored under
                            // other Renavams. Nothing is deduplicated, so sharing twice with the
                            // same CPF stores two entries.
                            val map = preferencesStore.compartilhamentoObjects.toMutableMap()
                            val storedList = map.get(numeroRenavam)
                            val list = storedList?.toMutableList() ?: mutableListOf()
                            list.add(crlvCompartilhamento)
                            map[numeroRenavam.orEmpty()] = list

                            preferencesStore.compartilhamentoObjects = map

                            // When the server sends no message, the CPF is shown as typed, with
                            // its mask, in the fallback text.
                            val mensagem =
                                response.body()!!.mensagem
                                    ?: "CRLV Digital compartilhada com $cpfDigitado"
                            showConfirmDialog(
                                mensagem,
                                ShareConfirmListener(WeakReference(this@CompartilharCrlvActivity)),
                                supportFragmentManager,
                                "Entendi"
                            )
                        } else {
                            // Records the code and CPF before any dialog, so they go with later
                            // crash reports.
                            Crashlytics.setString(
                                "compartilhar_crlv",
                                "${response.code()} - cpf: $cpf"
                            )
                            // Code 700 shows no dialog
                            if (response.code() != 700) {
                                when {
                                    // Codes of 500 and above get a message dialog. Anything lower,
                                    // such as 400, or a 2xx with a null body, gets a warning
                                    // dialog.
                                    response.code() >= 500 -> {
                                        val message = buildErrorMessage(response)
                                        showMessageDialog(message, fragmentManager = supportFragmentManager)
                                    }

                                    else                  -> {
                                        val message = buildErrorMessage(response)
                                        showWarningDialog(message, fragmentManager = supportFragmentManager)
                                    }
                                }
                            }
                        }
                    }
                }
                progressBar.visibility = View.INVISIBLE
            }

            // Hides the progress bar before the dialog. A SocketTimeoutException gets the timeout
            // text; any other throwable gets the generic error text.
            override fun onFailure(call: Call<CompartilharCrlvResponse>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                this@CompartilharCrlvActivity.showFailureDialog(
                    fragmentManager = supportFragmentManager,
                    throwable = t,
                    message = if (t is SocketTimeoutException) getText(R.string.erro_padrao_msg_timeout).toString() else getText(
                        R.string.erro_padrao_msg
                    ).toString()
                )
            }
        })
    }

    private fun buildErrorMessage(response: Response<CompartilharCrlvResponse>): String {
        // Takes mensagem from the converted error body and uses the generic error string when it
        // is null.
        val errorMessage = RetrofitConfig().errorConverter(response.errorBody(), this).mensagem
        return errorMessage ?: getString(R.string.erro_padrao_msg)
    }

    private fun clearCpfError() {
        cpfTextInputLayout.error = null
        // Turning the error off as well as clearing it resets the layout's error state, not just
        // its text.
        cpfTextInputLayout.isErrorEnabled = false
    }

    // Closes the screen once the user confirms the share message
    class ShareConfirmListener(private val compartilharCrlvActivity: WeakReference<CompartilharCrlvActivity>) :
        ConfirmDialogFragment.ConfirmListener {
        /**
         * The WeakReference keeps the dialog's listener from holding the activity; if the activity
         * is gone, get() returns null and the click does nothing.
         */
        override fun onPositiveClicked(dialog: ConfirmDialogFragment) {
            compartilharCrlvActivity.get()?.onBackPressed()
        }
    }
}
