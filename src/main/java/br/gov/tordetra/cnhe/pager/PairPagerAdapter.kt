/*
 * Supplies two onboarding pages to a ViewPager. Each position maps to a new fragment with no
 * arguments, and the page-change callbacks are empty.
 */
package br.gov.tordetra.cnhe.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import br.gov.tordetra.cnhe.historico.UpdateOnboardFirstFragment
import br.gov.tordetra.cnhe.historico.UpdateOnboardSecondFragment

class PairPagerAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager),
    ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}

    /**
     * There are two pages. Positions outside 0 to 1 make getItem throw.
     */
    override fun getCount(): Int = 2
    /**
     * Position 0 shows the first page and 1 the second; the fragments get no Bundle.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> UpdateOnboardFirstFragment()
            1 -> UpdateOnboardSecondFragment()
            else -> throw IllegalArgumentException("position $position")
        }
    }
}
