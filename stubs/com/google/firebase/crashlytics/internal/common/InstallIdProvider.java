// Stand-in for com.google.firebase.crashlytics.internal.common.InstallIdProvider (firebase-crashlytics, not
// served here).
package com.google.firebase.crashlytics.internal.common;

public interface InstallIdProvider {
    String getCrashlyticsInstallId();
}
