package app.perf.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the FirebaseApp passed into the PerfModule through the Factory interface.
 * provideFirebaseApp reads getApp and throws a NullPointerException if the module holds null.
 */
public final class FirebaseAppFactory implements Factory<com.google.firebase.FirebaseApp> {
  private final PerfModule module;

  public FirebaseAppFactory(PerfModule module) {
    this.module = module;
  }

  public static FirebaseAppFactory create(PerfModule module) {
    return new FirebaseAppFactory(module);
  }

  public static com.google.firebase.FirebaseApp provideFirebaseApp(PerfModule instance) {
    return Preconditions.checkNotNull(instance.getApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public com.google.firebase.FirebaseApp get() {
    return provideFirebaseApp(module);
  }
}
