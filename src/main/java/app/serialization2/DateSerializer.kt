/*
 * Converts Date to and from text with a millisecond pattern and a zone offset such as +02:00. One
 * shared SimpleDateFormat handles both directions.
 */
package app.serialization2

import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor

object DateSerializer : KSerializer<Date?> {

    private val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")

    override fun deserialize(decoder: Decoder): Date? {
        return try {
            formatter.parse(decoder.decodeString())
        } catch (e: Exception) {
            println(e.message)
            null
        }
    }

    override fun serialize(encoder: Encoder, value: Date?) {
        encoder.encodeString(formatter.format(value))
    }

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("java.util.Date")
}
