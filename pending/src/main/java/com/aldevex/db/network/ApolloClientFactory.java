package com.aldevex.db.network;

import okhttp3.OkHttpClient;

public final class ApolloClientFactory implements dagger.internal.Factory<com.apollographql.apollo3.b_2> {
  private final NetworkService service;

  private final javax.inject.Provider<OkHttpClient> okHttpClientProvider;

  public ApolloClientFactory(NetworkService service, javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    this.service = service;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static ApolloClientFactory create(NetworkService service,
                                           javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    return new ApolloClientFactory(service, okHttpClientProvider);
  }

  public static com.apollographql.apollo3.b_2 provideApolloClient(NetworkService instance,
                                                                  OkHttpClient okHttpClient) {
    // Calls createApolloClient with the client from the supplied source; no result is cached.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createApolloClient(okHttpClient));
  }

  @Override
  public com.apollographql.apollo3.b_2 get() {
    // The client source is queried again on every get().
    return provideApolloClient(service, okHttpClientProvider.get());
  }
}
