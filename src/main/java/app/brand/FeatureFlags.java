/*
 * Turns brand settings into yes/no answers about the MLS features. Every call reads BrandConfig
 * again, so a setting laid over later by loadSearchConfig is seen by the next call.
 */
package app.brand;

/**
 * The brand's features, as its settings (BrandConfig) switch them on.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    private static BrandConfig config() {
        return BrandConfig.getInstance();
    }

    /** Matrix counts as enabled whenever its API root is configured. */
    public static boolean isMatrixEnabled() {
        // Only presence counts. getString returns null for an unset key, JSON null, an object or
        // an array, but an empty string still enables it.
        return config().getString("mraMatrixApiRoot") != null;
    }

    public static boolean isParagonEnabled() {
        return config().getBoolean("mraParagonApiEnabled");
    }

    public static boolean isIresEnabled() {
        return config().getBoolean("mraIresApiEnabled");
    }

    public static boolean isMlsEnabled() {
        return config().getBoolean("mraApiEnabled");
    }

    /** An MLS API is in use at all. */
    public static boolean isEnabled() {
        // True as soon as any one of the four checks passes.
        return isMatrixEnabled() || isIresEnabled() || isParagonEnabled() || isMlsEnabled();
    }

    /** The MLS APIs that sign in with the user's own MLS credentials ask for them. */
    public static boolean isPasswordPromptEnabled() {
        return isMatrixEnabled() || isParagonEnabled();
    }

    public static boolean isPasswordRequired() {
        // The setting is inverted, so a brand that leaves it unset requires a password.
        return !config().getBoolean("mraPasswordNotRequired");
    }

    /** MLS sessions expire after their time unless the brand turns the timeout off. */
    public static boolean isSessionTimeoutEnabled() {
        // Defaults to true, unlike the other flags here, which read false when unset.
        return config().getBooleanOrDefault("mraMlsSessionTimeoutEnabled", true);
    }

    public static boolean isLocationHidden() {
        return config().getBoolean("mraHideAgentLocation");
    }

    public static boolean hideAgentLocation() {
        return isLocationHidden();
    }

    public static boolean isCityStateHidden() {
        return config().getBoolean("mraHideCityState");
    }
}
