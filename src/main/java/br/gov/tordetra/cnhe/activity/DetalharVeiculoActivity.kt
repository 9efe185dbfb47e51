/*
 * Shows a vehicle's details received in the launching intent and lets the user fetch its digital
 * CRLV from the remote service. onCreate sets the layout and toolbar, then fills the fields from
 * the intent extra. The CRLV button goes through requestCrlv to fetchCrlvDigital, whose callback
 * keeps the response in crlv. If registration is complete and a PIN is stored, the callback then
 * calls saveCrlvAndOpenDocuments. Otherwise it opens CadastrarPINActivity and onActivityResult
 * resumes with the new PIN. The saving step encrypts the document, updates the stored CRLV list
 * and the per-document update times, and opens MeusDocumentosActivity.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.entities.CRLVDigital
import br.gov.tordetra.cnhe.extensions.blankToDash
import br.gov.tordetra.cnhe.extensions.nullOrZeroToDash
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.Crlv
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.service.VeiculosResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.logInfo
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletDocumentAlreadyExistsException
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletException
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetalharVeiculoActivity : PinProtectedBaseActivity() {

    /**
     * Holds the last successful response. onActivityResult reads it after PIN registration, so it
     * must be set before the request-code-4 result arrives; if it is still null there, nothing is
     * saved.
     */
    var crlv: Crlv? = null
    /**
     * Set only from the "veiculo" intent extra. If the extra is missing, every field reads through
     * a null receiver and the CRLV request sends empty renavam and plate.
     */
    private var veiculo: VeiculosResponse? = null
    /**
     * Stays empty until PIN registration returns RESULT_OK; only onActivityResult writes it.
     */
    private var pin: String = ""

    /**
     * Sends the NI from preferences with renavam and plate asynchronously. The progress card is
     * shown before enqueue, and every path of both callbacks hides it again.
     */
    private fun fetchCrlvDigital(codigoRenavam: String, placa: String) {
        val call = RetrofitConfig().recuperarCrlvDigitalSemCrv()
            .recuperarCrlvDigital(
                PreferencesStore(this@DetalharVeiculoActivity).getNi(),
                codigoRenavam,
                placa
            )
        val progressBar = findViewById<CardView>(ViewIds.progressBar)
        progressBar.visibility = View.VISIBLE

        call.enqueue(object : Callback<Crlv> {
            override fun onResponse(call: Call<Crlv>, response: Response<Crlv>) {
                // When the activity is finishing, all response handling is skipped, but the
                // progress card is still hidden at the end of onResponse.
                if (!isFinishing) {
                    val crlvResponse = response.body()
                    if (response.isSuccessful && crlvResponse != null) {
                        Answers.getInstance().logCustom(CustomEvent("CRLV_OBTIDO"))
                        logInfo("Retorno do serviço recuperar CRLV Digital: $crlvResponse")
                        crlv = crlvResponse
                        val storedPin = PreferencesStore(this@DetalharVeiculoActivity).getPin() ?: ""
                        // Both branches return early, so each hides the progress card itself,
                        // because the hide at the end of onResponse is never reached.
                        if (isCadastroCompleto() && storedPin.isNotEmpty()) {
                            crlv?.let { saveCrlvAndOpenDocuments(it, storedPin) }
                            val progressBar = findViewById<CardView>(ViewIds.progressBar)
                            progressBar.visibility = View.INVISIBLE
                            return
                        } else {
                            val cadastrarPinIntent = Intent(this@DetalharVeiculoActivity, CadastrarPINActivity::class.java)
                            // 4: retorno do cadastro de PIN, tratado em onActivityResult
                            startActivityForResult(cadastrarPinIntent, 4)
                            val progressBar = findViewById<CardView>(ViewIds.progressBar)
                            progressBar.visibility = View.INVISIBLE
                            return
                        }
                    } else {
                        // Records the status code and the NI as a Crashlytics key before any
                        // dialog is chosen.
                        Crashlytics.setString(
                            "obter_crlv",
                            "${response.code()} - cpf: ${PreferencesStore(this@DetalharVeiculoActivity).getNi()}"
                        )
                        // A 700 status shows no dialog at all; only the progress card is hidden.
                        if (response.code() != 700) {
                            // A 503 uses the fixed "temporarily unavailable" string. Any other
                            // code uses the mensagem parsed by errorConverter, or erro_padrao_msg
                            // when that is null. Example: a 404 with no mensagem gives
                            // erro_padrao_msg in a confirm dialog. A 500 gives a message dialog
                            // with the parsed text.
                            val mensagem =
                                if (response.code() != 503) RetrofitConfig()
                                    .errorConverter(response.errorBody(), this@DetalharVeiculoActivity)
                                    .mensagem ?: getString(R.string.erro_padrao_msg)
                                else resources.getString(R.string.temporarily_unavailable_error).toString()
                            if (response.code() >= 500) {
                                showMessageDialog(
                                    mensagem, supportFragmentManager = supportFragmentManager
                                )
                            } else {
                                showConfirmDialog(
                                    mensagem, supportFragmentManager = supportFragmentManager
                                )
                            }
                        }
                    }
                }
                val progressBar = findViewById<CardView>(ViewIds.progressBar)
                progressBar.visibility = View.INVISIBLE
            }

            // There is no isFinishing check on this path. A SocketTimeoutException gets the
            // timeout text; every other throwable gets the default error text.
            override fun onFailure(call: Call<Crlv>, t: Throwable) {
                val progressBar = findViewById<CardView>(ViewIds.progressBar)
                progressBar.visibility = View.INVISIBLE
                this@DetalharVeiculoActivity.showFailureDialog(
                    supportFragmentManager = supportFragmentManager,
                    throwable = t,
                    message = getText(
                        if (t is SocketTimeoutException) R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg
                    ).toString()
                )
            }
        })
    }

    /**
     * The boolean indicators show "Sim" only for true; false and null both show "Não há". Lines
     * that call blankToDash through ?. skip the call when the value is null, which leaves the text
     * null. The other lines pass the nullable value into the extension itself. Numeric fields go
     * through nullOrZeroToDash.
     */
    private fun populateVehicleData() {
        veiculo = intent.getParcelableExtra("veiculo")

        findViewById<TextView>(ViewIds.restricao1TextView).text =
            veiculo?.restricoesIndicadores?.restricao1?.blankToDash()

        findViewById<TextView>(ViewIds.restricao2TextView).text =
            veiculo?.restricoesIndicadores?.restricao2?.blankToDash()

        findViewById<TextView>(ViewIds.restricao3TextView).text =
            veiculo?.restricoesIndicadores?.restricao3?.blankToDash()

        findViewById<TextView>(ViewIds.restricao4TextView).text =
            veiculo?.restricoesIndicadores?.restricao4?.blankToDash()

        findViewById<TextView>(ViewIds.rouboFurtoTextView).text =
            if (veiculo?.restricoesIndicadores?.indicadorRouboFurto == true) "Sim" else "Não há"

        findViewById<TextView>(ViewIds.comunicacaoVendaTextView).text =
            if (veiculo?.restricoesIndicadores?.indicadorComunicacaoVenda == true) "Sim" else "Não há"

        findViewById<TextView>(ViewIds.restricaoRenajudTextView).text =
            if (veiculo?.restricoesIndicadores?.indicadorRestricaoRenajud == true) "Sim" else "Não há"

        findViewById<TextView>(ViewIds.multaRenainfTextView).text =
            if (veiculo?.restricoesIndicadores?.indicadorMultaRenainf == true) "Sim" else "Não há"

        findViewById<TextView>(ViewIds.recallMontadoraTextView).text =
            if (veiculo?.restricoesIndicadores?.indicadorRecallMontadora == true) "Sim" else "Não há"

        findViewById<TextView>(ViewIds.placaTextView).text =
            veiculo?.placa.blankToDash()

        findViewById<TextView>(ViewIds.codigoRenavamTextView).text =
            veiculo?.codigoRenavam.blankToDash()

        findViewById<TextView>(ViewIds.numeroDocProprietarioIndicadoTextView).text =
            veiculo?.numeroIdentificacaoProprietario.blankToDash()

        findViewById<TextView>(ViewIds.nomeProprietarioTextView).text =
            veiculo?.nomeProprietario.blankToDash()

        findViewById<TextView>(ViewIds.tipoVeiculoTextView).text =
            veiculo?.tipoVeiculo?.blankToDash()

        findViewById<TextView>(ViewIds.especieTextView).text =
            veiculo?.especie?.blankToDash()

        findViewById<TextView>(ViewIds.tipoCarroceriaTextView).text =
            veiculo?.tipoCarroceria?.blankToDash()

        findViewById<TextView>(ViewIds.categoriaTextView).text =
            veiculo?.categoria?.blankToDash()

        findViewById<TextView>(ViewIds.combustivelTextView).text =
            veiculo?.combustivel?.blankToDash()

        findViewById<TextView>(ViewIds.marcaModeloTextView).text =
            veiculo?.marcaModelo?.blankToDash()

        findViewById<TextView>(ViewIds.anoFabricacaoTextView).text =
            veiculo?.anoFabricacao.nullOrZeroToDash()

        findViewById<TextView>(ViewIds.anoModeloTextView).text =
            veiculo?.anoModelo.nullOrZeroToDash()

        findViewById<TextView>(ViewIds.corTextView).text =
            veiculo?.cor?.blankToDash()

        findViewById<TextView>(ViewIds.lotacaoTextView).text =
            veiculo?.lotacao.nullOrZeroToDash()

        findViewById<TextView>(ViewIds.capacidadeCargaTextView).text =
            veiculo?.cmc.nullOrZeroToDash()

        findViewById<TextView>(ViewIds.potenciaTextView).text =
            veiculo?.potencia.nullOrZeroToDash()

        findViewById<TextView>(ViewIds.cilindradasTextView).text =
            veiculo?.cilindradas.nullOrZeroToDash()

        findViewById<TextView>(ViewIds.ostentaPivTextView).text =
            veiculo?.restricoesIndicadores?.statusOstentaPiv.blankToDash()

        // The button is hidden only when isDocBaixado is true; a null vehicle or a null flag
        // leaves it visible.
        findViewById<AppCompatButton>(ViewIds.obterCrlvButton).visibility =
            if (veiculo?.isDocBaixado == true) View.GONE else View.VISIBLE
        findViewById<AppCompatButton>(ViewIds.obterCrlvButton).setOnClickListener {
            requestCrlv()
        }
    }

    /**
     * The up arrow enabled here is handled in onOptionsItemSelected through android.R.id.home.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.run {
            title = "Resumo do Veículo"
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Without a network, only the sem_conexao confirm dialog is shown and no request is made. A
     * missing renavam or plate is sent as an empty string.
     */
    private fun requestCrlv() {
        if (isNetworkAvailable()) fetchCrlvDigital(
            codigoRenavam = veiculo?.codigoRenavam ?: "",
            placa = veiculo?.placa ?: ""
        ) else getString(R.string.sem_conexao).also {
            showConfirmDialog(
                it, supportFragmentManager = supportFragmentManager
            )
        }
    }

    /**
     * Only request code 4 with RESULT_OK is handled. The PIN is read again from preferences
     * because registration has just stored it there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            4 -> if (resultCode == Activity.RESULT_OK) {
                pin = PreferencesStore(this@DetalharVeiculoActivity).getPin() ?: ""
                crlv?.let { saveCrlvAndOpenDocuments(it, pin) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(br.gov.tordetra.cnhe.R.layout.detalhar_veiculo_activity)

        setupToolbar()

        populateVehicleData()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // After onBackPressed, the item is still passed on to super and its result is
            // returned.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Encryption runs before any preference is touched, so a WalletException thrown by it leaves
     * the stored list and dates unchanged. Only WalletException is caught; other exceptions
     * propagate.
     */
    private fun saveCrlvAndOpenDocuments(crlv: Crlv, pin: String) {
        try {
            logInfo("[tratarRetornoCrlv] - início")

            encryptCrlvDocument(crlv, pin)

            val preferencesStore = PreferencesStore(this)
            val crlvs = preferencesStore.crlvObjects

            // Replaces by renavam: the first stored entry with the same number is removed and the
            // new one is appended. Example: the list [A, B] gets a new CRLV for B and becomes [A,
            // newB]. With no match, find yields null and nothing matching is removed.
            val existingCrlv = crlvs.find { it.renavam == crlv.dadosCrlv.numeroRenavam }
            crlvs.remove(existingCrlv)

            // Null text fields from dadosCrlv become empty strings, while the restrictions hash
            // stays nullable.
            val crlvObject = CRLVDigital(
                crlv.idUnica,
                crlv.dadosCrlv.marcaModelo ?: "",
                crlv.dadosCrlv.placa ?: "",
                crlv.dadosCrlv.numeroRenavam ?: "",
                crlv.dadosCrlv.numeroSequencialCrlv ?: "",
                false,
                true,
                false,
                null,
                null,
                "",
                false,
                crlv.dadosCrlv.exercicio ?: "",
                crlv.dadosCrlv.restricoesIndicadores?.hash
            )

            crlvs.add(crlvObject)

            PreferencesStore(this).setCrlvObjects(crlvs)

            // The map is keyed by idUnica, so saving the same document again overwrites its time.
            // The pattern gives day/month/year, then a 24-hour hour:minute:second, using the
            // device locale.
            val dataAtualizacao = PreferencesStore(this).getDataUltimaAtualizacaoCrlv()

            dataAtualizacao[crlv.idUnica] =
                SimpleDateFormat("dd/MM/yyyy - HH:mm:ss", Locale.getDefault()).format(Date())
            PreferencesStore(this).setDataUltimaAtualizacaoCrlv(dataAtualizacao)

            logInfo("[tratarRetornoCrlv] - fim")

            val meusDocumentosIntent = Intent(this, MeusDocumentosActivity::class.java)
            meusDocumentosIntent.putExtra("MeusDocumentosActiviy_adicionouDocumento", true)
            // CLEAR_TOP reuses an existing MeusDocumentosActivity in the task and closes the
            // activities above it. The extra tells that screen a document was added.
            meusDocumentosIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(meusDocumentosIntent)
        } catch (e: WalletException) {
            // A duplicate document only shows a confirm dialog and deletes nothing. Any other
            // wallet error deletes the wallet file for idUnica, then shows the exception message,
            // or an empty text if it has none.
            if (e is WalletDocumentAlreadyExistsException) {
                getString(R.string.adicionar_crlv_ja_adicionado).also {
                    showConfirmDialog(it, supportFragmentManager = supportFragmentManager)
                }
            } else {
                deleteCrlvWalletFile(crlv.idUnica)
                showMessageDialog(e.message ?: "", supportFragmentManager = supportFragmentManager)
            }
        }
    }
}
