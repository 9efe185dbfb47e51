package br.gov.tordetra.cnhe.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import br.gov.tordetra.cnhe.historico.UpdateOnboardFirstFragment
import br.gov.tordetra.cnhe.historico.UpdateOnboardSecondFragment

class PairPagerAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager),
    ViewPager.OnPageChangeListener {

    /**
     * These listener callbacks are empty, so page changes are not acted on.
     */
    override fun onPageScrollStateChanged(p0: Int) {}
    override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
    override fun onPageSelected(p0: Int) {}

    /**
     * There are two pages. Positions outside 0 to 1 make getItem throw.
     */
    override fun getCount(): Int = 2
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> UpdateOnboardFirstFragment()
            1 -> UpdateOnboardSecondFragment()
            else -> throw IllegalArgumentException("position $position")
        }
    }
}
