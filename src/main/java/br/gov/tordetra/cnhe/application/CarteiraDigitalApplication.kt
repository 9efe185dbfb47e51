/*
 * Sets up the app process once at startup, before any activity runs. attachBaseContext installs
 * multidex first. onCreate then registers one lifecycle handler, clears a stored background-start
 * value, and starts crash reporting, debug-only Stetho and Reprint. It next publishes the instance
 * in the companion and starts Firebase. The Firebase instance-ID token is logged later, when its
 * asynchronous task completes.
 */
package br.gov.tordetra.cnhe.application

import android.content.Context
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import br.gov.tordetra.cnhe.BuildConfig
import br.gov.tordetra.cnhe.lifecycle.AppLifecycleHandler
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.logInfo
import com.crashlytics.android.Crashlytics
import com.facebook.stetho.Stetho
import com.github.ajalt.reprint.core.Reprint
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import io.fabric.sdk.android.Fabric

class CarteiraDigitalApplication : MultiDexApplication() {

    companion object {
        /**
         * Assigned near the end of onCreate, so reading it earlier throws
         * UninitializedPropertyAccessException; the private setter leaves this class as its only
         * writer.
         */
        lateinit var instance: CarteiraDigitalApplication
            private set
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so code loaded from secondary dex files is reachable once onCreate
        // starts.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        registerCallbacks(AppLifecycleHandler())
        // Resets the stored background start on every process start, so no value from an earlier
        // process survives into this one.
        PreferencesStore(this).backgroundStart = null
        Fabric.with(this, Crashlytics())

        // Compares the build type as a plain string, so only a type named exactly "debug" enables
        // Stetho.
        if (BuildConfig.BUILD_TYPE == "debug") {
            Stetho.initializeWithDefaults(this)
        }
        
        Reprint.initialize(this)
        instance = this

        // Firebase reads its project settings from the string resources (google_app_id ...)
        FirebaseApp.initializeApp(this)
        // The listener fires asynchronously once the token task finishes; onCreate does not wait
        // for it.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(FirebaseTokenLogger)
    }

    /**
     * One handler object receives both activity lifecycle events and component callbacks, so it
     * must implement both callback interfaces.
     */
    private fun registerCallbacks(callbacks: AppLifecycleHandler) {
        registerActivityLifecycleCallbacks(callbacks)
        registerComponentCallbacks(callbacks)
    }

    internal object FirebaseTokenLogger : OnCompleteListener<InstanceIdResult> {
        override fun onComplete(task: Task<InstanceIdResult>) {
            // On failure it logs a fixed message and returns, without retrying or reading the
            // result.
            if (!task.isSuccessful) {
                logInfo("Firebase getInstanceId failed")
                return
            }

            // If the result is null, the safe call makes the message print "null" in place of a
            // token.
            logInfo("Firebase token ${task.result?.token}")
        }
    }
}
