/*
 * Sends HTTP requests through an injected OkHttpClient and turns the response stream into a model
 * with a ResponseParser. Public entry points funnel into sendRequest. It builds the final URL:
 * parameters go into the query string for GET and DELETE, http is upgraded to https, and the host
 * is swapped when the base URL is replaced. It then adds headers, cookies and a body, and hands
 * the request to executeOkHttpRequest. That method checks connectivity, maps status codes to
 * results or exceptions, and records the ETag and cookies before parseResponse runs. Cookies live
 * in one store shared by every instance, while additionalHeaders belongs to each instance and must
 * be filled, for example by putAuthHeaders, before the requests that need it.
 */
package com.aldevex.http

import android.text.TextUtils
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonObject
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.db.network.addSanitizedHeader
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.exceptions.NotFoundException
import com.aldevex.http.exceptions.ServerException
import com.aldevex.http.exceptions.UnauthorizedException
import com.aldevex.models.BaseModel
import com.aldevex.util.NetworkUtils
import logging.Logger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.util.HashMap
import javax.inject.Inject

/**
 * The constructor is protected, so instances come from the companion factories or subclasses.
 * CONTENT_TYPE decides both how parameter maps are encoded and the media type of POST and PUT
 * bodies unless a call names another.
 */
open class BaseHttpService @JvmOverloads protected constructor(
    private val CONTENT_TYPE: ContentType = ContentType.FORM_URL_ENCODED,
    val additionalHeaders: MutableMap<String, String> = mutableMapOf()
) {
    /**
     * Filled by the init block, so every request path depends on dependency injection having
     * succeeded during construction; touching it earlier throws because it is lateinit.
     */
    @Inject
    lateinit var okHttpClient: OkHttpClient

    enum class HttpMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * Runs on every construction, which means BaseApplication.app and its component must already
     * exist before any service is created.
     */
    init {
        BaseApplication.app.appComponent.inject(this)
    }

    companion object {
        private val TAG: String = BaseHttpService::class.java.simpleName
        /**
         * Held in the companion, so cookies stored from one instance's response are sent by every
         * other instance for matching URLs.
         */
        private val cookieStore: WebCookieManager = WebCookieManager()
        const val MAX_CONNECTIONS = 8

        @JvmStatic
        fun setCookiesEnabled(enabled: Boolean) {
            cookieStore.clearCookies(enabled)
        }

        @JvmStatic
        fun create(): BaseHttpService {
            return BaseHttpService(
                CONTENT_TYPE = ContentType.FORM_URL_ENCODED
            )
        }

        @JvmStatic
        fun createWithContentType(contentType: ContentType): BaseHttpService {
            return BaseHttpService(
                CONTENT_TYPE = contentType
            )
        }

        /**
         * The map is copied, so later putAuthHeaders calls change only this service's headers and
         * not the caller's map; a null map gives no extra headers.
         */
        @JvmStatic
        fun createWithHeaders(additionalHeaders: Map<String, String>?): BaseHttpService {
            return BaseHttpService(
                CONTENT_TYPE = ContentType.FORM_URL_ENCODED,
                additionalHeaders = additionalHeaders?.toMutableMap() ?: mutableMapOf()
            )
        }
    }

    @Throws(IOException::class, AldeVexException::class)
    fun <T : BaseModel> getObject(urlString: String, mapper: ResponseParser<T>): T? {
        return request(urlString, null, HttpMethod.GET, mapper)
    }

    @Throws(IOException::class, AldeVexException::class)
    fun <T : BaseModel> getWithParams(
        urlString: String,
        parameters: Map<String, String>?,
        mapper: ResponseParser<T>
    ): T? {
        return request(urlString, parameters, HttpMethod.GET, mapper)
    }

    /**
     * For POST and PUT the parameters become the body in the instance's encoding; for GET and
     * DELETE they become the query string. Returns null when the server answers 304, because no
     * stream is produced.
     */
    @Throws(IOException::class, AldeVexException::class)
    fun <T : BaseModel> request(
        urlString: String,
        parameters: Map<String, String>?,
        method: HttpMethod,
        mapper: ResponseParser<T>
    ): T? {
        return parseResponse(executeRequest(urlString, parameters, method), mapper)
    }

    /**
     * The body is always JSON, whatever CONTENT_TYPE the instance was built with; the JsonObject's
     * string form is passed as the query string argument.
     */
    @Throws(IOException::class, AldeVexException::class)
    fun <T : BaseModel> requestWithJson(
        urlString: String,
        jsonParams: JsonObject,
        method: HttpMethod,
        mapper: ResponseParser<T>
    ): T? {
        return parseResponse(sendRequest(urlString, jsonParams.toString(), method, null, null, null, ContentType.JSON), mapper)
    }

    @JvmOverloads
    @Throws(IOException::class, AldeVexException::class)
    fun executeRequest(
        urlString: String,
        parameters: Map<String, String>? = null,
        method: HttpMethod = HttpMethod.GET
    ): InputStream? {
        return sendEncodedRequest(urlString, parameters, method, null, null)
    }

    /**
     * An empty query string is passed, so the file bytes are the only payload. When fileData is
     * null or empty, sendRequest falls through to a plain POST with an empty body.
     */
    @Throws(IOException::class, AldeVexException::class)
    fun uploadFileStream(
        urlString: String,
        fileNameParameter: String?,
        fileData: ByteArray?,
        listener: ServiceMarker?
    ): InputStream? {
        return sendRequest(
            urlString,
            "",
            HttpMethod.POST,
            fileNameParameter,
            fileData,
            listener
        )
    }

    @Throws(IOException::class, AldeVexException::class)
    fun <T : BaseModel> uploadFile(
        urlString: String,
        fileNameParameter: String?,
        fileData: ByteArray?,
        mapper: ResponseParser<T>,
        listener: ServiceMarker?
    ): T? {
        return parseResponse(uploadFileStream(urlString, fileNameParameter, fileData, listener), mapper)
    }

    @Throws(IOException::class, AldeVexException::class)
    fun sendEncodedRequest(
        urlString: String,
        parameters: Map<String, String>?,
        method: HttpMethod,
        fileNameParameter: String?,
        fileData: ByteArray?
    ): InputStream? {
        return sendRequest(
            urlString,
            encodeParametersWithDefaultType(parameters),
            method,
            fileNameParameter,
            fileData,
            null
        )
    }

    @Throws(UnsupportedEncodingException::class)
    protected fun encodeParametersWithDefaultType(parameters: Map<String, String>?): String {
        return encodeParameters(parameters, CONTENT_TYPE)
    }

    /**
     * Null parameters give an empty string. Form example: {"a":"b c","d":"e"} becomes "a=b+c&d=e",
     * since URLEncoder turns spaces into '+'. JSON example: {" a ":" x ","b":""} becomes
     * {"a":"x"}, because keys and values are trimmed and pairs with an empty key or value are
     * dropped. Any other or null content type yields "".
     */
    @Throws(UnsupportedEncodingException::class)
    protected fun encodeParameters(parameters: Map<String, String>?, contentType: ContentType?): String {
        val aParams = parameters ?: return ""

        when (contentType) {
            ContentType.FORM_URL_ENCODED -> {
                val sb = StringBuilder()

                for ((ekey, evalue) in aParams) {
                    sb.append(URLEncoder.encode(ekey, "UTF-8")).append("=")
                        .append(URLEncoder.encode(evalue, "UTF-8")).append("&")
                }

                // Drops the trailing '&' left by the loop; an empty map leaves the builder empty,
                // so nothing is removed.
                if (sb.isNotEmpty()) sb.deleteCharAt(sb.length - 1)

                return sb.toString()
            }
            ContentType.JSON -> {
                val jObj = JsonObject()
                for ((key, value) in aParams) {
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        jObj.addProperty(key.trim { it <= ' ' }, value.trim { it <= ' ' })
                    }
                }
                return jObj.toString()
            }
            else -> return ""
        }
    }

    @JvmOverloads
    @Throws(IOException::class, AldeVexException::class)
    fun sendRequest(
        urlString: String,
        queryString: String,
        method: HttpMethod,
        fileNameParameter: String?,
        fileData: ByteArray?,
        listener: ServiceMarker?,
        contentType: ContentType = CONTENT_TYPE
    ): InputStream? {
        var aUrlString = urlString
        // GET and DELETE put the encoded parameters in the URL; POST and PUT send the same string
        // as the body.
        if ((method == HttpMethod.GET || method == HttpMethod.DELETE) && !TextUtils.isEmpty(queryString)) {
            aUrlString += "?" + queryString
        }

        // If the URL is Http instead of Https, replace with Https and log
        var url = URL(aUrlString)
        if (url.protocol.equals("http", ignoreCase = true)) {
            url = URL(aUrlString.replace("http://", "https://"))
            Logger.w("Non-secure url, replacing http with https: $aUrlString")
        }

        // if the base url is replaced, check to see if this is a trusted server.
        if (BaseApplication.baseUrlReplaced && HttpUtils.isTrustedServer(aUrlString)) {
            // change the domain name only
            val dUrl = URL(BaseApplication.baseMraUrlValue)
            // Only protocol, host and port come from the replacement base URL; url.file keeps the
            // path and query. The trusted-server check uses the string before the https upgrade.
            url = URL(dUrl.protocol, dUrl.host, dUrl.port, url.file)
            Logger.d("Replacing url $urlString with development url $url. DevUrl: $dUrl")
        }

        val requestBuilder = createRequestBuilder(url)

        // File data takes priority over the method, so any method with non-empty bytes is sent as
        // a multipart POST. GET adds nothing here and keeps the builder's default method.
        if (fileNameParameter != null && fileData != null && fileData.isNotEmpty()) {
            requestBuilder.addFileBody(fileNameParameter, fileData, listener)
        } else if (method == HttpMethod.POST) {
            requestBuilder.addPostBody(queryString, contentType)
        } else if (method == HttpMethod.PUT) {
            requestBuilder.addPutBody(queryString, contentType)
        } else if (method == HttpMethod.DELETE) {
            requestBuilder.delete()
        }

        return executeOkHttpRequest(requestBuilder.build())
    }

    @Throws(IOException::class)
    protected fun createRequestBuilder(url: URL): Request.Builder {
        // Additional headers are added before the cookie header, and both use the final URL set
        // here.
        var requestBuilder = Request.Builder().url(url)
        requestBuilder = requestBuilder.addHeaders()
        return requestBuilder.addCookieHeader()
    }

    /**
     * Reads credentials from shared preferences and merges them into this instance's headers. A
     * missing value is skipped, so a header already in additionalHeaders stays as it was.
     */
    open fun applyStoredCredentials() {
        val sharedPrefsValue = BaseApplication.sharedPrefsValue
        val username = sharedPrefsValue.getString("username", null)
        val password = sharedPrefsValue.getString("password", null)
        val token = sharedPrefsValue.getString("token", null)
        putAuthHeaders(username, password, token)
    }

    /**
     * Only non-null values are copied in, and putAll overwrites existing entries with the same
     * name. Headers are never removed here, so clearing credentials needs direct changes to
     * additionalHeaders.
     */
    fun putAuthHeaders(username: String?, password: String?, token: String?) {
        val newHeaders = HashMap<String, String>()
        if (!newHeaders.containsKey("X-Auth-Username") && username != null) {
            newHeaders["X-Auth-Username"] = username
        }
        if (!newHeaders.containsKey("X-Auth-Password") && password != null) {
            newHeaders["X-Auth-Password"] = password
        }
        if (!newHeaders.containsKey("X-Auth-Token") && token != null) {
            newHeaders["X-Auth-Token"] = token
        }
        additionalHeaders.putAll(newHeaders)
    }

    /**
     * Every entry of additionalHeaders goes through addSanitizedHeader instead of being added raw.
     */
    protected open fun Request.Builder.addHeaders(): Request.Builder {
        val iterator = additionalHeaders.iterator()
        while (iterator.hasNext()) {
            val (key, value) = iterator.next()
            addSanitizedHeader(key, value)
        }
        return this
    }

    protected fun Request.Builder.addCookieHeader(): Request.Builder {
        // build() is called only to read the URL, which requires url() to have been set first, as
        // createRequestBuilder does; otherwise OkHttp's build throws.
        val cookies = cookieStore.getCookie(build().url)
        if (cookies != null && !TextUtils.isEmpty(cookies)) {
            addSanitizedHeader("Cookie", cookies)
        }
        return this
    }

    @Throws(IOException::class)
    protected fun Request.Builder.addFileBody(
        fileParameterName: String,
        fileBytes: ByteArray,
        listener: ServiceMarker?
    ): Request.Builder {
        // The part's file name is the current time in milliseconds plus ".jpg", and the media type
        // is always image/jpeg whatever the bytes contain.
        val fileName = System.currentTimeMillis().toString()
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                fileParameterName,
                "$fileName.jpg",
                fileBytes.toRequestBody("image/jpeg".toMediaType())
            )
            .build()

        return post(requestBody)
    }

    @JvmOverloads
    @Throws(IOException::class)
    protected fun Request.Builder.addPostBody(parameters: String, contentType: ContentType = CONTENT_TYPE): Request.Builder {
        // Only the length is logged, so body contents such as credentials do not reach the log.
        Logger.i("POST body length: ${parameters.length}")
        // POST and PUT bodies take the media type of the body's encoding: the instance's content
        // type unless the caller names another (requestWithJson's JSON).
        val mediaType = contentType.type.toMediaType()
        val body = parameters.toRequestBody(mediaType)
        return post(body)
    }

    @Throws(IOException::class)
    protected fun Request.Builder.addPutBody(parameters: String, contentType: ContentType = CONTENT_TYPE): Request.Builder {
        Logger.i("PUT body length: ${parameters.length}")
        val mediaType = contentType.type.toMediaType()
        val body = parameters.toRequestBody(mediaType)
        return put(body)
    }

    /**
     * isSuccessful covers 200 to 299. Beyond that, 304 and 422 also count as usable. 401 and 403
     * raise UnauthorizedException, 404 raises NotFoundException, and 500 and 503 raise
     * ServerException with the status message. Any other code, for example 409, raises IOException
     * "Unknown HTTP status: 409". Subclasses may override this, and a false result makes
     * executeOkHttpRequest return null.
     */
    @Throws(IOException::class, AldeVexException::class)
    protected open fun Response.checkResponse(): Boolean {
        if (isSuccessful) {
            return true
        }
        when (code) {
            HttpURLConnection.HTTP_OK,
            HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_NOT_MODIFIED -> return true
            422 -> return true
            HttpURLConnection.HTTP_UNAUTHORIZED,
            HttpURLConnection.HTTP_FORBIDDEN -> throw UnauthorizedException("Response Code: " + code)
            HttpURLConnection.HTTP_NOT_FOUND -> throw NotFoundException("Response Code: " + code)
            HttpURLConnection.HTTP_INTERNAL_ERROR,
            HttpURLConnection.HTTP_UNAVAILABLE -> throw ServerException(message)
            else -> throw IOException("Unknown HTTP status: " + code)
        }
    }

    @Throws(IOException::class, AldeVexException::class)
    protected fun executeOkHttpRequest(request: Request): InputStream? {
        // Fails fast with a localized message before any call is made when there is no connection.
        if (!NetworkUtils.isConnected()) {
            throw IOException(BaseApplication.appResources.getString(R.string.no_internet_connection))
        }

        val call = okHttpClient.newCall(request)
        // Runs the call synchronously through the Firebase Performance wrapper, so the request is
        // timed while OkHttp executes it.
        val firebaseResponse = FirebasePerfOkHttpClient.execute(call)
        try {
            if (!firebaseResponse.checkResponse()) {
                return null
            }
            // ETag and cookies are recorded for every accepted response, including 304 and 422,
            // before the stream is chosen.
            storeEtagHeader(firebaseResponse)
            firebaseResponse.storeCookies()

            val inputStream: InputStream?
            if (firebaseResponse.code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Logger.i("Url not modified")
                inputStream = null
            } else if (firebaseResponse.code == 422) {
                // response error
                inputStream = HttpUtils.bufferStream(firebaseResponse.body?.byteStream())
            } else {
                // good response
                inputStream = HttpUtils.bufferStream(firebaseResponse.body?.byteStream())
            }
            return inputStream
        } finally {
            // Closes the body on every exit, including exceptions thrown by checkResponse, so the
            // connection is released.
            firebaseResponse.body?.close()
        }
    }

    /**
     * Only responses whose URL contains that resource path are recorded. The latest ETag
     * overwrites the previous one under "etagHeader", and apply() writes it asynchronously.
     */
    private fun storeEtagHeader(urlConnection: Response) {
        val url = urlConnection.request.url.toString()
        if (url.contains("/customers/app_resource/homespotter/")) {
            val etagHeader = urlConnection.headers["ETag"]
            if (etagHeader != null) {
                val sp = BaseApplication.sharedPrefsValue
                val edit = sp.edit()
                edit.putString("etagHeader", etagHeader)
                edit.apply()
            }
        }
    }

    /**
     * Gives callers outside OkHttp the same Cookie header the shared store would add to a request,
     * or null when it holds none for the URI.
     */
    fun getCookieHeader(uri: URI): Pair<String, String>? {
        val cookies = cookieStore.getCookie(uri)
        if (cookies != null && cookies.isNotEmpty()) {
            return kotlin.Pair("Cookie", cookies)
        }
        return null
    }

    /**
     * Passes all response headers as a multimap to the shared store. An IOException is printed and
     * swallowed, so cookie trouble never fails a response that already passed checkResponse.
     */
    protected fun Response.storeCookies() {
        val cookieMap = headers.toMultimap()
        val uri = URI.create(request.url.toString())
        try {
            cookieStore.put(uri, cookieMap)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * A null stream, such as the one a 304 produces, returns null without calling the mapper.
     */
    @Throws(IOException::class, AldeVexException::class)
    fun <T : BaseModel> parseResponse(inputStream: InputStream?, mapper: ResponseParser<T>): T? {
        return inputStream?.let { mapper.parse(it) }
    }
}
