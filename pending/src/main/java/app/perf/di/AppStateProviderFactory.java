package app.perf.di;

import dagger.internal.Preconditions;

/**
 * Serves the app state provider given to PerfModule; a null one throws when requested.
 */
public final class AppStateProviderFactory implements javax.inject.Provider {
  private final PerfModule module;

  public AppStateProviderFactory(PerfModule module) {
    this.module = module;
  }

  public static AppStateProviderFactory create(PerfModule module) {
    return new AppStateProviderFactory(module);
  }

  public static a8.b_2<t3.f_2> provideAppStateProvider(PerfModule instance) {
    // Returns the provider itself, so the value behind it is only resolved by whoever calls it.
    return Preconditions.checkNotNull(instance.getAppStateProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public a8.b_2<t3.f_2> get() {
    return provideAppStateProvider(module);
  }
}
