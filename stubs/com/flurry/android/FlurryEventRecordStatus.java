// Stand-in for com.flurry.android.FlurryEventRecordStatus (Flurry Analytics, not served here).
package com.flurry.android;

/**
 * Lacks the library's failure statuses.
 */
public enum FlurryEventRecordStatus {
    kFlurryEventRecorded
}
