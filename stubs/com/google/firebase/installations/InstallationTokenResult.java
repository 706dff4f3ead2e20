// Stand-in for com.google.firebase.installations.InstallationTokenResult (firebase-installations, not served here).
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
    public abstract String getToken();

    public abstract long getTokenExpirationTimestamp();

    public abstract long getTokenCreationTimestamp();
}
