// Stand-in for com.google.firebase.remoteconfig.RemoteConfigComponent (firebase-config, not served here): only
// the type is used.
package com.google.firebase.remoteconfig;

public class RemoteConfigComponent {
    RemoteConfigComponent() {
    }
}
