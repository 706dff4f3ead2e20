/*
 * Supplies the TransportFactory provider stored in a PerfModule through the Factory interface.
 * get() delegates to the static provideAppStateProvider, which reads the module's
 * getAppStateProvider. If that value is null, it throws a NullPointerException with the given
 * message.
 */
package app.perf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppStateProviderFactory implements Factory<com.google.firebase.inject.Provider<com.google.android.datatransport.TransportFactory>> {
  private final PerfModule module;

  public AppStateProviderFactory(PerfModule module) {
    this.module = module;
  }

  public static AppStateProviderFactory create(PerfModule module) {
    return new AppStateProviderFactory(module);
  }

  public static com.google.firebase.inject.Provider<com.google.android.datatransport.TransportFactory> provideAppStateProvider(PerfModule instance) {
    return Preconditions.checkNotNull(instance.getAppStateProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.google.firebase.inject.Provider<com.google.android.datatransport.TransportFactory> get() {
    return provideAppStateProvider(module);
  }
}
