/*
 * Extension functions on MeusDocumentosActivity that call the document back end through Retrofit
 * and turn each reply into a screen change: stored preferences, a dialog, or the next activity.
 * Most of them share one shape: show progressBar, enqueue the request, and in onResponse act only
 * while the activity is not finishing, storing the body on success and routing other status codes
 * by value, with codes of 500 and above shown through showMessageDialog and lower ones through
 * showConfirmDialog. The document list works differently: obterListaDocumentos launches on a
 * shared main-thread scope and suspends on fetchListaDocumentos, which wraps the Retrofit callback
 * in suspendCoroutine and returns a status code and message. PreferencesStore holds the state
 * these calls share: CPF (getNi), PIN, the stored CRLV objects and the last-update timestamps.
 */
package br.gov.tordetra.cnhe.extensions

import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.activity.AdicionarCrlvActivity
import br.gov.tordetra.cnhe.activity.CadastrarPINActivity
import br.gov.tordetra.cnhe.activity.CadastroFracoActivity
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity
import br.gov.tordetra.cnhe.activity.MeusVeiculosActivity
import br.gov.tordetra.cnhe.activity.PreencherCadastroActivity
import br.gov.tordetra.cnhe.entities.CRLVDigital
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.service.CnhDigital
import br.gov.tordetra.cnhe.service.Crlv
import br.gov.tordetra.cnhe.service.DadosHashCrlv
import br.gov.tordetra.cnhe.service.Documentos
import br.gov.tordetra.cnhe.service.MapaHash
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.service.VeiculosResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.logError
import br.gov.tordetra.cnhe.util.logInfo
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import kotlinx.android.synthetic.main.meus_documentos_activity.*
import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.HashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Dispatcher used for the background service calls
private val ioDispatcher = Dispatchers.IO

/**
 * Gives other code the same IO dispatcher; obterListaDocumentos runs its fetch inside withContext
 * on it.
 */
fun getIoDispatcher(): CoroutineDispatcher = ioDispatcher

/**
 * A single file-level scope on the main dispatcher, shared by every obterListaDocumentos call from
 * any activity instance; nothing in this file cancels it.
 */
private val scope = CoroutineScope(Dispatchers.Main)


/**
 * Fetches the CNH for the stored CPF. With no network it shows only a confirm dialog and sends no
 * request.
 */
