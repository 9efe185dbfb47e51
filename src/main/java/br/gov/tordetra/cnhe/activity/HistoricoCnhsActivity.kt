/*
 * Lists a driver's past CNHs and opens the detail screen for the one tapped. The list comes from
 * the "lista_historico_cnh" Intent extra and is rebuilt on each onResume. A tap calls
 * detalharHistoricoCnh through Retrofit, using the NI from PreferencesStore and the
 * "numero_registro" extra. On success the photo is written to PreferencesStore and cleared from
 * the record, and the record is then passed to HistoricoCNHDetalheActivity. Errors are shown in
 * dialogs chosen by failure type or HTTP status.
 */
package br.gov.tordetra.cnhe.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import br.gov.tordetra.cnhe.BR
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.binding.HistoricoCnhBinding
import br.gov.tordetra.cnhe.entities.HistoricoCnh
import br.gov.tordetra.cnhe.entities.HistoricoCnhResponse
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.showConfirmDialog
import br.gov.tordetra.cnhe.util.showMessageDialog
import com.github.nitrico.lastadapter.AbsType
import com.github.nitrico.lastadapter.LastAdapter
import com.github.nitrico.lastadapter.Type
import com.github.nitrico.lastadapter.TypeHandler
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import kotlinx.android.synthetic.main.historico_cnh_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

class HistoricoCnhsActivity : PinProtectedBaseActivity() {

    /**
     * Backing list for LastAdapter; its elements are whatever Parcelables the Intent extra holds.
     */
    private val items = mutableListOf<Any>()
    /**
     * Row type for HistoricoCnhResponse items. The click lambda runs only when a row is tapped, so
     * calling fetchDetalhe from this field initializer is fine.
     */
    private val rowType = Type<HistoricoCnhBinding>(R.layout.historico_cnh_item)
        .apply {
            onClick({
                val historicoCnhResponse = it.binding.historicoCnhResponse
                // A record without a form number is still requested, using an empty string.
                val numeroFormulario = historicoCnhResponse?.numeroFormularioCNH ?: ""
                fetchDetalhe(numeroFormulario)
            })
        }

    private fun fetchDetalhe(numeroFormulario: String) {
        // The progress bar stays visible until either onFailure or onResponse hides it again.
        progressBar.visibility = View.VISIBLE
        val store = PreferencesStore(this)
        val cpf = store.getNi()
        val numeroRegistro = intent.getStringExtra("numero_registro")

        val service = RetrofitConfig().detalharHistoricoCnhService()
        service.detalharHistoricoCnh(ni = cpf, registro = numeroRegistro, numeroFormularioCNH = numeroFormulario)
                .enqueue(object : Callback<HistoricoCnh> {
                    // Network failures, such as no connection or a timeout, arrive here rather
                    // than in onResponse. A SocketTimeoutException gets the timeout message; any
                    // other throwable gets the generic one.
                    override fun onFailure(call: Call<HistoricoCnh>?, t: Throwable) {
                        progressBar.visibility = View.INVISIBLE
                        val message = getText(
                                if (t is SocketTimeoutException) R.string.erro_padrao_msg_timeout
                                else R.string.erro_padrao_msg).toString()
                        showFailureDialog(fragmentManager = supportFragmentManager, throwable = t, message = message)
                    }

                    override fun onResponse(call: Call<HistoricoCnh>?, response: Response<HistoricoCnh>?) {
                        progressBar.visibility = View.INVISIBLE
                        // Skips dialogs and navigation when the activity is already closing by the
                        // time the reply arrives.
                        if (!isFinishing) {
                            if (response?.isSuccessful == true) {
                                Answers.getInstance().logCustom(CustomEvent("HISTORICO_CNHS_DETALHE"))
                                response.body()?.let {
                                    val store = PreferencesStore(this@HistoricoCnhsActivity)
                                    // The photo goes through PreferencesStore instead of the
                                    // Intent extra. A missing photo is stored as an empty string.
                                    store.setRetratoHistoricoCnh(it.imagens?.foto ?: "")
                                    it.imagens?.foto = ""
                                    // numero_registro is forwarded unchanged, so the detail screen
                                    // gets the same value this screen received.
                                    startActivity(Intent(this@HistoricoCnhsActivity, HistoricoCNHDetalheActivity::class.java).apply {
                                        putExtra("numero_registro", intent.getStringExtra("numero_registro"))
                                        putExtra("historico_cnh", it)
                                    })
                                }
                            } else if (response?.code() != 700) {
                                val erroPadrao = RetrofitConfig().errorConverter(response!!.errorBody()!!, this@HistoricoCnhsActivity)
                                // If the error body has no mensagem, the generic error text is
                                // shown instead.
                                val errorMessage = erroPadrao.mensagem ?: getString(R.string.erro_padrao_msg)
                                // Statuses of 500 or more use the message dialog; lower ones, such
                                // as 404, use the confirm dialog.
                                if (response.code() >= 500) {
                                    showMessageDialog(errorMessage, fragmentManager = supportFragmentManager)
                                } else {
                                    showConfirmDialog(errorMessage, fragmentManager = supportFragmentManager)
                                }
                            }
                        }
                    }

                })
    }

    private fun updateList() {
        cnhsRecyclerView.layoutManager = LinearLayoutManager(this)
        // Clearing first stops each onResume from appending a second copy of the same records.
        items.clear()
        items.addAll(intent.getParcelableArrayListExtra<Parcelable>("lista_historico_cnh"))

        // With an empty list no adapter is attached, and the RecyclerView keeps its layout
        // visibility.
        if (items.isNotEmpty()) {
            cnhsRecyclerView.visibility = View.VISIBLE
            val listAdapter = LastAdapter(items, BR.item)
            listAdapter.handler(object : TypeHandler {
                // Only HistoricoCnhResponse items get a row layout; any other element gets null as
                // its type.
                override fun getItemType(item: Any, position: Int): AbsType<*>? =
                        when (item) {
                            is HistoricoCnhResponse -> rowType
                            else -> null
                        }
            })
            listAdapter.into(cnhsRecyclerView)
        }
    }

    private fun setupToolbar() {
        toolbar.let { setSupportActionBar(it) }

        supportActionBar?.let {
            it.title = "Histórico de CNHs"
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.historico_cnh_activity)
        setupToolbar()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The list is rebuilt on every return to this screen, including the first, rather than
        // once in onCreate.
        updateList()
    }
}
