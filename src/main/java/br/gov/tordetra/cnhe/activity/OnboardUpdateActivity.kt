/*
 * Runs the same pager setup as the first onboarding screen, but fills it with PairPagerAdapter
 * pages. It reuses the onboard_activity layout, so the pager and tabDots ids must exist there.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Bundle
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.ViewPagerFixed
import br.gov.tordetra.cnhe.pager.PairPagerAdapter
import com.google.android.material.tabs.TabLayout

class OnboardUpdateActivity : WalletActivity() {

  private lateinit var pagerAdapter: PairPagerAdapter

  private fun setupViewPager() {
    pagerAdapter = PairPagerAdapter(supportFragmentManager)
    val pager: ViewPagerFixed = findViewById(ViewIds.pager)
    pager.adapter = pagerAdapter
    pagerAdapter.notifyDataSetChanged()
    // The adapter doubles as the page-change listener, so it must implement that listener
    // interface.
    findViewById<ViewPagerFixed>(ViewIds.pager).addOnPageChangeListener(pagerAdapter)
    // dpToPx turns the 20 dp gap into pixels for this device's screen density.
    pager.pageMargin = dpToPx(this, 20)
    // Linking the tabs with autoRefresh true keeps the dot count in step with the adapter.
    findViewById<TabLayout>(ViewIds.tabDots).setupWithViewPager(findViewById<ViewPagerFixed>(ViewIds.pager), true)
    pager.setCurrentItem(0)
    // With a limit of 2, pages within two positions of the current page are kept rather than
    // rebuilt.
    pager.offscreenPageLimit = 2
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.onboard_activity)

    setupViewPager()
  }
}
