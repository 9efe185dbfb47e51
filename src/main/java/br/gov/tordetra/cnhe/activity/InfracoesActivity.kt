/*
 * Fetches the Infracao list either for the driver, using the stored ni, or for a vehicle, using
 * the plate and renavam intent extras, and shows it newest first in a RecyclerView or as an
 * empty-state message. The "is_infracoes_condutor" extra picks the mode: it is read for the
 * toolbar title, the request, the empty text and the extra forwarded on row clicks. loadInfracoes
 * enqueues a Retrofit call. Its callback refills the shared infracoes list and calls updateList,
 * which rebuilds the adapter. Failed responses and network failures each end in a dialog.
 */
package br.gov.tordetra.cnhe.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import br.gov.tordetra.cnhe.BR
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.binding.AbstractInfracaoBinding
import br.gov.tordetra.cnhe.entities.Infracao
import br.gov.tordetra.cnhe.extensions.showFailureDialog
import br.gov.tordetra.cnhe.service.InfracaoCondutorResponse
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
import kotlinx.android.synthetic.main.infracoes_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

class InfracoesActivity : PinProtectedBaseActivity() {

    /**
     * Typed as Any because LastAdapter binds a plain list. The list is cleared and refilled on
     * each successful response, and only Infracao items get a row type.
     */
    private val infracoes: ArrayList<Any> = ArrayList()

    /**
     * Row layout bound through AbstractInfracaoBinding. The click handler reads the bound infracao
     * from the clicked view holder.
     */
    private val rowType = Type<AbstractInfracaoBinding>(R.layout.infracao_item).apply {
        onClick { viewHolder ->
            if (viewHolder.binding.infracao?.possuiDadosIncompletos() == true) {
                showConfirmDialog("Procure o órgão autuador para obter detalhes sobre essa infração.", supportFragmentManager = supportFragmentManager)
            } else {
                val infracao = viewHolder.binding.infracao
                val infracaoIntent = Intent(this@InfracoesActivity, InfracaoDetalheActivity::class.java)
                infracaoIntent.putExtra("infracao", infracao)
                // Passes the same mode flag on so the detail screen knows whether this is a driver
                // list or a vehicle list.
                infracaoIntent.putExtra("is_infracoes_condutor", intent.getBooleanExtra("is_infracoes_condutor", false))
                startActivity(infracaoIntent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.infracoes_activity)
        val isCondutor = intent.getBooleanExtra("is_infracoes_condutor", false)
        setupToolbar(isCondutor)
        loadInfracoes(isCondutor)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow acts like back, but the result of super is still returned.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar(isCondutor: Boolean) {
        setSupportActionBar(toolbar)
        supportActionBar?.title = if (isCondutor) "Infrações do Condutor" else "Infrações do Veículo"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun loadInfracoes(isCondutor: Boolean) {
        progressBar.visibility = View.VISIBLE

        val preferencesStore = PreferencesStore(this)

        var call: Call<InfracaoCondutorResponse>

        val ni = preferencesStore.ni
        val placaCRLV = intent.getStringExtra("PLACA_CRLV")
        val renavam = intent.getStringExtra("renavam_crlv_extra")

        // Both services return InfracaoCondutorResponse. The driver query sends only ni, while the
        // vehicle query also sends the plate and renavam, which may be null if the extras are
        // absent.
        if (isCondutor) {
            val service = RetrofitConfig().consultarInfracoesCondutorService()
            call = service.consultarInfracoesCondutor(ni = ni)
        } else {
            val service = RetrofitConfig().consultarInfracoesVeiculoService()
            call = service.consultarInfracoesVeiculo(ni = ni, placa = placaCRLV, renavam = renavam)
        }

        call.enqueue(object : Callback<InfracaoCondutorResponse> {
            override fun onResponse(call: Call<InfracaoCondutorResponse>, response: Response<InfracaoCondutorResponse>?) {
                // The spinner is hidden even when the activity is finishing; only the rest of the
                // handling is skipped then.
                progressBar.visibility = View.INVISIBLE

                if (!isFinishing) {
                    if (response != null && response.isSuccessful) {

                        Answers.getInstance().logCustom(CustomEvent(if (isCondutor) "INFRACOES_CONDUTOR" else "INFRACOES_VEICULO"))

                        infracoes.clear()

                        // Items are ordered by comparing "date time" strings in reverse (i2 before
                        // i1), so "2020-05-02 10:00" comes before "2020-05-01 23:00". Null fields
                        // become the text "null" in the key. A null body or null multas leaves an
                        // empty list.
                        infracoes.addAll(response.body()?.multas?.sortedWith(Comparator { i1, i2 -> (i2?.dataInfracao + " " + i2?.horaInfracao).compareTo(i1?.dataInfracao + " " + i1?.horaInfracao) }) ?: emptyList())
                        updateList()

                    } else {
                        // A 700 status shows no dialog at all.
                        if (response?.code() != 700) {
                            // Uses the server's mensagem when the error body converts to one,
                            // otherwise the default error text. A missing error body throws here.
                            val msg = RetrofitConfig().errorConverter(response?.errorBody() ?: throw NullPointerException(), this@InfracoesActivity).mensagem
                                    ?: getString(R.string.erro_padrao_msg)

                            // Status 500 and above uses the message dialog; other codes use the
                            // confirm dialog.
                            if (response!!.code() >= 500) {
                                showMessageDialog(msg, supportFragmentManager = supportFragmentManager)
                            } else {
                                showConfirmDialog(msg, supportFragmentManager = supportFragmentManager)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<InfracaoCondutorResponse>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE

                // A timeout gets its own text; every other throwable gets the generic error
                // message.
                this@InfracoesActivity.showFailureDialog(
                        supportFragmentManager = supportFragmentManager,
                        throwable = t,
                        message = if (t is SocketTimeoutException) getText(R.string.erro_padrao_msg_timeout).toString() else  getText(R.string.erro_padrao_msg).toString())
            }
        })
    }

    private fun updateList() {

        // The layout manager and adapter are recreated on every call, so each call replaces the
        // previous binding.
        infracoesRecyclerView.layoutManager = LinearLayoutManager(this)
        val isCondutor = intent.getBooleanExtra("is_infracoes_condutor", false)

        // The empty state hides both the list and the count title.
        if (infracoes.isEmpty()) {

            // Exibindo mensagem de lista vazia
            semInfracaoTextView.text = if (isCondutor) "Você não possui infração registrada" else "O veículo não possui infração registrada"
            emptyView.visibility = View.VISIBLE
            infracoesRecyclerView.visibility = View.GONE
            tituloTextView.visibility = View.GONE

        } else {

            emptyView.visibility = View.GONE
            infracoesRecyclerView.visibility = View.VISIBLE
            tituloTextView.visibility = View.VISIBLE

            // Exibindo título com número de infrações
            tituloTextView.text = if (infracoes.size == 1) "Você possui 1 infração registrada" else "Você possui ${infracoes.size} infrações registradas"

            val listAdapter = LastAdapter(infracoes, BR.item)
            listAdapter.handler(object : TypeHandler {
                // Any item that is not an Infracao returns null, so it has no row type.
                override fun getItemType(item: Any, position: Int): AbsType<*>? {
                    return when (item) {
                        is Infracao -> rowType
                        else -> null
                    }
                }
            })
            listAdapter.into(infracoesRecyclerView)
        }
    }
}
