/*
 * Hosts the reading-tips pager. onCreate sets the layout and a toolbar with up navigation, then
 * setupPager attaches a MainPagerAdapter. That adapter also listens for page changes and links the
 * dot tabs to the same pager.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import br.gov.tordetra.cnhe.ViewPagerFixed
import br.gov.tordetra.cnhe.pager.MainPagerAdapter
import com.google.android.material.tabs.TabLayout

class DicasActivity : WalletActivity() {

    private var pagerAdapter: MainPagerAdapter? = null

    private fun setupPager() {
        pagerAdapter = MainPagerAdapter(supportFragmentManager)
        with(findViewById<ViewPagerFixed>(ViewIds.pager)) {
            adapter = pagerAdapter
        }

        pagerAdapter!!.notifyDataSetChanged()

        // The adapter is also registered as the listener, so it receives page changes from the
        // same pager it fills.
        findViewById<ViewPagerFixed>(ViewIds.pager).addOnPageChangeListener(pagerAdapter!!)
        findViewById<ViewPagerFixed>(ViewIds.pager).setPageMargin(dpToPx(this, 20))
        findViewById<TabLayout>(ViewIds.tabDots).setupWithViewPager(findViewById<ViewPagerFixed>(ViewIds.pager), true)
        // The pager starts on the first page and keeps up to two pages on each side of the current
        // one alive off screen.
        findViewById<ViewPagerFixed>(ViewIds.pager).currentItem = 0
        findViewById<ViewPagerFixed>(ViewIds.pager).offscreenPageLimit = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dicas_activity)

        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setTitle("Dicas de Leitura")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupPager()
    }

    /**
     * Up navigation goes back like the system back button, and the superclass result is still
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
