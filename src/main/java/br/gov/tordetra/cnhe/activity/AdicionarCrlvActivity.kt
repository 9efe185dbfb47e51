/*
 * Screen where the user types a Renavam and a CRV security number, fetches the matching CRLV from
 * the remote service and keeps it on the device. A tap or the keyboard's Go key runs submitCrlv.
 * It clears and checks the fields, rejects a Renavam that is already downloaded, checks the
 * network and then calls fetchCrlv. A good response goes straight to processCrlvReturn, or first
 * to PIN registration, which resumes in onActivityResult. The crlv and numeroSeguranca fields
 * carry the response and the security number across that detour.
 */
package br.gov.tordetra.cnhe.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import androidx.core.content.ContextCompat
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.entities.CRLVDigital
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.Crlv
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.hideKeyboard
import br.gov.tordetra.cnhe.util.logInfo
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletDocumentAlreadyExistsException
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletException
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import kotlinx.android.synthetic.main.add_crlv_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("StringCompareIsCorrect", "SpellCheckingInspection")
class AdicionarCrlvActivity : PinProtectedBaseActivity() {

  /**
   * Set in fetchCrlv and later written into the stored entry as codigoSegurancaCrv, with an empty
   * string when null.
   */
  var numeroSeguranca: String? = null
  /**
   * PIN read back from preferences after the PIN registration screen returns.
   */
  private var pin = ""
  /**
   * Last successful response body, kept so onActivityResult can still process it after the PIN
   * screen closes.
   */
  var crlv: Crlv? = null

  private fun setupListeners() {
    btnIncluir.setOnClickListener { submitCrlv() }
    // Only IME_ACTION_GO is consumed and submits; other editor actions return false and keep their
    // default handling.
    numeroSegurancaEditText.setOnEditorActionListener { _, actionId, _ ->
      var handled = false
      if (actionId == EditorInfo.IME_ACTION_GO) {
        submitCrlv()
        handled = true
      }
      handled
    }

    numeroSegurancaHelpImageView.setOnClickListener {
      // The no-title feature is requested in the first apply, before setContentView, because
      // Android rejects window feature requests once content has been set.
      Dialog(this).apply {
        window?.requestFeature(Window.FEATURE_NO_TITLE)
      }.apply {
        setContentView(this@AdicionarCrlvActivity.layoutInflater.inflate(R.layout.renavam_help_dialog, null))
        findViewById<Button>(R.id.fecharButton).setOnClickListener { dismiss() }
      }.show()
    }
  }

  private fun setupToolbar() {
    setSupportActionBar(toolbar)
    // The non-null assertion relies on setSupportActionBar having just installed the toolbar.
    supportActionBar!!.run {
      title = getString(R.string.adicionar_crlv_title)
      setDisplayHomeAsUpEnabled(true)
    }
  }

