package com.aldevex.db.network;

import com.google.gson.Gson;

import okhttp3.w_2;

public final class GsonRetrofitFactory implements vc.a_2<retrofit2.s_2> {
  private final NetworkService service;

  private final vc.a_2<Gson> gsonProvider;

  private final vc.a_2<w_2> okHttpClientProvider;

  public GsonRetrofitFactory(NetworkService service, vc.a_2<Gson> gsonProvider,
                             vc.a_2<w_2> okHttpClientProvider) {
    this.service = service;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static GsonRetrofitFactory create(NetworkService service, vc.a_2<Gson> gsonProvider,
                                           vc.a_2<w_2> okHttpClientProvider) {
    return new GsonRetrofitFactory(service, gsonProvider, okHttpClientProvider);
  }

  /**
   * Takes both Gson and client, unlike RetrofitFactory, which passes only a client to
   * createJsonRetrofit.
   */
  public static retrofit2.s_2 provideGsonRetrofit(NetworkService instance,
                                                  Gson gson, w_2 okHttpClient) {
    return dagger.internal.b_2.e(instance.createRetrofit(gson, okHttpClient));
  }

  @Override
  public retrofit2.s_2 get() {
    // Java evaluates arguments left to right, so Gson is fetched before the client, both on every
    // call.
    return provideGsonRetrofit(service, gsonProvider.get(), okHttpClientProvider.get());
  }
}
