package com.aldevex.db.network;

import okhttp3.w_2;

/**
 * Builds its client through createFeedClient, the third variant beside createClient and
 * createPlainClient.
 */
public final class SecureOkHttpClientFactory implements vc.a_2<w_2> {
  private final NetworkService service;

  private final vc.a_2<com.chuckerteam.chucker.api.b_2> chuckerProvider;

  private final vc.a_2<HarLoggingInterceptor> interceptorProvider;

  public SecureOkHttpClientFactory(NetworkService service,
                                   vc.a_2<com.chuckerteam.chucker.api.b_2> chuckerProvider,
                                   vc.a_2<HarLoggingInterceptor> interceptorProvider) {
    this.service = service;
    this.chuckerProvider = chuckerProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static SecureOkHttpClientFactory create(NetworkService service,
                                                 vc.a_2<com.chuckerteam.chucker.api.b_2> chuckerProvider,
                                                 vc.a_2<HarLoggingInterceptor> interceptorProvider) {
    return new SecureOkHttpClientFactory(service, chuckerProvider, interceptorProvider);
  }

  public static w_2 provideSecureOkHttpClient(NetworkService instance,
                                              com.chuckerteam.chucker.api.b_2 chucker,
                                              HarLoggingInterceptor interceptor) {
    // createFeedClient runs again on every call; nothing is cached here.
    return dagger.internal.b_2.e(instance.createFeedClient(chucker, interceptor));
  }

  @Override
  public w_2 get() {
    // Both sources are asked on every get(), in argument order: chucker, then interceptor.
    return provideSecureOkHttpClient(service, chuckerProvider.get(), interceptorProvider.get());
  }
}
