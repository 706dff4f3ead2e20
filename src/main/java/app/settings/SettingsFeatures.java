package app.settings;

/**
 * The features part of a settings snapshot; SettingsBundle and CachedSettings hand it on as it is.
 */
public class SettingsFeatures {
}
