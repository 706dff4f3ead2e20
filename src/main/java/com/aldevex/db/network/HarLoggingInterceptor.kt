/*
 * Records each completed HTTP exchange that passes through this OkHttp interceptor as a HAR entry
 * in a shared in-memory list, and writes a snapshot of that list to a file on demand. intercept
 * builds the request record before proceeding, times chain.proceed, and then buffers and inspects
 * the response body without consuming it. On the way it masks password and auth values. The list
 * is synchronized because calls can run on several threads, and it is trimmed by one entry after
 * any add that brings it to 150. writeHarFile can be called at any time and copies the list under
 * its lock before serializing.
 */
package com.aldevex.db.network

import android.content.Context
import app.brand.BrandConfig
import com.aldevex.BaseApplication
import dev.jaldalix.hardyharhar.creator.DefaultHarWriter
import dev.jaldalix.hardyharhar.model.HarContent
import dev.jaldalix.hardyharhar.model.HarEntry
import dev.jaldalix.hardyharhar.model.HarHeader
import dev.jaldalix.hardyharhar.model.HarLog
import dev.jaldalix.hardyharhar.model.HarPostData
import dev.jaldalix.hardyharhar.model.HarRequest
import dev.jaldalix.hardyharhar.model.HarResponse
import logging.Logger
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import okio.GzipSource
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter
import java.io.EOFException
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit

class HarLoggingInterceptor(context: Context) : Interceptor {
    private val filesDir = context.filesDir
    /**
     * Shared by all calls. The wrapper locks each single add or remove, but iteration needs an
     * explicit synchronized block, as in writeHarFile.
     */
    private val entries = Collections.synchronizedList(mutableListOf<HarEntry>())
    private val harWriter = DefaultHarWriter()

    /**
     * True only when a Content-Encoding header names something other than identity or gzip, e.g.
     * br. A missing header gives false, and gzip responses are decoded later.
     */
    private fun isEncodedBody(headers: Headers): Boolean {
        val contentEncoding = headers["Content-Encoding"] ?: return false

        return !contentEncoding.equals("identity", ignoreCase = true) &&
                !contentEncoding.equals("gzip", ignoreCase = true)
    }

