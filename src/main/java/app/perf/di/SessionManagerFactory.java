package app.perf.di;

import com.google.firebase.perf.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the SessionManager through the Factory interface. provideSessionManager reads
 * PerfModule.getSessionManager, which returns SessionManager.getInstance on each call, and throws
 * a NullPointerException if that is null.
 */
public final class SessionManagerFactory implements Factory<SessionManager> {
  private final PerfModule module;

  public SessionManagerFactory(PerfModule module) {
    this.module = module;
  }

  public static SessionManagerFactory create(PerfModule module) {
    return new SessionManagerFactory(module);
  }

  public static SessionManager provideSessionManager(PerfModule instance) {
    return Preconditions.checkNotNull(instance.getSessionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SessionManager get() {
    return provideSessionManager(module);
  }
}
