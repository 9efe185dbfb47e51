/*
 * Shows one traffic infraction by binding the "infracao" Parcelable extra to a data-bound layout.
 * The toolbar title says whether it is a driver or a vehicle infraction, based on a boolean extra.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.binding.InfracaoBinding
import br.gov.tordetra.cnhe.entities.Infracao
import kotlinx.android.synthetic.main.infracao_detalhe_activity.*

class InfracaoDetalheActivity : PinProtectedBaseActivity() {

    private fun setupToolbarTitle(infracoesCondutor: Boolean) {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            // True gives the driver title and false gives the vehicle title.
            it.title = if (infracoesCondutor) "Infração do Condutor" else "Infração do Veículo"
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data-binding setContentView inflates the layout and returns the binding. The view
        // therefore exists before setupToolbarTitle looks up the toolbar.
        val binding = DataBindingUtil.setContentView<InfracaoBinding>(this, R.layout.infracao_detalhe_activity)
        val infracao = intent.getParcelableExtra<Infracao>("infracao")
        binding.setInfracao(infracao)

        // If the extra is absent, the value defaults to false, so the screen is titled as a
        // vehicle infraction.
        val infracaoCondutor = intent.getBooleanExtra("is_infracoes_condutor", false)
        setupToolbarTitle(infracaoCondutor)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow goes back the same way the system back button does.
        if (item.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
