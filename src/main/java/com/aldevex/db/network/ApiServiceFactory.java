/*
 * Supplies a NetworkApi by handing a Retrofit from retrofitProvider to NetworkService.createApi;
 * checkNotNullFromProvides throws instead of letting a null result into the graph.
 */
package com.aldevex.db.network;

public final class ApiServiceFactory implements dagger.internal.Factory<NetworkApi> {
  private final NetworkService service;

  private final javax.inject.Provider<retrofit2.Retrofit> retrofitProvider;

  /**
   * Only stores the provider; no Retrofit is obtained until get() is called.
   */
  public ApiServiceFactory(NetworkService service, javax.inject.Provider<retrofit2.Retrofit> retrofitProvider) {
    this.service = service;
    this.retrofitProvider = retrofitProvider;
  }

  public static ApiServiceFactory create(NetworkService service,
                                         javax.inject.Provider<retrofit2.Retrofit> retrofitProvider) {
    return new ApiServiceFactory(service, retrofitProvider);
  }

  public static NetworkApi provideApiService(NetworkService instance,
                                             retrofit2.Retrofit retrofit) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createApi(retrofit));
  }

  @Override
  public NetworkApi get() {
    // Each call asks the provider again and runs createApi again; this factory keeps no result.
    return provideApiService(service, retrofitProvider.get());
  }
}
