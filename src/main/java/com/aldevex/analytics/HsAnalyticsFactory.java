/*
 * Supplies HsAnalytics to Dagger by combining a FirebaseAnalytics instance and a Segment Analytics
 * instance through AnalyticsFactory.createHsAnalytics. get() resolves both providers on every
 * call, Firebase first, and passes them to the static provideHsAnalytics. That static method can
 * also be called directly with instances that are already built.
 */
package com.aldevex.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.segment.analytics.Analytics;

import dagger.internal.Preconditions;

public final class HsAnalyticsFactory implements dagger.internal.Factory<HsAnalytics> {
  private final AnalyticsFactory module;

  private final javax.inject.Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  private final javax.inject.Provider<Analytics> segmentAnalyticsProvider;

  public HsAnalyticsFactory(AnalyticsFactory module,
      javax.inject.Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      javax.inject.Provider<Analytics> segmentAnalyticsProvider) {
    this.module = module;
    this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    this.segmentAnalyticsProvider = segmentAnalyticsProvider;
  }

  @Override
  public HsAnalytics get() {
    return provideHsAnalytics(module, firebaseAnalyticsProvider.get(), segmentAnalyticsProvider.get());
  }

  public static HsAnalyticsFactory create(AnalyticsFactory module,
      javax.inject.Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      javax.inject.Provider<Analytics> segmentAnalyticsProvider) {
    return new HsAnalyticsFactory(module, firebaseAnalyticsProvider, segmentAnalyticsProvider);
  }

  public static HsAnalytics provideHsAnalytics(AnalyticsFactory instance,
      FirebaseAnalytics firebaseAnalytics, Analytics segmentAnalytics) {
    // Unlike the Firebase and Segment factories, this one null-checks its result: if
    // createHsAnalytics returns null, checkNotNullFromProvides throws instead of handing null to
    // the injection site.
    return Preconditions.checkNotNullFromProvides(instance.createHsAnalytics(firebaseAnalytics, segmentAnalytics));
  }
}
