/*
 * Supplies the Segment Analytics client to Dagger by passing the BaseApplication from its provider
 * to AnalyticsFactory.createSegmentAnalytics. Each get() delegates again without caching, and the
 * result is not null-checked, unlike in HsAnalyticsFactory.
 */
package com.aldevex.analytics;

import com.aldevex.BaseApplication;
import com.segment.analytics.Analytics;

public final class SegmentAnalyticsFactory implements dagger.internal.Factory<Analytics> {
  private final AnalyticsFactory module;

  private final javax.inject.Provider<BaseApplication> applicationProvider;

  public SegmentAnalyticsFactory(AnalyticsFactory module,
      javax.inject.Provider<BaseApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Analytics get() {
    return provideSegmentAnalytics(module, applicationProvider.get());
  }

  public static SegmentAnalyticsFactory create(AnalyticsFactory module,
      javax.inject.Provider<BaseApplication> applicationProvider) {
    return new SegmentAnalyticsFactory(module, applicationProvider);
  }

  /**
   * Static, so it can be called with an application that is already resolved, bypassing the
   * provider.
   */
  public static Analytics provideSegmentAnalytics(AnalyticsFactory instance,
      BaseApplication application) {
    return instance.createSegmentAnalytics(application);
  }
}
