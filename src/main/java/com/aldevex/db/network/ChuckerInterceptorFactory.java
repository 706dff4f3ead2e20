/*
 * Produces the ChuckerInterceptor by passing an Android Context from contextProvider to
 * NetworkService.createChuckerInterceptor. Each of the three OkHttpClient factories in this
 * package holds a provider of this type.
 */
package com.aldevex.db.network;

import android.content.Context;

public final class ChuckerInterceptorFactory implements dagger.internal.Factory<com.chuckerteam.chucker.api.ChuckerInterceptor> {
  private final NetworkService service;

  private final javax.inject.Provider<Context> contextProvider;

  public ChuckerInterceptorFactory(NetworkService service, javax.inject.Provider<Context> contextProvider) {
    this.service = service;
    this.contextProvider = contextProvider;
  }

  public static ChuckerInterceptorFactory create(NetworkService service,
                                                 javax.inject.Provider<Context> contextProvider) {
    return new ChuckerInterceptorFactory(service, contextProvider);
  }

  public static com.chuckerteam.chucker.api.ChuckerInterceptor provideChuckerInterceptor(NetworkService instance,
                                                                          Context context) {
    // The context is passed straight through; if the module method returns a null interceptor,
    // this line throws.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createChuckerInterceptor(context));
  }

  @Override
  public com.chuckerteam.chucker.api.ChuckerInterceptor get() {
    // The Context is fetched from its provider only when an interceptor is requested.
    return provideChuckerInterceptor(service, contextProvider.get());
  }
}
