// Stand-in for com.google.firebase.FirebaseApp (firebase-common, not served here): only the type is used.
package com.google.firebase;

public class FirebaseApp {
    FirebaseApp() {
    }
}
