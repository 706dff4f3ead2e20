// Stand-in for com.flurry.android.FlurryAgent (Flurry Analytics, not served here): records nothing.
package com.flurry.android;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static FlurryEventRecordStatus logEvent(String eventId) {
        // Always reports success even though nothing was stored.
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> parameters) {
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
