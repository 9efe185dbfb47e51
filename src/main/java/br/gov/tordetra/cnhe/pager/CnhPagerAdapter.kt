/*
 * Builds the three pages of a ViewPager that shows a CNHDigital: the front image, the back image
 * and the QR code. Each call to getItem creates a new fragment and passes its data through a
 * Bundle of string keys, which the receiving fragments must read under the same names. The status
 * text and the display flag are set on every page. The page-change callbacks are empty, so the
 * adapter ignores scrolling and selection.
 */
package br.gov.tordetra.cnhe.pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import br.gov.tordetra.cnhe.entities.CNHDigital
import br.gov.tordetra.cnhe.historico.ImageDataFragment
import br.gov.tordetra.cnhe.historico.QrCodeDataFragment

class CnhPagerAdapter(supportFragmentManager: FragmentManager,
                      private val cnhParcelable: CNHDigital,
                      private val situacaoTarja: String,
                      descricaoTarja: String,
                      descricaoTarjaQrCode: String,
                      private val exibeImagem: String) : FragmentPagerAdapter(supportFragmentManager),
    ViewPager.OnPageChangeListener {

    /**
     * This must equal the number of branches in getItem that return a fragment. Any other position
     * throws.
     */
    override fun getCount(): Int = 3
    /**
     * These three callbacks do nothing; registering the adapter as a listener has no effect on
     * paging.
     */
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}

    /**
     * FragmentPagerAdapter calls this only when no fragment is attached yet for the position, so
     * later changes to the constructor values do not reach pages that already exist.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                val bundle = Bundle().apply {
                    putString("IMAGE_EXTRA", cnhParcelable.cnhFrente)
                    // Both image pages receive the same 90-degree rotation; the QR page receives
                    // none.
                    putFloat("ANGULO_ROTACAO", 90f)
                    // An empty status gives an empty string, with no label prefix; a status "X"
                    // becomes "Situação da CNH: X".
                    putString("SITUACAO_TARJA_EXTRA", if (situacaoTarja.isEmpty()) "" else "Situação da CNH: $situacaoTarja")
                    putString("EXIBE_IMAGEM_EXTRA", exibeImagem)
                }

                ImageDataFragment().apply {
                    arguments = bundle
                }
            }
            1 -> {
                val bundle = Bundle().apply {
                    putString("IMAGE_EXTRA", cnhParcelable.cnhVerso)
                    putFloat("ANGULO_ROTACAO", 90f)
                    putString("SITUACAO_TARJA_EXTRA", if (situacaoTarja.isEmpty()) "" else "Situação da CNH: $situacaoTarja")
                    putString("EXIBE_IMAGEM_EXTRA", exibeImagem)
                }

                ImageDataFragment().apply {
                    arguments = bundle
                }
            }
            2 -> {
                val bundle = Bundle().apply {
                    // The QR page reads its data from QRCODE_EXTRA, not IMAGE_EXTRA.
                    putString("QRCODE_EXTRA", cnhParcelable.qrCode)
                    putString("EXIBE_IMAGEM_EXTRA", exibeImagem)
                    putString("SITUACAO_TARJA_EXTRA", if (situacaoTarja.isEmpty()) "" else "Situação da CNH: $situacaoTarja")
                }

                QrCodeDataFragment().apply {
                    arguments = bundle
                }
            }
            else -> throw IllegalArgumentException("position $position")
        }
    }
}
