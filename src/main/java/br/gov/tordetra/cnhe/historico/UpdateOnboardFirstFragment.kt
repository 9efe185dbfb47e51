/*
 * Inflates the first informational slide of the update welcome flow; it holds no state and reads
 * no arguments, so all its content comes from the layout.
 */
package br.gov.tordetra.cnhe.historico

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.gov.tordetra.cnhe.R

/**
 * Fragmento para preenchimento da interface de boas vindas para os slides informativos
 */
class UpdateOnboardFirstFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.onboard_update_01_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
