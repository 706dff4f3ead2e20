package app.perf.di;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

/**
 * Holds the objects handed in at construction and serves them to the factories below; the config
 * resolver, remote config manager and session manager come from their static singletons instead.
 */
public class PerfModule {
    private final com.google.firebase.c_2 app;
    private final b8.d_2 dataStore;
    private final a8.b_2<com.google.firebase.remoteconfig.c_2> remoteConfigProvider;
    private final a8.b_2<t3.f_2> appStateProvider;

    public PerfModule(com.google.firebase.c_2 app,
               b8.d_2 dataStore,
               a8.b_2<com.google.firebase.remoteconfig.c_2> remoteConfigProvider,
               a8.b_2<t3.f_2> appStateProvider) {
        this.app = app;
        this.dataStore = dataStore;
        this.remoteConfigProvider = remoteConfigProvider;
        this.appStateProvider = appStateProvider;
    }

    com.google.firebase.perf.config.a_2 getConfigResolver() {
        // Returns the shared singleton, so every factory call yields the same resolver, not a
        // fresh one.
        return com.google.firebase.perf.config.a_2.f();
    }

    com.google.firebase.c_2 getApp() {
        return app;
    }

    b8.d_2 getDataStore() {
        return dataStore;
    }

    a8.b_2<com.google.firebase.remoteconfig.c_2> getRemoteConfigProvider() {
        return remoteConfigProvider;
    }

    RemoteConfigManager getRemoteConfigManager() {
        return RemoteConfigManager.getInstance();
    }

    SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    a8.b_2<t3.f_2> getAppStateProvider() {
        return appStateProvider;
    }
}
