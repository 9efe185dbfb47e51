/*
 * Collects a new user's portal registration data, checks it locally, asks for acceptance of terms,
 * then posts it through Retrofit and reports the outcome in dialogs. Control runs from the button
 * or the GO key through validateAndConfirm and validateForm to the terms dialog, then
 * onTermsAccepted, sendCadastro and its callback. The CPF arrives as an intent extra and is reread
 * from the intent at each step, so the on-screen CPF field is only for display. A successful reply
 * shows a confirm dialog whose positive button opens the login screen in a fresh task.
 */
package br.gov.tordetra.cnhe.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.CadastrarNoPortal
import br.gov.tordetra.cnhe.service.Cadastro
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.ui.dialogfragment.ConfirmDialogFragment
import br.gov.tordetra.cnhe.ui.dialogfragment.TermsDialogFragment
import br.gov.tordetra.cnhe.util.MaskFormatters
import br.gov.tordetra.cnhe.util.hideKeyboard
import br.gov.tordetra.cnhe.util.showWarningDialog
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import kotlinx.android.synthetic.main.novo_cadastro_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements both dialog listener interfaces so the terms dialog and the success confirmation call
 * back into this activity.
 */
class NovoCadastroActivity : WalletActivity(), ConfirmDialogFragment.ConfirmListener, TermsDialogFragment.TermsListener {
  /**
   * Shared by validateForm, which switches leniency off before parsing so an impossible date such
   * as 31/02/2000 throws instead of rolling over into March.
   */
  private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.novo_cadastro_activity)
    setupToolbar()
    val cpf = intent.getStringExtra("CPF_EXTRA")
    // Display only; every later step reads the CPF from the extra again.
    cpfEditText.setText(formatCpf(cpf))
    setupListeners()
  }

  private fun setupListeners() {
    // The mask pattern matches the dd/MM/yyyy format parsed in validateForm; the slashes are
    // removed again before sending.
    dataNascimentoEditText.addTextChangedListener(MaskFormatters.factory.createWatcher("##/##/####"))
    cadastrarButton.setOnClickListener { validateAndConfirm() }
    // GO on the last field submits just like the button; returning true consumes the action, and
    // any other action falls through with false.
    confirmeSenhaEditText.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
      if (actionId == EditorInfo.IME_ACTION_GO) {
        validateAndConfirm()
        return@setOnEditorActionListener true
      }
      false
    }
  }
  private fun setupToolbar() {
    setSupportActionBar(toolbar)
    supportActionBar?.setTitle("Cadastro Portal DENATRAN")
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  private fun validateAndConfirm() {
    cadastrarButton.hideKeyboard()
    clearErrors()
    // A missing extra makes the !! below throw.
    val cpf = intent.getStringExtra("CPF_EXTRA")
    val senha = senhaEditText.text.toString()
    val nome = nomeCompletoEditText.text.toString()
    val email = emailEditText.text.toString()
    val dataNascimento = dataNascimentoEditText.text.toString()
    val confirmacaoSenha = confirmeSenhaEditText.text.toString()
    if (validateForm(cpf!!, senha, nome, email, dataNascimento, confirmacaoSenha)) {
      showTermsDialog()
    }
  }

  private fun clearErrors() {
    nomeCompletoTextInputLayout.error = null
    nomeCompletoTextInputLayout.isErrorEnabled = false
    cpfTextInputLayout.error = null
    cpfTextInputLayout.isErrorEnabled = false
    dataNascimentoTextInputLayout.error = null
    dataNascimentoTextInputLayout.isErrorEnabled = false
    emailTextInputLayout.error = null
    emailTextInputLayout.isErrorEnabled = false
    senhaTextInputLayout.error = null
    senhaTextInputLayout.isErrorEnabled = false
    confirmeSenhaTextInputLayout.error = null
    confirmeSenhaTextInputLayout.isErrorEnabled = false
  }

  /**
   * Only the first failing check in the when sets its error and focus, so one field error shows
   * per attempt, apart from a parse error set beforehand that can appear with it. Returns true
   * only when every check passes and the date parsed.
   */
  private fun validateForm(cpf: String, senha: String, nome: String, email: String, dataNascimento: String, confirmacaoSenha: String): Boolean {
    // Now minus one day. A birth date parses to midnight, so today's date is after this instant
    // and is rejected, while yesterday's date (midnight before the current time yesterday) is
    // accepted.
    val dataDeOntem = Calendar.getInstance()
    dataDeOntem.add(Calendar.DATE, -1)
    // true when the birth date could not be parsed
    var dataInvalida = false
    var dataNascimentoValida: Date? = null
    dateFormat.isLenient = false
    try {
      dataNascimentoValida = dateFormat.parse(dataNascimento)
    } catch (e: ParseException) {
      dataNascimentoTextInputLayout.error = "Informe uma data de nascimento v\u00e1lida"
      dataInvalida = true
    }
    when {
      TextUtils.isEmpty(nome.trim()) -> {
        nomeCompletoTextInputLayout.error = "Informe o nome completo"
        nomeCompletoEditText.requestFocus()
      }
      !nome.trim().contains(" ") -> {
        nomeCompletoTextInputLayout.error = "Informe o nome completo"
        nomeCompletoEditText.requestFocus()
      }
      TextUtils.isEmpty(cpf.trim()) -> {
        cpfTextInputLayout.error = "Informe o n\u00famero do CPF"
        cpfEditText.requestFocus()
      }
      // Only a lower bound on the trimmed length is checked here.
      cpf.trim().length < 11 -> {
        cpfTextInputLayout.error = "CPF deve conter 11 d\u00edgitos"
        cpfEditText.requestFocus()
      }
      !dataInvalida && dataNascimentoValida != null && dataNascimentoValida.after(dataDeOntem.time) -> {
        dataNascimentoTextInputLayout.error = "N\u00e3o \u00e9 poss\u00edvel informar uma data futura"
      }
      // Strict parsing still accepts unpadded fields, e.g. "1/2/2000" parses but has length 8, so
      // it is rejected here.
      !dataInvalida && dataNascimento.trim().length < 10 -> {
        dataNascimentoTextInputLayout.error = "Informe uma data de nascimento v\u00e1lida (DD/MM/AAAA)"
      }
      !dataInvalida && TextUtils.isEmpty(dataNascimento.trim()) -> {
        dataNascimentoTextInputLayout.error = "Informe a data de nascimento"
      }
      TextUtils.isEmpty(email.trim()) -> {
        emailTextInputLayout.error = "Informe o e-mail"
        emailEditText.requestFocus()
      }
      email.trim().contains(" ") -> {
        emailTextInputLayout.error = "Informe um endere\u00e7o de e-mail v\u00e1lido"
        emailEditText.requestFocus()
      }
      TextUtils.isEmpty(senha.trim()) -> {
        senhaTextInputLayout.error = "Informe a senha"
        senhaEditText.requestFocus()
      }
      TextUtils.isEmpty(confirmacaoSenha.trim()) -> {
        confirmeSenhaTextInputLayout.error = "Confirme a senha"
        confirmeSenhaEditText.requestFocus()
      }
      // Both passwords need at least six characters after trimming, but the equality check below
      // compares the untrimmed text, so a trailing space alone makes them differ.
      senha.trim().length < 6 -> {
        senhaTextInputLayout.error = "A senha deve possuir no m\u00ednimo seis caracteres"
        senhaEditText.requestFocus()
      }
      confirmacaoSenha.trim().length < 6 -> {
        confirmeSenhaTextInputLayout.error = "A confirma\u00e7\u00e3o de senha deve possuir no m\u00ednimo seis caracteres"
        confirmeSenhaEditText.requestFocus()
      }
      confirmacaoSenha != senha -> {
        confirmeSenhaTextInputLayout.error = "As senhas devem ser iguais"
        confirmeSenhaEditText.requestFocus()
      }
      else -> return !dataInvalida
    }
    return false
  }

  /**
   * The birth date arrives already stripped of slashes. The progress bar is shown before
   * enqueueing and hidden in both callbacks.
   */
  private fun sendCadastro(cpf: String, senha: String, nome: String, email: String, dataNascimento: String) {
    val service = RetrofitConfig().cadastrarNoPortalService()
    val cadastrar = service.cadastrarNoPortal(request = CadastrarNoPortal(cpf, senha, nome, email, dataNascimento))
    progressBar.visibility = View.VISIBLE
    cadastrar.enqueue(object : Callback<Cadastro> {
      override fun onResponse(call: Call<Cadastro>, response: Response<Cadastro>?) {
        // The else belongs to the inner if, so while the activity is finishing no dialog is shown
        // at all; the progress bar is still hidden below.
        if (!isFinishing) if (response != null && response.isSuccessful && response.body() != null) {
          val cadastro = response.body()!!
          val mensagem = cadastro.mensagem
          showConfirmDialog(mensagem!!, this@NovoCadastroActivity, supportFragmentManager, "Ok")
          Answers.getInstance().logCustom(CustomEvent("CADASTRO_PORTAL"))
        } else {
          // Every non-success code is recorded in Crashlytics together with the CPF before being
          // routed below.
          val code = response!!.code()
          Crashlytics.setString("cadastro_portal", "$code - cpf: $cpf")
          when {
            code == 422 -> {
              // A 422 body is parsed into a Cadastro so its per-field validation messages can be
              // listed.
              val cadastro = RetrofitConfig().errorCadastroConverter(response.errorBody()!!)
              showCadastroMessages(cadastro)
            }
            // Code 700 shows nothing to the user.
            code == 700 -> {
            }
            // Server errors use the message dialog; any other code uses the warning dialog.
            code >= 500 -> {
              val mensagemErro = extractErrorMessage(response)
              showMessageDialog(mensagemErro, null, supportFragmentManager)
            }
            else -> {
              val mensagemErro = extractErrorMessage(response)
              showWarningDialog(mensagemErro, null, supportFragmentManager)
            }
          }
        }
        progressBar.visibility = View.INVISIBLE
      }

      override fun onFailure(call: Call<Cadastro>, t: Throwable) {
        progressBar.visibility = View.INVISIBLE
        // A timeout gets its own message text; every other failure uses the default error text.
        this@NovoCadastroActivity.showFailureDialog(null, supportFragmentManager, null, t,
                if ((t is SocketTimeoutException)) getText(R.string.erro_padrao_msg_timeout).toString() else getText(R.string.erro_padrao_msg).toString()
        )
      }
    })
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // The toolbar's up arrow acts as Back, and the item is still passed on to super.
    if (item.itemId == android.R.id.home) {
      onBackPressed()
    }
    return super.onOptionsItemSelected(item)
  }

  /**
   * Falls back to the default error string when the error body yields no message.
   */
  private fun extractErrorMessage(response: Response<Cadastro>?): String {
    val retorno = RetrofitConfig().errorConverter(response?.errorBody(), this)
    return retorno.mensagem ?: getString(R.string.erro_padrao_msg)
  }

  /**
   * Joins the top-level message (empty if absent) with one line per validation error; "Erro" with
   * errors "A" and "B" becomes "Erro\nA\nB\n".
   */
  private fun showCadastroMessages(cadastro: Cadastro) {
    var mensagem = cadastro.mensagem
    if (mensagem == null) {
      mensagem = ""
    }
    val validacoes = cadastro.errosValidacao
    if (validacoes != null && !validacoes.isEmpty()) {
      var aux = ""
      for (validacao in validacoes) {
        aux += validacao.mensagem + "\n"
      }
      mensagem = mensagem + "\n" + aux
    }
    showWarningDialog(mensagem, null, supportFragmentManager)
  }

  override fun onPositiveClicked(dialog: ConfirmDialogFragment) {
    val intent = Intent(this, LoginActivity::class.java)
    // Clearing the task means Back from login does not return to this form.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(intent)
  }

  private fun showTermsDialog() {
    val fragment = TermsDialogFragment()
    // Without the listener, acceptance would never reach onTermsAccepted.
    fragment.setListener(this)
    fragment.show(supportFragmentManager, "dialog")
  }

  override fun onTermsAccepted(dialog: TermsDialogFragment) {
    val cpf = intent.getStringExtra("CPF_EXTRA")
    val senha = senhaEditText.text.toString()
    val nome = nomeCompletoEditText.text.toString()
    val email = emailEditText.text.toString()
    val dataNascimento = dataNascimentoEditText.text.toString()
    // E.g. "12/03/1990" becomes "12031990", the form sent in the request.
    var dataNascimentoSemBarras = stripSlashes(dataNascimento)
    // When offline no request is made and only a warning is shown.
    if (isNetworkAvailable()) {
      sendCadastro(cpf!!, senha, nome, email, dataNascimentoSemBarras)
    } else {
      progressBar.visibility = View.INVISIBLE
      val aviso = getString(R.string.sem_conexao)
      showWarningDialog(aviso, null, supportFragmentManager)
    }
  }

  private fun stripSlashes(data: String): String {
    return data.replace("/", "")
  }
}
