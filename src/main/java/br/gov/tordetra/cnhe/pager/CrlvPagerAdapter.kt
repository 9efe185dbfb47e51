/*
 * Builds the pages of a ViewPager for a Crlv: the CRLV image, the DPVAT image, an optional
 * restrictions page and the QR code last. Whether restricoesIndicadores is null decides both the
 * page count and what position 2 shows, so getCount and getItem must test the same condition.
 * Every image and QR page gets an empty status string and a fixed "S" display flag. The
 * restrictions page instead gets the parcelable object alone.
 */
package br.gov.tordetra.cnhe.pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import br.gov.tordetra.cnhe.historico.CrlvDataFragment
import br.gov.tordetra.cnhe.historico.ImageDataFragment
import br.gov.tordetra.cnhe.historico.QrCodeDataFragment
import br.gov.tordetra.cnhe.service.Crlv

class CrlvPagerAdapter(supportFragmentManager: FragmentManager, private val crlv: Crlv) : FragmentPagerAdapter(supportFragmentManager),
    ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}

    /**
     * With restrictions present there are 4 pages (image, image, restrictions, QR). With null
     * there are 3, the restrictions page is skipped and the QR code moves from position 3 to 2.
     */
    override fun getCount(): Int {
        return if (crlv.dadosCrlv.restricoesIndicadores != null) {
            4
        } else {
            3
        }
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                val bundle = Bundle().apply {
                    putString("IMAGE_EXTRA", crlv.imgCrlv)
                    // This key differs from the SITUACAO_TARJA_EXTRA key the CNH adapter uses, and
                    // it is always empty here.
                    putString("SITUACAO_TARJA_QRCODE_EXTRA", "")
                    putString("EXIBE_IMAGEM_EXTRA", "S")
                }
                ImageDataFragment().apply {
                    arguments = bundle
                }
            }
            1 -> {
                val bundle = Bundle().apply {
                    putString("IMAGE_EXTRA", crlv.imgDpvat)
                    putString("SITUACAO_TARJA_QRCODE_EXTRA", "")
                    putString("EXIBE_IMAGEM_EXTRA", "S")
                }
                ImageDataFragment().apply {
                    arguments = bundle
                }
            }
            2 -> {
                // Repeats the null test from getCount, so position 2 shows restrictions when they
                // exist and the QR code when they do not.
                if (crlv.dadosCrlv.restricoesIndicadores != null) {
                    val bundle = Bundle().apply {
                        putParcelable("restricoes_indicadores", crlv.dadosCrlv.restricoesIndicadores)
                    }
                    CrlvDataFragment().apply {
                        arguments = bundle
                    }
                } else {
                    val bundle = Bundle().apply {
                        putString("QRCODE_EXTRA", crlv.crlvQrCode)
                        putString("SITUACAO_TARJA_QRCODE_EXTRA", "")
                        putString("EXIBE_IMAGEM_EXTRA", "S")
                    }
                    QrCodeDataFragment().apply {
                        arguments = bundle
                    }
                }
            }
            // Reached only when getCount returned 4, that is, when restrictions are present.
            3 -> {
                val bundle = Bundle().apply {
                    putString("QRCODE_EXTRA", crlv.crlvQrCode)
                    putString("SITUACAO_TARJA_QRCODE_EXTRA", "")
                    putString("EXIBE_IMAGEM_EXTRA", "S")
                }
                QrCodeDataFragment().apply {
                    arguments = bundle
                }
            }
            else -> throw IllegalArgumentException("position $position")
        }
    }
}