  @SuppressLint("CheckResult")
  private fun fetchCrlv(renavam: String, numeroSeguranca: String) {

    // Stored before the request starts, then stored again on success.
    this@AdicionarCrlvActivity.numeroSeguranca = numeroSeguranca

    // The progress bar is shown before enqueue and hidden on every callback path, including when
    // the activity is finishing.
    RetrofitConfig()
      .recuperarCrlvDigital()
      .recuperarCrlvDigital(
        ni = PreferencesStore(this).ni,
        renavam = renavam,
        crv = numeroSeguranca
      )
      .also {
        progressBar.visibility = View.VISIBLE
      }
      .enqueue(object : Callback<Crlv> {
        override fun onResponse(call: Call<Crlv>, response: Response<Crlv>) {
          // The activity is closing, so it only hides the progress bar and skips dialogs, logging
          // and navigation.
          if (isFinishing) {
            progressBar.visibility = View.INVISIBLE
            return
          }

          if (response.isSuccessful && response.body() != null) {

            CustomEvent("CRLV_OBTIDO").also { eventoCrlvObtido -> Answers.getInstance().logCustom(eventoCrlvObtido) }

            logInfo("Retorno do serviço recuperar CRLV Digital: ${response.body()!!}")

            crlv = response.body()
            this@AdicionarCrlvActivity.numeroSeguranca = numeroSeguranca
            val savedPin = PreferencesStore(this@AdicionarCrlvActivity).pin ?: ""

            // If registration is incomplete or no PIN is saved, CadastrarPINActivity opens with
            // request code 4, and storing waits for onActivityResult, which uses the crlv field.
            if (!isCadastroCompleto() || savedPin.isEmpty()) {
              val newIntent = Intent(this@AdicionarCrlvActivity, CadastrarPINActivity::class.java)
              startActivityForResult(newIntent, 4) //CadastrandoPIN

              progressBar.visibility = View.INVISIBLE
              return
            } else {
              crlv?.let { processCrlvReturn(it, savedPin) }
            }
          } else {

            Crashlytics.setString(
              "obter_crlv",
              "${response.code()} - cpf: ${PreferencesStore(this@AdicionarCrlvActivity).ni}"
            )

            // Code 700 shows no dialog at all; only the progress bar is hidden below.
            if (response.code() != 700) {

              // A 503 uses the fixed unavailable text. Any other code parses the error body with
              // errorConverter and falls back to the default message when mensagem is null.
              val message: String = when (response.code()) {
                503 -> {
                  this@AdicionarCrlvActivity.resources.getString(R.string.temporarily_unavailable_error).toString()
                }

                else -> response
                  .errorBody()
                  .let { body -> RetrofitConfig().errorConverter(body, this@AdicionarCrlvActivity).mensagem ?: this@AdicionarCrlvActivity.getString(R.string.erro_padrao_msg) }
              }

              // Codes of 500 or above use a message dialog; lower codes use a confirm dialog.
              if (response.code() >= 500) {
                showMessageDialog(message, supportFragmentManager = this@AdicionarCrlvActivity.supportFragmentManager)
              } else {
                showConfirmDialog(message, supportFragmentManager = this@AdicionarCrlvActivity.supportFragmentManager)
              }
            }
          }

          progressBar.visibility = View.INVISIBLE
        }

        // Transport failure with no HTTP response; a SocketTimeoutException gets the timeout text
        // and anything else the default text.
        override fun onFailure(call: Call<Crlv>, t: Throwable) {
          progressBar.visibility = View.INVISIBLE
          showFailureDialog(
            supportFragmentManager = supportFragmentManager,
            throwable = t,
            message =
            if (t is SocketTimeoutException)
              getText(R.string.erro_padrao_msg_timeout).toString()
            else
              getText(R.string.erro_padrao_msg).toString()
          )
        }
      })
  }

  /**
   * Non-empty inputs are trimmed and left-padded with zeros to 11 characters and written back, so
   * "12345" becomes "00000012345". The checks then run in order, and only the first failing one
   * sets its error and takes focus.
   */
  private fun validateFields(): Boolean {

    var isValid = true

    renavamEditText.text.toString().trim().also { renavam ->
      if (renavam.isNotEmpty()){
        renavamEditText.setText(renavam.padStart(11, '0'))
      }
    }

    numeroSegurancaEditText.text.toString().trim().also { numeroSeguranca ->
      if (numeroSeguranca.isNotEmpty()){
        numeroSegurancaEditText.setText(numeroSeguranca.padStart(11, '0'))
      }
    }

    if (TextUtils.isEmpty(renavamEditText.text.toString().trim())) {
      isValid = false
      renavamTextInputLayout.error = "Informe o número do Renavam"
      renavamEditText.requestFocus()

    } else if (TextUtils.isEmpty(numeroSegurancaEditText.text.toString().trim())) {
      isValid = false
      numeroSegurancaTextInputLayout.error = "Informe o número de segurança do CRV"
      numeroSegurancaEditText.requestFocus()

    } else if (renavamEditText.text.toString().trim().length < 11) {
      isValid = false
      renavamTextInputLayout.error = "O número do Renavam está incompleto, informe os 11 dígitos"
      renavamEditText.requestFocus()

    } else if (numeroSegurancaEditText.text.toString().trim().length < 11) {
      isValid = false
      numeroSegurancaTextInputLayout.error = "O número de segurança do CRV está incompleto, informe os 11 dígitos"
      numeroSegurancaEditText.requestFocus()
    }

    return isValid
  }

  /**
   * Clears both layouts so errors from an earlier attempt don't stay visible after a new
   * submission.
   */
  private fun clearErrors() {
    renavamTextInputLayout.run {
      error = null
      isErrorEnabled = false
    }

    numeroSegurancaTextInputLayout.run {
      error = null
      isErrorEnabled = false
    }
  }

