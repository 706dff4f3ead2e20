/*
 * Implements SettingsBundle by holding a SettingsFlags, a SettingsFeatures, a SettingsListener, an
 * expiry time and two version ints, all in public final fields. The getters return those fields as
 * stored, and expiry is judged against a time the caller passes in.
 */
package app.settings;

public class CachedSettings implements SettingsBundle {

    public CachedSettings(long expiresAt, SettingsListener changeListener, SettingsFeatures features, SettingsFlags flags, int primaryVersion, int secondaryVersion) {
        this.expiresAt = expiresAt;
        this.listener = changeListener;
        this.features = features;
        this.flags = flags;
        this.primaryVersion = primaryVersion;
        this.secondaryVersion = secondaryVersion;
    }

    @Override
    public SettingsFlags getFlags() {
        return this.flags;
    }

    @Override
    public SettingsFeatures getFeatures() { return this.features; }

    public SettingsListener getListener() {
        return this.listener;
    }

    public long getExpiresAt() {
        return this.expiresAt;
    }

    /**
     * The comparison is strict. With expiresAt 1000, a timeNow of 1000 is not expired and 1001 is.
     */
    public boolean isExpired(long timeNow) {
        return (this.expiresAt < timeNow);
    }

    public final int primaryVersion;
    public final int secondaryVersion;

    public final SettingsFlags flags;
    public final SettingsFeatures features;
    public final SettingsListener listener;
    public final long expiresAt;
}
