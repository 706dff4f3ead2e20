// Stand-in for com.google.firebase.perf.config.RemoteConfigManager (firebase-perf, not served here): the
// singleton, holding no settings.
package com.google.firebase.perf.config;

public class RemoteConfigManager {
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }
}
