/*
 * Exposes an installation ID and auth token as asynchronous Tasks, optionally forcing a token
 * refresh.
 */
package app.installations;

import com.google.firebase.installations.InstallationTokenResult;

import com.google.android.gms.tasks.Task;

public interface InstallationIdentity {

    Task<String> getId();

    Task<InstallationTokenResult> fetchAuthToken(boolean forceRefresh);
}
