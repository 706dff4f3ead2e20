/*
 * Extensions that send an Apollo client's HTTP and WebSocket traffic through one given OkHttp
 * client, and turn Apollo header lists into OkHttp Headers.
 */
package apolloclient

import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.http.HttpHeader
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.apollographql.apollo3.network.ws.DefaultWebSocketEngine
import okhttp3.Headers
import okhttp3.OkHttpClient

fun ApolloClient.Builder.configureEngines(okHttpClient: OkHttpClient) = this.apply {
    httpEngine(DefaultHttpEngine(okHttpClient))
    webSocketEngine(DefaultWebSocketEngine(okHttpClient))
}

fun List<HttpHeader>.toHeaders(): Headers = Headers.Builder().apply {
    // add appends, so repeated header names are kept as separate entries.
    this@toHeaders.forEach { add(it.name, it.value) }
}.build()
