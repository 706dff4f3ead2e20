/*
 * String variant of ObservableValue: loadValue is nullable because getString is, and a null result
 * is not published, so valueOrDefault then returns defValue.
 */
package prefs

import android.content.SharedPreferences

class StringPrefLiveData(
    sharedPrefs: SharedPreferences,
    key: String,
    defValue: String
) : ObservableValue<String>(sharedPrefs, key, defValue) {
    override fun loadValue(key: String, defValue: String): String? = sharedPrefs.getString(key, defValue)

    override fun storeValue(value: String) {
        sharedPrefs.edit()
            .putString(key, value)
            .apply()
    }

}
