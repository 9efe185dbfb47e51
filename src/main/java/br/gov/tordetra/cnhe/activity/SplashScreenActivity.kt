/*
 * Routes, at launch and again on every restart, to onboarding, login, the onboarding update or the
 * documents list, based on what PreferencesStore holds. onCreate clears the stored PIN first, so
 * each fresh create starts without one.
 */
package br.gov.tordetra.cnhe.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import br.gov.tordetra.cnhe.util.PreferencesStore

class SplashScreenActivity : WalletActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PreferencesStore(this).pin = null
        routeByState()
    }

    override fun onRestart() {
        super.onRestart()
        routeByState()
    }

    private fun navigateToOnboard(prefs: PreferencesStore) {
        // Both onboarding flags are cleared before leaving, so a later routeByState does not pick
        // either onboarding screen unless a flag is set again.
        prefs.apply {
            exibirOnboard = false
            exibirOnboardUpdate = false
        }
        startActivity(Intent(this, OnboardActivity::class.java))
        finish()
    }

    private fun navigateToOnboardUpdate(prefs: PreferencesStore) {
        prefs.apply {
            exibirOnboard = false
            exibirOnboardUpdate = false
        }
        startActivity(Intent(this, OnboardUpdateActivity::class.java))
        finish()
    }

    private fun navigateToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun navigateToDocuments() {
        val intent = Intent(this, MeusDocumentosActivity::class.java)
        // NEW_TASK with CLEAR_TASK clears the whole task, this activity included, so unlike the
        // other routes there is no finish() here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * With no token, the route is onboarding if it is still flagged, else login. A token with
     * wallet files and the update flag goes to the update screen, and anything else goes to the
     * documents. Example: a token, wallet files and exibirOnboardUpdate false lead to the
     * documents list.
     */
    private fun routeByState() {
        val prefs = PreferencesStore(this)
        val hasToken = prefs.token.isNotEmpty()

        if (!hasToken) {
            if (prefs.exibirOnboard) {
                navigateToOnboard(prefs)
            } else {
                navigateToLogin()
            }
        } else if (hasWalletFiles() && prefs.exibirOnboardUpdate) {
            // Copies the stored status into situacaoTarjaCnh and sets the message for the four
            // known values. Any other non-empty value is copied, with the message left unchanged.
            if (!TextUtils.isEmpty(prefs.tarjaPreferences)) {
                prefs.situacaoTarjaCnh = prefs.tarjaPreferences
                when {
                    prefs.situacaoTarjaCnh == "VENCIDA" -> prefs.mensagemTarjaCnh = "CNH vencida"
                    prefs.situacaoTarjaCnh == "CASSADA" -> prefs.mensagemTarjaCnh = "CNH cassada"
                    prefs.situacaoTarjaCnh == "RETIDA" -> prefs.mensagemTarjaCnh = "CNH retida"
                    prefs.situacaoTarjaCnh == "INVALIDA" -> prefs.mensagemTarjaCnh = "CNH inválida"
                }
            }
            navigateToOnboardUpdate(prefs)
        } else {
            navigateToDocuments()
        }
    }
}