fun MeusDocumentosActivity.obterCnhDigital() {
    if (!isNetworkAvailable()) {
        showConfirmDialog(getString(R.string.sem_conexao), supportFragmentManager = supportFragmentManager)
    } else {
        val preferencesStore = PreferencesStore(this)
        // The request is built before the spinner is shown and goes out only when enqueue is
        // called below.
        val cnhCall = RetrofitConfig().recuperarCNHDigital()
                .recuperarCnhDigital(ni = preferencesStore.getNi())
        progressBar.visibility = View.VISIBLE
        cnhCall.enqueue(object : Callback<CnhDigital> {
            override fun onResponse(call: Call<CnhDigital>, response: Response<CnhDigital>) {
                if (!isFinishing) {
                    if (response.isSuccessful && response.body() != null) {

                        Answers.getInstance().logCustom(CustomEvent("CNH_OBTIDA"))

                        logInfo("Retorno do Serviço login: " + response.body().toString())
                        // The body is stored on the activity first, so getCnhDigital below reads
                        // back this same value.
                        this@obterCnhDigital.setCnhDigital(response.body())

                        // A missing PIN becomes an empty string, so null and empty both lead to
                        // the PIN registration screen.
                        val pin: String = PreferencesStore(this@obterCnhDigital).getPin() ?: ""

                        // Documents are downloaded only when registration is complete and a PIN
                        // exists; otherwise CadastrarPINActivity opens with request code 3, and
                        // the activity's result handling continues from there.
                        if (isCadastroCompleto() && pin.isNotEmpty()) {
                            getCnhDigital()?.let {
                                baixarDocumentosCnh(cnhDigital = it, pin = pin)
                            }
                        } else {
                            val intent = Intent(this@obterCnhDigital, CadastrarPINActivity::class.java)
                            startActivityForResult(intent, 3)
                        }
                    } else {
                        // Recorded before the code is routed, so any later crash report carries
                        // the last failing code and CPF.
                        Crashlytics.setString("recuperar_cnh_digital", "${response.code()} - cpf: ${preferencesStore.getNi()}")
                        // A 700 reply matches this first branch, so it gets no dialog and no
                        // navigation.
                        if (response.code() == 700) {

                        } else if (response.code() == 412) {
                            val intent = Intent(this@obterCnhDigital, CadastroFracoActivity::class.java)
                            intent.putExtra("num_tentativas_excedidas_cnh", true)
                            startActivity(intent)
                        } else if (response.code() == 441) {
                            val intent = Intent(this@obterCnhDigital, CadastroFracoActivity::class.java)
                            intent.putExtra("num_tentativas_excedidas_cnh", false)
                            startActivity(intent)
                        } else if (response.code() == 442) {
                            val intent = Intent(this@obterCnhDigital, PreencherCadastroActivity::class.java)
                            startActivityForResult(intent, 1)
                        } else {
                            // For any other code the server's error body supplies the message,
                            // with the default error string when that yields null. For example,
                            // 404 shows a confirm dialog and 502 a message dialog.
                            val mensagem = RetrofitConfig().errorConverter(response.errorBody(), this@obterCnhDigital).mensagem
                                    ?: getString(R.string.erro_padrao_msg)
                            if (response.code() >= 500) {
                                showMessageDialog(mensagem, supportFragmentManager = supportFragmentManager)
                            } else {
                                showConfirmDialog(mensagem, supportFragmentManager = supportFragmentManager)
                            }
                        }
                    }
                }
                // This runs even when the activity is finishing, so the spinner is hidden on every
                // response path.
                progressBar.visibility = View.INVISIBLE
            }

            override fun onFailure(call: Call<CnhDigital>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                // Only a timeout gets the timeout text; any other throwable uses the default error
                // message.
                this@obterCnhDigital.showFailureDialog(supportFragmentManager = supportFragmentManager, t = t,
                        msg = getText(if (t is SocketTimeoutException) R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg).toString())
            }
        })
    }
}

/**
 * Fetches the UFs allowed to download a CRLV and saves them in preferences. There is no spinner,
 * and a failure is only logged, so the stored value stays as it was.
 */
fun MeusDocumentosActivity.verificarUfsHabilitadasParaCrlv() {
    RetrofitConfig().ufsHabilitadasParaBaixarCrlv().recuperarUfsHabilitadasParaBaixarCrlv().enqueue(object : Callback<DefaultResponse> {

        override fun onResponse(call: Call<DefaultResponse>, response: Response<DefaultResponse>) {
            if (!isFinishing && response.isSuccessful && response.body() != null) {

                Answers.getInstance().logCustom(CustomEvent("UFS_RECUPERADAS"))
                // The response's mensagem field is saved as the enabled-UF value; a null mensagem
                // is saved as an empty string.
                PreferencesStore(this@verificarUfsHabilitadasParaCrlv).setUfHabilitadaCrlv(response.body()?.mensagem ?: "")
            }
        }

        override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
            logError(t, null)
        }

    })
}

/**
 * Loads the document list and returns the launched Job. doInBackground true shows a small spinner
 * in menuItem, if one is given, rather than the full progressBar; false shows progressBar.
 * mostrarMensagens decides whether an error reaches the user.
 */
