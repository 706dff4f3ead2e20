// Stand-in for the top-level builders of com.appmattus:certificatetransparency (not served here): without the
// public log list there is nothing to check against, so the interceptor passes requests on and the hostname
// verifier gives the wrapped verifier's answer.
package com.appmattus.certificatetransparency

import javax.net.ssl.HostnameVerifier
import okhttp3.Interceptor

/**
 * Neither function takes the library's configuration block.
 */
fun certificateTransparencyInterceptor(): Interceptor = Interceptor { chain -> chain.proceed(chain.request()) }

fun certificateTransparencyHostnameVerifier(delegate: HostnameVerifier): HostnameVerifier = delegate
