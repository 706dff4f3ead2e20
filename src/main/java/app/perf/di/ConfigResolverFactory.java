package app.perf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies a ConfigResolver through the Factory interface. get() calls provideConfigResolver,
 * which returns PerfModule.getConfigResolver, and that getter calls ConfigResolver.getInstance on
 * each call. A null result throws a NullPointerException.
 */
public final class ConfigResolverFactory implements Factory<com.google.firebase.perf.config.ConfigResolver> {
  private final PerfModule module;

  public ConfigResolverFactory(PerfModule module) {
    this.module = module;
  }

  public static ConfigResolverFactory create(PerfModule module) {
    return new ConfigResolverFactory(module);
  }

  public static com.google.firebase.perf.config.ConfigResolver provideConfigResolver(PerfModule instance) {
    return Preconditions.checkNotNull(instance.getConfigResolver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.google.firebase.perf.config.ConfigResolver get() {
    return provideConfigResolver(module);
  }
}
