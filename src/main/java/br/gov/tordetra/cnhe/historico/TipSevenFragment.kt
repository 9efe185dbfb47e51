/*
 * Inflates dica_07_fragment and, once the view exists, wires its continue button to the host
 * activity's back action.
 */
package br.gov.tordetra.cnhe.historico

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds

class TipSevenFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dica_07_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A click is handled like the back key, so the activity decides what closes. If the
        // fragment is no longer attached, activity is null and the click does nothing.
        requireView().findViewById<AppCompatButton>(ViewIds.continuarButton).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
