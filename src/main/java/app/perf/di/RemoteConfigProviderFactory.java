package app.perf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the provider of RemoteConfigComponent stored in a PerfModule, not the component itself.
 * The component is obtained only when the returned provider's get is called.
 * provideRemoteConfigProvider throws a NullPointerException if the module holds null.
 */
public final class RemoteConfigProviderFactory implements Factory<com.google.firebase.inject.Provider<com.google.firebase.remoteconfig.RemoteConfigComponent>> {
  private final PerfModule module;

  public RemoteConfigProviderFactory(PerfModule module) {
    this.module = module;
  }

  public static RemoteConfigProviderFactory create(PerfModule module) {
    return new RemoteConfigProviderFactory(module);
  }

  public static com.google.firebase.inject.Provider<com.google.firebase.remoteconfig.RemoteConfigComponent> provideRemoteConfigProvider(PerfModule instance) {
    return Preconditions.checkNotNull(instance.getRemoteConfigProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.google.firebase.inject.Provider<com.google.firebase.remoteconfig.RemoteConfigComponent> get() {
    return provideRemoteConfigProvider(module);
  }
}
