/*
 * Shows the stored digital document in a dot-indicated pager and offers, from an options sheet,
 * infractions, a history lookup, export and removal. On create, the toolbar is set up and the
 * document is decrypted with the saved PIN to build the pager adapter; the result is kept in
 * digital for later history requests. Removal goes through InserirPinActivity, and only when that
 * returns RESULT_OK does onActivityResult call removeCnh, which queues the request asynchronously.
 * Both network calls toggle progressBar and route HTTP errors to a message dialog for codes of 500
 * and above, a confirm dialog below that, and no dialog for 700.
 */
package br.gov.tordetra.cnhe.activity

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.entities.CNHDigital
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.pager.CnhPagerAdapter
import br.gov.tordetra.cnhe.service.HistoricoCnhsResponse
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.logError
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.android.synthetic.main.activity_document_principal.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

class CNHPrincipalActivity : PinProtectedBaseActivity() {

    private var pagerAdapter : CnhPagerAdapter? = null
    private var digital : CNHDigital? = null

    companion object {

        /**
         * Request code that ties the PIN screen's result back to onActivityResult; any other
         * request code is ignored there.
         */
        const val REMOVER_CNH_REQUEST = 666
    }

    private fun removeCnh(cpf : String) {
        val retrofitService = RetrofitConfig()
                .removerCnhDaCarteira()

        val call = retrofitService.removerCnh(
                cpf)

        // Stays visible until a callback runs; both onResponse and onFailure hide it again.
        progressBar.visibility = View.VISIBLE

        call.enqueue(object : Callback<DefaultResponse> {
            override fun onResponse(call : Call<DefaultResponse>?, response : Response<DefaultResponse>?) {
                // UI steps are skipped once the activity is finishing, but the progress bar below
                // is still hidden.
                if(!isFinishing) {
                    if (response != null && response.isSuccessful) {
                        Answers.getInstance().logCustom(CustomEvent("REMOVER_CNH"))
                        // On success the local wallet file is removed first, then onBackPressed
                        // leaves this screen.
                        this@CNHPrincipalActivity.removeCnhWalletFile()
                        onBackPressed()
                    } else {
                        // Without a response the code defaults to 666. For example, 503 goes to
                        // the message dialog, 404 goes to the confirm dialog, and 700 shows
                        // nothing.
                        val status = response?.code() ?: 666
                        if (status == 700) {
                            // Nothing is shown for status 700
                        } else if (status >= 500) {
                            val message = extractErrorMessage(response)
                            showMessageDialog(message, fragmentManager = supportFragmentManager)
                        } else {
                            val message = extractErrorMessage(response)
                            showConfirmDialog(message, fragmentManager = supportFragmentManager)
                        }
                    }
                }

                progressBar.visibility = View.INVISIBLE
            }

            override fun onFailure(call : Call<DefaultResponse>?, t : Throwable?) {
                progressBar.visibility = View.INVISIBLE

                // A SocketTimeoutException selects the timeout text; any other failure, including
                // a null throwable, gets the generic message.
                this@CNHPrincipalActivity.showFailureDialog(
                        fragmentManager = supportFragmentManager,
                        throwable = t,
                        message = getText(if(t is SocketTimeoutException) R.string.erro_padrao_msg_timeout
                        else R.string.erro_padrao_msg).toString())

                // Unlike the history request, removal failures are also passed to logError.
                logError(t, null)
            }
        })
    }

    /**
     * Reads the mensagem field that errorConverter parses from the error body, and falls back to a
     * fixed Portuguese text when it is null.
     */
    private fun extractErrorMessage(response : Response<DefaultResponse>?) : String {
        val errorMessage = RetrofitConfig().errorConverter(response?.errorBody()!!, this).mensagem

        return errorMessage ?: "Houve um problema ao remover o seu documento. Por favor, tente novamente mais tarde."
    }

