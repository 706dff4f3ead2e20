/*
 * Serializes Booleans as integers for kotlinx.serialization, writing 1 or 0 and reading leniently
 * so bad input yields false.
 */
package com.aldevex

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import logging.Logger

// Booleans are read and written as the integers 1 and 0
object BooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("kotlin.Boolean")

    override fun deserialize(decoder: Decoder): Boolean {
        return try {
            // Only exactly 1 decodes as true; any other integer, such as 2 or -1, gives false.
            when( decoder.decodeInt() ) {
                1 -> true
                else -> false
            }
        } catch (ex: Exception){
            // A decode failure is logged and read as false instead of propagating.
            Logger.e(ex)
            false
        }

    }
    override fun serialize(encoder: Encoder, value: Boolean) {
        encoder.encodeInt( if( value ) 1 else 0 )
    }

}
