/*
 * Supplies seven tip pages to a ViewPager, mapping each position to a new fragment of a fixed
 * class with no arguments. The page-change callbacks do nothing.
 */
package br.gov.tordetra.cnhe.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import br.gov.tordetra.cnhe.historico.TipFiveFragment
import br.gov.tordetra.cnhe.historico.TipFourFragment
import br.gov.tordetra.cnhe.historico.TipOneFragment
import br.gov.tordetra.cnhe.historico.TipSevenFragment
import br.gov.tordetra.cnhe.historico.TipSixFragment
import br.gov.tordetra.cnhe.historico.TipThreeFragment
import br.gov.tordetra.cnhe.historico.TipTwoFragment

class MainPagerAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager),
    ViewPager.OnPageChangeListener {

    /**
     * There are seven tip pages at positions 0 to 6, matching the branches in getItem. Any other
     * position throws.
     */
    override fun getCount(): Int = 7
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}

    /**
     * A new fragment is built only when FragmentPagerAdapter has none for the position. The order
     * of the branches sets the order in which the tips are shown.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> TipOneFragment()
            1 -> TipTwoFragment()
            2 -> TipThreeFragment()
            3 -> TipFourFragment()
            4 -> TipFiveFragment()
            5 -> TipSixFragment()
            6 -> TipSevenFragment()
            else -> throw IllegalArgumentException("position $position")
        }
    }
}
