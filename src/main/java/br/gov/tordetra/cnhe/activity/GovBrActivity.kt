/*
 * Shows the single sign-on page in a GovBrWebView and hands the authorization code back to the
 * activity that started it. AuthCodeCallback, built with the redirect URL from resources, receives
 * the code and closes the screen. A non-empty code is returned with RESULT_OK under the "code"
 * extra, and onDestroy releases the web view.
 */
package br.gov.tordetra.cnhe.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.util.AppConfig
import br.serpro.cidadao.govbr.GovBrCallback
import br.serpro.cidadao.govbr.GovBrWebView

class GovBrActivity : WalletActivity() {

    class AuthCodeCallback(private val govBrActivity: GovBrActivity, redirectUrl: String) : GovBrCallback(redirectUrl) {

        override fun onCodeReceived(code: String) {
            // An empty code finishes without setting a result, so the caller gets Android's
            // default RESULT_CANCELED.
            if (code.isEmpty()) {
                govBrActivity.finish()
            } else {
                val intent = Intent()
                intent.putExtra("code", code)
                govBrActivity.setResult(Activity.RESULT_OK, intent)
                govBrActivity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.govbr_activity)
        val govBrWebView = findViewById<GovBrWebView>(R.id.webViewGovBr)
        val singleSignOnUrl = AppConfig.getSsoBaseUrl()
        val redirectUrl = getString(R.string.gov_br_redirect_url)
        govBrWebView.load(singleSignOnUrl, AuthCodeCallback(this, redirectUrl))
    }

    override fun onDestroy() {
        val govBrWebView = findViewById<GovBrWebView>(R.id.webViewGovBr)
        // Released before the base teardown runs.
        govBrWebView.release()
        super.onDestroy()
    }
}
