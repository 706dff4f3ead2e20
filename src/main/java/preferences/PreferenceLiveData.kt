/*
 * Wraps one string preference as LiveData. The value is read at construction and reread in
 * onActive, which catches changes made while nothing observed it. The change listener then follows
 * it until onInactive. setValue writes through to the preferences before notifying observers.
 */
package preferences

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * The string stored under [key] in [prefs] ([default] when there is none), kept up to date while
 * it is observed.
 */
class PreferenceLiveData private constructor(
    private val prefs: SharedPreferences,
    private val key: String,
    private val default: String?
) : LiveData<String?>(prefs.getString(key, default)), SharedPreferences.OnSharedPreferenceChangeListener {

    /** Stores [value] under the key (null removes it). */
    public override fun setValue(value: String?) {
        prefs.edit().putString(key, value).apply()
        // The write is applied asynchronously, but observers get the new value at once. While the
        // data is observed, the listener then reports the same key and sets the value again.
        super.setValue(value)
    }

    override fun onActive() {
        super.setValue(prefs.getString(key, default))
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, changedKey: String?) {
        if (changedKey == key) {
            super.setValue(sharedPreferences.getString(key, default))
        }
    }

    companion object {
        @JvmStatic
        fun observe(prefs: SharedPreferences, key: String, default: String?) = PreferenceLiveData(prefs, key, default)
    }
}

/** The string stored under [key] in these preferences ([default] when there is none), as live data. */
fun SharedPreferences.observePreference(key: String, default: String?) = PreferenceLiveData.observe(this, key, default)
