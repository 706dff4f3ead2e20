package com.aldevex.db.network;

public final class ApiServiceFactory implements vc.a_2<NetworkApi> {
  private final NetworkService service;

  private final vc.a_2<retrofit2.s_2> retrofitProvider;

  public ApiServiceFactory(NetworkService service, vc.a_2<retrofit2.s_2> retrofitProvider) {
    this.service = service;
    this.retrofitProvider = retrofitProvider;
  }

  public static ApiServiceFactory create(NetworkService service,
                                         vc.a_2<retrofit2.s_2> retrofitProvider) {
    return new ApiServiceFactory(service, retrofitProvider);
  }

  /**
   * Calls createApi on every call; nothing is cached here, so any reuse must come from the caller.
   */
  public static NetworkApi provideApiService(NetworkService instance,
                                             retrofit2.s_2 retrofit) {
    return dagger.internal.b_2.e(instance.createApi(retrofit));
  }

  @Override
  public NetworkApi get() {
    // The retrofit dependency is fetched afresh on each get().
    return provideApiService(service, retrofitProvider.get());
  }
}
