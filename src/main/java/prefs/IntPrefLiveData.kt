/*
 * Int variant of ObservableValue: it reads with getInt and writes with apply, which changes the
 * in-memory preferences at once and saves them later.
 */
package prefs

import android.content.SharedPreferences

class IntPrefLiveData(
    sharedPrefs: SharedPreferences,
    key: String,
    defValue: Int
) : ObservableValue<Int>(sharedPrefs, key, defValue) {
    override fun loadValue(key: String, defValue: Int): Int = sharedPrefs.getInt(key, defValue)

    override fun storeValue(value: Int) {
        sharedPrefs.edit()
            .putInt(key, value)
            .apply()
    }
}
