/*
 * Shows the responsibility terms layout under a toolbar titled "Termo de Responsabilidade". Up and
 * Back both close the screen.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import br.gov.tordetra.cnhe.R
import kotlinx.android.synthetic.main.termo_de_responsabilidade_activity.*

class TermoDeResponsabilidadeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.termo_de_responsabilidade_activity)

        setSupportActionBar(toolbar)
        // setSupportActionBar on the line above makes the action bar non-null here.
        supportActionBar!!.setTitle("Termo de Responsabilidade")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    // Up is routed through onBackPressed, so it ends in the same finish() as Back.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
