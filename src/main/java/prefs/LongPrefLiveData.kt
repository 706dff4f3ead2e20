/*
 * Long variant of ObservableValue: storing changes the preference, and while the value is
 * observed, its listener reloads that preference and publishes it if it differs.
 */
package prefs

import android.content.SharedPreferences

class LongPrefLiveData(
    sharedPrefs: SharedPreferences,
    key: String,
    defValue: Long
) : ObservableValue<Long>(sharedPrefs, key, defValue) {

    override fun loadValue(key: String, defValue: Long): Long = sharedPrefs.getLong(key, defValue)

    override fun storeValue(value: Long) {
        sharedPrefs.edit()
            .putLong(key, value)
            .apply()
    }
}
