package com.aldevex.db.network;

import android.content.Context;

/**
 * Named for Context but yields a HarLoggingInterceptor through createHarInterceptor.
 */
public final class ContextInterceptorFactory implements vc.a_2<HarLoggingInterceptor> {
  private final NetworkService service;

  private final vc.a_2<Context> contextProvider;

  public ContextInterceptorFactory(NetworkService service, vc.a_2<Context> contextProvider) {
    this.service = service;
    this.contextProvider = contextProvider;
  }

  public static ContextInterceptorFactory create(NetworkService service,
                                                 vc.a_2<Context> contextProvider) {
    return new ContextInterceptorFactory(service, contextProvider);
  }

  public static HarLoggingInterceptor provideContextInterceptor(NetworkService instance,
                                                                Context context) {
    return dagger.internal.b_2.e(instance.createHarInterceptor(context));
  }

  @Override
  public HarLoggingInterceptor get() {
    // Context is fetched on every get(), and createHarInterceptor runs again each time.
    return provideContextInterceptor(service, contextProvider.get());
  }
}
