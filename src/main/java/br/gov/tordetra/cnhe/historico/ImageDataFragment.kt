/*
 * Shows the license image, an optional status banner and a link text, filling them in
 * onViewCreated from values read from the fragment arguments. onCreateView only inflates the
 * layout, so the argument bundle must be set before the fragment is attached. The image goes into
 * a zoomable view only when an image string is present and the display flag is "S"; otherwise that
 * view is hidden.
 */
package br.gov.tordetra.cnhe.historico

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.util.decodeRotatedBitmap
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * Fragmento que exibe os dados de imagem da habilitação
 */
class ImageDataFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dados_imagem, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each lookup yields null when the arguments or the key are missing, and the checks below
        // treat null and empty the same way.
        val imagem = arguments?.getString("IMAGE_EXTRA")
        val situacaoTarja = arguments?.getString("SITUACAO_TARJA_EXTRA")
        val exibeImagem = arguments?.getString("EXIBE_IMAGEM_EXTRA")
        // Falls back to 0f when there are no arguments and, through Bundle's default, when the key
        // is absent.
        val angulo = arguments?.getFloat("ANGULO_ROTACAO") ?: 0f

        // Only the exact value "S" enables the image; "s", "N" or null all take the else branch.
        if (!imagem.isNullOrEmpty() && exibeImagem == "S") {
            requireView().findViewById<SubsamplingScaleImageView>(ViewIds.imageView).visibility =
                View.VISIBLE

            requireView().findViewById<SubsamplingScaleImageView>(ViewIds.imageView)
                .setImage(ImageSource.bitmap(decodeRotatedBitmap(imagem, angulo)))

            requireView().findViewById<SubsamplingScaleImageView>(ViewIds.imageView).maxScale =
                10f
        } else {
            requireView().findViewById<SubsamplingScaleImageView>(ViewIds.imageView).visibility =
                View.GONE
        }

        // When the banner text is null or empty, the view keeps whatever visibility the layout
        // gives it.
        if (!situacaoTarja.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(ViewIds.tarja_textview).text =
                situacaoTarja
            requireView().findViewById<AppCompatTextView>(ViewIds.tarja_textview).visibility =
                View.VISIBLE
        }

        // Without this movement method, links in the HTML text would render but not respond to
        // taps.
        requireView().findViewById<AppCompatTextView>(ViewIds.vioTextView).movementMethod =
            LinkMovementMethod.getInstance()

        // FROM_HTML_MODE_LEGACY needs API 24; older releases only have the deprecated one-argument
        // parse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<AppCompatTextView>(ViewIds.vioTextView).text =
                Html.fromHtml(getString(R.string.validar_com_vio), Html.FROM_HTML_MODE_LEGACY)
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.vioTextView).text =
                @Suppress("DEPRECATION")
                Html.fromHtml(getString(R.string.validar_com_vio))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
