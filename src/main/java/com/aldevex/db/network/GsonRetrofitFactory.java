/*
 * Builds a Retrofit from two bindings, Gson and OkHttpClient, through
 * NetworkService.createRetrofit. RetrofitFactory also binds Retrofit but takes only the
 * OkHttpClient and calls createJsonRetrofit.
 */
package com.aldevex.db.network;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

public final class GsonRetrofitFactory implements dagger.internal.Factory<retrofit2.Retrofit> {
  private final NetworkService service;

  private final javax.inject.Provider<Gson> gsonProvider;

  private final javax.inject.Provider<OkHttpClient> okHttpClientProvider;

  public GsonRetrofitFactory(NetworkService service, javax.inject.Provider<Gson> gsonProvider,
                             javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    this.service = service;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static GsonRetrofitFactory create(NetworkService service, javax.inject.Provider<Gson> gsonProvider,
                                           javax.inject.Provider<OkHttpClient> okHttpClientProvider) {
    return new GsonRetrofitFactory(service, gsonProvider, okHttpClientProvider);
  }

  public static retrofit2.Retrofit provideGsonRetrofit(NetworkService instance,
                                                  Gson gson, OkHttpClient okHttpClient) {
    // A null from createRetrofit makes checkNotNullFromProvides throw.
    return dagger.internal.Preconditions.checkNotNullFromProvides(instance.createRetrofit(gson, okHttpClient));
  }

  @Override
  public retrofit2.Retrofit get() {
    // Arguments are evaluated left to right, so gsonProvider is asked before okHttpClientProvider
    // on every call; neither value is cached here.
    return provideGsonRetrofit(service, gsonProvider.get(), okHttpClientProvider.get());
  }
}
