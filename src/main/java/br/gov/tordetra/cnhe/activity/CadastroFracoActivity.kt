/*
 * Shows the incomplete-registration screen, with three expandable help sections and a button that
 * starts the validation flow. onCreate inflates the layout first. It then changes the layout if
 * the launching intent carries the attempts-exceeded flag, sets up the toolbar and wires up the
 * sections. Tapping a section header switches its body between VISIBLE and GONE, swaps the arrow
 * icon and animates the change on the root layout. The validate button opens
 * CameraPermissionActivity when camera access is not granted and Passo0Activity otherwise.
 */
package br.gov.tordetra.cnhe.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.ViewIds
import com.google.android.material.card.MaterialCardView

class CadastroFracoActivity : PinProtectedBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cadastro_fraco_activity)

        // Must run after setContentView, because it looks up views in the inflated layout.
        applyAttemptsExceededState()
        setupToolbar()
        setupSections()
    }

    private fun applyAttemptsExceededState() {
        // The extra defaults to false, so an intent without it leaves the layout as inflated. When
        // it is true, the biometric card becomes GONE and takes no space, and the explanation text
        // is replaced.
        if (intent.getBooleanExtra("num_tentativas_excedidas_cnh", false)) {
            findViewById<MaterialCardView>(ViewIds.cardViewBiometrica).visibility = View.GONE
            findViewById<AppCompatTextView>(ViewIds.explicacaoTextView).text = getString(R.string.cadastro_fraco_num_tentativas_excedidas_cnh)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.title = "Cadastro incompleto"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupSections() {
        // LinkMovementMethod makes the links in the HTML text respond to taps. Without it the link
        // spans would still render but could not be clicked.
        findViewById<AppCompatTextView>(ViewIds.valideTextView).movementMethod = LinkMovementMethod.getInstance()
        // The two-argument Html.fromHtml exists only from API 24 (N). Older devices use the
        // single-argument form, which parses in the legacy way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<AppCompatTextView>(ViewIds.valideTextView).text = Html.fromHtml(getString(R.string.cadastro_fraco_caso_nao_possua), Html.FROM_HTML_MODE_LEGACY);
        } else {
            findViewById<AppCompatTextView>(ViewIds.valideTextView).text = Html.fromHtml(getString(R.string.cadastro_fraco_caso_nao_possua));
        }

        findViewById<AppCompatTextView>(ViewIds.certificadoTextView).movementMethod = LinkMovementMethod.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            findViewById<AppCompatTextView>(ViewIds.certificadoTextView).text = Html.fromHtml(getString(R.string.cadastro_fraco_caso_possua), Html.FROM_HTML_MODE_LEGACY);
        } else {
            findViewById<AppCompatTextView>(ViewIds.certificadoTextView).text = Html.fromHtml(getString(R.string.cadastro_fraco_caso_possua));
        }

        // beginDelayedTransition must be called before the visibility changes so the transition
        // records the start state and animates to the end state. A body that is VISIBLE becomes
        // GONE and shows the expand-more arrow. Any other state, GONE or INVISIBLE, becomes
        // VISIBLE and shows the expand-less arrow.
        findViewById<RelativeLayout>(ViewIds.containerDetran).setOnClickListener {
            TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(ViewIds.root))
            if (findViewById<AppCompatTextView>(ViewIds.valideTextView).visibility == View.VISIBLE) {
                findViewById<AppCompatTextView>(ViewIds.valideTextView).visibility = View.GONE
                findViewById<ImageView>(ViewIds.arrowDetranImageView).setImageResource(R.drawable.outline_expand_more_white_18)
            } else {
                findViewById<AppCompatTextView>(ViewIds.valideTextView).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.arrowDetranImageView).setImageResource(R.drawable.outline_expand_less_white_18)
            }

        }

        // Works the same way as the section above, for the certificate text and its arrow.
        findViewById<RelativeLayout>(ViewIds.containerCertificado).setOnClickListener {
            TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(ViewIds.root))
            if (findViewById<AppCompatTextView>(ViewIds.certificadoTextView).visibility == View.VISIBLE) {
                findViewById<AppCompatTextView>(ViewIds.certificadoTextView).visibility = View.GONE
                findViewById<ImageView>(ViewIds.arrowCertificadoImageView).setImageResource(R.drawable.outline_expand_more_white_18)
            } else {
                findViewById<AppCompatTextView>(ViewIds.certificadoTextView).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.arrowCertificadoImageView).setImageResource(R.drawable.outline_expand_less_white_18)
            }
        }

        // Works the same way again, but here the body is a LinearLayout container rather than a
        // single text view.
        findViewById<RelativeLayout>(ViewIds.containerBiometrica).setOnClickListener {
            TransitionManager.beginDelayedTransition(findViewById<LinearLayout>(ViewIds.root))
            if (findViewById<LinearLayout>(ViewIds.biometricaContainer).visibility == View.VISIBLE) {
                findViewById<LinearLayout>(ViewIds.biometricaContainer).visibility = View.GONE
                findViewById<ImageView>(ViewIds.arrowBiometricaImageView).setImageResource(R.drawable.outline_expand_more_white_18)
            } else {
                findViewById<LinearLayout>(ViewIds.biometricaContainer).visibility = View.VISIBLE
                findViewById<ImageView>(ViewIds.arrowBiometricaImageView).setImageResource(R.drawable.outline_expand_less_white_18)
            }
        }

        // The permission is checked on every tap, so if access was revoked after this screen
        // opened, the tap still goes to CameraPermissionActivity. Neither branch finishes this
        // activity, so pressing back returns here.
        findViewById<AppCompatButton>(ViewIds.validarButton).setOnClickListener {
            if (ContextCompat.checkSelfPermission(this@CadastroFracoActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                val intent = Intent(this@CadastroFracoActivity, CameraPermissionActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this@CadastroFracoActivity, Passo0Activity::class.java)
                startActivity(intent)
            }
        }
    }
}
