package com.aldevex;

import com.aldevex.analytics.HsAnalytics;
import com.aldevex.db.network.NetworkService;

// Assigns injected dependencies to the fields of BaseApplication.
public final class ApplicationFieldInjector {
  public static void setApolloClient(BaseApplication instance,
      com.apollographql.apollo3.ApolloClient apolloClient) {
    instance.apolloClient = apolloClient;
  }

  public static void setAnalytics(BaseApplication instance, HsAnalytics hsAnalytics) {
    instance.hsAnalytics = hsAnalytics;
  }

  public static void setNetworkService(BaseApplication instance, NetworkService networkService) {
    instance.networkService = networkService;
  }

  /**
   * Takes the okhttp3 type OkHttpClient as stored in BaseApplication.okHttpClient.
   */
  public static void setHttpClient(BaseApplication instance, okhttp3.OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }
}
