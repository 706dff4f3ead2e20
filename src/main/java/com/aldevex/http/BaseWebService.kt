/*
 * Runs one HTTP request through an injected OkHttp client, either as an AsyncTask or synchronously
 * through runSync. doInBackground turns the first parameter into a string with buildParameters,
 * calls prepare, then calls request. request builds the URL, applies customizeRequest and then
 * addHeaders, adds a form body for POST, executes the call and checks the status code. It then
 * passes the body through readResponse and convertResponse. Any exception is stored in error, and
 * onPostExecute routes to onFailure or onSuccess. Call setBaseUrl and, for GET, setMethod before
 * starting the task.
 */
package com.aldevex.http

import android.os.AsyncTask
import android.text.TextUtils
import app.brand.BrandConfig
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.aldevex.BaseApplication
import com.aldevex.util.CancellableTask
import logging.Logger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import javax.inject.Inject

/**
 * Base web service class for executing an HTTP request asynchronously.
 */
abstract class BaseWebService<ParamType, RawDataType, ProgressType, ResultType> : AsyncTask<ParamType, ProgressType, ResultType>() {
    enum class HttpMethod {
        GET,
        POST
    }

    companion object {
        private val TAG = BaseWebService::class.java.simpleName
    }

    /**
     * When non-null, its cancelled flag is used instead of the AsyncTask's own flag in
     * isRequestCancelled.
     */
    private var cancellableTask: CancellableTask? = null
    private var baseUrl: String? = null
    /**
     * Set by doInBackground when prepare or request throws, then read by onPostExecute and
     * runSync.
     */
    private var error: Exception? = null

    /**
     * The client is injected as soon as a holder is constructed, so each service instance gets its
     * client while it is being built.
     */
    class OkHttpClientHolder {
        @Inject
        lateinit var okHttpClient: OkHttpClient
        init {
            BaseApplication.app.appComponent.inject(this)
        }
    }

    private val okHttpClientHolder = OkHttpClientHolder()

    // Get some config values for easy access
    private var clientVersionHeader: String = ""
    private var defaultClientVersion: String = ""
    private var userAgent: String = ""
    /**
     * Defaults to POST, so a GET service must call setMethod before running.
     */
    private var method: HttpMethod = HttpMethod.POST

    /**
     * These values are read once per instance, so later config changes do not reach an existing
     * service.
     */
    init {
        // Get some values from the BrandConfig to pass along in each request
        with(BrandConfig.getInstance()) {
            defaultClientVersion = getString("mraDefaultClientVersion")
            clientVersionHeader = getString("mraClientVersionHeader")
            userAgent = getString("mraUserAgent")
        }
    }

    /**
     * Receives the first task parameter, or null when none was passed. The result becomes the
     * query string for GET or the form body for POST.
     */
    protected abstract fun buildParameters(parameters: ParamType?) : String

    /**
     * Runs inside the try in doInBackground, so an exception here is stored in error and the
     * request is skipped.
     */
    @Throws(Exception::class)
    protected open fun prepare(vararg parameters: ParamType) {
    }

    /**
     * Called only when readResponse returned non-null data and the request is not cancelled.
     */
    @Throws(Exception::class)
    protected abstract fun convertResponse(data: RawDataType) : ResultType?

    @Throws(IOException::class)
    protected abstract fun readResponse(response: Response) : RawDataType?

    protected abstract fun onRequestCancelled(data: ResultType?)

    protected abstract fun onSuccess(data: ResultType)

    protected abstract fun onFailure(exception: Exception?)

    /**
     * A header is added only when its config value is non-empty. Connection: close asks the server
     * not to keep the connection alive.
     */
    protected open fun Request.Builder.addHeaders() : Request.Builder {
        if (!TextUtils.isEmpty(userAgent)) {
            // Characters outside printable ASCII are stripped, since
            // OkHttp rejects other header characters.
            addHeader("User-Agent", userAgent.replace(Regex("[^\\u0020-\\u007e]"), ""))
        }

        if (!TextUtils.isEmpty(defaultClientVersion)) {
            addHeader(clientVersionHeader, defaultClientVersion)
        }
        addHeader("Connection", "close")

        return this
    }

    @Throws(MalformedURLException::class)
    protected fun buildUrl(baseUrl: String?, parameters: String?, method: HttpMethod) : URL {
        var url: URL = if (method == HttpMethod.GET && parameters != null) {
            URL("$baseUrl?$parameters")
        } else {
            URL(baseUrl)
        }
        if (BaseApplication.isBaseUrlReplaced()) {
            val baseUrlValue = URL(BaseApplication.getBaseMraUrlValue())
            url = URL(baseUrlValue.protocol, baseUrlValue.host, baseUrlValue.port, url.file)
        }
        return url
    }

