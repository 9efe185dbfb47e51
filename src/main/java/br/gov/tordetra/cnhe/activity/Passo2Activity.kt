/*
 * Runs one step of the flow: a button starts DVActivity for a result, the returned bytes are
 * Base64-encoded and posted with a string extra to a remote service, and the reply picks the next
 * screen or dialog. Control runs from the click through onActivityResult and handleDvResult to
 * submitValidation and its Retrofit callback. The progress card is shown before the request and
 * hidden in both callbacks. Error text comes from readErrorMessage, and a 412 reply offers a
 * dialog whose positive button, via NavigateToDocumentsListener, restarts on
 * MeusDocumentosActivity.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.dv.camera1.activity.DVActivity
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.Datavalid
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.ui.dialogfragment.WarningDialogFragment
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import com.crashlytics.android.answers.CustomEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException

class Passo2Activity : PinProtectedBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.passo_2_activity)

        setupToolbar()
        val avancarButton = findViewById<AppCompatButton>(ViewIds.avancarButton)
        avancarButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The check runs on every click, so without a connection only the sem_conexao
                // confirm dialog appears and DVActivity is not started.
                if (isNetworkAvailable()) {
                    val intent = DVActivity.createIntent(this@Passo2Activity, 25)
                    // This request code must match the branch in onActivityResult, or the result
                    // is dropped without notice.
                    startActivityForResult(intent, 999)
                } else {
                    val message = getString(R.string.sem_conexao)
                    showConfirmDialog(
                        message = message,
                        fragmentManager = supportFragmentManager
                    )
                }
            }
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))

        // Relies on setSupportActionBar just above having installed the toolbar as the action bar.
        val actionBar = supportActionBar!!

        with(actionBar) {
            setTitle("Biometria")
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun openDocumentsScreen() {
        // CLEAR_TOP together with CLEAR_TASK and NEW_TASK starts MeusDocumentosActivity in a fresh
        // task, so this screen and the rest of the back stack are dropped.
        val intent = Intent(this, MeusDocumentosActivity::class.java)
        intent.addFlags(
            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        )
        startActivity(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in setupToolbar behaves like the back button, and the event is
            // still passed to super, whose value is returned.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // 999 is the request code used when starting DVActivity
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code falls through with no action.
        when (requestCode) {
            999 -> handleDvResult(resultCode, data)
        }
    }

    private fun handleDvResult(resultCode: Int, data: Intent?) {
        when (resultCode) {
            // Only RESULT_OK is handled; any other result code leaves the screen unchanged with no
            // message.
            Activity.RESULT_OK -> {
                // Missing data or a missing DV_DATA extra yields null and nothing is sent. For
                // example, bytes 1, 2, 3 encode to AQID, and NO_WRAP keeps the string on one line.
                val encoded = data?.getByteArrayExtra("DV_DATA")?.let {
                    Base64.encodeToString(it, Base64.NO_WRAP)
                }

                encoded?.let {
                    submitValidation(it)
                }
            }
            else -> Unit
        }
    }

    private fun submitValidation(encoded: String) {
        // This value is only used to tag the error key below; it is not part of the request.
        val cpf = PreferencesStore(this).ni
        val progressCard = findViewById<CardView>(ViewIds.progressBar)
        progressCard.visibility = View.VISIBLE

        // A missing extra becomes an empty string; the same value goes into Datavalid and is
        // forwarded to Passo3Activity under the same key.
        val cadastroFraco = intent.getStringExtra("cadastro_fraco_key") ?: ""

        // enqueue returns at once and the callbacks arrive later, possibly after the user has
        // left, which is why onResponse checks isFinishing.
        RetrofitConfig().datavalidService().datavalid(
            datavalid = Datavalid(encoded, cadastroFraco)
        ).enqueue(object : Callback<DefaultResponse> {
            override fun onResponse(call: Call<DefaultResponse>?, response: Response<DefaultResponse>?) {
                // When finishing, no navigation or dialog happens, but the progress card is still
                // hidden below.
                if (!isFinishing) {
                    if (response != null && response.isSuccessful) {
                        // Success logs a DATAVALID custom event and opens Passo3Activity on top of
                        // this screen.
                        com.crashlytics.android.answers.Answers.getInstance().logCustom(CustomEvent("DATAVALID"))
                        val intent = Intent(this@Passo2Activity, Passo3Activity::class.java)
                        intent.putExtra("cadastro_fraco_key", cadastroFraco)
                        startActivity(intent)
                    } else {
                        if (response != null) {
                            // Stores the status code and the ni value as a Crashlytics key,
                            // attached to later reports.
                            com.crashlytics.android.Crashlytics.setString("validar_cpf", "${response.code()} - cpf: $cpf")
                        } else throw NullPointerException()
                        // A value of 700 from code() shows no dialog at all; only the progress card
                        // is hidden.
                        if (response != null && response.code() != 700) {
                            // The listener holds the activity through a WeakReference so the
                            // dialog does not keep it alive.
                            if (response != null && response.code() == 412) {
                                val message = readErrorMessage(response)
                                val listener = NavigateToDocumentsListener(WeakReference(this@Passo2Activity))
                                showConfirmDialog(
                                    message = message,
                                    listener = listener,
                                    fragmentManager = supportFragmentManager
                                )
                            } else if (response != null && response.code() >= 500) {
                                // Codes of 500 and above use the message dialog; 503 lands here,
                                // while 404 goes to the last branch.
                                val message = readErrorMessage(response)
                                showMessageDialog(
                                    message = message,
                                    fragmentManager = supportFragmentManager
                                )
                            } else {
                                // Any other failed code, such as 400 or 404, gets a confirm dialog
                                // with no listener.
                                val message = readErrorMessage(response)
                                showConfirmDialog(
                                    message = message,
                                    fragmentManager = supportFragmentManager
                                )
                            }
                        }
                    }
                }

                val progressCard = findViewById<CardView>(ViewIds.progressBar)
                progressCard.visibility = View.INVISIBLE
            }

            override fun onFailure(call: Call<DefaultResponse>?, t: Throwable?) {
                val progressCard = findViewById<CardView>(ViewIds.progressBar)
                progressCard.visibility = View.INVISIBLE

                // Only a SocketTimeoutException picks the timeout text; any other throwable, or
                // null, gets the generic message.
                val isTimeout = t is SocketTimeoutException
                val defaultMessage = getText(if (isTimeout) R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg).toString()

                this@Passo2Activity.showFailureDialog(
                    fragmentManager = this@Passo2Activity.supportFragmentManager,
                    t = t,
                    message = defaultMessage
                )
            }
        })
    }

    /**
     * Converts the error body with errorConverter and returns its mensagem, or erro_padrao_msg
     * when that field is null; a reply with no error body throws.
     */
    private fun readErrorMessage(response: Response<DefaultResponse>?): String {
        val config = RetrofitConfig()
        val errorBody = response?.errorBody()
        return config.errorConverter(errorBody ?: throw NullPointerException(), this).mensagem
            ?: getString(R.string.erro_padrao_msg)
    }

    class NavigateToDocumentsListener(private val activityRef: WeakReference<Passo2Activity>) : WarningDialogFragment.WarningListener {
        override fun onPositiveClicked(dialog: WarningDialogFragment) {
            // If the activity was already collected, the click does nothing.
            val activity = activityRef.get()
            activity?.openDocumentsScreen()
        }

        /**
         * Declining takes no action here, leaving the user on this screen.
         */
        override fun onNegativeClicked(dialog: WarningDialogFragment) {
        }
    }

    companion object

}
