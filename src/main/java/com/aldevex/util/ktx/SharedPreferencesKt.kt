/*
 * Extension helpers for SharedPreferences that wipe every entry, copy all entries into another
 * preferences object one key at a time, apply an editor while catching
 * ConcurrentModificationException, and write a value by picking the typed put for its runtime
 * type.
 */
@file:JvmName("SharedPreferencesKt")

package com.aldevex.util.ktx

import android.content.SharedPreferences
import androidx.core.content.edit
import java.util.ConcurrentModificationException
import logging.Logger

fun SharedPreferences.clearPreferences() {
    edit {
        clear()
    }
}

fun SharedPreferences.copyAll(dest: SharedPreferences) {
    // Each entry goes through putValue, which opens its own edit block, so copying n entries
    // applies n separate edits, and values of other types, such as string sets, are only logged.
    all.forEach { (k, v) ->
        dest.putValue(k, v)
    }
}

fun SharedPreferences.Editor.applySafely() {
    try {
        apply()
    } catch (e: ConcurrentModificationException) {
        Logger.e(e)
    }
}

fun SharedPreferences.putValue(key: String, value: Any?) {
    when (value) {
        // A null value is cast to String? and written with putString.
        null, is String -> edit {
            putString(key, value as String?)
        }

        is Int -> edit {
            putInt(key, value)
        }

        is Boolean -> edit {
            putBoolean(key, value)
        }

        is Float -> edit {
            putFloat(key, value)
        }

        is Long -> edit {
            putLong(key, value)
        }

        else -> {
            Logger.d("Unsupported Type: $value")
        }
    }
}
