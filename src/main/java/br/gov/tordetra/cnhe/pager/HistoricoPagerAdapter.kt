/*
 * Builds six history pages for a ViewPager from a single HistoricoCnh. Positions 0 to 4 each get a
 * new fragment whose arguments hold the same HistoricoCnh under the key "historico_cnh". Each of
 * those fragments therefore reads its own section from the full object. Position 5 is created with
 * no arguments. The page-change callbacks are empty.
 */
package br.gov.tordetra.cnhe.pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import br.gov.tordetra.cnhe.entities.HistoricoCnh
import br.gov.tordetra.cnhe.historico.DadosIdentificadorFragment
import br.gov.tordetra.cnhe.historico.HabilitacaoEstrangeiraFragment
import br.gov.tordetra.cnhe.historico.HistoricoBloqueiosFragment
import br.gov.tordetra.cnhe.historico.HistoricoHabilitacaoFragment
import br.gov.tordetra.cnhe.historico.HistoricoImagensFragment
import br.gov.tordetra.cnhe.historico.PidFragment

class HistoricoPagerAdapter(supportFragmentManager: FragmentManager, private val historicoCnh: HistoricoCnh) :
    FragmentPagerAdapter(supportFragmentManager),
    ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}

    /**
     * Six pages, matching branches 0 to 5 in getItem; any other position throws.
     */
    override fun getCount(): Int = 6
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> {
                val bundle = Bundle().apply {
                    // Every page with arguments uses this same key, so the fragments must all read
                    // "historico_cnh".
                    putParcelable("historico_cnh", historicoCnh)
                }

                DadosIdentificadorFragment().apply {
                    arguments = bundle
                }
            }
            1 -> {
                val bundle = Bundle().apply {
                    putParcelable("historico_cnh", historicoCnh)
                }

                HistoricoHabilitacaoFragment().apply {
                    arguments = bundle
                }
            }
            2 -> {
                val bundle = Bundle().apply {
                    putParcelable("historico_cnh", historicoCnh)
                }

                PidFragment().apply {
                    arguments = bundle
                }
            }
            3 -> {
                val bundle = Bundle().apply {
                    putParcelable("historico_cnh", historicoCnh)
                }

                HabilitacaoEstrangeiraFragment().apply {
                    arguments = bundle
                }
            }
            4 -> {
                val bundle = Bundle().apply {
                    putParcelable("historico_cnh", historicoCnh)
                }

                HistoricoBloqueiosFragment().apply {
                    arguments = bundle
                }
            }
            // Unlike the other pages, this fragment gets no Bundle, so its arguments stay null.
            5 -> HistoricoImagensFragment()
            else -> throw IllegalArgumentException("position $position")
        }
    }
}
