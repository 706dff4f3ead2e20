// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, not served here): no push
// service; it hands out a per-process registration token through a Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private String token;
    private boolean autoInitEnabled = true;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    /**
     * The setting is kept only in memory here, while the library persists it across app restarts,
     * overriding the manifest value.
     */
    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
