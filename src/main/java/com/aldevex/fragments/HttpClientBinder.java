package com.aldevex.fragments;

import okhttp3.OkHttpClient;

/**
 * Sets the client field of a {@link PdfViewerFragment}.
 */
public final class HttpClientBinder {
    /**
     * Writes the fragment's httpClient field directly; the class lives in the same package so it
     * can reach that field.
     */
    public static void setInterceptor(PdfViewerFragment f, OkHttpClient interceptor) {
        f.httpClient = interceptor;
    }
}
