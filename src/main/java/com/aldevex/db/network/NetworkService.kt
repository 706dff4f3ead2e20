/*
 * Builds the app's HTTP stack: three OkHttpClient variants, Retrofit instances for the main and
 * feed base URLs, an Apollo GraphQL client, and the interceptors they share. The three clients
 * differ only in which header interceptor they add (brand headers, Api-key, or Bearer) and in
 * whether HAR logging runs as an application or a network interceptor. Each factory takes its
 * collaborators as arguments. A caller therefore builds the interceptors first, then a client,
 * then a Retrofit or Apollo instance, then the API proxy. It finally passes the APIs and the HAR
 * interceptor to configure, which stores them in lateinit fields.
 */
package com.aldevex.db.network

import android.content.Context
import app.brand.BrandConfig
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.okHttpClient
import com.appmattus.certificatetransparency.certificateTransparencyInterceptor
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import com.aldevex.BaseApplication
import com.aldevex.R
import interceptors.RequestLogInterceptor
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import logging.Logger
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkService {
    /**
     * Read once when the service is constructed, so Retrofit instances built later use this
     * captured value.
     */
    private val serverUrl: String = BaseApplication.baseMraUrlValue

    private val feedServerUrl: String = BaseApplication.baseFeedUrl

    /**
     * These three fields are set only by configure, and reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var api: NetworkApi
    lateinit var feedApi: FeedNetworkServiceAPI
    lateinit var harInterceptor: HarLoggingInterceptor

    fun createApi(retrofit: Retrofit): NetworkApi {
        return retrofit.create(NetworkApi::class.java)
    }

    /**
     * Application interceptors run in the order they are added and before network interceptors. So
     * the Api-key headers are already on the request when certificate transparency, Chucker and
     * HAR see it on the wire, and the debug loggers, added last, see the request after header
     * injection.
     */
    fun createClient(chuckerInterceptor: ChuckerInterceptor, harInterceptor: HarLoggingInterceptor): OkHttpClient {
        var clientBuild = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
        clientBuild = addCertificateTransparency(clientBuild)
        clientBuild.addInterceptor(ApiKeyInterceptor())
        // OkHttp builder methods return the same builder, so reassigning clientBuild here keeps
        // every interceptor added above.
        clientBuild = addChuckerInterceptor(clientBuild, chuckerInterceptor)
            .addNetworkInterceptor(harInterceptor)
        if (BaseApplication.isDebuggable) {
            val loggingInterceptor = HttpLoggingInterceptor()
            // BASIC logs only the request and response lines, so header values such as the api key
            // are not printed by this logger.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            clientBuild.addInterceptor(loggingInterceptor).addInterceptor(RequestLogInterceptor { message -> Logger.log(message) })
        }
        return clientBuild.build()
    }

    /**
     * Unlike the other two clients, HAR is an application interceptor here. It records each call
     * once, before OkHttp adds transport headers and regardless of redirects or retries, and it
     * sees the brand headers because it is added after HeadersInterceptor.
     */
    fun createPlainClient(chuckerInterceptor: ChuckerInterceptor, harInterceptor: HarLoggingInterceptor): OkHttpClient {
        var clientBuild = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
        clientBuild = addCertificateTransparency(clientBuild)
        clientBuild.addInterceptor(HeadersInterceptor.instance)
        clientBuild = addChuckerInterceptor(clientBuild, chuckerInterceptor)
            .addInterceptor(harInterceptor)
        if (BaseApplication.isDebuggable) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            clientBuild.addInterceptor(loggingInterceptor).addInterceptor(RequestLogInterceptor { message -> Logger.log(message) })
        }
        return clientBuild.build()
    }

    fun createFeedApi(retrofit: Retrofit): FeedNetworkServiceAPI {
        return retrofit.create(FeedNetworkServiceAPI::class.java)
    }

    fun createJsonRetrofit(okHttpClient: OkHttpClient): Retrofit {
        val contentType = "application/json".toMediaType()
        return Retrofit.Builder()
            .baseUrl(feedServerUrl)
            .addConverterFactory(defaultJson.asConverterFactory(contentType))
            .client(okHttpClient)
            .build()
    }

    /**
     * Same layout as createClient, except that the auth step adds a Bearer Authorization header
     * instead of Api-key.
     */
    fun createFeedClient(chuckerInterceptor: ChuckerInterceptor, harInterceptor: HarLoggingInterceptor): OkHttpClient {
        var clientBuild = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
        clientBuild = addCertificateTransparency(clientBuild)
        clientBuild.addInterceptor(BearerTokenInterceptor.instance)
        clientBuild = addChuckerInterceptor(clientBuild, chuckerInterceptor)
            .addNetworkInterceptor(harInterceptor)
        if (BaseApplication.isDebuggable) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            clientBuild.addInterceptor(loggingInterceptor).addInterceptor(RequestLogInterceptor { message -> Logger.log(message) })
        }
        return clientBuild.build()
    }

    /**
     * disableHtmlEscaping keeps characters such as < and & literal instead of unicode escapes, and
     * serializeNulls writes null fields that Gson otherwise drops.
     */
    fun createGson(): Gson {
        return GsonBuilder()
            .disableHtmlEscaping()
            .serializeNulls()
            .create()
    }

    /**
     * Both converters are offered through CompositeConverterFactory against the main server URL;
     * that factory decides which one handles a given type.
     */
    fun createRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
        val contentType = "application/json".toMediaType()
        val builder = Retrofit.Builder()
            .baseUrl(serverUrl)
        val gsonFactory = GsonConverterFactory.create(gson)
        val jsonFactory = defaultJson.asConverterFactory(contentType)
        return builder
            .addConverterFactory(CompositeConverterFactory(gsonFactory, jsonFactory))
            .client(okHttpClient)
            .build()
    }

    /**
     * The endpoint is baseApiUrl with /graphql appended. It is read at call time rather than at
     * construction, and requests go through whichever client is passed in.
     */
    fun createApolloClient(okHttpClient: OkHttpClient): ApolloClient {
        val baseUrl = BaseApplication.baseApiUrl
        return ApolloClient.Builder()
            .serverUrl("$baseUrl/graphql")
            .okHttpClient(okHttpClient)
            .build()
    }

    fun createHarInterceptor(context: Context): HarLoggingInterceptor {
        return HarLoggingInterceptor(context)
    }

    fun createChuckerInterceptor(context: Context): ChuckerInterceptor {
        return ChuckerInterceptor(context)
    }

    /**
     * Returns this, so construction and configuration can be chained.
     */
    fun configure(api: NetworkApi, feedApi: FeedNetworkServiceAPI, harInterceptor: HarLoggingInterceptor): NetworkService {
        this.api = api
        this.feedApi = feedApi
        this.harInterceptor = harInterceptor
        return this
    }

    private fun addCertificateTransparency(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder.addNetworkInterceptor(certificateTransparencyInterceptor())
    }

    private fun addChuckerInterceptor(builder: OkHttpClient.Builder, interceptor: ChuckerInterceptor): OkHttpClient.Builder {
        // The preference is read when a client is built, so toggling it later does not affect
        // clients already created. When it is off, Chucker is not attached at all.
        return if (BaseApplication.sharedPrefsValue.getBoolean("debug_enable_network_logging", false)) builder.addNetworkInterceptor(interceptor) else builder
    }

    companion object {
        /**
         * explicitNulls = false omits null properties when encoding and lets missing nullable
         * fields decode as null. This is the opposite of createGson's serializeNulls, so the same
         * null field is sent differently depending on which converter handles it.
         */
        val defaultJson = Json {
            ignoreUnknownKeys = true
            isLenient = true
            encodeDefaults = true
            explicitNulls = false
        }
    }

    /**
     * Holds no state, so the single companion instance is shared by every client that
     * createPlainClient builds.
     */
    private class HeadersInterceptor private constructor() : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val url = chain.request().url.toString()
            // The full URL, including any query string, is logged on every call regardless of
            // build type.
            Logger.log("Calling Vantora URL: $url")
            val request = chain.request()
            val builder = request.newBuilder()

            // The headers depend on the URL, so the brand config is consulted per request rather
            // than once.
            val currentHeaders = BrandConfig.instance.getHeaders(url)

            for ((key, value) in currentHeaders) {
                builder.addSanitizedHeader(key, value)
            }

            return chain.proceed(builder.build())
        }

        companion object {
            val instance  = HeadersInterceptor()
        }
    }

    private class ApiKeyInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val url = chain.request().url.toString()
            Logger.log("Calling Vantora URL: $url")
            val request = chain.request()
            val builder = request.newBuilder()

            val currentHeaders = BrandConfig.instance.getHeaders(url)
            // Read on every request, so a token saved after the client was built is used on the
            // next call. With no token, only the brand headers are sent.
            val token: String? = BaseApplication.sharedPrefsValue.getString("api_token", null)

            // Setting into the returned map replaces any Api-key entry the brand headers already
            // held.
            token?.let { currentHeaders["Api-key"] = token }

            for ((key, value) in currentHeaders) {
                builder.addSanitizedHeader(key, value)
            }

            return chain.proceed(builder.build())
        }
    }

    private class BearerTokenInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val url = chain.request().url.toString()
            Logger.log("Calling Vantora URL: $url")
            val request = chain.request()
            val builder = request.newBuilder()

            val currentHeaders = BrandConfig.instance.getHeaders(url)
            // The super user token is read but the header always uses the stored api token
            BaseApplication.appResources.getString(R.string.activity_feed_super_user_token)
            val token: String? = BaseApplication.sharedPrefsValue.getString("api_token", null)

            token?.let {
                // For a stored token abc the header becomes Authorization: Bearer abc, which
                // overrides any Authorization entry returned by the brand config.
                currentHeaders["Authorization"] = "Bearer $token"
            }

            for ((key, value) in currentHeaders) {
                builder.addSanitizedHeader(key, value)
            }

            return chain.proceed(builder.build())
        }

        companion object {
            /**
             * Holds no state, so this one instance is shared by every client that createFeedClient
             * builds.
             */
            val instance  = BearerTokenInterceptor()
        }
    }
}