  /**
   * Passes the response and PIN to encryptCrlvDocument, updates the stored CRLV list and timestamp
   * map, then leaves the screen. A WalletException from inside the try stops the steps after it.
   */
  private fun processCrlvReturn(crlv: Crlv, pin: String){

    try {
      logInfo("[tratarRetornoCrlv] - início")

      encryptCrlvDocument(crlv, pin)

      // Removes only the first stored entry with the same Renavam, appends the new one and writes
      // the whole list back.
      PreferencesStore(this).crlvObjects.let { list ->

        list.firstOrNull { it.renavam == crlv.dadosCrlv.numeroRenavam }
          ?.also { crlvDigital -> list.remove(crlvDigital) }

        // The new entry is marked downloaded, not updatable and not shared. Null response fields
        // become empty strings, except hash, which may stay null.
        list.add(
          CRLVDigital(
            numero = crlv.idUnica,
            veiculo = crlv.dadosCrlv.marcaModelo ?: "",
            placa = crlv.dadosCrlv.placa ?: "",
            renavam = crlv.dadosCrlv.numeroRenavam ?: "",
            sequencial = crlv.dadosCrlv.numeroSequencialCrlv ?: "",
            atualizavel = false,
            baixado = true,
            compartilhado = false,
            idCompartilhamento = null,
            situacao = null,
            codigoSegurancaCrv = numeroSeguranca ?: "",
            removido = false,
            exercicio = crlv.dadosCrlv.exercicio ?: "",
            hash = crlv.dadosCrlv.restricoesIndicadores?.hash
          )
        )

        PreferencesStore(this).crlvObjects = list

        // The time of this update, formatted "dd/MM/yyyy - HH:mm:ss" in the device locale, is
        // stored under idUnica, and the map is saved back.
        PreferencesStore(this).dataUltimaAtualizacaoCrlv
          .apply {
            put(crlv.idUnica, SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault()).format(Date()))
          }.also { mapDataAtualizacao ->
              PreferencesStore(this).dataUltimaAtualizacaoCrlv = mapDataAtualizacao
          }
      }

      logInfo("[tratarRetornoCrlv] - fim")

      // Closes the screen once the document is stored.
      onBackPressed()

    } catch (ex: WalletException) {
      // A WalletDocumentAlreadyExistsException only tells the user the document was already added.
      // Any other wallet error deletes the wallet file for idUnica and shows the exception
      // message.
      when (ex) {
        is WalletDocumentAlreadyExistsException -> {
          getString(R.string.adicionar_crlv_ja_adicionado)
            .also { showConfirmDialog(message = it, supportFragmentManager = supportFragmentManager) }
        }
        else -> {

          deleteCrlvWalletFile(crlv.idUnica)

          showMessageDialog(
            supportFragmentManager = supportFragmentManager,
            message = ex.message ?: ""
          )
        }
      }
    }
  }

  private fun submitCrlv() {

    renavamEditText.hideKeyboard()
    // Stops here when validation fails; the fields now hold the trimmed, zero-padded values.
    clearErrors().also { if (!validateFields()) return }

    // Blocks a new request when a stored entry with this Renavam is already marked downloaded.
    PreferencesStore(this).crlvObjects.any {
      it.renavam == renavamEditText.text.toString().trim() && it.baixado
    }.apply {
      when (this) {
        true -> {
          showConfirmDialog(
            message = getString(R.string.adicionar_crlv_ja_adicionado),
            supportFragmentManager = supportFragmentManager
          )
        }
        else -> {

          if (isNetworkAvailable()) {
            // The security number is read untrimmed, but validateFields has already written back a
            // trimmed, padded value for it.
            fetchCrlv(renavamEditText.text.toString().trim(), numeroSegurancaEditText.text.toString())
          } else {
            showConfirmDialog(
              message = getString(R.string.sem_conexao),
              supportFragmentManager = supportFragmentManager
            )
          }
        }
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    super.onActivityResult(requestCode, resultCode, data)

    // Only a successful return from the PIN screen, request code 4, continues. On cancel, crlv is
    // kept but nothing is stored.
    if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
      pin = PreferencesStore(this).pin ?: ""

      crlv?.let { processCrlvReturn(it, pin) }

    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {

    super.onCreate(savedInstanceState)
    // The layout must be set before the synthetic view references are used by the setup calls.
    setContentView(R.layout.add_crlv_activity)
    setupToolbar()

    setupListeners()

    // mudando cor da progressbar...
    progress.indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN)


    // aviso de UF habilitadas ?
    PreferencesStore(this).getUfHabilitadaCrlv().apply {
      // Shows a notice listing the enabled federative units unless the setting is null, empty or
      // "todas".
      if(!this.isNullOrEmpty() && this != "todas"){
        "Unidades Federativas habilitadas a baixar o CRLV Digital: $this".also { msg ->
          showConfirmDialog(
            supportFragmentManager = supportFragmentManager,
            message = msg
          )
        }
      }
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {

    when (item.itemId) {
      // The toolbar's up arrow acts like the back button, and the item still goes on to the
      // superclass.
      android.R.id.home -> this.onBackPressed()
    }

    return super.onOptionsItemSelected(item)
  }
}
