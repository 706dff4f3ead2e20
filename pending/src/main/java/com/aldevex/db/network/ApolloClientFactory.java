package com.aldevex.db.network;

import okhttp3.w_2;

public final class ApolloClientFactory implements vc.a_2<com.apollographql.apollo3.b_2> {
  private final NetworkService service;

  private final vc.a_2<w_2> okHttpClientProvider;

  public ApolloClientFactory(NetworkService service, vc.a_2<w_2> okHttpClientProvider) {
    this.service = service;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static ApolloClientFactory create(NetworkService service,
                                           vc.a_2<w_2> okHttpClientProvider) {
    return new ApolloClientFactory(service, okHttpClientProvider);
  }

  public static com.apollographql.apollo3.b_2 provideApolloClient(NetworkService instance,
                                                                  w_2 okHttpClient) {
    // Calls createApolloClient with the client from the supplied source; no result is cached.
    return dagger.internal.b_2.e(instance.createApolloClient(okHttpClient));
  }

  @Override
  public com.apollographql.apollo3.b_2 get() {
    // The client source is queried again on every get().
    return provideApolloClient(service, okHttpClientProvider.get());
  }
}
