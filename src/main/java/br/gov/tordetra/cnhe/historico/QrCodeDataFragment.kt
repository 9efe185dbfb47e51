/*
 * Shows the QR code image, an optional status banner and a link text from three strings in the
 * fragment arguments, read in onViewCreated after onCreateView inflates the layout. The QR image
 * is drawn only when its string is present and the display flag is exactly "S"; otherwise the
 * image view is hidden.
 */
package br.gov.tordetra.cnhe.historico

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.util.decodeRotatedBitmap

/**
 * Fragmento responsável pela interface de exibição do QrCode
 */
class QrCodeDataFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dados_qrcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val situacaoTarja = arguments?.getString("SITUACAO_TARJA_EXTRA")
        val exibeImagem = arguments?.getString("EXIBE_IMAGEM_EXTRA")
        // All three values are null when the arguments are absent, and no rotation angle is read
        // or passed to the decoder here.
        val qrCode = arguments?.getString("QRCODE_EXTRA")

        // Any flag other than "S", including null, hides the QR view even when a code is present.
        if (!qrCode.isNullOrEmpty() && exibeImagem == "S") {
            requireView().findViewById<ImageView>(ViewIds.qrCodeImageView)
                .setImageBitmap(decodeRotatedBitmap(qrCode!!))
        } else {
            requireView().findViewById<ImageView>(ViewIds.qrCodeImageView).visibility = View.GONE
        }

        // Null or empty banner text leaves the view's layout visibility untouched.
        if (!situacaoTarja.isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(ViewIds.tarja_textview).text =
                situacaoTarja
            requireView().findViewById<AppCompatTextView>(ViewIds.tarja_textview).visibility =
                View.VISIBLE
        }

        // This is needed so that taps on links in the HTML below are handled.
        requireView().findViewById<AppCompatTextView>(ViewIds.vioTextView).movementMethod =
            LinkMovementMethod.getInstance()

        // FROM_HTML_MODE_LEGACY requires API 24; earlier releases fall back to the deprecated
        // one-argument parse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requireView().findViewById<AppCompatTextView>(ViewIds.vioTextView).text =
                Html.fromHtml(
                    getString(R.string.validar_com_vio_qr_code),
                    Html.FROM_HTML_MODE_LEGACY
                )
        } else {
            requireView().findViewById<AppCompatTextView>(ViewIds.vioTextView).text =
                @Suppress("DEPRECATION")
                Html.fromHtml(getString(R.string.validar_com_vio_qr_code))
        }
    }

    /**
     * Nothing needs releasing here, since no views are held in fields.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
