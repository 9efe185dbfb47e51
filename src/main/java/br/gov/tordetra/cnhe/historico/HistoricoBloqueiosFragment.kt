/*
 * Shows the list of blocks (Bloqueio) from the HistoricoCnh passed in the fragment arguments under
 * "historico_cnh". When there are none, it shows a message instead of a header and list.
 * onCreateView inflates the layout, and onViewCreated then calls showBloqueios, which depends on
 * that view existing. Each row is bound through LastAdapter, using the bloqueio_ativo_item layout
 * and the BR.item binding variable.
 */
package br.gov.tordetra.cnhe.historico

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.gov.tordetra.cnhe.BR
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.binding.BloqueioBinding
import br.gov.tordetra.cnhe.entities.Bloqueio
import br.gov.tordetra.cnhe.entities.HistoricoCnh
import com.github.nitrico.lastadapter.AbsType
import com.github.nitrico.lastadapter.LastAdapter
import com.github.nitrico.lastadapter.Type
import com.github.nitrico.lastadapter.TypeHandler

class HistoricoBloqueiosFragment : Fragment() {

    /**
     * Built once per fragment and returned for every row, so all rows share the same layout and
     * BloqueioBinding type.
     */
    private val bloqueioType: Type<BloqueioBinding> =
        Type(R.layout.bloqueio_ativo_item)

    private fun showBloqueios() {
        // Missing arguments, a missing "historico_cnh" entry or null bloqueios all collapse to an
        // empty list, which leads to the message branch.
        val bloqueios = arguments?.getParcelable<HistoricoCnh>("historico_cnh")?.bloqueios
            ?: emptyList<Bloqueio>()
        // The layout manager is set before the branch, so the RecyclerView has one even when it is
        // hidden.
        requireView().findViewById<RecyclerView>(ViewIds.bloqueiosRecyclerView).layoutManager =
            LinearLayoutManager(this.context)
        // Both branches set all three views, so the screen never depends on the visibility
        // defaults in the layout XML.
        if (bloqueios.isEmpty()) {
            requireView().findViewById<AppCompatTextView>(ViewIds.naoExistemBloqueiosTextView).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(ViewIds.cabecalhoBloqueios).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.bloqueiosRecyclerView).visibility =
                View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.naoExistemBloqueiosTextView).visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(ViewIds.cabecalhoBloqueios).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.bloqueiosRecyclerView).visibility =
                View.VISIBLE
            // BR.item names the data-binding variable in the row layout that receives each
            // Bloqueio.
            val itemListAdapter = LastAdapter(bloqueios, BR.item)
            itemListAdapter.handler(object : TypeHandler {
                override fun getItemType(item: Any, position: Int): AbsType<*>? {
                    // The list holds only Bloqueio, so every row resolves to bloqueioType.
                    return if(item is Bloqueio) {
                        bloqueioType
                    } else {
                        null
                    }
                }
            })
            // Attaches the adapter to the RecyclerView, which starts drawing the rows.
            itemListAdapter.into(requireView().findViewById<RecyclerView>(ViewIds.bloqueiosRecyclerView))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.historico_cnh_bloqueios_ativos_fragment, container, false) as ViewGroup


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run here and not in onCreateView, because requireView() throws until
        // onCreateView has returned a view.
        this.showBloqueios()
    }

    /**
     * Only calls super, because the fragment keeps no view references to release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
