package com.aldevex.analytics;

import com.aldevex.BaseApplication;
import com.segment.analytics.Analytics;

/**
 * Factory that yields the Segment Analytics instance built by the module from the application
 * given by the provider.
 */
public final class SegmentAnalyticsFactory implements vc.a_2<Analytics> {
  private final AnalyticsFactory module;

  private final vc.a_2<BaseApplication> applicationProvider;

  public SegmentAnalyticsFactory(AnalyticsFactory module,
      vc.a_2<BaseApplication> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public Analytics get() {
    // The application is fetched from its provider on every call, and creation is handed to the
    // static provide method below.
    return provideSegmentAnalytics(module, applicationProvider.get());
  }

  public static SegmentAnalyticsFactory create(AnalyticsFactory module,
      vc.a_2<BaseApplication> applicationProvider) {
    return new SegmentAnalyticsFactory(module, applicationProvider);
  }

  public static Analytics provideSegmentAnalytics(AnalyticsFactory instance,
      BaseApplication application) {
    return instance.createSegmentAnalytics(application);
  }
}
