/*
 * Lists the vehicles handed over in the starting intent and opens a detail screen for the one
 * tapped. onCreate fills the shared vehicles list from the intent extra and then calls
 * setupVehicleList. That method shows either an empty-state view or a RecyclerView bound through
 * LastAdapter. The adapter maps each VeiculosResponse item to vehicleType, whose click handler
 * builds the detail intent.
 */
package br.gov.tordetra.cnhe.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.gov.tordetra.cnhe.BR
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.binding.VehicleBinding
import br.gov.tordetra.cnhe.service.VeiculosResponse
import com.github.nitrico.lastadapter.LastAdapter
import com.github.nitrico.lastadapter.Type
import com.github.nitrico.lastadapter.TypeHandler

class MeusVeiculosActivity : PinProtectedBaseActivity() {

  /**
   * Typed as Any so LastAdapter can bind it and the type handler can check each item's class.
   */
  private var vehicles = ArrayList<Any>()

  /**
   * The row layout's click handler puts the tapped row's bound vehicle into the "veiculo" extra
   * for DetalharVeiculoActivity.
   */
  private val vehicleType = Type<VehicleBinding>(R.layout.meus_veiculos_item).apply {
    onClick {
      val detalhes = Intent(this@MeusVeiculosActivity, DetalharVeiculoActivity::class.java)
      detalhes.putExtra("veiculo", it.binding.vehicle)
      startActivity(detalhes)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.meus_veiculos_activity)

    setupToolbar()

    vehicles.clear()
    // The !! throws if the starting intent has no "lista_veiculos" extra. The list is cleared
    // first, so it holds only this intent's items.
    vehicles.addAll(intent.getParcelableArrayListExtra<Parcelable>("lista_veiculos")!!)
    setupVehicleList()
  }

  private fun setupVehicleList() {
    // The layout manager is set in both branches, even when the list will be hidden.
    findViewById<RecyclerView>(ViewIds.veiculosRecyclerView).apply {
      layoutManager = LinearLayoutManager(this@MeusVeiculosActivity)
    }
    // An empty extra list shows emptyView and removes the RecyclerView from layout. With one or
    // more vehicles, the reverse happens.
    if (vehicles.isEmpty()) {
      findViewById<LinearLayout>(ViewIds.emptyView).visibility = View.VISIBLE
      findViewById<RecyclerView>(ViewIds.veiculosRecyclerView).visibility = View.GONE
    } else {
      findViewById<LinearLayout>(ViewIds.emptyView).visibility = View.GONE
      findViewById<RecyclerView>(ViewIds.veiculosRecyclerView).visibility = View.VISIBLE

      // Each item is bound to the layout variable BR.item.
      val adapter = LastAdapter(vehicles, BR.item)
      // Vehicle responses use the vehicle item type; anything else has none
      adapter.handler(object : TypeHandler {
        override fun getItemType(item: Any, position: Int) =
          if (item is VeiculosResponse) {
            this@MeusVeiculosActivity.vehicleType
          } else {
            null
          }
      })
      // Attaching the adapter to the RecyclerView makes the rows appear.
      adapter.into(findViewById(ViewIds.veiculosRecyclerView))
    }
  }

  private fun setupToolbar() {
    setSupportActionBar(findViewById(ViewIds.toolbar))

    supportActionBar?.title = "Meus Veículos"
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  /**
   * Up-arrow presses go back. Every item is also passed on to super, whose result is returned.
   */
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
      }
    }

    return super.onOptionsItemSelected(item)
  }
}
