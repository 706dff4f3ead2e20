package app.perf.di;

import com.google.firebase.perf.config.RemoteConfigManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the RemoteConfigManager through the Factory interface. provideRemoteConfigManager reads
 * PerfModule.getRemoteConfigManager, which calls RemoteConfigManager.getInstance each time, and
 * throws a NullPointerException on null.
 */
public final class RemoteConfigManagerFactory implements Factory<RemoteConfigManager> {
  private final PerfModule module;

  public RemoteConfigManagerFactory(PerfModule module) {
    this.module = module;
  }

  public static RemoteConfigManagerFactory create(PerfModule module) {
    return new RemoteConfigManagerFactory(module);
  }

  public static RemoteConfigManager provideRemoteConfigManager(PerfModule instance) {
    return Preconditions.checkNotNull(instance.getRemoteConfigManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public RemoteConfigManager get() {
    return provideRemoteConfigManager(module);
  }
}
