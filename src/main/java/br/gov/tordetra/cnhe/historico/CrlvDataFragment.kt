/*
 * Shows a vehicle's restriction data, read once from the fragment arguments after the layout is
 * inflated. Four restriction texts go through blankToDash. Five boolean indicators become "Sim" or
 * "Não há". A PIV status text is written last. Each value goes into its own text view looked up by
 * id.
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
import br.gov.tordetra.cnhe.extensions.blankToDash
import br.gov.tordetra.cnhe.service.RestricoesIndicadores

class CrlvDataFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.crlv_dados_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments bundle, or no entry under this key, the value is null and every field
        // below uses its fallback.
        val restricoesIndicadores = arguments?.getParcelable<RestricoesIndicadores>("restricoes_indicadores")

        // If restricoesIndicadores or restricao1 is null, the safe call yields null and the view
        // shows empty text, not a dash. Only a present but blank string becomes "-".
        requireView().findViewById<AppCompatTextView>(ViewIds.restricao1TextView).text =
            restricoesIndicadores?.restricao1?.blankToDash()
        requireView().findViewById<AppCompatTextView>(ViewIds.restricao2TextView).text =
            restricoesIndicadores?.restricao2?.blankToDash()
        requireView().findViewById<AppCompatTextView>(ViewIds.restricao3TextView).text =
            restricoesIndicadores?.restricao3?.blankToDash()
        requireView().findViewById<AppCompatTextView>(ViewIds.restricao4TextView).text =
            restricoesIndicadores?.restricao4?.blankToDash()
        // Only an explicit true shows "Sim"; false, null or a missing object all show "Não há".
        requireView().findViewById<AppCompatTextView>(ViewIds.rouboFurtoTextView).text =
            if (restricoesIndicadores?.indicadorRouboFurto == true) "Sim" else "Não há"
        requireView().findViewById<AppCompatTextView>(ViewIds.comunicacaoVendaTextView).text =
            if (restricoesIndicadores?.indicadorComunicacaoVenda == true) "Sim" else "Não há"
        requireView().findViewById<AppCompatTextView>(ViewIds.restricaoRenajudTextView).text =
            if (restricoesIndicadores?.indicadorRestricaoRenajud == true) "Sim" else "Não há"
        requireView().findViewById<AppCompatTextView>(ViewIds.multaRenainfTextView).text =
            if (restricoesIndicadores?.indicadorMultaRenainf == true) "Sim" else "Não há"
        requireView().findViewById<AppCompatTextView>(ViewIds.recallMontadoraTextView).text =
            if (restricoesIndicadores?.indicadorRecallMontadora == true) "Sim" else "Não há"
        // Here blankToDash is called on the nullable value itself, so a missing object or status
        // shows "-", unlike the restriction fields above.
        requireView().findViewById<AppCompatTextView>(ViewIds.ostentaPivTextView).text =
            restricoesIndicadores?.statusOstentaPiv.blankToDash()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
