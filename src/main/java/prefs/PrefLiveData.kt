/*
 * Extension factories that bind one SharedPreferences key to the matching typed ObservableValue;
 * each call builds a new instance, so repeated calls for one key give separate objects.
 */
package prefs

import android.content.SharedPreferences

fun SharedPreferences.booleanLiveData(key: String, defValue: Boolean): ObservableValue<Boolean> = BooleanPrefLiveData(this, key, defValue)

fun SharedPreferences.intLiveData(key: String, defValue: Int): ObservableValue<Int> = IntPrefLiveData(this, key, defValue)

fun SharedPreferences.longLiveData(key: String, defValue: Long): ObservableValue<Long> = LongPrefLiveData(this, key, defValue)

fun SharedPreferences.stringLiveData(key: String, defValue: String): ObservableValue<String> = StringPrefLiveData(this, key, defValue)
