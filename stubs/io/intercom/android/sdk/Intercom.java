// Stand-in for io.intercom.android.sdk.Intercom (Intercom Android SDK, not served here): no messenger; it keeps
// the registered user and records nothing else.
package io.intercom.android.sdk;

import android.app.TaskStackBuilder;

import io.intercom.android.sdk.identity.Registration;

import java.util.Map;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    private Registration registration;

    private Intercom() {
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void registerIdentifiedUser(Registration userRegistration) {
        registration = userRegistration;
    }

    public void reset() {
        registration = null;
    }

    public void logEvent(String name, Map<String, ?> metaData) {
    }

    public void displayMessageComposer() {
    }

    public void handlePushMessage(TaskStackBuilder customStack) {
    }
}
