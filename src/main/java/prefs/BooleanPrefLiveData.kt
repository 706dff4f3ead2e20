/*
 * Boolean variant of ObservableValue: it loads with getBoolean, falling back to defValue when the
 * key is absent, and stores through an asynchronous apply.
 */
package prefs

import android.content.SharedPreferences

class BooleanPrefLiveData(
    sharedPrefs: SharedPreferences,
    key: String,
    defValue: Boolean
) : ObservableValue<Boolean>(sharedPrefs, key, defValue) {
    override fun loadValue(key: String, defValue: Boolean): Boolean = sharedPrefs.getBoolean(key, defValue)

    override fun storeValue(value: Boolean) {
        sharedPrefs.edit()
            .putBoolean(key, value)
            .apply()
    }
}
