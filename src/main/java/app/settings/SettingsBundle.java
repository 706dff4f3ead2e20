/*
 * Read-only view of settings flags and features, implemented by CachedSettings.
 */
package app.settings;

public interface SettingsBundle {
    SettingsFlags getFlags();
    SettingsFeatures getFeatures();
}
