/*
 * Decodes a Hostname from a plain string value for kotlinx.serialization. The primitive STRING
 * descriptor tells the format to expect a string rather than an object.
 */
package app.serialization

import com.appmattus.certificatetransparency.internal.loglist.model.v2.Hostname
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

class HostnameSerializer : KSerializer<Hostname> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Hostname", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder) = Hostname(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: Hostname) {
        // Encoding is refused, so this serializer works for decoding only.
        throw IllegalStateException("Serialization not supported")
    }
}
