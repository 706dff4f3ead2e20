// Stand-in for com.google.firebase.installations.FirebaseInstallationsApi (firebase-installations-interop, not
// served here): only the type is used.
package com.google.firebase.installations;

public interface FirebaseInstallationsApi {
}
