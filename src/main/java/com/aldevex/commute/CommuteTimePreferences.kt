/*
 * Stores up to three commute times as Gson JSON strings in shared preferences, one key per slot
 * position, behind one lazily created instance. Reads go through slotCount and then getCommuteTime
 * for each index, while writes go through saveCommuteTime, keyed by the commute time's own
 * position. Every public member is synchronized on the instance, so a read that fills in a missing
 * id and the write it triggers happen under one lock.
 */
package com.aldevex.commute

import android.content.SharedPreferences
import android.text.TextUtils
import com.google.gson.Gson
import com.aldevex.BaseApplication
import com.aldevex.commute.models.CommuteTime
import logging.Logger
import java.util.UUID

internal class CommuteTimePreferences private constructor() {

    companion object {
        private val TAG = CommuteTimePreferences::class.java.simpleName

        private const val MAX_SLOTS = 3

        private val lazyInstance: Lazy<CommuteTimePreferences> = lazy { CommuteTimePreferences() }

        fun getInstance(): CommuteTimePreferences {
            return lazyInstance.value
        }
    }

    private val preferences: SharedPreferences = BaseApplication.sharedPreferences

    private fun slotKey(position: Int): String {
        return "CT_$position"
    }

    @Synchronized
    private fun removeSlot(position: Int) {
        val editor = preferences.edit()
        val key = slotKey(position)
        editor.remove(key)
        editor.apply()
    }

    val slotCount: Int
        /**
         * Scans from slot 2 down and returns the highest filled index plus one, so gaps still
         * count. For example, if only CT_1 exists, the result is 2 and getCommuteTimes tries slots
         * 0 and 1, skipping the null from slot 0.
         */
        @Synchronized get() {
            for (i in MAX_SLOTS downTo 1) {
                val key = slotKey(i - 1)
                if (preferences.contains(key)) {
                    return i
                }
            }
            return 0
        }

    @Synchronized
    fun getCommuteTime(position: Int): CommuteTime? {
        val key = slotKey(position)
        val rawDetailsJson = preferences.getString(key, null)

        var commuteTime: CommuteTime? = null

        if (rawDetailsJson != null) {
            try {
                val gson = Gson()
                val parsed = gson.fromJson(rawDetailsJson, CommuteTime::class.java)

                // A stored entry without an id gets a random UUID and is written back, so later
                // reads return the same id.
                if (parsed != null && TextUtils.isEmpty(parsed.getId())) {
                    parsed.setId(UUID.randomUUID())
                    saveCommuteTime(parsed)
                }
                commuteTime = parsed
            } catch (e: Exception) {
                Logger.e(e)
            }
        }

        return commuteTime
    }

    @Synchronized
    fun getCommuteTimes(): List<CommuteTime> {
        val commuteTimes = ArrayList<CommuteTime>()

        val slotCount = slotCount

        for (index in 0 until slotCount) {
            val commuteTime = getCommuteTime(index)
            if (commuteTime != null) {
                commuteTimes.add(commuteTime)
            }
        }

        return commuteTimes
    }

    @Synchronized
    fun setCommuteTimes(commuteTimes: List<CommuteTime>) {
        val slotCount = slotCount

        // Clearing the old slots first means a shorter list leaves no stale entries in higher
        // slots. Two entries with the same position end with the later one stored.
        for (index in 0 until slotCount) {
            removeSlot(index)
        }

        for (commuteTime in commuteTimes) {
            saveCommuteTime(commuteTime)
        }
    }

    @Synchronized
    fun saveCommuteTime(commuteTime: CommuteTime) {
        val editor = preferences.edit()
        val key = slotKey(commuteTime.position)

        val gson = Gson()
        // Gson skips the transient fields, so travel times, polygons, hasLoaded and isDirty are
        // not persisted.
        val extraJson = gson.toJson(commuteTime)

        editor.putString(key, extraJson)
        editor.apply()
    }
}
