/*
 * Creates the analytics clients the app keeps: a Firebase instance, a Segment client whose key
 * depends on the build type, and the HsAnalytics wrapper that holds both. Either client can come
 * back null, and HsAnalytics accepts a null for each.
 */
package com.aldevex.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.aldevex.BaseApplication
import com.aldevex.R
import logging.Logger

class AnalyticsFactory {

    /**
     * Any exception from getInstance is logged and turned into a null result, so callers must cope
     * with a missing Firebase client.
     */
    fun createFirebaseAnalytics(application: BaseApplication): FirebaseAnalytics? {
        try {
            return FirebaseAnalytics.getInstance(application)
        } catch (t: Exception) {
            Logger.error(t)
        }
        return null
    }

    fun createHsAnalytics(firebaseAnalytics: FirebaseAnalytics?, segmentAnalytics: com.segment.analytics.Analytics?) =
            HsAnalytics(firebaseAnalytics, segmentAnalytics)

    fun createSegmentAnalytics(application: BaseApplication): com.segment.analytics.Analytics? {
        val analyticsKey = application.getString(
                if (BaseApplication.isReleaseBuild()) R.string.segment_release_key else R.string.segment_dev_key)
        // A key of zero length skips setup and returns null. Otherwise the client tracks lifecycle
        // events, and the current user is identified before the client is returned.
        if (analyticsKey.length > 0) {
            val analytics = com.segment.analytics.Analytics.Builder(application, analyticsKey)
                    .trackApplicationLifecycleEvents()
                    .build()
            with(HsAnalytics) {
                analytics.sendSegmentIdentify(application)
            }
            return analytics
        } else {
            Logger.debug("Segment analytics not set-up: Key: $analyticsKey")
        }
        return null
    }

}