    /**
     * Only 200 passes; any other code, including 204, throws, so request returns null only if an
     * override returns false.
     */
    @Throws(Exception::class)
    protected open fun Response.checkResponseCode() : Boolean {
        if (code == HttpURLConnection.HTTP_OK) {
            return true
        } else {
            throw Exception("Web service returned error response code ${code}")
        }
    }

    /**
     * Exceptions from buildParameters are thrown before the try, so they are not stored in error.
     * prepare receives all parameters, not just the first.
     */
    override fun doInBackground(vararg parameters: ParamType): ResultType? {
        val parameter: ParamType? = if (parameters.isNotEmpty()) { parameters[0] } else { null }
        val parameterString = buildParameters(parameter)
        var result: ResultType? = null
        try {
            prepare(*parameters)
            result = request(baseUrl, parameterString, method)
        } catch (e: Exception) {
            Logger.error(e, "Error calling web service")
            error = e
        }
        return result
    }

    /**
     * Applied before addHeaders in createRequestBuilder.
     */
    protected open fun Request.Builder.customizeRequest() : Request.Builder {
        return this
    }

    @Throws(IOException::class)
    protected fun Request.Builder.addFormParams(parameters: String) : Request.Builder {
        Logger.debug("POST Params: $parameters")
        return post(
            parameters.toRequestBody(
                ContentType.FORM_URL_ENCODED.type.toMediaTypeOrNull()
            )
        )
    }

    @Throws(IOException::class)
    protected fun createRequestBuilder(url: URL): Request.Builder {
        return Request.Builder()
            .url(url)
            .customizeRequest()
            .addHeaders()
    }

    /**
     * Cancellation is checked before adding the body, before executing and before converting. A
     * request cancelled at either of the first two checks makes no network call and returns null.
     */
    @Throws(Exception::class)
    protected fun request(baseUrl: String?, parameters: String, method: HttpMethod): ResultType? {
        val url = buildUrl(baseUrl, parameters, method)
        Logger.debug("Url: $url")
        Logger.debug("Parameters: $parameters")
        Logger.debug("Method: $method")
        val requestBuilder = createRequestBuilder(url)
        // Add parameters if necessary
        if (!isRequestCancelled()) {
            if (method == HttpMethod.POST) {
                requestBuilder.addFormParams(parameters)
            }
        }

        if (!isRequestCancelled()) {
            val call = okHttpClientHolder.okHttpClient.newCall(requestBuilder.build())
            // Executes synchronously on the calling thread, so runSync must not be called on the
            // main thread.
            val response = FirebasePerfOkHttpClient.execute(call)
            if (response.checkResponseCode()) {
                val rawData = readResponse(response)
                // Check cancelled state before parsing the response
                val convertedData = if (!isRequestCancelled() && rawData != null) {
                    convertResponse(rawData)
                } else null

                return convertedData
            }
        }
        return null
    }

    /**
     * Run the service synchronously in the currently executing thread.
     */
    @Throws(Exception::class)
    fun runSync(parameters: ParamType): ResultType? {
        // Cleared so that an error from an earlier run is not rethrown.
        error = null
        val result = doInBackground(parameters)
        error?.let { throw it }
        return result
    }

    /**
     * Get the URL for this service.
     */
    fun getBaseUrl(): String? {
        return baseUrl
    }

    /**
     * Indicates whether the current request is cancelled, regardless of whether it's executing asynchronously or synchronously.
     */
    protected fun isRequestCancelled(): Boolean {
        // For example, with cancellableTask null this falls back to AsyncTask.isCancelled.
        return cancellableTask?.isCancelled ?: isCancelled
    }

    /**
     * Both cancel callbacks send the result, or null, to onRequestCancelled instead of onSuccess
     * or onFailure.
     */
    override fun onCancelled(result: ResultType?) {
        onRequestCancelled(result)
    }

    override fun onCancelled() {
        onRequestCancelled(null)
    }

    /**
     * error takes priority, so a non-null result is ignored when any exception was stored.
     */
    override fun onPostExecute(result: ResultType) {
        if (error != null) {
            onFailure(error)
        } else {
            onSuccess(result)
        }
    }

    /**
     * Set the URL for this service.
     *
     * @param baseUrl The URL as a string
     */
    fun setBaseUrl(baseUrl: String?) {
        this.baseUrl = baseUrl
    }

    /**
     * Set the HTTP method for this service
     *
     * @param method The HTTP method
     */
    fun setMethod(method: HttpMethod) {
        this.method = method
    }
}
