package com.aldevex.http

import com.appmattus.certificatetransparency.certificateTransparencyHostnameVerifier
import com.aldevex.BaseApplication
import java.net.URL
import java.net.URLConnection
import javax.net.ssl.HttpsURLConnection

/**
 * Wraps the connection's built-in HostnameVerifier with a certificate transparency check.
 */
fun applyHostnameVerifier(connection: URLConnection) {
    if (connection is HttpsURLConnection) {
        // The existing verifier is wrapped, so normal hostname checks still run before the
        // transparency check.
        val verifier = connection.hostnameVerifier
        connection.hostnameVerifier = certificateTransparencyHostnameVerifier(verifier)
    }
}

/**
 * Replaces the protocol, host and port of this URL with the configured base URL when base URL replacement is
 * enabled and this URL points to a trusted server.
 *
 * @return URL the updated URL
 */
fun URL.replaceBaseUrl(): URL {
    var url = this
    // Only trusted servers are redirected; other hosts keep their URL unchanged.
    if (BaseApplication.isBaseUrlReplaced() && HttpUtils.isTrustedServer(url.toString())) {
        val newUrl = URL(BaseApplication.getBaseMraUrlValue())
        url = URL(newUrl.protocol, newUrl.host, newUrl.port, url.file)
    }
    return url
}

/**
 * Applies [replaceBaseUrl] to the given URL string.
 *
 * @param urlString the URL to replace the domain name for
 * @return the updated URL
 */
fun resolveUrlString(urlString: String): String {
    // Throws MalformedURLException for strings that are not absolute URLs.
    return URL(urlString).replaceBaseUrl().toString()
}
