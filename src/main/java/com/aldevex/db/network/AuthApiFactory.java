/*
 * Supplies the FeedNetworkServiceAPI binding: a Retrofit from retrofitProvider goes to
 * NetworkService.createFeedApi, and checkNotNullFromProvides rejects a null result.
 */
package com.aldevex.db.network;

public final class AuthApiFactory implements dagger.internal.Factory<FeedNetworkServiceAPI> {
  private final NetworkService service;

  private final javax.inject.Provider<retrofit2.Retrofit> retrofitProvider;

  public AuthApiFactory(NetworkService service, javax.inject.Provider<retrofit2.Retrofit> retrofitProvider) {
    this.service = service;
    this.retrofitProvider = retrofitProvider;
  }

  public static AuthApiFactory create(NetworkService service,
                                      javax.inject.Provider<retrofit2.Retrofit> retrofitProvider) {
    return new AuthApiFactory(service, retrofitProvider);
  }

  public static FeedNetworkServiceAPI provideAuthApi(NetworkService instance,
                                                     retrofit2.Retrofit retrofit) {
    // Calls createFeedApi, not createApi as ApiServiceFactory does, though both take the same
    // Retrofit binding.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createFeedApi(retrofit));
  }

  @Override
  public FeedNetworkServiceAPI get() {
    // The Retrofit is resolved lazily, on each call.
    return provideAuthApi(service, retrofitProvider.get());
  }
}
