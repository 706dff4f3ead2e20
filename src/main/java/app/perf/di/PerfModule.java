/*
 * Holds the Firebase app, the installations API and two providers given at construction, and
 * exposes them along with three singletons through package-private getters. The singletons are
 * ConfigResolver, RemoteConfigManager and SessionManager. Each factory in this package wraps one
 * getter: its get calls a static provide method, which returns the getter's value or throws a
 * NullPointerException if it is null. A null constructor argument therefore fails only when the
 * matching factory's get runs, not when the module is built.
 */
package app.perf.di;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

public class PerfModule {
    private final com.google.firebase.FirebaseApp app;
    private final com.google.firebase.installations.FirebaseInstallationsApi dataStore;
    private final com.google.firebase.inject.Provider<com.google.firebase.remoteconfig.RemoteConfigComponent> remoteConfigProvider;
    private final com.google.firebase.inject.Provider<com.google.android.datatransport.TransportFactory> appStateProvider;

    public PerfModule(com.google.firebase.FirebaseApp app,
               com.google.firebase.installations.FirebaseInstallationsApi dataStore,
               com.google.firebase.inject.Provider<com.google.firebase.remoteconfig.RemoteConfigComponent> remoteConfigProvider,
               com.google.firebase.inject.Provider<com.google.android.datatransport.TransportFactory> appStateProvider) {
        this.app = app;
        this.dataStore = dataStore;
        this.remoteConfigProvider = remoteConfigProvider;
        this.appStateProvider = appStateProvider;
    }

    com.google.firebase.perf.config.ConfigResolver getConfigResolver() {
        // Not stored in the module; each call returns whatever ConfigResolver.getInstance gives.
        return com.google.firebase.perf.config.ConfigResolver.getInstance();
    }

    com.google.firebase.FirebaseApp getApp() {
        return app;
    }

    com.google.firebase.installations.FirebaseInstallationsApi getDataStore() {
        return dataStore;
    }

    com.google.firebase.inject.Provider<com.google.firebase.remoteconfig.RemoteConfigComponent> getRemoteConfigProvider() {
        return remoteConfigProvider;
    }

    RemoteConfigManager getRemoteConfigManager() {
        return RemoteConfigManager.getInstance();
    }

    SessionManager getSessionManager() {
        return SessionManager.getInstance();
    }

    com.google.firebase.inject.Provider<com.google.android.datatransport.TransportFactory> getAppStateProvider() {
        return appStateProvider;
    }
}
