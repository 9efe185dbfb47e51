/*
 * Sends the user to InserirPinActivity when the app comes back after more than three minutes away,
 * but only when wallet files exist. The away time starts in PreferencesStore.backgroundStart,
 * which onBackground sets, and onPause also sets when the screen is off. checkPinTimeout, run from
 * onForeground and onResume, reads that value and then clears it.
 */
package br.gov.tordetra.cnhe.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import br.gov.tordetra.cnhe.lifecycle.LifecycleListener
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.logInfo

abstract class PinProtectedBaseActivity : WalletActivity(), LifecycleListener {

    // Asks for the PIN again once the app has been in background for more than three minutes
    private fun checkPinTimeout() {
        // Example: a start at 10:00:00.000 and a resume at 10:03:00.001 give an elapsed 180001 ms,
        // above 180000, so the PIN screen opens; exactly 180000 does not. The start is cleared in
        // every case, so a second resume right after does not trigger again.
        if (PreferencesStore(this).backgroundStart != null) {
            val currentTs = System.currentTimeMillis()
            val backgroundStart = PreferencesStore(this).backgroundStart!!
            val elapsed = currentTs - backgroundStart
            val tresMinutos = 60L * 3L * 1000L

            if (elapsed > tresMinutos && requiresPin()) {
                val inserirPinIntent = Intent(this, InserirPinActivity::class.java)
                        .apply { putExtra("pin_protect", true) }
                startActivity(inserirPinIntent)
            }
        }
        PreferencesStore(this).backgroundStart = null
    }

    override fun onForeground() {
        checkPinTimeout()
        logInfo("PinProtectedBaseActivity.onAppForegrounded")
    }

    override fun onBackground() {
        PreferencesStore(this).backgroundStart = System.currentTimeMillis()
        logInfo("PinProtectedBaseActivity.onAppBackgrounded")
    }

    override fun onPause() {
        super.onPause()
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // isInteractive replaces isScreenOn from API 20 on. A pause with the screen still on, such
        // as switching activities, records no start time here.
        val isScreenOff = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            !powerManager.isInteractive
        } else {
            @Suppress("DEPRECATION")
            !powerManager.isScreenOn
        }

        if (isScreenOff) {
            PreferencesStore(this).backgroundStart = System.currentTimeMillis()
        }
    }

    override fun onResume() {
        super.onResume()
        checkPinTimeout()
        logInfo("PinProtectedBaseActivity.onPause")
    }

    fun requiresPin(): Boolean = hasWalletFiles()
}
