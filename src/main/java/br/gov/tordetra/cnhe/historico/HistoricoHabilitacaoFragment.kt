/*
 * Fills a fixed set of text views with fields of the HistoricoCnh read from the fragment arguments
 * under "historico_cnh". onCreateView inflates the layout, and onViewCreated reads the parcelable
 * once and writes every field through blankToDash. No state is kept between calls. If the
 * arguments, the parcelable or its habilitacao are missing, the safe calls give null for those
 * fields, and null is passed to blankToDash like any other value.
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

class HistoricoHabilitacaoFragment : Fragment() {
    // The calls below pass the value as an argument to the String?.blankToDash() extension.
    private fun blankToDash(value: String?) = value.blankToDash()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.historico_cnh_dados_habilitacao_fragment, container, false) as ViewGroup


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is read once and may be null; every field access below goes through ?. for that
        // reason.
        val historicoCnh = arguments?.getParcelable<HistoricoCnh>("historico_cnh")
        // numeroRegistro comes straight from HistoricoCnh, while every later field comes from its
        // nested habilitacao.
        requireView().findViewById<AppCompatTextView>(ViewIds.numeroRegistroTextView).text =
            blankToDash(historicoCnh?.numeroRegistro)
        requireView().findViewById<AppCompatTextView>(ViewIds.numeroFormularioRenachTextView).text =
            blankToDash(historicoCnh?.habilitacao?.formularioRenach)
        requireView().findViewById<AppCompatTextView>(ViewIds.numeroFormularioCNHTextView).text =
            blankToDash(historicoCnh?.habilitacao?.numeroFormularioCNH)
        requireView().findViewById<AppCompatTextView>(ViewIds.categoriaTextView).text =
            blankToDash(historicoCnh?.habilitacao?.categoria)
        requireView().findViewById<AppCompatTextView>(ViewIds.dataValidadeTextView).text =
            blankToDash(historicoCnh?.habilitacao?.validade)
        requireView().findViewById<AppCompatTextView>(ViewIds.primeiraHabilitacaoTextView).text =
            blankToDash(historicoCnh?.habilitacao?.primeiraHabilitacao)
        // This view shows ufExpedidor, whatever its id suggests.
        requireView().findViewById<AppCompatTextView>(ViewIds.municipioUFExpeditorTextView).text =
            blankToDash(historicoCnh?.habilitacao?.ufExpedidor)
        requireView().findViewById<AppCompatTextView>(ViewIds.dataEmissaoTextView).text =
            blankToDash(historicoCnh?.habilitacao?.dataEmissao)
        requireView().findViewById<AppCompatTextView>(ViewIds.ufDominioTextView).text =
            blankToDash(historicoCnh?.habilitacao?.ufDominio)
        requireView().findViewById<AppCompatTextView>(ViewIds.ufHabilitacaoAtualTextView).text =
            blankToDash(historicoCnh?.habilitacao?.ufHabilitacaoAtual)
        requireView().findViewById<AppCompatTextView>(ViewIds.numeroPGUTextView).text =
            blankToDash(historicoCnh?.habilitacao?.numeroPgu)
        requireView().findViewById<AppCompatTextView>(ViewIds.permissionarioTextView).text =
            blankToDash(historicoCnh?.habilitacao?.permissionario)
        // This is the last field set. Nothing else is written after it, so any view not listed
        // keeps the text from the layout.
        requireView().findViewById<AppCompatTextView>(ViewIds.quadroObservacoesCNHTextView).text =
            blankToDash(historicoCnh?.habilitacao?.quadroObservacoesCnh)
    }

    /**
     * Only calls super, because the fragment keeps no view references to release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
