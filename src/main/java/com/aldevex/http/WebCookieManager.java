/*
 * Adapts java.net's CookieManager to Android's WebView cookie store, so HTTP requests and web
 * views share one set of cookies. put copies Set-Cookie headers into that store under the request
 * URL, get reads them back as a Cookie header, and the base class's cookie store is refused.
 */
package com.aldevex.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

public class WebCookieManager extends CookieManager {
	private android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
	/**
	 * While this is true, clearCookies without force leaves the cookies in place.
	 */
	private boolean sessionActive = false;

	public WebCookieManager() {
		this(null, null);
	}

	public WebCookieManager(CookieStore store, CookiePolicy policy) {
		super(null, policy);
	}
	
	private boolean isSetCookieHeader(String value) {
		return "Set-Cookie".equalsIgnoreCase(value) || "Set-Cookie2".equalsIgnoreCase(value);
	}
	
	public String getCookie(URI uri) {
		if (uri == null) return null;
		
		String url = uri.toString();
		return webCookies.getCookie(url);
	}
	
	public String getCookie(HttpUrl url) {
		return webCookies.getCookie(url.toString());
	}
	
	/**
	 * Removes all web view cookies unless a session is marked active.
	 * 
	 * @param force A flag to force-clear the cookies without regards to an active session
	 */
	public void clearCookies(boolean force) {
		// removeAllCookies clears every domain; the null callback means no completion notice is
		// delivered.
		boolean allow = force || !sessionActive;
		
		// Removes everything regardless of the server
		if (allow) webCookies.removeAllCookies(null);
	}

	@Override
	public Map<String, List<String>> get(URI uri,
			Map<String, List<String>> requestHeaders) throws IOException {

		if (uri == null || requestHeaders == null) {
			throw new IllegalArgumentException("Argument is null");
		}
		
		String url = uri.toString();

		Map<String, List<String>> cookieMap = new HashMap<String, List<String>>();
		String cookie = webCookies.getCookie(url);
		// With no cookie for the URL, an empty map is returned and no Cookie header is added.
		if (cookie != null) {
		    cookieMap.put("Cookie", Collections.singletonList(cookie));
		}

		return cookieMap;
	}

	@Override
	public CookieStore getCookieStore() {
		// Callers must use getCookie or get instead, because any request for the store throws
		// here.
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
		if (uri == null || responseHeaders == null)
			return;
		
		String url = uri.toString();
		for (String headerKey : responseHeaders.keySet()) {
			// Header names are compared without regard to case, and a null key, which some clients
			// use for the status line, never matches.
			if (isSetCookieHeader(headerKey)) {
				List<String> headerValues = responseHeaders.get(headerKey);
				for (String headerValue : headerValues) {
					webCookies.setCookie(url, headerValue);
				}
			}
		}
	}
}
