/*
 * An OkHttp interceptor that logs each request before it is sent and again when the response
 * returns, timing the call in between.
 */
package interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Hands one line per call to [log]: the request's method and URL, then the response code and the
 * time the call took.
 */
class RequestLogInterceptor(private val log: (String) -> Unit) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        log("--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        val response = chain.proceed(request)
        // Nanoseconds divided by 1,000,000 truncate to whole milliseconds, so 1,999,999 ns logs as
        // 1 ms. If proceed throws, this line is skipped and the exception propagates.
        log("<-- ${response.code} ${request.method} ${request.url} (${(System.nanoTime() - start) / 1_000_000} ms)")
        // The response is returned without its body being read.
        return response
    }
}
