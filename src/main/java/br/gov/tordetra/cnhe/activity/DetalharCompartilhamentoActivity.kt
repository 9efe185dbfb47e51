/*
 * Shows one CRLV Digital share, read from the launching intent's extras, and lets the user change
 * its alias or remove it. Both actions check connectivity first. Removal also goes through a PIN
 * screen, and only that screen's OK result, received in onActivityResult, starts the removal
 * request. Each request is enqueued with Retrofit and shows the progress card until a callback
 * arrives. On a successful response, the cached map of shares in PreferencesStore, keyed by
 * renavam, is rewritten before the activity goes back. Both requests read the share id extra and
 * dadosCrlv.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.service.AtualizarCompartilhamentoRequest
import br.gov.tordetra.cnhe.service.DadosCrlv
import br.gov.tordetra.cnhe.service.RetrofitConfig
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.ifBothNotNull
import br.gov.tordetra.cnhe.util.logError
import br.gov.tordetra.cnhe.util.showConfirmDialog
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetalharCompartilhamentoActivity : PinProtectedBaseActivity() {

    /**
     * Read from CRLV_EXTRA in onCreate and null when that extra is absent; in that case the plate
     * sent to the PIN screen is null and both requests use the ?: default as their renavam key.
     */
    private var dadosCrlv: DadosCrlv? = null

    /**
     * Removal is handed off to InserirPinActivity with the plate and this screen's CPF extra; the
     * server call runs only after that screen returns RESULT_OK under request code 666.
     */
    private fun requestRemoval() {
        when {
            isNetworkAvailable() -> {
                val intent = Intent(this, InserirPinActivity::class.java)
                intent.action = "remover_compartilhamento"
                intent.putExtra("PLACA", dadosCrlv?.placa)
                intent.putExtra("CPF", getIntent().getStringExtra("CPF_EXTRA"))

                startActivityForResult(intent, 666)
            }
            else -> {
                showConfirmDialog(
                    getString(R.string.sem_conexao)
                    , supportFragmentManager = supportFragmentManager
                )
            }
        }
    }

    private fun fillAlias() {
        val aliasExtra = intent.getStringExtra("ALIAS_EXTRA")
        findViewById<AppCompatEditText>(ViewIds.aliasEditText).setText(aliasExtra)
    }

    private fun fillCpf() {
        val cpfExtra = intent.getStringExtra("CPF_EXTRA")

        // The formatted value is shown, and the field is then disabled so the CPF cannot be edited
        // on this screen.
        val cpfText = formatCpf(cpfExtra)
        findViewById<AppCompatEditText>(ViewIds.cpfEditText).setText(cpfText)
        findViewById<AppCompatEditText>(ViewIds.cpfEditText).isEnabled = false
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.title = "Compartilhamento"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Connectivity is checked again here because it may have changed while the PIN screen was
        // open; other request codes and cancelled results are ignored.
        if (requestCode == 666 && resultCode == Activity.RESULT_OK) {
            when {
                isNetworkAvailable() -> {
                    removerCompartilhamento()
                }
                else -> {
                    showConfirmDialog(
                        getString(R.string.sem_conexao)
                        , supportFragmentManager = supportFragmentManager
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detalhar_compartilhamento_activity)

        setupToolbar()

        dadosCrlv = intent.getParcelableExtra("CRLV_EXTRA")
        // The generic heading is set first, so it stays in place when the block below does not
        // run.
        findViewById<TextView>(ViewIds.mensagemTextView).text = "Compartilhamento do CRLV Digital com:"

        ifBothNotNull(dadosCrlv?.marcaModelo, dadosCrlv?.placa) { marcaModelo, placa ->
            findViewById<TextView>(ViewIds.mensagemTextView).text = "Compartilhamento do CRLV Digital" +
                    " do veículo $marcaModelo (placa $placa) com:"
        }

        fillCpf()
        fillAlias()

        // The alias goes to the server only from this button; with no network a dialog is shown
        // and the edited text remains in the field.
        findViewById<AppCompatButton>(ViewIds.alterarAliasButton).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                if (isNetworkAvailable()) {
                    atualizarAliasCompartilhamento()
                } else {
                    showConfirmDialog(getString(R.string.sem_conexao), supportFragmentManager = supportFragmentManager)
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.detalhar_compartilhamento_menu, menu)
        return true
    }

    /**
     * Both handled items still fall through to the superclass call, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.removerCompartilhamento -> requestRemoval()
        }

        return super.onOptionsItemSelected(item)
    }

    fun removerCompartilhamento() {
        val progressBar = findViewById<CardView>(ViewIds.progressBar)
        progressBar.visibility = View.VISIBLE

        // The crlv_id_compartilhamento extra is required, because !! throws when it is missing.
        val idCompartilhamento = intent.getStringExtra("crlv_id_compartilhamento")!!
        val renavam = dadosCrlv?.numeroRenavam ?: ""

        val preferencesStore = PreferencesStore(this)
        val retrofitConfig = RetrofitConfig()
        val service = retrofitConfig.removerCompartilhamento()
        val call = service.removerCompartilhamento(idCompartilhamento)

        call.enqueue(object: Callback<DefaultResponse>{
            override fun onResponse(call: Call<DefaultResponse>, response: Response<DefaultResponse>) {
                // When the activity is finishing or the status is not successful, the only effect
                // is hiding the progress card, so the cache and the screen stay unchanged.
                if (!isFinishing && response?.isSuccessful == true) {
                    val compartilhamentos = preferencesStore.compartilhamentoObjects.toMutableMap()

                    val compartilhamentosList = compartilhamentos[renavam]?.toMutableList()
                        ?: mutableListOf()

                    // For example, the cached list [A, B] with idCompartilhamento B becomes [A];
                    // every entry with that id is dropped, and the list is written back under the
                    // same renavam.
                    compartilhamentosList.removeAll { it.id == idCompartilhamento }

                    compartilhamentos[renavam] = compartilhamentosList
                    preferencesStore.setCompartilhamentoObjects(compartilhamentos)

                    Answers.getInstance().logCustom(CustomEvent("REMOVER_COMPARTILHAMENTO_CRLV"))
                    onBackPressed()
                }

                progressBar.visibility = View.INVISIBLE
            }

            // Network or conversion failures are only logged; the user sees no message, and the
            // screen stays open for another try.
            override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                logError(t, null)
            }
        })
    }

    private fun atualizarAliasCompartilhamento() {
        val progressBar = findViewById<CardView>(ViewIds.progressBar)
        progressBar.visibility = View.VISIBLE

        val idCompartilhamento = intent.getStringExtra("crlv_id_compartilhamento")!!
        val renavam = dadosCrlv?.numeroRenavam ?: ""
        // The text is trimmed, so "  Casa " is both sent and cached as "Casa".
        val alias = findViewById<AppCompatEditText>(ViewIds.aliasEditText).text.toString().trim()

        val preferencesStore = PreferencesStore(this)
        val retrofitConfig = RetrofitConfig()
        val service = retrofitConfig.atualizarAliasCompartilhamento()
        val call = service.atualizarAliasCompartilhamento(idCompartilhamento, request = AtualizarCompartilhamentoRequest(alias))

        call.enqueue(object: Callback<DefaultResponse>{
            override fun onResponse(call: Call<DefaultResponse>, response: Response<DefaultResponse>) {
                // This check follows the same rule as the removal callback: a finishing activity
                // or an unsuccessful status leaves the cache untouched.
                if (!isFinishing && response?.isSuccessful == true) {
                    Answers.getInstance().logCustom(CustomEvent("ALTERAR_ALIAS"))

                    val compartilhamentos = preferencesStore.compartilhamentoObjects.toMutableMap()
                    // With no cached entry under this renavam, the cache is left as it is.
                    val compartilhamentosList = compartilhamentos[renavam]?.toMutableList()
                        ?: mutableListOf()
                    // Replace the stored entry with one carrying the new alias
                    val compartilhamento = compartilhamentosList.firstOrNull { it.id == idCompartilhamento }
                    compartilhamentosList.removeAll { it.id == idCompartilhamento }
                    compartilhamento?.alias = alias
                    // Adding the entry back at the end moves the renamed entry to the last
                    // position: [A, B, C] with A renamed becomes [B, C, A].
                    compartilhamento?.let { compartilhamentosList.add(it) }
                    compartilhamentos[renavam] = compartilhamentosList
                    preferencesStore.setCompartilhamentoObjects(compartilhamentos)
                    // The activity closes only after the cache is saved, so the stored map already
                    // holds the new alias when this screen finishes.
                    onBackPressed()
                }

                progressBar.visibility = View.INVISIBLE
            }

            override fun onFailure(call: Call<DefaultResponse>, t: Throwable) {
                progressBar.visibility = View.INVISIBLE
                logError(t, null)
            }
        })
    }
}
