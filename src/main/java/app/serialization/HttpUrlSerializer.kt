/*
 * Decodes an OkHttp HttpUrl from a string value for kotlinx.serialization, described as a
 * primitive string. Encoding always throws, so the serializer works one way only.
 */
package app.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

class HttpUrlSerializer : KSerializer<HttpUrl> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("HttpUrl", PrimitiveKind.STRING)

    /**
     * toHttpUrl throws IllegalArgumentException for text that is not a well-formed http or https
     * URL.
     */
    override fun deserialize(decoder: Decoder): HttpUrl = decoder.decodeString().toHttpUrl()

    override fun serialize(encoder: Encoder, value: HttpUrl) {
        throw IllegalStateException("Serialization not supported")
    }
}
