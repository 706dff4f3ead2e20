package com.aldevex.db.network;

import okhttp3.w_2;

public final class RetrofitFactory implements vc.a_2<retrofit2.s_2> {
  private final NetworkService service;

  private final vc.a_2<w_2> okHttpClientProvider;

  public RetrofitFactory(NetworkService service, vc.a_2<w_2> okHttpClientProvider) {
    this.service = service;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  public static RetrofitFactory create(NetworkService service,
                                       vc.a_2<w_2> okHttpClientProvider) {
    return new RetrofitFactory(service, okHttpClientProvider);
  }

  /**
   * Passes only a client to createJsonRetrofit; GsonRetrofitFactory is the variant that also takes
   * a Gson.
   */
  public static retrofit2.s_2 provideRetrofit(NetworkService instance,
                                              w_2 okHttpClient) {
    return dagger.internal.b_2.e(instance.createJsonRetrofit(okHttpClient));
  }

  @Override
  public retrofit2.s_2 get() {
    // The client is fetched again on every get().
    return provideRetrofit(service, okHttpClientProvider.get());
  }
}
