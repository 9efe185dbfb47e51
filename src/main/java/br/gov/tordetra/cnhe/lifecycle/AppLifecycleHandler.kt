/*
 * Tracks whether the app is in the foreground and forwards changes to the most recently paused
 * activity, if it implements LifecycleListener. Pausing an activity records it, hiding the UI
 * marks the app backgrounded and notifies it, and the next resume after that marks the app
 * foregrounded, notifies the recorded activity and drops it.
 */
package br.gov.tordetra.cnhe.lifecycle

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import br.gov.tordetra.cnhe.util.logInfo
import java.lang.ref.WeakReference

class AppLifecycleHandler : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * Starts false, so the first resume after launch also runs the foreground branch.
     */
    private var foreground: Boolean = false

    /**
     * Weak so a recorded activity can still be collected; get() then returns null and the notice
     * is skipped.
     */
    private var listener: WeakReference<LifecycleListener>? = null

    override fun onActivityPaused(activity: Activity) {
        logInfo("AppLifecycleHandler -> activity paused")
        listener = if (activity is LifecycleListener) {
            WeakReference(activity)
        } else {
            null
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (!foreground) {
            logInfo("AppLifecycleHandler -> app foregrounded")
            foreground = true
            listener?.get()?.onForeground()
            // Cleared after use, so a later background notice reaches only an activity paused
            // after this point.
            listener = null
        }
    }

    override fun onTrimMemory(level: Int) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            logInfo("AppLifecycleHandler -> app backgrounded")
            foreground = false
            listener?.get()?.onBackground()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onLowMemory() {}

    override fun onConfigurationChanged(newConfig: Configuration) {}
}
