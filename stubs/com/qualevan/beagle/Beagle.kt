// Stands in for the debug-menu library's (com.qualevan.beagle, not served by any registry) entry point: it
// keeps the configuration, the menu's modules, the log entries and the activity in front.
package com.qualevan.beagle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.qualevan.beagle.common.configuration.Appearance
import com.qualevan.beagle.common.configuration.Behavior
import com.qualevan.beagle.common.contracts.module.Module

object Beagle {

    data class LogEntry(val message: CharSequence, val label: String?, val payload: CharSequence?, val timestamp: Long)

    var appearance: Appearance = Appearance()
        private set
    var behavior: Behavior = Behavior()
        private set
    var modules: List<Module<*>> = emptyList()
        private set
    val logEntries = mutableListOf<LogEntry>()

    var currentActivity: Activity? = null
        private set

    private var callbacks: Application.ActivityLifecycleCallbacks? = null

    /**
     * Only tracks the resumed activity, while the library also sets up shake detection and the
     * menu.
     */
    fun initialize(application: Application, appearance: Appearance = Appearance(), behavior: Behavior = Behavior()): Boolean {
        this.appearance = appearance
        this.behavior = behavior
        if (callbacks == null) {
            callbacks = object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
                override fun onActivityStarted(activity: Activity) = Unit
                override fun onActivityResumed(activity: Activity) {
                    currentActivity = activity
                }
                override fun onActivityPaused(activity: Activity) {
                    if (currentActivity === activity) currentActivity = null
                }
                override fun onActivityStopped(activity: Activity) = Unit
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
                override fun onActivityDestroyed(activity: Activity) = Unit
            }.also { application.registerActivityLifecycleCallbacks(it) }
        }
        return true
    }

    /**
     * Only stores the list, while the library draws these modules into the debug menu.
     */
    fun set(vararg modules: Module<*>) {
        this.modules = modules.toList()
    }

    /** The menu is never drawn by this stand-in, so there is nothing to hide. */
    fun hide(): Boolean = false

    fun log(message: CharSequence, label: String? = null, payload: CharSequence? = null) {
        synchronized(logEntries) {
            logEntries.add(LogEntry(message, label, payload, System.currentTimeMillis()))
        }
    }
}