fun MeusDocumentosActivity.obterListaDocumentos(mostrarMensagens: Boolean = false,
                                                doInBackground: Boolean = true,
                                                menuItem: MenuItem? = null) = scope.launch {

    if (doInBackground) {
        if (menuItem != null) {
            // The right padding uses the margin dimension so the spinner lines up with other
            // action-bar items.
            menuItem.actionView = ProgressBar(this@obterListaDocumentos, null, android.R.attr.progressBarStyleSmall).apply {
                setPadding(0, 0, this@obterListaDocumentos.resources.getDimensionPixelOffset(R.dimen.margin), 0)
            }
        }
    } else {
        progressBar.visibility = View.VISIBLE
    }

    // Suspends the main-thread coroutine until fetchListaDocumentos resumes it from a Retrofit
    // callback, so every line below runs only after the reply arrives.
    val errorResponse = withContext(getIoDispatcher()) {
        fetchListaDocumentos(this@obterListaDocumentos)
    }

    // A null message means success, and it also covers code 700, which fetchListaDocumentos
    // returns with no message, so a 700 also refreshes the list. With mostrarMensagens false an
    // error is dropped silently: the let block yields Unit, which is not null, so the success
    // block is skipped too.
    errorResponse.mensagemErro?.let { errorMessage ->
        if (mostrarMensagens) {
            errorResponse.responseCode.let { responseCode ->
                if (null != responseCode && responseCode < 500) {
                    showConfirmDialog(errorMessage, supportFragmentManager = supportFragmentManager)
                } else {
                    showMessageDialog(errorMessage, supportFragmentManager = supportFragmentManager)
                }
            }
        }
    } ?: run {
        if (doInBackground) {
            esconderProgresso()
        }
        onForeground()
        atualizarLista()
    }

    // Both indicators are cleared at the end whichever branch ran, even the one not shown at the
    // start.
    progressBar.visibility = View.INVISIBLE
    menuItem?.actionView = null
}

/**
 * Bridges the callback API into a suspend call: each callback path calls cont.resume exactly once,
 * with (null, null) on success, (code, message) on an error reply, (700, null) for code 700, and
 * (null, message) on failure.
 */
private suspend fun fetchListaDocumentos(activity: MeusDocumentosActivity): ListaDocumentosReturn = suspendCoroutine { cont ->
    val prefsStore = PreferencesStore(activity)
    val cpf = prefsStore.getNi()
    val listaHashCrlv = mutableListOf<DadosHashCrlv>()
    // Sends the renavam and hash of every locally stored CRLV, so the server can compare them with
    // its own copies. With no stored CRLVs, an empty MapaHash is sent.
    prefsStore.getCrlvObjects().forEach { crlvDigital ->
        listaHashCrlv.add(DadosHashCrlv(crlvDigital.renavam, crlvDigital.hash))
    }
    val mapaHash = MapaHash(listaHashCrlv)

    RetrofitConfig().obterListaDocumentosService().obterListaDocumentos(ni = cpf, hash = mapaHash).enqueue(object : Callback<Documentos> {
        override fun onResponse(call: Call<Documentos>, response: Response<Documentos>) {
            if (response.isSuccessful) {
                Answers.getInstance().logCustom(CustomEvent("OBTER_LISTA_DOCUMENTOS"))

                // One timestamp is taken once and written to both document dates and to every CRLV
                // entry, so all of them record the same moment.
                val dataUltimaAtualizacao = activity.currentTimestamp
                val prefs = PreferencesStore(activity)
                prefs.setDataUltimaAtualizacaoDocumentos(dataUltimaAtualizacao)
                prefs.setDataUltimaAtualizacao(dataUltimaAtualizacao)
                val hash = HashMap<String, String>()
                // Only the keys of the stored CRLV date map are kept; every value is replaced. For
                // example, {"1": t0, "7": t1} becomes {"1": now, "7": now}. No key is added or
                // removed.
                for ((ultimoDegito) in PreferencesStore(activity).getDataUltimaAtualizacaoCrlv()) {
                    hash[ultimoDegito] = dataUltimaAtualizacao
                }
                prefs.setDataUltimaAtualizacaoCrlv(hash)

                // The activity is updated before the coroutine resumes, so the atualizarLista call
                // in obterListaDocumentos sees the new documents.
                activity.atualizarDocumentos(response.body())

                cont.resume(ListaDocumentosReturn(null, null))
            } else {
                Crashlytics.setString("obter_lista_documentos", "${response.code()} - cpf: $cpf")

                if (response.code() == 700) {
                    cont.resume(ListaDocumentosReturn(response.code(), null))
                } else {
                    // Any code other than 700 is turned into a message from the error body, or the
                    // default text when none can be read.
                    val mensagem = RetrofitConfig().errorConverter(response.errorBody()!!, activity).mensagem
                            ?: activity.getString(R.string.erro_padrao_msg)
                    cont.resume(ListaDocumentosReturn(response.code(), mensagem))
                }
            }
        }

        override fun onFailure(call: Call<Documentos>, t: Throwable) {
            // The failure path has no status code, which obterListaDocumentos treats like a
            // 500-range error when choosing the dialog.
            val mensagem = activity.getText(if (t is SocketTimeoutException) R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg).toString()
            cont.resume(ListaDocumentosReturn(null, mensagem))
        }
    })
}

