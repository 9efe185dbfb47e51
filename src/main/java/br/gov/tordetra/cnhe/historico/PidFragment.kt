/*
 * Shows the PID part of a HistoricoCnh record. onCreateView inflates the layout unattached, and
 * onViewCreated fills four text views from the record passed in the arguments under
 * "historico_cnh". A missing argument or a null pid still sets every view, with blankToDash
 * applied to null.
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

class PidFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.historico_cnh_pid_fragment,
            container,
            false
        ) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arguments are read only here, so they must be set before the view is created;
        // changing them later does not refresh the views.
        val historicoCnh = arguments?.getParcelable<HistoricoCnh>("historico_cnh")

        requireView().apply {
            findViewById<AppCompatTextView>(ViewIds.numeroFormularioPIDTextView).text =
                historicoCnh?.pid?.numero.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.dataValidadePIDTextView).text =
                historicoCnh?.pid?.validade.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.numeroFormularioCNHBasePIDTextView).text =
                historicoCnh?.pid?.cnhBase.blankToDash()
            findViewById<AppCompatTextView>(ViewIds.ufExpedicaoPIDTextView).text =
                historicoCnh?.pid?.ufExpedidor.blankToDash()
        }
    }
}
