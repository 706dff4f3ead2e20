/*
 * A static helper that assigns the okHttpClient field of a BaseWebService.OkHttpClientHolder,
 * replacing the client it held.
 */
package com.aldevex.http;

import okhttp3.OkHttpClient;

public final class BaseWebServiceAccessor {

    public static void setClient(BaseWebService.OkHttpClientHolder baseWebService, OkHttpClient client) {
        baseWebService.okHttpClient = client;
    }
}
