package com.aldevex.db.network;

import android.content.Context;

public final class ChuckerInterceptorFactory implements vc.a_2<com.chuckerteam.chucker.api.b_2> {
  private final NetworkService service;

  private final vc.a_2<Context> contextProvider;

  public ChuckerInterceptorFactory(NetworkService service, vc.a_2<Context> contextProvider) {
    this.service = service;
    this.contextProvider = contextProvider;
  }

  public static ChuckerInterceptorFactory create(NetworkService service,
                                                 vc.a_2<Context> contextProvider) {
    return new ChuckerInterceptorFactory(service, contextProvider);
  }

  public static com.chuckerteam.chucker.api.b_2 provideChuckerInterceptor(NetworkService instance,
                                                                          Context context) {
    // createChuckerInterceptor runs on every call with the Context just fetched; nothing is kept.
    return dagger.internal.b_2.e(instance.createChuckerInterceptor(context));
  }

  @Override
  public com.chuckerteam.chucker.api.b_2 get() {
    // The Context source is queried again on each get().
    return provideChuckerInterceptor(service, contextProvider.get());
  }
}
