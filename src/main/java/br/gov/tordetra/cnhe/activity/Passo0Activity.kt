/*
 * Takes a CEP typed into a masked field, removes the hyphen, requires at least eight characters,
 * and sends it to a validation service in the background while a progress bar is shown. The
 * keyboard Go action and the advance button both lead to validateAndSubmit, but only the button
 * checks network availability first. The Retrofit callback hides the progress bar. On success it
 * logs an event and opens Passo1Activity. Otherwise it picks a dialog by HTTP status, and status
 * 412 offers a jump to the documents screen through a weakly referenced listener.
 */
package br.gov.tordetra.cnhe.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.InformarCep
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.ui.dialogfragment.WarningDialogFragment
import br.gov.tordetra.cnhe.util.MaskFormatters
import br.gov.tordetra.cnhe.util.hideKeyboard
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent

import kotlinx.android.synthetic.main.passo_0_activity.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.lang.ref.WeakReference
import java.net.SocketTimeoutException

/**
 * Tela do Passo 0, em que o CEP é informado e validado
 */

class Passo0Activity : PinProtectedBaseActivity() {

	/**
	 * Returning true only for IME_ACTION_GO consumes that action, while other actions return false
	 * so their default handling still runs.
	 */
	private val onPasso0EditorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
		if (actionId == EditorInfo.IME_ACTION_GO) {
			cepEditText.hideKeyboard()
			submitCep(this)
			true
		} else false
	}

	/**
	 * When offline, a confirmation dialog is shown and no request is made.
	 */
	private val onPasso0ButtonClickListener = View.OnClickListener {
		if (isNetworkAvailable()) {
			submitCep(this)
		} else {
			showConfirmDialog(
				mensagem = getString(R.string.sem_conexao),
				fragmentManager = supportFragmentManager
			)
		}
	}

	/**
	 * A new callback is built for each request and captures the submitted CEP so it can be
	 * recorded when the server rejects it.
	 */
	private fun onCepValidationResponse(cep: String) = object : Callback<DefaultResponse> {
		override fun onResponse(call: Call<DefaultResponse>?, response: Response<DefaultResponse>?) {
			// The progress bar is hidden before the isFinishing check, so it is reset even when
			// the activity is closing.
			progressBar.visibility = View.INVISIBLE

			if (isFinishing) return

			if (response?.isSuccessful == true) {
				Answers.getInstance().logCustom(CustomEvent("CEP"))
				startActivity(Intent(this@Passo0Activity, Passo1Activity::class.java))
			} else {
				// Stores the status and CEP under one key, for example "404 - cep: 01001000".
				Crashlytics.setString("validar_cep", "${response!!.code()} - cep: $cep")
				// Cases are tried in order, so 700, although it is at least 500, is caught by its
				// own silent case before the server-error case.
				when {
					// código 700 não exibe diálogo nesta tela
					response.code() == 700 -> Unit
					// Only this case passes a listener, so only here does the positive button lead
					// to openDocumentsScreen.
					response.code() == 412 -> showConfirmDialog(
						mensagem = extractErrorMessage(this@Passo0Activity, response),
						listener = WeakDialogListener(WeakReference(this@Passo0Activity)),
						fragmentManager = supportFragmentManager
					)
					response.code() >= 500 -> showMessageDialog(
						mensagem = extractErrorMessage(
							this@Passo0Activity,
							response
						), fragmentManager = supportFragmentManager
					)
					else -> showConfirmDialog(
						mensagem = extractErrorMessage(this@Passo0Activity, response),
						fragmentManager = supportFragmentManager
					)
				}
			}
		}

		override fun onFailure(call: Call<DefaultResponse>?, t: Throwable?) {
			progressBar.visibility = View.INVISIBLE
			this@Passo0Activity.showFailureDialog(
				fragmentManager = supportFragmentManager,
				throwable = t,
				mensagem = getText(if (t is SocketTimeoutException) R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg).toString()
			)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.passo_0_activity)
		setupToolbar()
		setupListeners()
	}

	private fun setupToolbar() {
		setSupportActionBar(toolbar)
		supportActionBar!!.setTitle("CEP")
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
	}

	private fun setupListeners() {
		// The mask inserts the hyphen and getCepText strips it, so "01001-000" becomes "01001000",
		// which passes the length check.
		cepEditText.addTextChangedListener(MaskFormatters.factory.createWatcher(mask = "#####-###"))
		avancarButton.setOnClickListener(onPasso0ButtonClickListener)
		cepEditText.setOnEditorActionListener(onPasso0EditorActionListener)
	}

	private fun submitCep(activity: Passo0Activity){
		activity.validateAndSubmit()
	}

	private fun validateAndSubmit() {
		cepEditText.hideKeyboard()
		clearCepError()
		val enteredText = getCepText()
		// Text shorter than eight characters, such as "01001", sets the field error and refocuses
		// it instead of calling the service.
		if (enteredText.isEmpty() || enteredText.length < 8) {
			cepTextInputLayout.error = "Informe o CEP"
			cepEditText.requestFocus()
		} else {
			requestCepValidation(enteredText)
		}
	}

	private fun requestCepValidation(enteredText: String) {
		progressBar.visibility = View.VISIBLE
		// A fresh RetrofitConfig is built for each request, and enqueue runs the call
		// asynchronously, handing the result to the callback.
		RetrofitConfig()
			.validarCepService()
			.validarCep(informarCep = InformarCep(enteredText))
			.enqueue(onCepValidationResponse(enteredText))
	}


	private fun getCepText(): String {
		return cepEditText.text.toString().replace("-", "")
	}

	private fun clearCepError() {
		cepTextInputLayout.error = null
		cepTextInputLayout.isErrorEnabled = false
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			// The toolbar up arrow behaves like the back button.
			android.R.id.home -> onBackPressed()
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * Called from the positive button of the 412 dialog; opens MeusDocumentosActivity with
	 * clear-top, clear-task and new-task flags.
	 */
	fun openDocumentsScreen() {
		// CLEAR_TASK combined with NEW_TASK makes MeusDocumentosActivity the root of a fresh task,
		// so this screen and the earlier ones leave the back stack.
		val intent = Intent(this, MeusDocumentosActivity::class.java)
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		startActivity(intent)
	}

	private fun extractErrorMessage(activity: Passo0Activity, response: Response<DefaultResponse>?): String {
		return activity.buildErrorMessage(response)
	}

	private fun buildErrorMessage(response: Response<DefaultResponse>?): String {
		// Uses the mensagem from the parsed error body, falling back to erro_padrao_msg when that
		// field is null.
		return RetrofitConfig().errorConverter(response?.errorBody()!!, this).mensagem ?: getString(
			R.string.erro_padrao_msg
		)
	}

	/**
	 * Only a weak reference is held, so if the activity is gone when the button is pressed,
	 * nothing happens.
	 */
	class WeakDialogListener(activity: WeakReference<Passo0Activity>) :
		WarningDialogFragment.WarningListener {

		private val activityRef = activity

		override fun onPositiveClicked(dialog: WarningDialogFragment) {
			activityRef.get()?.openDocumentsScreen()
		}

		override fun onNegativeClicked(dialog: WarningDialogFragment) = Unit

	}

	companion object

}
