package app.perf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the FirebaseInstallationsApi given to the PerfModule constructor. get() goes through
 * provideDataStore, which reads getDataStore. A null value throws a NullPointerException only when
 * get is called.
 */
public final class DataStoreFactory implements Factory<com.google.firebase.installations.FirebaseInstallationsApi> {
  private final PerfModule module;

  public DataStoreFactory(PerfModule module) {
    this.module = module;
  }

  public static DataStoreFactory create(PerfModule module) {
    return new DataStoreFactory(module);
  }

  public static com.google.firebase.installations.FirebaseInstallationsApi provideDataStore(PerfModule instance) {
    return Preconditions.checkNotNull(instance.getDataStore(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.google.firebase.installations.FirebaseInstallationsApi get() {
    return provideDataStore(module);
  }
}
