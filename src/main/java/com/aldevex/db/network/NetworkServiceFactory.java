/*
 * Provides a NetworkService by calling configure on the NetworkService held here, passing it a
 * NetworkApi, a FeedNetworkServiceAPI and a HarLoggingInterceptor. Every factory in this package
 * takes a NetworkService and calls one method on it. Here, the value returned by that call is
 * itself bound as NetworkService.
 */
package com.aldevex.db.network;

public final class NetworkServiceFactory implements dagger.internal.Factory<NetworkService> {
  private final NetworkService service;

  private final javax.inject.Provider<NetworkApi> apiServiceProvider;

  private final javax.inject.Provider<FeedNetworkServiceAPI> authApiProvider;

  private final javax.inject.Provider<HarLoggingInterceptor> interceptorProvider;

  /**
   * The three providers are stored and not resolved until get().
   */
  public NetworkServiceFactory(NetworkService service,
                               javax.inject.Provider<NetworkApi> apiServiceProvider,
                               javax.inject.Provider<FeedNetworkServiceAPI> authApiProvider,
                               javax.inject.Provider<HarLoggingInterceptor> interceptorProvider) {
    this.service = service;
    this.apiServiceProvider = apiServiceProvider;
    this.authApiProvider = authApiProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static NetworkServiceFactory create(NetworkService service,
                                             javax.inject.Provider<NetworkApi> apiServiceProvider,
                                             javax.inject.Provider<FeedNetworkServiceAPI> authApiProvider,
                                             javax.inject.Provider<HarLoggingInterceptor> interceptorProvider) {
    return new NetworkServiceFactory(service, apiServiceProvider, authApiProvider, interceptorProvider);
  }

  public static NetworkService provideNetworkService(NetworkService instance,
                                                     NetworkApi apiService,
                                                     FeedNetworkServiceAPI authApi,
                                                     HarLoggingInterceptor interceptor) {
    // Whatever configure returns is bound as NetworkService; a null return throws in
    // checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.configure(apiService, authApi, interceptor));
  }

  @Override
  public NetworkService get() {
    // The providers are asked left to right (API service, auth API, then interceptor), and each
    // call runs configure again with fresh provider values.
    return provideNetworkService(service, apiServiceProvider.get(), authApiProvider.get(), interceptorProvider.get());
  }
}
