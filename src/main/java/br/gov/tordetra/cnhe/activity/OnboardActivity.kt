/*
 * Sets up an onboarding pager of ProfilePagerAdapter pages, linked to dot tabs, starting on the
 * first page. onCreate inflates the layout before setupViewPager, so that the pager and tab
 * lookups succeed.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Bundle
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.ViewPagerFixed
import br.gov.tordetra.cnhe.pager.ProfilePagerAdapter
import com.google.android.material.tabs.TabLayout

class OnboardActivity : WalletActivity() {

  private lateinit var pagerAdapter: ProfilePagerAdapter

  private fun setupViewPager() {
    pagerAdapter = ProfilePagerAdapter(supportFragmentManager)
    val pager: ViewPagerFixed = findViewById(ViewIds.pager)
    pager.adapter = pagerAdapter
    pagerAdapter.notifyDataSetChanged()
    // The adapter is also registered as the pager's page-change listener, so it is told about page
    // changes.
    findViewById<ViewPagerFixed>(ViewIds.pager).addOnPageChangeListener(pagerAdapter)
    // This gives a 20 dp gap between pages, converted to pixels for this screen.
    pager.pageMargin = dpToPx(this, 20)
    // Passing true lets the dots refresh when the adapter's data changes.
    findViewById<TabLayout>(ViewIds.tabDots).setupWithViewPager(findViewById<ViewPagerFixed>(ViewIds.pager), true)
    pager.setCurrentItem(0)
    // Keeps up to two pages on each side of the current one alive.
    pager.offscreenPageLimit = 2
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.onboard_activity)

    setupViewPager()
  }
}