/**
 * Lists the user's vehicles and opens MeusVeiculosActivity with them. A 412 opens the add-CRLV
 * screen, and other errors show nothing. A failure is only logged, once the spinner is hidden.
 */
fun MeusDocumentosActivity.consultarVeiculos() {
    // The spinner is hidden with GONE here, not INVISIBLE, so its layout space is released.
    progressBar.visibility = View.VISIBLE
    RetrofitConfig().consultarVeiculosService().consultarVeiculos(ni = PreferencesStore(this).getNi()).enqueue(object : Callback<ArrayList<VeiculosResponse>> {
        override fun onResponse(call: Call<ArrayList<VeiculosResponse>>, response: Response<ArrayList<VeiculosResponse>>) {
            if (!isFinishing) {
                if (response.isSuccessful && response.body() != null) {

                    Answers.getInstance().logCustom(CustomEvent("CONSULTAR_VEICULOS"))
                    val listaVeiculos = response.body()
                    val crlvDigitalList = PreferencesStore(this@consultarVeiculos).getCrlvObjects()
                    // Mark vehicles whose CRLV was already downloaded
                    listaVeiculos?.forEach { veiculo ->
                        val renavam = veiculo.codigoRenavam
                        // Each vehicle is checked against every stored CRLV, and a match only ever
                        // sets the flag to true. A CRLV stored but not yet downloaded leaves its
                        // vehicle unmarked.
                        crlvDigitalList.forEach { crlvDigital ->
                            if (crlvDigital.baixado && crlvDigital.renavam == renavam) {
                                veiculo.isDocBaixado = true
                            }
                        }
                    }

                    val intent = Intent(this@consultarVeiculos, MeusVeiculosActivity::class.java)
                    // putParcelableArrayListExtra needs VeiculosResponse to be Parcelable;
                    // MeusVeiculosActivity reads the list under the "lista_veiculos" key.
                    intent.putParcelableArrayListExtra("lista_veiculos", listaVeiculos)
                    startActivity(intent)
                } else {
                    if (response.code() == 412) {
                        val intent = Intent(this@consultarVeiculos, AdicionarCrlvActivity::class.java)
                        startActivity(intent)
                    }
                }
                // This sits inside the isFinishing check, so when the activity is finishing the
                // spinner's visibility is left as it was.
                progressBar.visibility = View.GONE
            }
        }

        override fun onFailure(call: Call<ArrayList<VeiculosResponse>>, t: Throwable) {
            progressBar.visibility = View.GONE
            logError(t, null)
        }
    })
}

/**
 * Fetches one CRLV by renavam and CRV security number for the stored CPF and follows the same PIN
 * routing as obterCnhDigital, using request code 4.
 */
