/*
 * Supplies a Retrofit by passing the OkHttpClient from okHttpClientProvider to
 * NetworkService.createJsonRetrofit; unlike GsonRetrofitFactory, it takes no Gson binding.
 */
package com.aldevex.db.network;

import okhttp3.OkHttpClient;

public final class RetrofitFactory implements dagger.internal.Factory<retrofit2.Retrofit> {
  private final NetworkService service;

  private final javax.inject.Provider<OkHttpClient> okHttpClientProvider;

  public RetrofitFactory(NetworkService service, javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    this.service = service;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static RetrofitFactory create(NetworkService service,
                                       javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    return new RetrofitFactory(service, okHttpClientProvider);
  }

  public static retrofit2.Retrofit provideRetrofit(NetworkService instance,
                                              OkHttpClient okHttpClient) {
    // A null from createJsonRetrofit throws via checkNotNullFromProvides.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createJsonRetrofit(okHttpClient));
  }

  @Override
  public retrofit2.Retrofit get() {
    // The client is fetched and createJsonRetrofit is run again on every call; nothing is cached.
    return provideRetrofit(service, okHttpClientProvider.get());
  }
}
