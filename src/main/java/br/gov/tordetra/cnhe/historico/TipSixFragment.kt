/*
 * Static screen that inflates dica_06_fragment. It has no arguments, listeners or state, and
 * onDestroyView only calls super.
 */
package br.gov.tordetra.cnhe.historico

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.gov.tordetra.cnhe.R

class TipSixFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dica_06_fragment, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
