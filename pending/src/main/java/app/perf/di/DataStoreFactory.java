package app.perf.di;

import dagger.internal.Preconditions;

/**
 * Serves the data store passed to PerfModule; a null one throws when requested.
 */
public final class DataStoreFactory implements javax.inject.Provider {
  private final PerfModule module;

  public DataStoreFactory(PerfModule module) {
    this.module = module;
  }

  public static DataStoreFactory create(PerfModule module) {
    return new DataStoreFactory(module);
  }

  public static b8.d_2 provideDataStore(PerfModule instance) {
    return Preconditions.checkNotNull(instance.getDataStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public b8.d_2 get() {
    return provideDataStore(module);
  }
}
