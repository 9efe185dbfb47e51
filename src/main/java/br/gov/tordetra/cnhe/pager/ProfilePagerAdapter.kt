/*
 * Supplies three onboarding pages to a ViewPager. Each position maps to a new fragment of a fixed
 * class with no arguments. The page-change callbacks do nothing.
 */
package br.gov.tordetra.cnhe.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import br.gov.tordetra.cnhe.historico.OnboardFirstFragment
import br.gov.tordetra.cnhe.historico.OnboardSecondFragment
import br.gov.tordetra.cnhe.historico.OnboardThirdFragment

class ProfilePagerAdapter(supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager),
    ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}

    /**
     * There are three onboarding pages at positions 0 to 2. Any other position makes
     * getItem throw.
     */
    override fun getCount(): Int = 3
    /**
     * The order of the branches sets the page order. A new fragment is built only when none exists
     * yet for the position.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> OnboardFirstFragment()
            1 -> OnboardSecondFragment()
            2 -> OnboardThirdFragment()
            else -> throw IllegalArgumentException("position $position")
        }
    }
}
