/*
 * Last welcome slide of the first-use flow: it inflates its layout and wires the continue button
 * so that a tap opens the login screen and closes the hosting activity.
 */
package br.gov.tordetra.cnhe.historico

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.activity.LoginActivity

/**
 * Classe utilizado para preenchimento da interface de boas vindas inicial, utilizada no
 * primeiro uso
 */
class OnboardThirdFragment : Fragment() {

    /**
     * Finishing the host after starting login keeps the welcome screens out of the back stack, so
     * Back from login does not return here.
     */
    private fun openLoginActivity() {

        val intent = Intent(
            activity,
            LoginActivity::class.java
        )
        startActivity(intent)
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.onboard_03_fragment, container, false)
    }

    /**
     * The listener is set here because requireView() only works once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatButton>(ViewIds.continuarButton)
            .setOnClickListener { openLoginActivity() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
