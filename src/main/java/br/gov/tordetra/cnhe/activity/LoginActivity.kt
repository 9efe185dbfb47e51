/*
 * Signs a user in either with a CPF and password or with an authorization code returned by
 * GovBrActivity. onCreate wires the toolbar, listeners, the CPF input mask and the focus tints.
 * Submitting the form validates the fields, checks the network and calls the CPF login service.
 * The gov.br button clears stored state, launches GovBrActivity, and onActivityResult passes the
 * returned code to the gov.br login service. Both service calls handle results the same way: a
 * usable body goes to onAuthorizationReceived, which either reports a blocked device or saves the
 * session and opens MeusDocumentosActivity, while failed responses are mapped by HTTP status to
 * dialogs.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.extensions.stripNonAlphanumeric
import br.gov.tordetra.cnhe.service.Autorizacao
import br.gov.tordetra.cnhe.service.Login
import br.gov.tordetra.cnhe.service.LoginGovBr
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.util.MaskFormatters
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.hideKeyboard
import br.gov.tordetra.cnhe.util.logInfo
import br.gov.tordetra.cnhe.util.parseUserToken
import br.gov.tordetra.cnhe.util.resetPreferences
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import br.gov.tordetra.cnhe.util.showOkDialog

import com.crashlytics.android.answers.CustomEvent
import com.google.android.material.textfield.TextInputLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.net.SocketTimeoutException

class LoginActivity : WalletActivity() {

    /**
     * Holds the CPF with dots and dashes removed, as written by validateFields; submitLoginForm
     * reads it right after validation succeeds. For example, "123.456.789-09" becomes
     * "12345678909". It stays empty until the first validation.
     */
    private var cpf = ""

    // region Helper methods

    private fun loginWithGovBr(code: String) {
        // Builds the gov.br request from the authorization code and the redirect URL string
        // resource, then enqueues it asynchronously. The progress card is shown before enqueue and
        // hidden again in either callback.
        RetrofitConfig().loginGovBr().login(
            loginGovBr =
                LoginGovBr(
                    code = code,
                    urlRedirect = getString(R.string.gov_br_redirect_url)
                )
        ).apply {
            findViewById<CardView>(ViewIds.progressBar).visibility = View.VISIBLE
            enqueue(object : Callback<Autorizacao> {
                override fun onResponse(
                    call: Call<Autorizacao>,
                    loginResponse: Response<Autorizacao>?
                ) {
                    // When the activity is already finishing, the dialogs and navigation are
                    // skipped. The progress card is still hidden after this block.
                    if (!isFinishing) {
                        val autorizacao = loginResponse?.body()
                        // Success needs all three conditions: a non-null response, a 2xx status
                        // and a non-null body. A 2xx response with an empty body falls into the
                        // else branch. Its status matches none of the specific cases, so it ends
                        // in the generic confirm dialog built by parseErrorMessage.
                        if (loginResponse != null && loginResponse.isSuccessful && autorizacao != null) {
                            logInfo("Retorno do Serviço chamarServicoLoginGovBr: $autorizacao")
                            com.crashlytics.android.answers.Answers.getInstance().logCustom(CustomEvent("LOGIN"))
                            onAuthorizationReceived(autorizacao) // Verifica se está bloqueado
                        } else {
                            // Records the HTTP status and the gov.br authorization code under the
                            // Crashlytics key "logingovbr" before the error is shown, so the
                            // values are attached to any later crash report.
                            com.crashlytics.android.Crashlytics.setString("logingovbr", "${loginResponse?.code()} - code: $code")
                            // Specific statuses are tested before the range check. 700 shows
                            // nothing, 425 reports an expired activation link, and 426 reports
                            // that an activation e-mail was sent. Any status of 500 or above uses
                            // showMessageDialog, and every other status uses showConfirmDialog.
                            when {
                                loginResponse?.code() == 700 -> {
                                    // Código 700: nenhuma mensagem é exibida
                                }
                                loginResponse?.code() == 425 -> {
                                    showConfirmDialog(
                                        message = "O link de ativação enviado para o e-mail informado no cadastro expirou. Será necessário realizar um novo cadastro.",
                                        fragmentManager = supportFragmentManager
                                    )
                                }
                                loginResponse?.code() == 426 -> {
                                    showConfirmDialog(
                                        message = "Um e-mail contendo um link para ativação foi enviado para o endereço de e-mail informado no cadastro. Verifique sua conta de e-mail, incluindo a caixa de spam, e clique no link para confirmar seu cadastro.",
                                        fragmentManager = supportFragmentManager
                                    )
                                }
                                (loginResponse?.code() ?: 0) >= 500 -> {
                                    val message = parseErrorMessage(loginResponse)
                                    showMessageDialog(message, fragmentManager = supportFragmentManager)
                                }
                                else -> {
                                    val message = parseErrorMessage(loginResponse)
                                    showConfirmDialog(message, fragmentManager = supportFragmentManager)
                                }
                            }
                        }
                    }
                    findViewById<CardView>(ViewIds.progressBar).visibility = View.INVISIBLE
                }

                // Runs when no HTTP response arrived at all, such as on a network error. A
                // SocketTimeoutException gets its own timeout message, and any other throwable
                // gets the default error text. This callback has no isFinishing check.
                override fun onFailure(call: Call<Autorizacao>, ex: Throwable) {
                    findViewById<CardView>(ViewIds.progressBar).visibility = View.INVISIBLE
                    this@LoginActivity.showFailureDialog(
                        fragmentManager = supportFragmentManager,
                        exception = ex,
                        message =
                        getText(
                            if (ex is SocketTimeoutException) R.string.erro_padrao_msg_timeout
                            else R.string.erro_padrao_msg
                        ).toString()
                    )
                }
            })
        }
    }

    /**
     * Wallet files and preferences are cleared before GovBrActivity opens, so no earlier session
     * data survives a gov.br attempt. Request code 1 must match the check in onActivityResult.
     */
    private fun launchGovBrActivity() {
        resetLoginState()
        val intent = Intent(this, GovBrActivity::class.java)
        startActivityForResult(intent, 1)
    }

    private fun resetLoginState() {
        clearWalletFiles()
        resetPreferences(this)
    }

    private fun showBlockedDevice() {
        clearWalletFiles()
        showConfirmDialog(
            message = getText(R.string.aparelho_bloqueado).toString(),
            fragmentManager = supportFragmentManager
        )
    }

    /**
     * Clears the previous errors on both input layouts first, so a corrected field does not keep
     * an old message. The checks run in order and stop at the first failure, so only one field
     * gets an error and focus. The CPF is only checked for being non-empty; its length is not
     * checked. As a side effect, this method sets the cpf field even when validation fails.
     */
    private fun validateFields(): Boolean {
        findViewById<TextInputLayout>(ViewIds.senhaTextInputLayout).error = null
        findViewById<TextInputLayout>(ViewIds.senhaTextInputLayout).isErrorEnabled = false
        findViewById<TextInputLayout>(ViewIds.cpfTextInputLayout).error = null
        findViewById<TextInputLayout>(ViewIds.cpfTextInputLayout).isErrorEnabled = false

        // Removes only the "." and "-" characters that the mask inserts, then trims.
        cpf = findViewById<AppCompatEditText>(ViewIds.cpfEditText).text.toString()
            .replace(".", "").replace("-", "").trim()
        val senha = findViewById<AppCompatEditText>(ViewIds.senhaEditText).text.toString().trim()

        var ok = true

        if (TextUtils.isEmpty(cpf)) {
            findViewById<TextInputLayout>(ViewIds.cpfTextInputLayout).error = "Informe o número do CPF"
            findViewById<AppCompatEditText>(ViewIds.cpfEditText).requestFocus()
            ok = false
        } else if (TextUtils.isEmpty(senha)) {
            findViewById<AppCompatEditText>(ViewIds.senhaEditText).requestFocus()
            findViewById<TextInputLayout>(ViewIds.senhaTextInputLayout).error =
                getString(R.string.senha_vazia_msg)
            ok = false
        } else if (senha.length < 6) {
            findViewById<AppCompatEditText>(ViewIds.senhaEditText).requestFocus()
            findViewById<TextInputLayout>(ViewIds.senhaTextInputLayout).error =
                "A senha deve possuir no mínimo seis caracteres"
            ok = false
        }

        return ok
    }

    private fun setupListeners() {
        findViewById<AppCompatButton>(ViewIds.entrarButton).setOnClickListener {
            submitLoginForm()
        }
        // The keyboard's Send action submits the same way as the button. Returning true consumes
        // the event; any other action returns false so the default handling runs.
        findViewById<AppCompatEditText>(ViewIds.senhaEditText).setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_SEND) {
                submitLoginForm()
                return@OnEditorActionListener true
            }
            return@OnEditorActionListener false
        })
        findViewById<TextView>(ViewIds.esqueciASenhaButton).setOnClickListener {
            startActivity(
                Intent(
                    this,
                    EsqueciASenhaActivity::class.java
                )
            )
        }
        findViewById<TextView>(ViewIds.oQueEhGovBrButton).setOnClickListener {
            showOkDialog(
                mensagem = "Em poucos dias o seu login na CDT vai sofrer alterações e será feito pelo acesso gov.br, uma conta de acesso única para todos os serviços do Governo Federal. Mais facilidade e melhor experiência para o cidadão ao acessar as soluções de Governo.",
                fragmentManager = supportFragmentManager
            )
        }
        findViewById<AppCompatButton>(ViewIds.entrarComGovBrButton).setOnClickListener {
            launchGovBrActivity()
        }
        // Focus tint for the password field is set up here; the CPF field gets its tint in
        // onCreate.
        setupFocusTint(findViewById<AppCompatEditText>(ViewIds.senhaEditText),
            findViewById<ImageView>(ViewIds.senhaImageView)
        )
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.title = "Entrar"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Hides the keyboard, then stops if validation fails. On success, validateFields has already
     * set the cpf field that is passed to loginWithCpf.
     */
    private fun submitLoginForm() {
        findViewById<AppCompatEditText>(ViewIds.cpfEditText).hideKeyboard()
        if (!validateFields()) return

        // Remove espaços em branco no início e no fim da senha
        val senha = findViewById<AppCompatEditText>(ViewIds.senhaEditText).text.toString().trim { it <= ' ' }

        // When the network is unavailable, no request is made and only the no-connection dialog is
        // shown.
        if (isNetworkAvailable()) {
            loginWithCpf(cpf, senha)
        } else {
            showConfirmDialog(
                message = getString(R.string.sem_conexao),
                fragmentManager = supportFragmentManager
            )
        }

    }

    /**
     * Reacts only to request code 1 with RESULT_OK. A missing or empty "code" extra is ignored
     * without any message, and the user stays on this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val authorizationCode = data?.extras?.getString("code") ?: ""
            if (authorizationCode.isNotEmpty()) {
                loginWithGovBr(authorizationCode)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Calls finish explicitly after the default back handling.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        setupToolbar()
        setupListeners()
        // The mask formats typed digits as a CPF, for example 12345678909 as 123.456.789-09.
        // validateFields removes the dots and dash again before the value is used.
        findViewById<AppCompatEditText>(ViewIds.cpfEditText).addTextChangedListener(
            MaskFormatters.factory.createWatcher("###.###.###-##")
        )
        setupFocusTint(findViewById<AppCompatEditText>(ViewIds.cpfEditText),
            findViewById<ImageView>(ViewIds.cpfImageView)
        )
        // Tints the indeterminate spinner with the accent color. SRC_IN keeps the drawable's shape
        // and replaces its color.
        findViewById<ProgressBar>(ViewIds.progress).indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.colorAccent
            ), PorterDuff.Mode.SRC_IN
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow is routed to the same back handling. The method still returns the
        // superclass result.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    //endregion Helper methods

    // region Chamada do Serviço

    private fun loginWithCpf(cpf: String, senhaConta: String) {
        // Sends the stripped CPF as ni along with the password. The response is handled the same
        // way as in loginWithGovBr, with the same status mapping.
        RetrofitConfig().loginService().login(
            login =
                Login(
                    ni = cpf,
                    senha = senhaConta
                )
        ).apply {
            findViewById<CardView>(ViewIds.progressBar).visibility = View.VISIBLE
            enqueue(object : Callback<Autorizacao> {
                override fun onResponse(
                    call: Call<Autorizacao>,
                    loginResponse: Response<Autorizacao>?
                ) {
                    if (!isFinishing) {
                        if (loginResponse != null && loginResponse.isSuccessful && loginResponse.body() != null) {
                            logInfo("Retorno do Serviço chamarServicoLogin: ${loginResponse.body()!!.toString()}")
                            com.crashlytics.android.answers.Answers.getInstance().logCustom(CustomEvent("LOGIN"))
                            onAuthorizationReceived(loginResponse.body()!!) // Verifica se está bloqueado
                        } else {
                            // Caso contrário, precisa tratar o erro
                            com.crashlytics.android.Crashlytics.setString("login", "${loginResponse!!.code()} - cpf: $cpf")
                            when {
                                loginResponse.code() == 700 -> {
                                    // Código 700: nenhuma mensagem é exibida
                                }
                                loginResponse.code() == 425 -> {
                                    showConfirmDialog(
                                        message = "O link de ativação enviado para o e-mail informado no cadastro expirou. Será necessário realizar um novo cadastro.",
                                        fragmentManager = supportFragmentManager
                                    )
                                }
                                loginResponse.code() == 426 -> {
                                    showConfirmDialog(
                                        message = "Um e-mail contendo um link para ativação foi enviado para o endereço de e-mail informado no cadastro. Verifique sua conta de e-mail, incluindo a caixa de spam, e clique no link para confirmar seu cadastro.",
                                        fragmentManager = supportFragmentManager
                                    )
                                }
                                loginResponse.code() >= 500 -> {
                                    val message = parseErrorMessage(loginResponse)
                                    showMessageDialog(message, fragmentManager = supportFragmentManager)
                                }
                                else -> {
                                    val message = parseErrorMessage(loginResponse)
                                    showConfirmDialog(message, fragmentManager = supportFragmentManager)
                                }
                            }
                        }
                    }
                    findViewById<CardView>(ViewIds.progressBar).visibility = View.INVISIBLE
                }

                override fun onFailure(call: Call<Autorizacao>, ex: Throwable) {
                    findViewById<CardView>(ViewIds.progressBar).visibility = View.INVISIBLE
                    this@LoginActivity.showFailureDialog(
                        fragmentManager = supportFragmentManager,
                        exception = ex,
                        message =
                        getText(
                            if (ex is SocketTimeoutException) R.string.erro_padrao_msg_timeout
                            else R.string.erro_padrao_msg
                        ).toString()
                    )
                }
            })
        }
    }

    /**
     * Converts the error body through RetrofitConfig's errorConverter and reads its mensagem. When
     * that is null, the default error string is returned instead. The 2xx empty-body case also
     * ends here, where errorBody is null.
     */
    private fun parseErrorMessage(loginResponse: Response<Autorizacao>?): String {
        var message = RetrofitConfig()
                         .errorConverter(loginResponse?.errorBody(), this).mensagem
        if(message==null){
            message = getString(R.string.erro_padrao_msg)
        }
        return message!!
    }

    /**
     * Verifica se o dispositivo está bloqueado e, em caso contrário, salva a sessão e abre os documentos.
     */
    private fun onAuthorizationReceived(autorizacao: Autorizacao) {
        // Only an explicit true blocks the login; null or false continue to saving the session.
        if (autorizacao.dispositivoBloqueado == true) {
            showBlockedDevice()
        } else {
            saveSessionAndOpenDocuments(autorizacao)
        }
    }

    /**
     * Salva dados de sessão (token, NI, nome do usuário) e navega para Meus Documentos.
     */
    private fun saveSessionAndOpenDocuments(autorizacao: Autorizacao) {
        // Expects a non-null token. The user's ni and nome come from decoding that token with
        // parseUserToken, not from separate response fields. The ni goes through
        // stripNonAlphanumeric before it is stored.
        val user = parseUserToken(autorizacao.token!!)
        val store = PreferencesStore(this)
        store.token = autorizacao.token
        store.ni = user.ni.stripNonAlphanumeric()
        store.nomeUsuario = user.nome
        val intent = Intent(this@LoginActivity, MeusDocumentosActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes this activity and everything below it, so
        // pressing back from the documents screen does not return to the login screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    //endregion Chamada do Serviço
}
