/*
 * Builds an OkHttpClient from a ChuckerInterceptor and a HarLoggingInterceptor through
 * NetworkService.createPlainClient. LoggingOkHttpClientFactory and SecureOkHttpClientFactory take
 * the same two inputs but call createClient and createFeedClient, so the three factories differ
 * only in which module method shapes the client.
 */
package com.aldevex.db.network;

import okhttp3.OkHttpClient;

public final class InterceptingOkHttpClientFactory implements dagger.internal.Factory<OkHttpClient> {
  private final NetworkService service;

  private final javax.inject.Provider<com.chuckerteam.chucker.api.ChuckerInterceptor> chuckerProvider;

  private final javax.inject.Provider<HarLoggingInterceptor> interceptorProvider;

  /**
   * Stores the providers only; neither interceptor is created until get() runs.
   */
  public InterceptingOkHttpClientFactory(NetworkService service,
                                         javax.inject.Provider<com.chuckerteam.chucker.api.ChuckerInterceptor> chuckerProvider,
                                         javax.inject.Provider<HarLoggingInterceptor> interceptorProvider) {
    this.service = service;
    this.chuckerProvider = chuckerProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static InterceptingOkHttpClientFactory create(NetworkService service,
                                                       javax.inject.Provider<com.chuckerteam.chucker.api.ChuckerInterceptor> chuckerProvider,
                                                       javax.inject.Provider<HarLoggingInterceptor> interceptorProvider) {
    return new InterceptingOkHttpClientFactory(service, chuckerProvider, interceptorProvider);
  }

  public static OkHttpClient provideInterceptingOkHttpClient(NetworkService instance,
                                                    com.chuckerteam.chucker.api.ChuckerInterceptor chucker,
                                                    HarLoggingInterceptor interceptor) {
    // Both interceptors are passed unchanged to createPlainClient; a null client makes
    // checkNotNullFromProvides throw a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createPlainClient(chucker, interceptor));
  }

  @Override
  public OkHttpClient get() {
    // chuckerProvider is called before interceptorProvider because Java evaluates arguments left
    // to right; each call runs createPlainClient again.
    return provideInterceptingOkHttpClient(service, chuckerProvider.get(), interceptorProvider.get());
  }
}
