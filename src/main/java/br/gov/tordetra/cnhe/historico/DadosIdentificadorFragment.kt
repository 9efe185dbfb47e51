/*
 * Shows the identifying data of a HistoricoCnh record in a fixed layout. onCreateView inflates the
 * layout unattached. When the framework then calls onViewCreated, the record is read from the
 * fragment arguments under the key "historico_cnh" and each field is copied into its own
 * AppCompatTextView. Nothing is kept in fields, so the views are filled again whenever the view is
 * recreated, and the arguments must be set before the fragment is added.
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

class DadosIdentificadorFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The cast throws ClassCastException if the layout root is not a ViewGroup. attachToRoot
        // is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(
            R.layout.historico_cnh_dados_identificatorios_fragment,
            container,
            false
        ) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is null when no arguments were set or the key holds nothing; then every safe-call
        // chain below is null and each view gets blankToDash applied to null.
        val historicoCnh = arguments?.getParcelable<HistoricoCnh>("historico_cnh")

        requireView().apply {
            findViewById<AppCompatTextView>(ViewIds.nomeTextView).text =
                historicoCnh?.dadosIdentificador?.nome.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.nomeMaeTextView).text =
                historicoCnh?.dadosIdentificador?.nomeMae.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.dataNascimentoTextView).text =
                historicoCnh?.dadosIdentificador?.dataNascimento.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.documentoNumeroTextView).text =
                historicoCnh?.dadosIdentificador?.identificador?.numero.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.documentoTipoDocumentoTextView).text =
                historicoCnh?.dadosIdentificador?.identificador?.tipoDocumento.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.documentoOrgaoExpedidorTextView).text =
                historicoCnh?.dadosIdentificador?.identificador?.orgaoExpedidor.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.documentoUfExpedidorTextView).text =
                historicoCnh?.dadosIdentificador?.identificador?.ufExpedidor.blankToDash()
            // The CPF is read from the record itself, not from dadosIdentificador.
            findViewById<AppCompatTextView>(ViewIds.cpfTextView).text =
                historicoCnh?.cpf.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.enderecoLogradouroTextView).text =
                historicoCnh?.dadosIdentificador?.endereco?.logradouro.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.enderecoNumeroTextView).text =
                historicoCnh?.dadosIdentificador?.endereco?.numero.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.enderecoComplementoTextView).text =
                historicoCnh?.dadosIdentificador?.endereco?.complemento.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.enderecoBairroTextView).text =
                historicoCnh?.dadosIdentificador?.endereco?.bairro.blankToDash()
            // Unlike the other fields, this value skips blankToDash. If the record,
            // dadosIdentificador or endereco is null, the text is set to null and the view shows
            // nothing.
            findViewById<AppCompatTextView>(ViewIds.enderecoMunicipioUfTextView).text =
                historicoCnh?.dadosIdentificador?.endereco?.municipioUf()
            findViewById<AppCompatTextView>(ViewIds.enderecoCepTextView).text =
                historicoCnh?.dadosIdentificador?.endereco?.cep.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.nacionalidadeTextView).text =
                historicoCnh?.dadosIdentificador?.nacionalidade.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.localidadeNascimentoTextView).text =
                historicoCnh?.dadosIdentificador?.localidadeNascimento.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.sexoTextView).text =
                historicoCnh?.dadosIdentificador?.sexo.blankToDash()
        }
    }
}
