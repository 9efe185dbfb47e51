/*
 * Shows a static privacy policy screen with three contact text views that render HTML from string
 * resources with tappable links, under a toolbar whose up arrow acts as back.
 */
package br.gov.tordetra.cnhe.activity

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import br.gov.tordetra.cnhe.R
import kotlinx.android.synthetic.main.politica_privacidade_activity.*

class PoliticaPrivacidadeActivity : AppCompatActivity() {
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    // finish() is called after the default back handling. The up arrow also ends up here, because
    // onOptionsItemSelected routes it to onBackPressed.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(br.gov.tordetra.cnhe.R.layout.politica_privacidade_activity)
        setupToolbar()
        setupContactLinks()
    }

    private fun setupContactLinks() {
        // LinkMovementMethod makes link spans in each view respond to taps; without it the HTML
        // links would render but do nothing.
        contatoEsclarecimentoDuvidasTextView.setMovementMethod(LinkMovementMethod.getInstance())
        contatoEsclarecimentoDuvidas1TextView.setMovementMethod(LinkMovementMethod.getInstance())
        contatoEsclarecimentoDuvidas2TextView.setMovementMethod(LinkMovementMethod.getInstance())
        // From API 24 (N), the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used. Older
        // versions only have the one-argument form, which the newer API deprecates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contatoEsclarecimentoDuvidasTextView.setText(Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas), Html.FROM_HTML_MODE_LEGACY))
            contatoEsclarecimentoDuvidas1TextView.setText(Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas1), Html.FROM_HTML_MODE_LEGACY))
            contatoEsclarecimentoDuvidas2TextView.setText(Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas2), Html.FROM_HTML_MODE_LEGACY))
        } else {
            contatoEsclarecimentoDuvidasTextView.setText(Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas)))
            contatoEsclarecimentoDuvidas1TextView.setText(Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas1)))
            contatoEsclarecimentoDuvidas2TextView.setText(Html.fromHtml(getString(R.string.contato_e_esclarecimento_de_duvidas2)))
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        // The title is set through !!, so setSupportActionBar must run first.
        supportActionBar!!.title = "Política de Privacidade"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
