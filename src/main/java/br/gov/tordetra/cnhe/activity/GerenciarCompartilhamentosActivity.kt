/*
 * Lists the sharings of one vehicle's CRLV, received as the "CRLV_EXTRA" parcelable, and lets the
 * user open or remove them. loadCompartilhamentos fetches the list for the renavam over Retrofit
 * and stores it in PreferencesStore under that renavam. updateList then rebuilds the RecyclerView
 * from that stored map, so the screen always draws the cached copy and never the response itself.
 * Tapping a row records its id in selectedCompartilhamentoId, and a confirmed removal sends that
 * id to the server and then drops it from the cache. onResume redraws from the store each time the
 * screen comes back to the front.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import br.gov.tordetra.cnhe.BR
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.binding.CRLVCompartilhamentoBinding
import br.gov.tordetra.cnhe.entities.CRLVCompartilhamento
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.service.CompartilhamentosItem
import br.gov.tordetra.cnhe.service.DadosCrlv
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.ui.dialogfragment.WarningDialogFragment
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.ifBothNotNull
import br.gov.tordetra.cnhe.util.logError
import br.gov.tordetra.cnhe.util.showConfirmDialog
import com.github.nitrico.lastadapter.AbsType
import com.github.nitrico.lastadapter.LastAdapter
import com.github.nitrico.lastadapter.Type
import com.github.nitrico.lastadapter.TypeHandler
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.android.material.snackbar.Snackbar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlinx.android.synthetic.main.gerenciar_compartilhamentos_activity.*
import java.lang.ref.WeakReference

class GerenciarCompartilhamentosActivity : PinProtectedBaseActivity() {

    /**
     * Backs the LastAdapter and is refilled only in updateList; it is typed Any because the
     * TypeHandler chooses the row type for each item.
     */
    private val items = ArrayList<Any>()
    private var crlvData: DadosCrlv? = null
    /**
     * Id of the last tapped row, or an empty string when the row had no data or id;
     * removeCompartilhamento reads it, so a row must be tapped before a removal is confirmed.
     */
    var selectedCompartilhamentoId: String = ""
    /**
     * The click handler is attached once in init, and every adapter built by updateList reuses
     * this same type.
     */
    private val rowType: Type<CRLVCompartilhamentoBinding> = Type<CRLVCompartilhamentoBinding>(R.layout.compartilhamentos_item)

    init {
        // Everything read from the binding is null-safe, so a row without data gives a null
        // situacao and goes to the removal branch.
        rowType.onClick { viewHolder ->
            val crlvCompartilhamento = viewHolder.binding.crlvCompartilhamento
            val situacao = crlvCompartilhamento?.situacao
            // Set before branching so that a removal confirmed later in the dialog targets this
            // row.
            selectedCompartilhamentoId = crlvCompartilhamento?.id ?: ""
            val cpfCompartilhado = crlvCompartilhamento?.niDestinatario

            // Situações 1 e 2 abrem o detalhe; as demais oferecem a remoção
            if (situacao == 1 || situacao == 2) {
                // These extra keys carry the vehicle data, recipient, alias and sharing id to the
                // detail screen.
                val intent = Intent(this, DetalharCompartilhamentoActivity::class.java)
                intent.putExtra("CRLV_EXTRA", crlvData)
                intent.putExtra("CPF_EXTRA", cpfCompartilhado)
                intent.putExtra("ALIAS_EXTRA", crlvCompartilhamento?.alias)
                intent.putExtra("crlv_id_compartilhamento", crlvCompartilhamento?.id)
                startActivity(intent)
            } else {
                // The description is lowercased so it reads correctly in the middle of the
                // sentence.
                val message = "Esse compartilhamento foi ${crlvCompartilhamento?.descricao()?.toLowerCase()}. Deseja removê-lo?"
                // The listener reaches the activity only through a WeakReference, so a confirm
                // that arrives after the activity is gone does nothing.
                showConfirmDialog(message,
                        RemoverDialogListener(WeakReference(this@GerenciarCompartilhamentosActivity)),
                        supportFragmentManager,
                        "Remover compartilhamento", "Cancelar")
            }
        }
    }

    private fun loadCompartilhamentos() {
        progressBar.visibility = View.VISIBLE

        // Without crlvData the renavam falls back to an empty string, which then serves as both
        // the query value and the cache key.
        val renavam = crlvData?.numeroRenavam ?: ""

        // Created before the call is queued so the callback can write to it.
        val preferencesStore = PreferencesStore(this)
        val call = RetrofitConfig().consultarCompartilhamentos().consultarCompartilhamentos(renavam)

        call.enqueue(object : Callback<List<CompartilhamentosItem>> {
            override fun onResponse(call: Call<List<CompartilhamentosItem>>, response: Response<List<CompartilhamentosItem>>) {
                // Apenas atualiza a lista se a requisição foi bem sucedida
                if (!isFinishing && response != null && response.isSuccessful && response.body() != null) {
                    val compartilhamentosResponse = response.body()!!
                    val compartilhamentoObjects: MutableList<CRLVCompartilhamento> = ArrayList()
                    compartilhamentosResponse.forEach {
                        // The renavam comes from the request, not the response, so each entry
                        // carries the key it is stored under.
                        compartilhamentoObjects.add(CRLVCompartilhamento(
                                it.alias,
                                it.destinatario,
                                renavam,
                                it.id,
                                it.situacao))
                    }

                    // The stored map is copied, this renavam's entry is replaced whole, and the
                    // copy is written back; sharings missing from the response disappear from the
                    // cache.
                    preferencesStore.compartilhamentoObjects.toMutableMap().apply {
                        put(renavam, compartilhamentoObjects)
                        preferencesStore.compartilhamentoObjects = this
                    }

                    Answers.getInstance().logCustom(CustomEvent("RECUPERAR_COMPARTILHAMENTOS_CRLV"))
                    // Reads back from the store just written, not from compartilhamentoObjects.
                    updateList()
                }

                // Hidden on every response, including unsuccessful ones.
                progressBar.visibility = View.INVISIBLE
            }

            override fun onFailure(call: Call<List<CompartilhamentosItem>>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                // Network failures are only logged; the user sees no message and the cached list
                // stays on screen.
                logError(t, null)
            }
        })
    }

    private fun updateList() {
        items.clear()

        // recupera a lista pelo numero na renavam como chave
        val compartilhamentoObjects = crlvData?.numeroRenavam?.let {
            // A missing renavam or a renavam with no cached entry leaves items empty, which shows
            // the empty view.
            PreferencesStore(this).compartilhamentoObjects[it]
        }

        if (compartilhamentoObjects != null) {
            items.addAll(compartilhamentoObjects)
        }

        // A new layout manager is set on every call.
        compartilhamentosRecyclerView.layoutManager = LinearLayoutManager(this)

        if (items.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            mensagemTextView.visibility = View.GONE
            compartilhamentosRecyclerView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            mensagemTextView.visibility = View.VISIBLE
            compartilhamentosRecyclerView.visibility = View.VISIBLE

            // A new adapter is built on each refresh, binding each item to BR.item.
            val itemListAdapter = LastAdapter(items, BR.item)
            itemListAdapter.handler(object : TypeHandler {
                override fun getItemType(item: Any, position: Int): AbsType<*>? {
                    // Only CRLVCompartilhamento items get a row type; any other item yields null.
                    return if (item is CRLVCompartilhamento) rowType else null
                }
            })
            itemListAdapter.into(compartilhamentosRecyclerView)
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "Compartilhamentos"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gerenciar_compartilhamentos_activity)

        setupToolbar()

        // May be null when the extra is absent; the list then stays empty.
        crlvData = intent.getParcelableExtra("CRLV_EXTRA")

        // Generic text first, replaced only when both marcaModelo and placa are non-null.
        mensagemTextView.text = "Com quem estou compartilhando o veículo"

        ifBothNotNull(crlvData?.marcaModelo, crlvData?.placa) { marcaModelo: String, placa: String ->
            mensagemTextView.text = "Com quem estou compartilhando o CRLV Digital do veículo $marcaModelo (placa $placa)"
        }

        // Opens the share screen with the same vehicle data.
        compartilharFAB.setOnClickListener {
            val intent = Intent(this, CompartilharCrlvActivity::class.java)
            intent.putExtra("CRLV_EXTRA", crlvData)
            startActivity(intent)
        }

        // The only network fetch made at creation; later fetches come from the refresh menu item.
        loadCompartilhamentos()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == android.R.id.home -> {
                onBackPressed()
            }
            // Refetches only when a network is available; otherwise a snackbar is shown and the
            // list is left as is.
            item.itemId == R.id.atualizar -> {
                if (isNetworkAvailable()) {
                    loadCompartilhamentos()
                } else {
                    Snackbar.make(coordinator,
                            "Você está sem conexão ativa, ligue o Wifi ou a rede de dados para continuar",
                            Snackbar.LENGTH_SHORT).show()
                }
            }
        }
        // Handled items also fall through to the base implementation.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Removal runs only for request code 666 with RESULT_OK, and it targets the id of the last
        // tapped row.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            removeCompartilhamento()
        }
    }

    /**
     * Public so that both the dialog listener and onActivityResult can start a removal.
     */
    fun removeCompartilhamento() {
        progressBar.visibility = View.VISIBLE
        val renavam = crlvData?.numeroRenavam ?: ""
        val preferencesStore = PreferencesStore(this)
        // Kept for the answer: a row tapped meanwhile replaces selectedCompartilhamentoId.
        val idCompartilhamento = selectedCompartilhamentoId
        val call = RetrofitConfig().removerCompartilhamento().removerCompartilhamento(idCompartilhamento)

        call.enqueue(object : Callback<DefaultResponse> {
            override fun onResponse(call: Call<DefaultResponse>, response: Response<DefaultResponse>) {
                // Apenas remove da lista se a requisição foi bem sucedida
                if (!isFinishing && response != null && response.isSuccessful) {
                    val compartilhamentos = preferencesStore.compartilhamentoObjects.toMutableMap()
                    // A renavam with no cached entry yields an empty list, which is then stored
                    // under that key.
                    var objetosCompartilhados = compartilhamentos[renavam]?.toMutableList() ?: mutableListOf()

                    // Removes every entry with this id; an id not in the cache leaves the list
                    // unchanged, but it is still written back.
                    objetosCompartilhados.removeAll { it.id == idCompartilhamento }

                    compartilhamentos[renavam] = objetosCompartilhados
                    preferencesStore.compartilhamentoObjects = compartilhamentos

                    updateList()
                }

                progressBar.visibility = View.INVISIBLE
            }

            override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                logError(t, null)
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.gerenciar_compartilhamentos_menu, menu)
        return true
    }

    /**
     * Also runs right after onCreate, so cached sharings appear before the fetch finishes and are
     * replaced when it does.
     */
    override fun onResume() {
        super.onResume()
        updateList()
    }

    /**
     * Declared as a nested class, not inner, so it holds the activity only through the weak
     * reference.
     */
    class RemoverDialogListener(gerenciarCompartilhamentoActivity: WeakReference<GerenciarCompartilhamentosActivity>) : WarningDialogFragment.WarningListener {
        private val activityRef: WeakReference<GerenciarCompartilhamentosActivity> = gerenciarCompartilhamentoActivity

        override fun onPositiveClicked(dialogFragment: WarningDialogFragment) {
            val activity = activityRef.get()
            activity?.removeCompartilhamento()
        }

        /**
         * Cancelling does nothing, and selectedCompartilhamentoId keeps the tapped row's id.
         */
        override fun onNegativeClicked(dialogFragment: WarningDialogFragment) {
        }
    }
}
