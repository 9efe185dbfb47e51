/*
 * Final update slide: after inflating its layout, it binds the continue button to open the
 * documents screen and close the hosting activity.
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
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity

/**
 * Fragmento para preenchimento da interface de boas vindas para os slides informativos
 */
class UpdateOnboardSecondFragment : Fragment() {

    /**
     * Finishing the host right after starting the documents screen removes the slides from the
     * back stack, so Back does not reopen them.
     */
    private fun openDocumentsActivity() {

        val intent = Intent(
            activity,
            MeusDocumentosActivity::class.java
        )
        startActivity(intent)
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.onboard_update_02_fragment, container, false)
    }

    /**
     * The click listener is attached here because requireView() throws before the view has been
     * created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatButton>(ViewIds.continuarButton)
            .setOnClickListener { openDocumentsActivity() }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
