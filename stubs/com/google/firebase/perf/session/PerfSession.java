// Stand-in for com.google.firebase.perf.session.PerfSession (firebase-perf, not served here).
package com.google.firebase.perf.session;

public class PerfSession {
    private final String sessionId;

    public PerfSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String sessionId() {
        return sessionId;
    }
}