    /**
     * Looks up the document history for the ni saved in PreferencesStore and opens
     * HistoricoCnhsActivity with the result.
     */
    private fun fetchHistoricoCnhs() {

        progressBar.visibility = View.VISIBLE

        val cpf = PreferencesStore(this).ni
        val consultaHistorico = RetrofitConfig().consultarHistoricoCnhsService()
        val call = consultaHistorico.consultarHistoricoCnhs(ni = cpf)
        call.enqueue(object : Callback<HistoricoCnhsResponse> {
            override fun onResponse(call : Call<HistoricoCnhsResponse>?, response : Response<HistoricoCnhsResponse>?) {

                // Hidden before the finishing check, unlike in removeCnh, so the bar clears even
                // while the screen is closing.
                progressBar.visibility = View.INVISIBLE

                if(!isFinishing) {
                    if (response != null && response.isSuccessful) {

                        Answers.getInstance().logCustom(CustomEvent("HISTORICO_CNHS"))

                        // A successful response with an empty body does nothing, and
                        // numero_registro is null if digital was never set.
                        response.body()?.let { historico ->
                            val intent = Intent(this@CNHPrincipalActivity, HistoricoCnhsActivity::class.java).apply {
                                putExtra("numero_registro", digital?.dadosCnh?.numeroRegistro)

                                putParcelableArrayListExtra("lista_historico_cnh", historico.historicoCnh)

                            }

                            startActivity(intent)
                        }

                    } else {
                        // Same routing as removeCnh but with erro_padrao_msg as the fallback: 700
                        // shows nothing, 500 and above opens a message dialog, and anything below
                        // 500 opens a confirm dialog.
                        if (response?.code() != 700) {
                            val errorMessage = RetrofitConfig().errorConverter(response?.errorBody()!!, this@CNHPrincipalActivity).mensagem
                                    ?: getString(R.string.erro_padrao_msg)
                            if (response!!.code() >= 500) {
                                showMessageDialog(errorMessage, fragmentManager = supportFragmentManager)
                            } else {
                                showConfirmDialog(errorMessage, fragmentManager = supportFragmentManager)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call : Call<HistoricoCnhsResponse>?, t : Throwable?) {
                progressBar.visibility = View.INVISIBLE

                this@CNHPrincipalActivity.showFailureDialog(
                        fragmentManager = supportFragmentManager,
                        throwable = t,
                        message = getText(if(t is SocketTimeoutException) R.string.erro_padrao_msg_timeout
                        else R.string.erro_padrao_msg).toString())
            }
        })
    }


    private fun setupToolbar() {
        setSupportActionBar(toolbar)

        supportActionBar?.title = "CNH Digital"

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The subtitle shows the last-update value stored in preferences.
        supportActionBar?.subtitle = PreferencesStore(this).dataUltimaAtualizacao
    }

    private fun setupPager() {
        val preferencesStore = PreferencesStore(this)

        // Requires a saved PIN, which decryptCnhDigital uses to obtain the document that both the
        // adapter and the history request read.
        val pin = preferencesStore.pin!!
        digital = decryptCnhDigital(pin)

        val situacaoTarjaCnh = preferencesStore.situacaoTarjaCnh
        val exibeCarteira = preferencesStore.exibeCarteiraPreferences
        val mensagemTarjaCnh = preferencesStore.mensagemTarjaCnh
        val mensagemTarjaQrCode = preferencesStore.mensagemTarjaQrcode

        // The adapter receives the banner state and messages stored in preferences, plus the
        // exibeCarteira flag.
        pagerAdapter = CnhPagerAdapter(supportFragmentManager,
                digital!!,
                situacaoTarjaCnh,
                mensagemTarjaCnh,
                mensagemTarjaQrCode,
                exibeCarteira)

        pager.adapter = pagerAdapter
        pagerAdapter!!.notifyDataSetChanged()
        // The adapter also serves as the page change listener, so it is notified of page switches
        // on this pager.
        pager.addOnPageChangeListener(pagerAdapter!!)
        // dpToPx converts the value 20 into the gap between pages.
        pager.pageMargin = dpToPx(this, 20)
        tabDots.setupWithViewPager(pager, true)
        pager.currentItem = 0
        // Two pages on each side of the current one stay attached instead of being rebuilt on each
        // swipe.
        pager.offscreenPageLimit = 2
    }

    private fun showOptionsDialog() {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.cnh_options_dialog, null)

        // Each option dismisses the sheet before acting, so it is not left open behind the next
        // screen or dialog.
        view.findViewById<LinearLayout>(R.id.infracoesButton).setOnClickListener {
            dialog.dismiss()

            val intent = Intent(this, InfracoesActivity::class.java)
            intent.putExtra("is_infracoes_condutor", true)
            startActivity(intent)
        }

        view.findViewById<LinearLayout>(R.id.historicoButton).setOnClickListener {
            dialog.dismiss()

            fetchHistoricoCnhs()
        }

        view.findViewById<LinearLayout>(R.id.exportarButton).setOnClickListener {
            dialog.dismiss()

            startActivity(Intent(this, ExportarCnhActivity::class.java))
        }

        view.findViewById<LinearLayout>(R.id.removerButton).setOnClickListener {
            dialog.dismiss()

            val intent = Intent(this, InserirPinActivity::class.java)
            // Marks this PIN request with the remover_cnh action; the outcome returns under
            // REMOVER_CNH_REQUEST.
            intent.action = "remover_cnh"
            startActivityForResult(intent, REMOVER_CNH_REQUEST)
        }

        dialog.setContentView(view)
        dialog.show()
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        if (requestCode == REMOVER_CNH_REQUEST && resultCode == RESULT_OK) {
            val cpf = PreferencesStore(this).ni

            // Only errors raised while building and queuing the call are caught here; network
            // outcomes arrive later in the callbacks.
            try {
                this.removeCnh(cpf)
            } catch (e : Exception) {
                Crashlytics.setString("remover cnh", "cpf: " + cpf + " - error")
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(bundle : Bundle?) {
        super.onCreate(bundle)

        setContentView(R.layout.activity_document_principal)
        // Keeps the screen awake while this activity is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The toolbar is set up first, then the pager, and both rely on the views from
        // setContentView.
        this.setupToolbar()
        this.setupPager()
    }

    override fun onCreateOptionsMenu(menu : Menu?) : Boolean {
        menuInflater.inflate(R.menu.cnh_digital_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.options -> this.showOptionsDialog()
        }

        // Home and options are handled above, yet the returned value always comes from the
        // superclass.
        return super.onOptionsItemSelected(item)
    }
}
