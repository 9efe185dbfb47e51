/*
 * Builds a screen of tappable rows that each pass one string resource to openUrl, with a toolbar
 * whose up arrow returns to the previous screen. All wiring happens once in onCreate, after the
 * layout is inflated.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.RelativeLayout
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds

class MaisSolucoesActivity : WalletActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById below, or those lookups find no views.
        setContentView(R.layout.mais_solucoes_activity)

        // The toolbar becomes the support action bar so the title and up arrow set next apply to
        // it.
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.title = "Mais soluções"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Each row container gets its own listener, which reads its link from resources only when
        // tapped. The click lambdas ignore the view argument.
        findViewById<RelativeLayout>(ViewIds.link_assinador_container).setOnClickListener { view ->
            openUrl(getString(R.string.mais_solucoes_assinador_link))
        }

        findViewById<RelativeLayout>(ViewIds.link_assinador_iti_container).setOnClickListener { view ->
            openUrl(getString(R.string.mais_solucoes_assinador_iti_link))
        }

        findViewById<RelativeLayout>(ViewIds.link_portal_container).setOnClickListener { view ->
            openUrl(getString(R.string.mais_solucoes_portal_link))
        }

        findViewById<RelativeLayout>(ViewIds.linkVioContainer).setOnClickListener { view ->
            openUrl(getString(R.string.mais_solucoes_vio_link))
        }

        findViewById<RelativeLayout>(ViewIds.link_sne_container).setOnClickListener { view ->
            openUrl(getString(R.string.mais_solucoes_sne_link))
        }
    }

    /**
     * The home item (the up arrow) triggers back navigation. The item still falls through to
     * super, whose result is returned for every item.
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
