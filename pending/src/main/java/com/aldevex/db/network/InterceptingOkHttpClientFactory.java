package com.aldevex.db.network;

import okhttp3.w_2;

/**
 * Same inputs as LoggingOkHttpClientFactory but calls createPlainClient; swapping the method
 * changes which client dependents receive.
 */
public final class InterceptingOkHttpClientFactory implements vc.a_2<w_2> {
  private final NetworkService service;

  private final vc.a_2<com.chuckerteam.chucker.api.b_2> chuckerProvider;

  private final vc.a_2<HarLoggingInterceptor> interceptorProvider;

  public InterceptingOkHttpClientFactory(NetworkService service,
                                         vc.a_2<com.chuckerteam.chucker.api.b_2> chuckerProvider,
                                         vc.a_2<HarLoggingInterceptor> interceptorProvider) {
    this.service = service;
    this.chuckerProvider = chuckerProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static InterceptingOkHttpClientFactory create(NetworkService service,
                                                       vc.a_2<com.chuckerteam.chucker.api.b_2> chuckerProvider,
                                                       vc.a_2<HarLoggingInterceptor> interceptorProvider) {
    return new InterceptingOkHttpClientFactory(service, chuckerProvider, interceptorProvider);
  }

  public static w_2 provideInterceptingOkHttpClient(NetworkService instance,
                                                    com.chuckerteam.chucker.api.b_2 chucker,
                                                    HarLoggingInterceptor interceptor) {
    return dagger.internal.b_2.e(instance.createPlainClient(chucker, interceptor));
  }

  @Override
  public w_2 get() {
    // Each get() re-asks both sources and calls createPlainClient again; no client is kept.
    return provideInterceptingOkHttpClient(service, chuckerProvider.get(), interceptorProvider.get());
  }
}
