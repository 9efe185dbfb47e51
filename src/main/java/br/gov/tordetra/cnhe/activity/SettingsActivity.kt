/*
 * Hosts the preference screen built from R.xml.preferences. It reacts to the biometric switch by
 * logging an Answers event and then writing or clearing storedPassValue. The SharedPreferences
 * listener is registered in onResume and removed in onPause, so changes are only seen while this
 * activity is in the foreground.
 */
package br.gov.tordetra.cnhe.activity

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.preference.PreferenceFragmentCompat
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.util.PreferencesStore
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : WalletActivity(), SharedPreferences.OnSharedPreferenceChangeListener {

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle("Configurações")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // On recreation the fragment manager restores the existing SettingsFragment, so a new one
        // is added only on a first create; adding it every time would stack two copies.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.fragment_container, SettingsFragment())
            transaction.commit()
        }

        setupToolbar()
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            addPreferencesFromResource(R.xml.preferences)
        }
    }

    // The Up arrow acts like Back, and the item is still passed on to the superclass.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        val prefs = PreferencesStore(this).getPreferences()
        prefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        val prefs = PreferencesStore(this).getPreferences()
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    // The key string must match the biometric switch's key in the preferences XML. Enabling stores
    // the Base64 PIN only on API 23+ and only if a PIN is present. Disabling sets storedPassValue
    // to an empty string on any API level.
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        if (key == "autenticacao_biometrica_habilitada") {
            val enabled = prefs?.getBoolean(key!!, false)
            if (enabled == true) {
                Answers.getInstance().logCustom(CustomEvent("HABILITOU_BIOMETRIA"))
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PreferencesStore(this).pin != null) {
                        PreferencesStore(this).apply {
                            storedPassValue = encodeBase64(PreferencesStore(this@SettingsActivity).pin!!)
                        }
                    }
                }
            } else {
                Answers.getInstance().logCustom(CustomEvent("DESABILITOU_BIOMETRIA"))
                PreferencesStore(this).apply {
                    storedPassValue = ""
                }
            }
        }
    }
}
