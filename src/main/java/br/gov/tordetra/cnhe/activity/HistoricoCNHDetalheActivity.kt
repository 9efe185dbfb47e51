/*
 * Shows the details of one CNH history record in a swipeable pager with dot indicators. The record
 * arrives as the "historico_cnh" Parcelable extra; without it the screen closes itself. The layout
 * must be set in onCreate before the toolbar and pager setup, because both use views from that
 * layout.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Bundle
import android.view.MenuItem
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.entities.HistoricoCnh
import br.gov.tordetra.cnhe.pager.HistoricoPagerAdapter
import kotlinx.android.synthetic.main.historico_cnh_detalhe_activity.*

class HistoricoCNHDetalheActivity : PinProtectedBaseActivity() {
    private lateinit var pagerAdapter: HistoricoPagerAdapter
    private var historicoCnh: HistoricoCnh? = null

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.title = "Minha Habilitação"
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupViewPager() {
        // A missing extra leaves historicoCnh null, so the pager is never built and the activity
        // backs out instead.
        historicoCnh?.let {
            pagerAdapter = HistoricoPagerAdapter(supportFragmentManager, it)
            pager.adapter = pagerAdapter
            pagerAdapter.notifyDataSetChanged()
            // The same adapter is also registered as the page-change listener, so it is told about
            // each swipe.
            pager.addOnPageChangeListener(pagerAdapter)
            pager.setPageMargin(dpToPx(this, 20))
            // Passing true lets the dot tabs follow the pager when its adapter changes.
            tabDots.setupWithViewPager(pager, true)
            pager.currentItem = 0
            pager.offscreenPageLimit = 6
        } ?: onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.historico_cnh_detalhe_activity)
        setupToolbar()

        // This must run before setupViewPager, which reads historicoCnh and exits the screen if it
        // is still null.
        historicoCnh = intent.getParcelableExtra("historico_cnh")
        setupViewPager()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
