package prefs

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData

abstract class ObservableValue<T>(
    protected val sharedPrefs: SharedPreferences,
    protected val key: String,
    protected val defValue: T
) : LiveData<T>() {

    /**
     * A null result is never published, so a nullable load (as getString allows) leaves the
     * current value unchanged.
     */
    abstract fun loadValue(key: String, defValue: T): T?

    abstract fun storeValue(value: T)

    /**
     * While observed, the value last published; otherwise the stored one, so that readers of
     * value (the feed's launch count, its reminded flag) see the preferences without observing.
     */
    override fun getValue(): T? = if (hasActiveObservers()) super.getValue() else loadValue(key, defValue)

    /** The current value, read from the preferences while nothing observes it. */
    fun valueOrDefault(): T = value ?: loadValue(key, defValue) ?: defValue

    // SharedPreferences keeps its listeners weakly, so the listener is held here, and the value itself while it is
    // observed (an observer kept forever may hold no other reference to it).
    private val listener = PrefListener()

    override fun onActive() {
        super.onActive()
        loadValue(key, defValue)?.takeIf { it != value }?.let { value = it }
        sharedPrefs.registerOnSharedPreferenceChangeListener(listener)
        observed += this
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(listener)
        observed -= this
        super.onInactive()
    }

    private inner class PrefListener : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences?, s: String?) {
            if (s == key) {
                // Only publish a value that differs from the current one
                loadValue(s, defValue)
                    ?.takeIf { it != value }
                    ?.let {
                        // LiveData's value may only be set on the main thread, so a change seen on
                        // any other thread is posted to the main looper.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            Handler(Looper.getMainLooper()).post(MainThreadDispatch(it))
                        } else {
                            value = it
                        }
                    }
            }

        }
    }

    /**
     * Carries the loaded value to the main thread.
     */
    private inner class MainThreadDispatch(private val value: T) : Runnable {

        override fun run() {
            this@ObservableValue.value = value
        }
    }

    private companion object {
        val observed = mutableSetOf<ObservableValue<*>>()
    }
}
