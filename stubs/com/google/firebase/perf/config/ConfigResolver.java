// Stand-in for com.google.firebase.perf.config.ConfigResolver (firebase-perf, not served here): the singleton,
// holding no settings.
package com.google.firebase.perf.config;

public class ConfigResolver {
    private static final ConfigResolver INSTANCE = new ConfigResolver();

    private ConfigResolver() {
    }

    public static ConfigResolver getInstance() {
        return INSTANCE;
    }
}
