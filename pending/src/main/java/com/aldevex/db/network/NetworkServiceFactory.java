package com.aldevex.db.network;

public final class NetworkServiceFactory implements vc.a_2<NetworkService> {
  private final NetworkService service;

  private final vc.a_2<NetworkApi> apiServiceProvider;

  private final vc.a_2<FeedNetworkServiceAPI> authApiProvider;

  private final vc.a_2<HarLoggingInterceptor> interceptorProvider;

  public NetworkServiceFactory(NetworkService service,
                               vc.a_2<NetworkApi> apiServiceProvider,
                               vc.a_2<FeedNetworkServiceAPI> authApiProvider,
                               vc.a_2<HarLoggingInterceptor> interceptorProvider) {
    this.service = service;
    this.apiServiceProvider = apiServiceProvider;
    this.authApiProvider = authApiProvider;
    this.interceptorProvider = interceptorProvider;
  }

  public static NetworkServiceFactory create(NetworkService service,
                                             vc.a_2<NetworkApi> apiServiceProvider,
                                             vc.a_2<FeedNetworkServiceAPI> authApiProvider,
                                             vc.a_2<HarLoggingInterceptor> interceptorProvider) {
    return new NetworkServiceFactory(service, apiServiceProvider, authApiProvider, interceptorProvider);
  }

  /**
   * Returns whatever configure returns, which need not be the instance passed in.
   */
  public static NetworkService provideNetworkService(NetworkService instance,
                                                     NetworkApi apiService,
                                                     FeedNetworkServiceAPI authApi,
                                                     HarLoggingInterceptor interceptor) {
    return dagger.internal.b_2.e(instance.configure(apiService, authApi, interceptor));
  }

  @Override
  public NetworkService get() {
    // Arguments are fetched left to right, API, feed API, then interceptor, all before configure
    // runs; a failure in any of them means configure never runs.
    return provideNetworkService(service, apiServiceProvider.get(), authApiProvider.get(), interceptorProvider.get());
  }
}
