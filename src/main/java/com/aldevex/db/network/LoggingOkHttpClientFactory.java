/*
 * Builds an OkHttpClient by passing a ChuckerInterceptor and a HarLoggingInterceptor to
 * NetworkService.createClient. Its inputs match those of InterceptingOkHttpClientFactory and
 * SecureOkHttpClientFactory, and only the module method differs. Which client a consumer receives
 * therefore depends on which of these factories backs its provider.
 */
package com.aldevex.db.network;

import okhttp3.OkHttpClient;

public final class LoggingOkHttpClientFactory implements dagger.internal.Factory<OkHttpClient> {
  private final NetworkService service;

  private final javax.inject.Provider<com.chuckerteam.chucker.api.ChuckerInterceptor> chuckerProvider;

  private final javax.inject.Provider<HarLoggingInterceptor> loggingInterceptorProvider;

  /**
   * Construction resolves nothing; both providers are kept for get().
   */
  public LoggingOkHttpClientFactory(NetworkService service,
                                    javax.inject.Provider<com.chuckerteam.chucker.api.ChuckerInterceptor> chuckerProvider,
                                    javax.inject.Provider<HarLoggingInterceptor> loggingInterceptorProvider) {
    this.service = service;
    this.chuckerProvider = chuckerProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  public static LoggingOkHttpClientFactory create(NetworkService service,
                                                  javax.inject.Provider<com.chuckerteam.chucker.api.ChuckerInterceptor> chuckerProvider,
                                                  javax.inject.Provider<HarLoggingInterceptor> loggingInterceptorProvider) {
    return new LoggingOkHttpClientFactory(service, chuckerProvider, loggingInterceptorProvider);
  }

  public static OkHttpClient provideLoggingOkHttpClient(NetworkService instance,
                                               com.chuckerteam.chucker.api.ChuckerInterceptor chucker,
                                               HarLoggingInterceptor loggingInterceptor) {
    // createClient receives the interceptors exactly as the providers returned them; a null result
    // throws here instead of reaching an injection site.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createClient(chucker, loggingInterceptor));
  }

  @Override
  public OkHttpClient get() {
    // Asks chuckerProvider first, then loggingInterceptorProvider, then calls createClient again;
    // this factory caches nothing.
    return provideLoggingOkHttpClient(service, chuckerProvider.get(), loggingInterceptorProvider.get());
  }
}
