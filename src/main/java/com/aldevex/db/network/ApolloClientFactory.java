/*
 * Builds an ApolloClient by passing the OkHttpClient from okHttpClientProvider to
 * NetworkService.createApolloClient. The static provide method can be called directly with both
 * arguments, and get() just feeds it the provider's current value.
 */
package com.aldevex.db.network;

import com.apollographql.apollo3.ApolloClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class ApolloClientFactory implements Factory<ApolloClient> {
  private final NetworkService service;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public ApolloClientFactory(NetworkService service, Provider<OkHttpClient> okHttpClientProvider) {
    this.service = service;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static ApolloClientFactory create(NetworkService service,
                                           Provider<OkHttpClient> okHttpClientProvider) {
    return new ApolloClientFactory(service, okHttpClientProvider);
  }

  public static ApolloClient provideApolloClient(NetworkService instance,
                                                                  OkHttpClient okHttpClient) {
    // A null from createApolloClient makes checkNotNullFromProvides throw a NullPointerException
    // at injection time.
    return Preconditions.checkNotNullFromProvides(instance.createApolloClient(okHttpClient));
  }

  @Override
  public ApolloClient get() {
    // Nothing is cached here, so repeated calls run createApolloClient again.
    return provideApolloClient(service, okHttpClientProvider.get());
  }
}
