/*
 * Collects an e-mail address, checks it locally and asks a Retrofit service to start password
 * recovery for it. Both the button tap and the keyboard's Go action call sendRecoveryEmail, which
 * validates the field, checks connectivity, shows the progress bar and enqueues the call. The
 * callback then picks a dialog from the HTTP result: the server's message on success, and a parsed
 * error body or an unavailability text on an error status. When no response arrives it shows a
 * timeout or generic text. Both callback paths hide the progress bar.
 */
package br.gov.tordetra.cnhe.activity

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.util.hideKeyboard
import br.gov.tordetra.cnhe.util.logInfo
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showOkDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import kotlinx.android.synthetic.main.esqueci_a_senha_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

class EsqueciASenhaActivity : WalletActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.esqueci_a_senha_activity)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = "Esqueci a senha"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupListeners()

        // Tints the progress view's indeterminate spinner with the accent color; SRC_IN keeps the
        // drawable's shape and swaps its colors.
        this.progress.indeterminateDrawable
                .setColorFilter(
                        ContextCompat.getColor(this, R.color.colorAccent),
                        PorterDuff.Mode.SRC_IN
                )
    }

    private fun setupListeners() {
        prosseguirButton.setOnClickListener { sendRecoveryEmail() }
        // Only the IME Go action is consumed (returns true); other actions return false, so the
        // default handling still runs.
        emailEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                emailEditText.hideKeyboard()
                sendRecoveryEmail()
                true
            } else false
        }
    }

    /**
     * Validation runs before the network check, so a blank field shows an inline error even when
     * offline. A failing check sets the error and refocuses the field; passing both clears any old
     * error.
     */
    private fun sendRecoveryEmail() {
        emailEditText.hideKeyboard()

        var email = emailEditText.text.toString()

        if (TextUtils.isEmpty(email.trim())) {
            emailTextInputLayout.error = "Informe o e-mail"
            emailEditText.requestFocus()
            return
        } else if (email.trim().contains(" ")) {
            emailTextInputLayout.error =
                    "Informe um endereço de e-mail válido"
            emailEditText.requestFocus()
            return
        } else {
            emailTextInputLayout.error = null
        }

        if (!isNetworkAvailable()) {
            showConfirmDialog(
                    message = getString(R.string.sem_conexao),
                    fragmentManager = supportFragmentManager
            )
            return
        }

        // Re-reads the field without trimming, so surrounding spaces are sent and logged as typed.
        email = emailEditText.text.toString()

        val recuperarSenhaCall = RetrofitConfig()
                .recuperarSenhaPorEmail()
                .recuperarSenhaPorEmail(email)

        progressBar.visibility = View.VISIBLE

        // Retrofit on Android delivers both callbacks on the main thread, which is why they touch
        // views directly.
        recuperarSenhaCall.enqueue(object : Callback<DefaultResponse> {

            override fun onResponse(
                call: Call<DefaultResponse>,
                response: Response<DefaultResponse>
            ) {
                // No dialog is opened while the screen is closing, but the progress bar is still
                // hidden below.
                if (!isFinishing) {
                    if (response.isSuccessful && response.body() != null) {
                        Answers.getInstance().logCustom(CustomEvent("ESQUECI_A_SENHA"))

                        logInfo("Retorno do serviço recuperação de senha: ${response.body().toString()}")
                        val mensagem = response.body()?.mensagem!!
                        showOkDialog(
                                mensagem = mensagem,
                                fragmentManager = supportFragmentManager,
                                positiveTextButton = "Ok"
                        )
                    } else {

                        // Stores the status code and e-mail as a Crashlytics key, so later reports
                        // carry the last failed attempt.
                        Crashlytics.setString(
                                "esqueci_a_senha",
                                "${response.code()} - e-mail: $email"
                        )

                        // Codes 500 and above use a message dialog, lower codes a confirm dialog.
                        // In both, 503 gets the fixed unavailability text; other codes show the
                        // converted error body's mensagem, or the default error text when that is
                        // null. For example, 404 opens the confirm dialog with the parsed message.
                        when {
                            response.code() == 700 -> {
                            }
                            response.code() >= 500 -> {
                                showMessageDialog(
                                        message =
                                        if (response.code() != 503) {
                                            val error = RetrofitConfig()
                                                    .errorConverter(response.errorBody()!!, this@EsqueciASenhaActivity)
                                            error.mensagem ?: getString(R.string.erro_padrao_msg)
                                        } else {
                                            getString(R.string.temporarily_unavailable_error)
                                        },
                                        fragmentManager = supportFragmentManager
                                )
                            }
                            else -> {
                                showConfirmDialog(
                                        message =
                                        if (response.code() != 503) {
                                            val error = RetrofitConfig()
                                                    .errorConverter(response.errorBody(), this@EsqueciASenhaActivity)
                                            error.mensagem ?: getString(R.string.erro_padrao_msg)
                                        } else {
                                            getString(R.string.temporarily_unavailable_error)
                                        },
                                        fragmentManager = supportFragmentManager
                                )
                            }
                        }
                    }
                }
                progressBar.visibility = View.INVISIBLE
            }

            // Runs when no HTTP response arrives. A SocketTimeoutException selects the timeout
            // message and any other Throwable the generic one; the throwable itself also goes to
            // the dialog helper.
            override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                this@EsqueciASenhaActivity.showFailureDialog(
                        fragmentManager = supportFragmentManager,
                        error = t,
                        message =
                        if (t is SocketTimeoutException) getText(R.string.erro_padrao_msg_timeout).toString()
                        else getString(R.string.erro_padrao_msg)
                )
            }
        })
    }

    /**
     * The toolbar's up arrow acts as back, and the event is still passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
