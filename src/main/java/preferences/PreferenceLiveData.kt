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

    override fun onActive() {
        value = prefs.getString(key, default)
        prefs.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, changedKey: String?) {
        if (changedKey == key) {
            value = sharedPreferences.getString(key, default)
        }
    }

    companion object {
        @JvmStatic
        fun observe(prefs: SharedPreferences, key: String, default: String?) = PreferenceLiveData(prefs, key, default)
    }
}
