package app.perf.di;

import dagger.internal.Preconditions;

/**
 * Serves the remote config provider given to PerfModule, with a null check on every get().
 */
public final class RemoteConfigProviderFactory implements javax.inject.Provider {
  private final PerfModule module;

  public RemoteConfigProviderFactory(PerfModule module) {
    this.module = module;
  }

  public static RemoteConfigProviderFactory create(PerfModule module) {
    return new RemoteConfigProviderFactory(module);
  }

  public static a8.b_2<com.google.firebase.remoteconfig.c_2> provideRemoteConfigProvider(PerfModule instance) {
    // Returns the provider itself, not the value it provides, so resolving it is left to the
    // caller.
    return Preconditions.checkNotNull(instance.getRemoteConfigProvider(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public a8.b_2<com.google.firebase.remoteconfig.c_2> get() {
    return provideRemoteConfigProvider(module);
  }
}
