package com.aldevex

import android.annotation.SuppressLint
import logging.Logger
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * A single shared SimpleDateFormat is used; that class is not thread-safe, so concurrent use can
 * give wrong results.
 */
@SuppressLint("SimpleDateFormat")
object DateSerializer : KSerializer<Date?> {
    /**
     * Example: 05/03/2021 14:07:09.042 is day 5, month 3 with milliseconds.
     */
    private val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS")
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("java.util.Date", null, 0)

    // Unparseable input is logged and decoded as null
    override fun deserialize(decoder: Decoder): Date? = try {
        formatter.parse(decoder.decodeString())
    } catch (e: Exception) {
        Logger.e(e)
        null
    }

    /**
     * Passing a null value to format throws, so this does not write nulls.
     */
    override fun serialize(encoder: Encoder, value: Date?) = encoder.encodeString(formatter.format(value))
}
