// Stand-in for io.intercom.android.sdk.push.IntercomPushClient (Intercom Android SDK, not served here): tells
// Intercom pushes apart by their "receiver" field; handling and token upload do nothing.
package io.intercom.android.sdk.push;

import android.app.Application;

import java.util.Map;

public class IntercomPushClient {
    public IntercomPushClient() {
    }

    public boolean isIntercomPush(Map<String, String> message) {
        return message != null && "intercom_sdk".equals(message.get("receiver"));
    }

    public void handlePush(Application application, Map<String, String> message) {
    }

    public void sendTokenToIntercom(Application application, String token) {
    }
}
