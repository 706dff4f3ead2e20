package com.aldevex.db.network;

import okhttp3.w_2;

/**
 * One of three client factories with the same inputs; this one calls createClient, the others
 * createPlainClient and createFeedClient, so keep each name matched.
 */
public final class LoggingOkHttpClientFactory implements vc.a_2<w_2> {
  private final NetworkService service;

  private final vc.a_2<com.chuckerteam.chucker.api.b_2> chuckerProvider;

  private final vc.a_2<HarLoggingInterceptor> loggingInterceptorProvider;

  public LoggingOkHttpClientFactory(NetworkService service,
                                    vc.a_2<com.chuckerteam.chucker.api.b_2> chuckerProvider,
                                    vc.a_2<HarLoggingInterceptor> loggingInterceptorProvider) {
    this.service = service;
    this.chuckerProvider = chuckerProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  public static LoggingOkHttpClientFactory create(NetworkService service,
                                                  vc.a_2<com.chuckerteam.chucker.api.b_2> chuckerProvider,
                                                  vc.a_2<HarLoggingInterceptor> loggingInterceptorProvider) {
    return new LoggingOkHttpClientFactory(service, chuckerProvider, loggingInterceptorProvider);
  }

  public static w_2 provideLoggingOkHttpClient(NetworkService instance,
                                               com.chuckerteam.chucker.api.b_2 chucker,
                                               HarLoggingInterceptor loggingInterceptor) {
    return dagger.internal.b_2.e(instance.createClient(chucker, loggingInterceptor));
  }

  @Override
  public w_2 get() {
    // Both sources are asked again on every get(), chucker first, then the logging interceptor.
    return provideLoggingOkHttpClient(service, chuckerProvider.get(), loggingInterceptorProvider.get());
  }
}
