// Stands in for the HAR (HTTP Archive 1.2) model of the library dev.jaldalix.hardyharhar (not served by any
// registry): the log, its entries and their requests and responses, serialisable as HAR JSON.
package dev.jaldalix.hardyharhar.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@Serializable
data class HarLog(
    val version: String = "1.2",
    val creator: HarBrowser = HarBrowser("hardyharhar", "1.0", null),
    val browser: HarBrowser? = null,
    val entries: List<HarEntry>,
    val comment: String? = null
)

@Serializable
data class HarEntry(
    @Serializable(with = IsoDateSerializer::class) val startedDateTime: Date,
    val time: Long,
    val request: HarRequest,
    val response: HarResponse,
    val cache: HarCache? = null,
    val comment: String? = null
)

@Serializable
data class HarRequest(
    val method: String,
    val url: String,
    val httpVersion: String,
    val headers: List<HarHeader>,
    val postData: HarPostData? = null,
    val headersSize: Long = -1,
    val bodySize: Long = -1,
    val comment: String? = null
)

@Serializable
data class HarResponse(
    val status: Int,
    val statusText: String,
    val httpVersion: String,
    val headers: List<HarHeader>,
    val content: HarContent?,
    val redirectURL: String = "",
    val headersSize: Long = -1,
    val bodySize: Long = -1,
    val comment: String? = null
)

@Serializable
data class HarHeader(val name: String, val value: String, val comment: String?)

@Serializable
data class HarParam(
    val name: String,
    val value: String? = null,
    val fileName: String? = null,
    val contentType: String? = null,
    val comment: String? = null
)

@Serializable
data class HarPostData(
    val mimeType: String,
    val params: List<HarParam> = emptyList(),
    val text: String,
    val comment: String? = null
)

@Serializable
data class HarContent(
    val size: Long,
    val compression: Long?,
    val mimeType: String,
    val text: String?,
    val comment: String?
)

@Serializable
data class HarCacheRequest(
    val expires: String? = null,
    val lastAccess: String,
    val eTag: String,
    val hitCount: Int,
    val comment: String? = null
)

/** HAR dates are ISO 8601 with milliseconds and zone offset. */
object IsoDateSerializer : KSerializer<Date> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("HarDate", PrimitiveKind.STRING)

    private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeString(format().format(value))

    override fun deserialize(decoder: Decoder): Date = format().parse(decoder.decodeString())!!
}
