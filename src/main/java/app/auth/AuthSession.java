/*
 * Declares a login session: submitting email and password, adding listeners, and getting a token
 * directly or as a task.
 */
package app.auth;

import com.google.android.gms.tasks.Task;

import java.io.IOException;

public interface AuthSession {
    void submitCredentials(String email, String password) throws IOException;
    void addListener(AuthListener listener);
    String getToken();
    Task<String> requestToken();

    public static interface AuthListener {}
}
