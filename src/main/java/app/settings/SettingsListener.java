package app.settings;

/**
 * Told about new settings; CachedSettings keeps the one it was built with.
 */
public interface SettingsListener {
}
