/*
 * Converts java.util.Date values to and from strings of the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'
 * for kotlinx.serialization. One shared SimpleDateFormat handles both directions, and any parse
 * failure is logged and yields null.
 */
package com.aldevex

import android.annotation.SuppressLint
import logging.Logger

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import timber.log.Timber

// The serialization plugin generates the descriptor for java.util.Date
@SuppressLint("SimpleDateFormat")
@OptIn(ExperimentalSerializationApi::class)
@Serializer(forClass = Date::class)
object DateSerializer : KSerializer<Date?> {

    /**
     * No time zone is set, so the device's default zone is used; the quoted Z is a literal
     * character, not an offset.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")


    override fun deserialize(decoder: Decoder): Date? {
        val date: Date?
        return try {
            date = dateFormat.parse(decoder.decodeString())
            date
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    override fun serialize(encoder: Encoder, value: Date?) =
        encoder.encodeString(dateFormat.format(value))
}