fun MeusDocumentosActivity.obterCrlvDigital(renavam: String, numeroSegurancaCrv: String) {
    val crlvCall = RetrofitConfig().recuperarCrlvDigital()
            .recuperarCrlvDigital(ni = PreferencesStore(this).getNi(),
                    renavam = renavam, crv = numeroSegurancaCrv)
    progressBar.visibility = View.VISIBLE
    crlvCall.enqueue(object : Callback<Crlv> {
        override fun onResponse(call: Call<Crlv>, response: Response<Crlv>) {
            if (!isFinishing) {
                if (response.isSuccessful && response.body() != null) {
                    Answers.getInstance().logCustom(CustomEvent("CRLV_OBTIDO"))

                    logInfo("Retorno do serviço recuperar CRLV Digital: " + response.body().toString())
                    this@obterCrlvDigital.setCrlv(response.body())

                    val pin: String = PreferencesStore(this@obterCrlvDigital).getPin() ?: ""

                    // Complete registration plus a PIN hands the CRLV to tratarRetornoCrlv;
                    // otherwise PIN registration opens with request code 4, the same code
                    // aceitarCompartilhamentoCrlv uses, so both share one result path.
                    if (isCadastroCompleto() && pin.isNotEmpty()) {
                        getCrlv()?.let {
                            tratarRetornoCrlv(crlv = it, pin = pin)
                        }
                    } else {
                        val intent = Intent(this@obterCrlvDigital, CadastrarPINActivity::class.java)
                        startActivityForResult(intent, 4)
                    }
                } else {
                    Crashlytics.setString("obter_crlv", "${response.code()} - cpf: ${PreferencesStore(this@obterCrlvDigital).getNi()}")
                    if (response.code() == 700) {

                    } else {
                        // A 503 always uses the local temporarily-unavailable text and ignores the
                        // error body; it still counts as 500 or above and so shows the message
                        // dialog.
                        val mensagem = if (response.code() == 503) {
                            resources.getString(R.string.temporarily_unavailable_error)
                        } else {
                            RetrofitConfig().errorConverter(response.errorBody(), this@obterCrlvDigital).mensagem
                                    ?: getString(R.string.erro_padrao_msg)
                        }

                        if (response.code() >= 500) {
                            showMessageDialog(mensagem, supportFragmentManager = supportFragmentManager)
                        } else {
                            showConfirmDialog(mensagem, supportFragmentManager = supportFragmentManager)
                        }
                    }
                }
            }
            progressBar.visibility = View.INVISIBLE
        }

        override fun onFailure(call: Call<Crlv>, t: Throwable) {
            progressBar.visibility = View.INVISIBLE
            this@obterCrlvDigital.showFailureDialog(supportFragmentManager = supportFragmentManager, t = t,
                    msg = getText(if (t is SocketTimeoutException) R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg).toString())
        }
    })
}

/**
 * Rejects a shared CRLV on the server and, on success, removes it from the list and from local
 * storage. position must be the adapter index of the rejected row.
 */
fun MeusDocumentosActivity.rejeitarCompartilhamentoCrlv(id: String, position: Int) {
    progressBar.visibility = View.VISIBLE
    RetrofitConfig().rejeitarCompartilhamentoCrlv().recusarCompartilhamentoCrlv(id = id).enqueue(object : Callback<DefaultResponse> {
        override fun onResponse(call: Call<DefaultResponse>, response: Response<DefaultResponse>) {
            if (!isFinishing) {
                if (response.isSuccessful) {
                    Answers.getInstance().logCustom(CustomEvent("CRLV_REJEITADO"))
                    // The adapter is told about the removal before removerCrlv changes the stored
                    // data.
                    meusDocumentosRecyclerView.adapter?.notifyItemRemoved(position)
                    // first throws NoSuchElementException when no stored CRLV has this sharing id,
                    // so the id must belong to a stored entry.
                    val crlvObj: CRLVDigital = PreferencesStore(this@rejeitarCompartilhamentoCrlv).getCrlvObjects().first {
                        it.idCompartilhamento == id
                    }
                    removerCrlv(crlvObj.numero)
                } else {
                    Crashlytics.setString("rejeitar_compartilhamento_crlv", "${response.code()} - id: $id")
                    if (response.code() == 700) {

                    } else {
                        val mensagem = if (response.code() == 503) {
                            resources.getString(R.string.temporarily_unavailable_error)
                        } else {
                            // An error body is required here: the !! throws if errorBody returns
                            // null.
                            RetrofitConfig().errorConverter(response.errorBody()!!, this@rejeitarCompartilhamentoCrlv).mensagem
                                    ?: getString(R.string.erro_padrao_msg)
                        }

                        if (response.code() >= 500) {
                            showMessageDialog(mensagem, supportFragmentManager = supportFragmentManager)
                        } else {
                            showConfirmDialog(mensagem, supportFragmentManager = supportFragmentManager)
                        }
                    }
                }
            }

            progressBar.visibility = View.INVISIBLE
        }

        override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
            progressBar.visibility = View.INVISIBLE
            this@rejeitarCompartilhamentoCrlv.showFailureDialog(supportFragmentManager = supportFragmentManager, t = t,
                    msg = getText(if (t is SocketTimeoutException) R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg).toString())
        }
    })
}

