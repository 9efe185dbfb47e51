/*
 * Shows one stored CRLV Digital document, chosen by the "ID_CRLV" extra, in a swipeable pager and
 * offers actions on it through a toolbar menu and a bottom sheet. onCreate builds the toolbar and
 * then the pager, which decrypts the document with the stored PIN; every later action reads the
 * decrypted crlv field. Removing a document and returning a shared one both first go through
 * InserirPinActivity. They come back through onActivityResult under request codes 666 and 777 and
 * only then call the server. After a successful reply, updateWalletState deletes the local file
 * and preference entries, and the screen closes.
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
import br.gov.tordetra.cnhe.entities.CRLVDigital
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.pager.CrlvPagerAdapter
import br.gov.tordetra.cnhe.service.Crlv
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.logError
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import br.gov.tordetra.cnhe.extensions.showFailureDialog

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlinx.android.synthetic.main.activity_document_principal.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.net.SocketTimeoutException

class CrlvPrincipalActivity : PinProtectedBaseActivity() {
    /**
     * Set only when decryption succeeds; it is also registered as the pager's page change
     * listener.
     */
    private var pagerAdapter: CrlvPagerAdapter? = null
    /**
     * Holds the decrypted document; it stays null before setupPager runs or when decryption fails,
     * and the menu actions then pass null extras through their safe calls.
     */
    private var crlv: Crlv? = null

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        val idCrlv = intent.getStringExtra("ID_CRLV")
        supportActionBar?.title = "CRLV Digital"
        // The subtitle is the last-update entry stored under this document's ID; if the map has no
        // such key, the subtitle is null.
        supportActionBar?.subtitle = PreferencesStore(this).getDataUltimaAtualizacaoCrlv()[idCrlv]
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun setupPager() {
        val id = intent.getStringExtra("ID_CRLV")
        // The stored PIN is asserted non-null, so reaching this screen without a saved PIN throws
        // here.
        crlv = decryptCrlvDocument(PreferencesStore(this).pin!!, id)
        if (crlv != null) {
            pagerAdapter = CrlvPagerAdapter(supportFragmentManager, crlv!!)
            pager.adapter = pagerAdapter
            pagerAdapter!!.notifyDataSetChanged()
            pager.addOnPageChangeListener(pagerAdapter!!)
            // 20 dp, converted to pixels, separates adjacent pages while swiping.
            pager.pageMargin = dpToPx(this, 20)
            this.tabDots.setupWithViewPager(pager, true)
            pager.currentItem = 0
            // Keeps up to three pages on each side of the current one alive instead of recreating
            // them.
            pager.offscreenPageLimit = 3
        } else {
            // A document that cannot be decrypted is never shown; the screen closes immediately.
            this.onBackPressed()
        }
    }

    /**
     * Each of the four bottom sheet buttons dismisses the sheet before opening its target screen,
     * so the sheet is not left open behind it.
     */
    private fun showOptionsDialog() {
        val bottomSheetDialog = BottomSheetDialog(this)
        val bottomSheetLayout = layoutInflater.inflate(R.layout.crlv_options_dialog, null)
        bottomSheetLayout.findViewById<LinearLayout>(R.id.infracoesButton).setOnClickListener {
            bottomSheetDialog.dismiss()
            val intent = Intent(this, InfracoesActivity::class.java)
            intent.putExtra("is_infracoes_condutor", false)
            intent.putExtra("PLACA_CRLV", this.crlv?.dadosCrlv?.placa)
            intent.putExtra("renavam_crlv_extra", this.crlv?.dadosCrlv?.numeroRenavam)
            startActivity(intent)
        }
        bottomSheetLayout.findViewById<LinearLayout>(R.id.exportarButton).setOnClickListener {
            bottomSheetDialog.dismiss()
            val intent = Intent(this, ExportarCrlvActivity::class.java)
            intent.putExtra("ID_CRLV", this.intent.getStringExtra("ID_CRLV"))
            intent.putExtra("PLACA_CRLV", this.crlv?.dadosCrlv?.placa)
            startActivity(intent)
        }
        bottomSheetLayout.findViewById<LinearLayout>(R.id.removerButton).setOnClickListener {
            bottomSheetDialog.dismiss()
            // Removal does not happen here; it waits for InserirPinActivity to return RESULT_OK
            // under request code 666, which onActivityResult handles.
            val intent = Intent(this, InserirPinActivity::class.java)
            intent.action = "remover_crlv"
            intent.putExtra("PLACA", this.crlv?.dadosCrlv?.placa)
            startActivityForResult(intent, 666)
        }
        bottomSheetLayout.findViewById<LinearLayout>(R.id.compartilharButton).setOnClickListener {
            bottomSheetDialog.dismiss()
            val intent = Intent(this, GerenciarCompartilhamentosActivity::class.java)
            // Passes the dadosCrlv object itself rather than an ID, so its type must be one an
            // Intent extra accepts.
            intent.putExtra("CRLV_EXTRA", crlv?.dadosCrlv)
            this.startActivity(intent)
        }
        bottomSheetDialog.setContentView(bottomSheetLayout)
        bottomSheetDialog.show()
    }

    /**
     * Any other request code, or a result other than RESULT_OK, is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            666 ->
                if (resultCode == RESULT_OK) {
                    val cpf = PreferencesStore(this).ni
                    try {
                        // A missing document falls back to an empty renavam rather than stopping
                        // the request.
                        val renavam = crlv?.dadosCrlv?.numeroRenavam ?: ""
                        removeCrlv(cpf, renavam)
                    } catch (e: Exception) {
                        // Only exceptions thrown while starting the request are caught here;
                        // server errors arrive later in the callback.
                        Crashlytics.setString("remover cnh", "cpf: $cpf - error")
                        e.printStackTrace()
                    }
                }

            777 ->
                if (resultCode == RESULT_OK) {
                    // The sharing id is read from the extras of the intent that opened this
                    // screen, not from the result data.
                    val idCompartilhamento = intent.getStringExtra("crlv_id_compartilhamento")
                    returnSharedCrlv(idCompartilhamento)
                }
        }
    }

    /**
     * Shows the progress bar, enqueues the removal asynchronously, and hides the bar again in both
     * callbacks.
     */
    private fun removeCrlv(cpf: String, numeroRenavam: String) {
        val service = RetrofitConfig().removerCrlvDaCarteira()
        val call = service.removerCrlv(cpf, numeroRenavam)
        progressBar.visibility = View.VISIBLE
        call.enqueue(object : Callback<DefaultResponse> {
            override fun onResponse(
                call: Call<DefaultResponse>?,
                response: Response<DefaultResponse>?
            ) {
                // If the activity is already finishing, the result is dropped, but the progress
                // bar is still hidden below.
                if (!isFinishing) {
                    if (response?.isSuccessful == true) {
                        Answers.getInstance().logCustom(CustomEvent("REMOVER_CRLV"))
                        // Local cleanup happens only after the server confirms the removal.
                        updateWalletState(intent.getStringExtra("ID_CRLV"))
                        onBackPressed()
                    } else {
                        // A missing response is treated as an error code
                        val code = response?.code() ?: 666
                        // Code 700 shows no dialog at all. Codes of 500 and above get a message
                        // dialog, and lower codes get a confirm dialog; for example, 404 gives a
                        // confirm dialog and 503 a message dialog.
                        if (code != 700) {
                            // With a missing response, the fallback 666 counts as 500 or above, so
                            // it takes the message dialog branch.
                            if (code >= 500) {
                                showMessageDialog(message = parseErrorMessage(response), fragmentManager = supportFragmentManager)
                            } else {
                                showConfirmDialog(message = parseErrorMessage(response), fragmentManager = supportFragmentManager)
                            }
                        }
                    }
                }
                progressBar.visibility = View.INVISIBLE
            }

            override fun onFailure(call: Call<DefaultResponse>?, t: Throwable?) {
                progressBar.visibility = View.INVISIBLE
                this@CrlvPrincipalActivity.showFailureDialog(
                    fragmentManager = supportFragmentManager,
                    error = t,
                    message = getText(if (t is SocketTimeoutException) R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg).toString()
                )
                logError(t, null)
            }

        })
    }

    private fun parseErrorMessage(response: Response<DefaultResponse>?): String {
        // Uses the mensagem that the server sends in the error body, falling back to the fixed
        // text when that field is null; the error body itself is asserted non-null.
        return RetrofitConfig().errorConverter(response?.errorBody()!!, this).mensagem ?: "Houve um problema ao remover o seu documento. Por favor, tente novamente mais tarde."
    }

    /**
     * The document's file is deleted first so that hasWalletFiles reflects only what remains. When
     * none remain, the placeholder file is deleted and the stored PIN is reset. The preference
     * entries are removed last.
     */
    private fun updateWalletState(idCrlv: String) {
        deleteCrlvWalletFile(idCrlv)
        val preferencesStore = PreferencesStore(this)
        if (!hasWalletFiles()) {
            deleteDummyWalletFile()
            preferencesStore.setPin("")
        }
        removeFromWallet(idCrlv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_document_principal)
        // Keeps the display awake while the document is on screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The layout must be set before these calls, since both reach its views through the
        // synthetic properties.
        setupToolbar()
        setupPager()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // A document opened with crlv_compartilhado set to true gets the shared menu; any other,
        // including one with the extra missing, gets the regular menu.
        if (intent.getBooleanExtra("crlv_compartilhado", false))
            menuInflater.inflate(R.menu.crlv_digital_compartilhada_menu, menu)
        else
            menuInflater.inflate(R.menu.crlv_digital_menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        } else if (item.itemId == R.id.options) {
            showOptionsDialog()
        } else if (item.itemId == R.id.removerCompartilhamento) {
            val intent = Intent(this, InserirPinActivity::class.java)
            intent.action = "remover_crlv_compartilhada"
            intent.putExtra("PLACA", this.crlv?.dadosCrlv?.placa)
            // Like removal, returning a shared document waits for PIN entry, then continues in
            // onActivityResult under request code 777.
            startActivityForResult(intent, 777)
        }
        // The superclass result is returned even when one of the branches above has already
        // handled the item.
        return super.onOptionsItemSelected(item)
    }

    fun returnSharedCrlv(id: String) {
        progressBar.visibility = View.VISIBLE
        val service = RetrofitConfig().devolverCompartilhamentoCrlv()
        service.devolverCompartilhamentoCrlv(id).enqueue(object : Callback<DefaultResponse> {
            override fun onResponse(
                call: Call<DefaultResponse>?,
                response: Response<DefaultResponse>?
            ) {
                if (!isFinishing) {
                    if (response?.isSuccessful == true) {
                        Answers.getInstance().logCustom(CustomEvent("DEVOLVER_COMPARTILHAMENTO_CRLV"))
                        updateWalletState(intent.getStringExtra("ID_CRLV"))
                        onBackPressed()
                    } else {
                        // Here the response is asserted non-null, unlike in removeCrlv; the
                        // response code and the user's ni are attached to crash reports.
                        Crashlytics.setString("devolver_compartilhamento", "${response!!.code()} - cpf: ${PreferencesStore(this@CrlvPrincipalActivity).ni}")

                        if (response.code() != 700) {
                            // Code 503 always shows the temporarily unavailable string. Other
                            // codes use the server's mensagem, or the generic error text when it
                            // is null. Since 503 is at least 500, that text appears in a message
                            // dialog.
                            val message = if (response.code() == 503)
                                resources.getString(R.string.temporarily_unavailable_error).toString()
                            else RetrofitConfig()
                                .errorConverter(response.errorBody()!!, this@CrlvPrincipalActivity)
                                .mensagem ?: getString(R.string.erro_padrao_msg)
                            if (response.code() >= 500) {
                                showMessageDialog(message = message, fragmentManager = supportFragmentManager)
                            } else {
                                showConfirmDialog(message = message, fragmentManager = supportFragmentManager)
                            }
                        }
                    }
                }
                progressBar.visibility = View.INVISIBLE
            }

            // Unlike in removeCrlv, a failure here is shown to the user but not passed to
            // logError.
            override fun onFailure(call: Call<DefaultResponse>?, t: Throwable?) {
                progressBar.visibility = View.INVISIBLE
                this@CrlvPrincipalActivity.showFailureDialog(
                    fragmentManager = supportFragmentManager,
                    error = t,
                    message = getText(if (t is SocketTimeoutException) R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg).toString()
                )
            }
        })
    }

    /**
     * Removes the entry from the stored CRLVDigital list by building a placeholder with the same
     * number and blank fields, so the match depends on how CRLVDigital compares instances. It then
     * drops the number's last-update entry, and both lists are saved back.
     */
    fun removeFromWallet(numero: String) {
        val preferencesStore = PreferencesStore(this)
        val lista = preferencesStore.crlvObjects
        lista.remove(CRLVDigital(numero, "", "", "", "", false, false, false, "", 0, "", false, "", ""))
        preferencesStore.crlvObjects = lista
        val listaAtualizacao = preferencesStore.getDataUltimaAtualizacaoCrlv()
        listaAtualizacao.remove(numero)
        preferencesStore.setDataUltimaAtualizacaoCrlv(listaAtualizacao)
    }

    companion object
}
