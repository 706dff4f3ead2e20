/*
 * Produces an OkHttpClient by passing a ChuckerInterceptor and a HarLoggingInterceptor to
 * NetworkService.createFeedClient. It is one of three OkHttpClient factories in this package with
 * identical inputs. Swapping which one backs a consumer's provider changes only the module method
 * that builds the client.
 */
package com.aldevex.db.network;

import okhttp3.OkHttpClient;

public final class SecureOkHttpClientFactory implements dagger.internal.Factory<OkHttpClient> {
  private final NetworkService service;

  private final javax.inject.Provider<com.chuckerteam.chucker.api.ChuckerInterceptor> chuckerProvider;

  private final javax.inject.Provider<HarLoggingInterceptor> interceptorProvider;

  /**
   * The providers are only stored; no interceptor is created here.
   */
  public SecureOkHttpClientFactory(NetworkService service,
                                   javax.inject.Provider<com.chuckerteam.chucker.api.ChuckerInterceptor> chuckerProvider,
                                   javax.inject.Provider<HarLoggingInterceptor> interceptorProvider) {
    this.service = service;
    this.chuckerProvider = chuckerProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static SecureOkHttpClientFactory create(NetworkService service,
                                                 javax.inject.Provider<com.chuckerteam.chucker.api.ChuckerInterceptor> chuckerProvider,
                                                 javax.inject.Provider<HarLoggingInterceptor> interceptorProvider) {
    return new SecureOkHttpClientFactory(service, chuckerProvider, interceptorProvider);
  }

  public static OkHttpClient provideSecureOkHttpClient(NetworkService instance,
                                              com.chuckerteam.chucker.api.ChuckerInterceptor chucker,
                                              HarLoggingInterceptor interceptor) {
    // checkNotNullFromProvides rejects a null from createFeedClient with a NullPointerException.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createFeedClient(chucker, interceptor));
  }

  @Override
  public OkHttpClient get() {
    // Resolves chuckerProvider, then interceptorProvider, then runs createFeedClient anew on each
    // call.
    return provideSecureOkHttpClient(service, chuckerProvider.get(), interceptorProvider.get());
  }
}