/**
 * Accepts a shared CRLV, marks the local copy as accepted, then follows the same PIN routing as
 * obterCrlvDigital.
 */
fun MeusDocumentosActivity.aceitarCompartilhamentoCrlv(idCompartilhamento: String) {
    progressBar.visibility = View.VISIBLE
    RetrofitConfig().aceitarCompartilhamentoCrlv().aceitarCompartilhamentoCrlv(id = idCompartilhamento).enqueue(object : Callback<Crlv> {
        override fun onResponse(call: Call<Crlv>, response: Response<Crlv>) {
            if (!isFinishing) {
                if (response.isSuccessful && response.body() != null) {
                    Answers.getInstance().logCustom(CustomEvent("ACEITAR_COMPARTILHAMENTO_CRLV"))

                    logInfo("Retorno do serviço aceitar compartilhamento de CRLV Digital: " + response.body().toString())
                    this@aceitarCompartilhamentoCrlv.setCrlv(response.body())

                    val preferencesStore = PreferencesStore(this@aceitarCompartilhamentoCrlv)

                    // Mark the shared CRLV as accepted and save the updated list
                    val listaCrlv = preferencesStore.getCrlvObjects().toMutableList()
                    // first throws when no stored CRLV carries idCompartilhamento; the object
                    // found is changed in place inside listaCrlv, so the ArrayList copy saved next
                    // already holds the new situacao.
                    listaCrlv.first { crlvDigital ->
                        crlvDigital.idCompartilhamento == idCompartilhamento
                    }.let { crlvDigital ->
                        crlvDigital.situacao = 2
                        preferencesStore.setCrlvObjects(ArrayList(listaCrlv))
                    }

                    // The PIN is read only after the updated list has been saved, so even a user
                    // sent to PIN registration keeps the accepted state.
                    val pin: String = PreferencesStore(this@aceitarCompartilhamentoCrlv).getPin() ?: ""

                    if (isCadastroCompleto() && pin.isNotEmpty()) {
                        getCrlv()?.let {
                            tratarRetornoCrlv(crlv = it, pin = pin)
                        }
                    } else {
                        val intent = Intent(this@aceitarCompartilhamentoCrlv, CadastrarPINActivity::class.java)
                        startActivityForResult(intent, 4)
                    }
                } else {
                    Crashlytics.setString("aceitar_compartilhamento", "${response.code()} - cpf: ${PreferencesStore(this@aceitarCompartilhamentoCrlv).getNi()}")
                    if (response.code() == 700) {

                    } else {
                        val mensagem = if (response.code() == 503) {
                            resources.getString(R.string.temporarily_unavailable_error)
                        } else {
                            RetrofitConfig().errorConverter(response.errorBody(), this@aceitarCompartilhamentoCrlv).mensagem
                                    ?: getString(R.string.erro_padrao_msg)
                        }

                        if (response.code() >= 500) {
                            showMessageDialog(mensagem, supportFragmentManager = supportFragmentManager)
                        } else {
                            showConfirmDialog(mensagem, supportFragmentManager = supportFragmentManager)
                        }
                    }
                }
            }

            progressBar.visibility = View.INVISIBLE
        }

        override fun onFailure(call: Call<Crlv>, t: Throwable) {
            progressBar.visibility = View.INVISIBLE
            // As in the other calls, a timeout picks the timeout text and anything else picks the
            // default error message.
            this@aceitarCompartilhamentoCrlv.showFailureDialog(supportFragmentManager = supportFragmentManager, t = t,
                    msg = getText(if (t is SocketTimeoutException) R.string.erro_padrao_msg_timeout else R.string.erro_padrao_msg).toString())
        }
    })
}
