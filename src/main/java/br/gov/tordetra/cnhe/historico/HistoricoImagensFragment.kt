/*
 * Shows the portrait stored for the licence history. It is read from the PreferencesStore of the
 * hosting activity, not from the fragment arguments, so it must be saved there before this view is
 * created. An empty or whitespace-only string hides the image view; otherwise the bitmap returned
 * by decodeRotatedBitmap is shown and the not-found message is hidden.
 */
package br.gov.tordetra.cnhe.historico

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.activity.HistoricoCNHDetalheActivity
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.decodeRotatedBitmap

class HistoricoImagensFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(
            R.layout.historico_cnh_dados_imagens_fragment,
            container,
            false
        ) as ViewGroup
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is an unsafe cast, so it throws if the fragment is detached or hosted by any other
        // activity.
        val activity = activity as HistoricoCNHDetalheActivity
        val base64Image = PreferencesStore(activity).retratoHistoricoCnh

        requireView().apply {
            if (base64Image.trim().isEmpty()) findViewById<ImageView>(ViewIds.fotoImageView)?.visibility =
                View.GONE
            else {
                val bitmap = decodeRotatedBitmap(base64Image)
                findViewById<ImageView>(ViewIds.fotoImageView)?.setImageBitmap(bitmap)
                findViewById<AppCompatTextView>(ViewIds.fotoNaoEncontradaTextView).visibility =
                    View.GONE
            }
        }
    }
}
