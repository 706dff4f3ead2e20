package com.aldevex.db.network;

/**
 * Supplies FeedNetworkServiceAPI through createFeedApi, built on whatever the retrofit source
 * returns.
 */
public final class AuthApiFactory implements vc.a_2<FeedNetworkServiceAPI> {
  private final NetworkService service;

  private final vc.a_2<retrofit2.s_2> retrofitProvider;

  public AuthApiFactory(NetworkService service, vc.a_2<retrofit2.s_2> retrofitProvider) {
    this.service = service;
    this.retrofitProvider = retrofitProvider;
  }

  public static AuthApiFactory create(NetworkService service,
                                      vc.a_2<retrofit2.s_2> retrofitProvider) {
    return new AuthApiFactory(service, retrofitProvider);
  }

  public static FeedNetworkServiceAPI provideAuthApi(NetworkService instance,
                                                     retrofit2.s_2 retrofit) {
    return dagger.internal.b_2.e(instance.createFeedApi(retrofit));
  }

  @Override
  public FeedNetworkServiceAPI get() {
    // Retrofit is fetched afresh on each get(); no API object is cached here.
    return provideAuthApi(service, retrofitProvider.get());
  }
}
