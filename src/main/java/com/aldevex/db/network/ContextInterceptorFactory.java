/*
 * Supplies the HarLoggingInterceptor binding by calling NetworkService.createHarInterceptor with a
 * Context from contextProvider; a null result throws in checkNotNullFromProvides.
 */
package com.aldevex.db.network;

import android.content.Context;

public final class ContextInterceptorFactory implements dagger.internal.Factory<HarLoggingInterceptor> {
  private final NetworkService service;

  private final javax.inject.Provider<Context> contextProvider;

  public ContextInterceptorFactory(NetworkService service, javax.inject.Provider<Context> contextProvider) {
    this.service = service;
    this.contextProvider = contextProvider;
  }

  public static ContextInterceptorFactory create(NetworkService service,
                                                 javax.inject.Provider<Context> contextProvider) {
    return new ContextInterceptorFactory(service, contextProvider);
  }

  /**
   * Has the same Context-to-object shape as ChuckerInterceptorFactory, but the module method it
   * calls is createHarInterceptor.
   */
  public static HarLoggingInterceptor provideContextInterceptor(NetworkService instance,
                                                                Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createHarInterceptor(context));
  }

  @Override
  public HarLoggingInterceptor get() {
    // Runs on every request for the binding; the OkHttpClient factories and NetworkServiceFactory
    // each hold a provider of this type.
    return provideContextInterceptor(service, contextProvider.get());
  }
}