    /**
     * Samples up to 64 bytes into a copy, so the caller's buffer keeps its bytes, and checks at
     * most 16 code points; any control character other than whitespace means binary. An empty
     * buffer counts as text, and a UTF-8 sequence cut off at the 64-byte edge raises EOFException,
     * which counts as binary.
     */
    private fun isPlainText(buffer: Buffer): Boolean {
        return try {
            val prefix = Buffer()
            val byteCount = buffer.size.coerceAtMost(64)
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0 until 16) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            true
        } catch (e: EOFException) {
            false
        }
    }

    /**
     * Builds the name from the brand short code, the agent part and a UTC yyyyMMddHHmmss
     * timestamp. Returns the written file, or null after logging any exception thrown while
     * writing.
     */
    fun writeHarFile(): File? {

        val mraCustomerShortCode = BrandConfig.instance.getString( "mraCustomerShortCode")
        val mlsId = BaseApplication.sharedPrefsValue.getString( "currentMlsId", null)
        val sharedPrefs = BaseApplication.sharedPrefsValue
        // Each getString default is the next lookup, so the agent id comes from mraAgentId, else
        // userId, else mlsAgentId. With none of them set, the agent part is anonymous.
        val mlsAgentId = sharedPrefs.getString( "mraAgentId",
                sharedPrefs.getString( "userId", sharedPrefs.getString("mlsAgentId", null)))
        val finalAgent = mlsAgentId?.let { "mls:$mlsId:$it" } ?: "anonymous"

        val timestamp = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").let { formatter ->
            formatter.format(OffsetDateTime.now(ZoneOffset.UTC))
        }
        val outputFileName = "${mraCustomerShortCode}_${finalAgent}_$timestamp.har"
        val outputFile = File(filesDir, outputFileName)

        try {
            // Copying under the list's own lock keeps concurrent intercept calls from modifying it
            // mid-iteration.
            val harLog = HarLog(entries = synchronized(entries) { entries.toList() })
            harWriter.writeHarToFile(harLog, outputFile)
        }
        catch (e:Exception) {
            Logger.error(e)
            return null
        }
        return outputFile
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body
        val connection = chain.connection()

        // Duplex and one-shot bodies are not written out here, because writeTo below would consume
        // a body that can be sent only once.
        val requestBody: HarPostData? = when {
            body == null -> null
            isEncodedBody(request.headers) ->
                HarPostData(body.contentType().toString(), text = "", comment = "Encoded body omitted")

            body.isDuplex() ->
                HarPostData(body.contentType().toString(), text = "", comment = "Duplex request body omitted")

            body.isOneShot() ->
                HarPostData(body.contentType().toString(), text = "", comment = "One-shot request body omitted")
            else -> {
                // Writes the body into a local buffer for logging only; the request itself still
                // sends the original body.
                var buffer = Buffer()
                body.writeTo(buffer)
                val charset = body.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
                if (isPlainText(buffer)) {
                    var bodyText = buffer.readString(charset)
                    // For JSON, the text from password through the closing quote of a value of two
                    // or more characters becomes password:*****. For form data, everything after
                    // password= up to the next & is masked, e.g. a=1&password=x&b=2 gives
                    // a=1&password=*****&b=2.
                    bodyText = bodyText.replace(Regex("password\":\\s*\"[^\"]+?([^\\/\"]+)\""), "password:*****")
                    bodyText = Regex("(?<=password=)[^&]+").replace(bodyText, "*****")
                    HarPostData(body.contentType().toString(), emptyList(), bodyText, "One-shot request body omitted")
                } else {
                    HarPostData(body.contentType().toString(), text = "", comment = "Binary body omitted")
                }
            }
        }


        // Header values whose names contain password or authorization, in any case, are masked.
        // headersSize holds the header count, and an unknown body length of -1 is recorded as 0.
        val harRequest = HarRequest(
            method = request.method,
            url = request.url.toString(),
            httpVersion = connection?.protocol()?.name ?: "",
            headers = request.headers.map { header ->
                val value = if (header.first.lowercase().contains("password") || header.first.lowercase().contains(
                        "authorization")) {
                    "******"
                } else {
                    header.second
                }
                HarHeader(header.first, value, null)
            },
            headersSize = request.headers.size.toLong(),
            postData = requestBody,
            bodySize = body?.contentLength()?.takeIf { it != -1L } ?: 0L
        )

        // nanoTime measures the duration monotonically, while Date records the wall-clock start
        // time for the entry.
        val startTime = System.nanoTime()
        val startDate = Date()

        // A failed call is logged and rethrown, so it adds no entry.
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Logger.error(e)
            throw e
        }

        val endTime = System.nanoTime()
        val tookMs = TimeUnit.NANOSECONDS.toMillis(endTime - startTime)

        val responseBody = response.body
        val contentLength = responseBody?.contentLength()

        val harResponseBody = when {
            // Responses that promise no body, e.g. a HEAD reply, get no content record.
            !response.promisesBody() -> null

            // Encoded bodies are recorded by declared length only, and a missing body or length
            // yields no content.
            isEncodedBody(response.headers) -> {
                if(responseBody==null || contentLength==null) null
                else {
                    HarContent(contentLength, null, responseBody.contentType().toString(), null, "Encoded body omitted")
                }
            }

            else -> {
                // request(Long.MAX_VALUE) pulls the whole body into the source's buffer without
                // consuming it, so the caller can still read the response. Every read below works
                // on a clone or copy of that buffer.
                val source = responseBody?.source()
                source?.request(Long.MAX_VALUE)
                var buffer = source?.buffer
                var gzippedLength: Long? = null

                // For gzip, the compressed size is kept and buffer is replaced by a decompressed
                // copy, so later size and text refer to the decoded body.
                if ("gzip".equals(response.headers["Content-Encoding"], ignoreCase = true)) {
                    gzippedLength = buffer?.size
                    buffer = buffer?.let { b ->
                        GzipSource(b.clone()).use { gzipSource ->
                            val bodyBuffer = Buffer()
                            bodyBuffer.writeAll(gzipSource)
                            bodyBuffer
                        }
                    }
                }
                // Falls back to UTF-8 when the content type is absent or names no charset.
                val charset = responseBody?.contentType()?.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8

                when {
                    // Binary bodies keep only their size, and a declared length of 0 records no
                    // content.
                    buffer != null && !isPlainText(buffer) ->
                        if(responseBody==null) null
                        else HarContent(buffer.size, null, responseBody.contentType().toString(), null, "Binary body omitted")
                    contentLength == 0L -> null
                    else -> {
                        var bodyText = buffer?.clone()?.readString(charset)
                        // Only the chat login response has its auth and password fields masked,
                        // using the same pattern as the request body.
                        if(bodyText!=null && request.url.toString().contains("${BaseApplication.baseChatUrlValue}/chat/login")) {
                            bodyText = bodyText.replace(Regex("\"auth\":\\s*\"[^\"]+?([^\\/\"]+)\""), "auth:*****")
                            bodyText = bodyText.replace(Regex("\"password\":\\s*\"[^\"]+?([^\\/\"]+)\""), "password:*****")
                        }
                        if(responseBody==null || buffer==null) {
                            null
                        }
                        else {
                            HarContent(buffer.size, gzippedLength, responseBody.contentType().toString(), bodyText, null)
                        }
                    }
                }
            }
        }

        // bodySize uses the declared length, recording a missing or -1 length as 0, and the
        // measured duration goes into the comment.
        val harResponse = HarResponse(
            status = response.code,
            statusText = response.message,
            httpVersion = response.protocol.name,
            headers = response.headers.map { header ->
                HarHeader(header.first, header.second, null)
            },
            headersSize = response.headers.size.toLong(),
            content = harResponseBody,
            bodySize = if(contentLength!=null && contentLength!= -1L) contentLength else 0,
            comment = "Took $tookMs ms"
        )

        val entry = HarEntry(
            startedDateTime = startDate,
            time = tookMs,
            request = harRequest,
            response = harResponse
        )
        // Adding and then trimming at 150 leaves at most 149 entries: a list of 149 grows to 150
        // and drops its oldest entry, back to 149.
        entries.add(entry)
        // Keep the log bounded by dropping the oldest entry
        if (entries.size >= 150) {
            entries.removeFirst()
        }
        return response
    }
}
