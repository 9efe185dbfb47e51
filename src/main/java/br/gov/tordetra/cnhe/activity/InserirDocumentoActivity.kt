/*
 * Lets the user choose which document to add and hands the choice back to the calling screen. The
 * crlv card returns ADD_DOC_EXTRA 2 and the cnh card returns 1, each with RESULT_OK before
 * finishing. When HAS_CNH_ADICIONADA_EXTRA is true, the cnh card's status text is changed and
 * tapping it only shows a dialog, so 1 cannot be returned.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.util.showConfirmDialog
import kotlinx.android.synthetic.main.inserir_documento_activity.*

class InserirDocumentoActivity : WalletActivity() {

    private fun setupClickListeners() {

        // Clique do crlv
        crlvCardView.setOnClickListener {
            val result = Intent()
            result.putExtra("ADD_DOC_EXTRA", 2)
            setResult(Activity.RESULT_OK, result)
            finish()
        }

        // Se já tem cnh adicionada
        if (intent.getBooleanExtra("HAS_CNH_ADICIONADA_EXTRA", false)) {

            cnhStatusTextView.text = "Você já adicionou sua CNH digital"
            // Recolors the status so the already-added state looks different from the default.
            cnhStatusTextView.setTextColor(ContextCompat.getColor(this, R.color.colorItemStatusTextoTarja))
            cnhCardView.setOnClickListener {
                showConfirmDialog("Você já adicionou sua CNH digital", supportFragmentManager = supportFragmentManager)
            }

        } else {

            cnhCardView.setOnClickListener {
                val result = Intent()
                result.putExtra("ADD_DOC_EXTRA", 1)
                setResult(Activity.RESULT_OK, result)
                finish()
            }
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle("Novo documento digital")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    // The content view must be set before setupToolbar and setupClickListeners touch the synthetic
    // views.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.inserir_documento_activity)
        setupToolbar()
        setupClickListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The up arrow behaves like back, so no result is set and the caller gets the default
        // canceled result.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }
}
