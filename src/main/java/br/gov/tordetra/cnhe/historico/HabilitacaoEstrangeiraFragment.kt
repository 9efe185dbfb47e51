/*
 * Shows the foreign driving licence part of a HistoricoCnh record. The layout is inflated in
 * onCreateView and filled in onViewCreated from the Parcelable stored in the arguments under
 * "historico_cnh". If that argument or habilitacaoEstrangeira is missing, every view is still set,
 * to the result of blankToDash on null.
 */
package br.gov.tordetra.cnhe.historico

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.entities.HistoricoCnh
import br.gov.tordetra.cnhe.extensions.blankToDash

class HabilitacaoEstrangeiraFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The cast throws ClassCastException if the layout root is not a ViewGroup. The view is
        // not attached here because the fragment manager does that.
        return inflater.inflate(
            R.layout.historico_cnh_estrangeira_fragment,
            container,
            false
        ) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val historicoCnh = arguments?.getParcelable<HistoricoCnh>("historico_cnh")

        requireView().apply {
            findViewById<AppCompatTextView>(ViewIds.registroNacionalEstrangeiroTextView).text =
                historicoCnh?.habilitacaoEstrangeira?.registroNacionalEstrangeiro.blankToDash()
            // The validade field feeds the view with the dataValidade id.
            findViewById<AppCompatTextView>(ViewIds.dataValidadeTextView).text =
                historicoCnh?.habilitacaoEstrangeira?.validade.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.identificacaoTextView).text =
                historicoCnh?.habilitacaoEstrangeira?.identificacao.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.paisOrigemTextView).text =
                historicoCnh?.habilitacaoEstrangeira?.paisOrigem.blankToDash()
        }
    }
}
