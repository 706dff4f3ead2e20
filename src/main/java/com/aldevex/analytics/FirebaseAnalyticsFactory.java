/*
 * Supplies a FirebaseAnalytics instance to Dagger by asking AnalyticsFactory to build one from the
 * BaseApplication. Each get() call fetches the application from its provider and delegates again,
 * so no instance is cached here. Any reuse depends on how the component scopes this binding.
 */
package com.aldevex.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.aldevex.BaseApplication;

public final class FirebaseAnalyticsFactory implements dagger.internal.Factory<FirebaseAnalytics> {
  private final AnalyticsFactory module;

  private final javax.inject.Provider<BaseApplication> applicationProvider;

  public FirebaseAnalyticsFactory(AnalyticsFactory module,
      javax.inject.Provider<BaseApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public FirebaseAnalytics get() {
    return provideFirebaseAnalytics(module, applicationProvider.get());
  }

  public static FirebaseAnalyticsFactory create(AnalyticsFactory module,
      javax.inject.Provider<BaseApplication> applicationProvider) {
    return new FirebaseAnalyticsFactory(module, applicationProvider);
  }

  public static FirebaseAnalytics provideFirebaseAnalytics(AnalyticsFactory instance,
      BaseApplication application) {
    return instance.createFirebaseAnalytics(application);
  }
}
