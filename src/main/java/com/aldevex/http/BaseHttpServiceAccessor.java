/*
 * Assigns the service's okHttpClient field in place; the class is final and holds only this static
 * helper.
 */
package com.aldevex.http;

import okhttp3.OkHttpClient;

/**
 * Replaces the HTTP client of a BaseHttpService.
 */
public final class BaseHttpServiceAccessor {


    public static void setClient(BaseHttpService webService, OkHttpClient client) {
        webService.okHttpClient = client;
    }
}
