/*
 * Sends each tracked event to several analytics back ends: Flurry, Intercom, Firebase, a
 * chat-backed tracker run on the IO dispatcher, and Segment. The companion's track methods first
 * check for a release or QA build. They then merge the label, listing annotation and branding
 * values into one parameter map and hand that map to each sink. Other builds only log a
 * description of the event. The companion reaches the instance held by the application, so that
 * instance's nullable Firebase and Segment clients decide which sinks run. The mlsName, userType
 * and company fields are instance state; the update methods set them and resetAnalytics clears
 * them.
 */
package com.aldevex.analytics

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import app.brand.BrandConfig
import app.agent2.AgentBranding
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.aldevex.BaseApplication
import com.aldevex.chat.ChatClient
import com.aldevex.chat.ChatService
import com.aldevex.search.HomeAnnotation
import com.aldevex.util.MlsInfoRepository
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import io.intercom.android.sdk.Intercom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import java.util.LinkedHashMap
import java.util.Locale

/**
 * Either client may be null. Each sink method checks its own client and skips its work when that
 * client is absent.
 */
class HsAnalytics(val firebase: FirebaseAnalytics?, val segment: com.segment.analytics.Analytics?) {

    /**
     * Stays "Unknown" until updateMlsName runs; resetAnalytics sets it to null.
     */
    var mlsName: String? = "Unknown"
    var userType: String? = "Unknown"
    var company: String? = ""

    // Drops the eldest entry once more than maxSize entries are held
    class MaxSizeHashMap<K, V>(map: Map<K, V>?, private val maxSize: Int) : LinkedHashMap<K, V>() {

        /**
         * Copies in the given map. LinkedHashMap asks removeEldestEntry after each put, so a
         * source with 12 entries and maxSize 10 keeps only the last 10 in insertion order.
         */
        init {
            if (map != null) {
                this.putAll(map)
            }
        }

        /**
         * Returning true evicts the eldest entry, so with maxSize 10 the eleventh put drops the
         * first key inserted.
         */
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>): Boolean {
            return this.size > maxSize
        }
    }

    /**
     * Only events whose firebase flag is set are sent. The name is category and short action
     * joined by " > " and then sanitized, and a non-null label goes into a "label" bundle
     * parameter.
     */
    private fun logFirebaseEvent(event: AnalyticEvent, label: String?) {
        if (firebase == null) {
            return
        }
        if (event.firebase) {
            val name = buildEventName(event.category, event.shortAction)
            if (label == null) {
                firebase.logEvent(name, null)
            } else {
                val eventParams = Bundle()
                eventParams.putString("label", label)
                firebase.logEvent(name, eventParams)
            }
        }
    }

    /**
     * Maps the raw strings back to a known AnalyticEvent; pairs with no matching event send
     * nothing to Firebase.
     */
    private fun logEventByName(category: String, action: String, label: String?) {
        if (firebase == null) {
            return
        }
        val event = AnalyticEvent.fromCategoryAndAction(category, action)
        if (event != null) {
            logFirebaseEvent(event, label)
        }
    }

    /**
     * Runs in GlobalScope on the IO dispatcher, so this returns before the request goes out and
     * the work is not tied to any lifecycle. Callers pass the non-null map from buildParameters.
     * The chat client receives "category > action" and the full map.
     */
    private fun sendHsAnalyticsEvent(category: String, action: String, parameters: MutableMap<String, String>?) {
        GlobalScope.launch(Dispatchers.IO) {
            Logger.debug("Executing analytics request: " + parameters!!.get("Event"))

            ChatClient.newInstance().trackEvent(category + " > " + action, parameters)
        }
    }

    /**
     * Segment receives the name and properties unchanged; without a Segment client the event is
     * only logged at debug level.
     */
    private fun logSegmentEvent(eventName: String, properties: Properties?) {
        if (segment != null) {
            Logger.debug("Logging Segment event: " + eventName + ", properties = " + properties)
            segment.track(eventName, properties)
        } else {
            Logger.debug("Segment not set-up, skipping event: " + eventName)
        }
    }


    /**
     * The entry points reach the shared instance through the analytics getter, which reads it from
     * the application on every access.
     */
    companion object {
        private val TAG = HsAnalytics::class.java.simpleName

        // Identifies the current user to Segment with the stored profile and device traits
        fun Analytics.sendSegmentIdentify(application: BaseApplication) {
            val sharedPrefs = BaseApplication.getSharedPrefs()
            val username = sharedPrefs.getString("username", null)
            val traits = Traits()
            if (username != null) {
                traits.putUsername(username)
            }
            // Without a brand short code the method returns before identify, so no traits are sent
            // at all. Every later trait is added only when its stored value exists.
            val customerShortCode = BrandConfig.getInstance().getString("mraCustomerShortCode")
            if (customerShortCode == null) {
                return
            }

            traits.put("shortcode", customerShortCode)

            // An account type outside the four known values leaves user_connect_type null, and the
            // trait is still put with that null value; only a null account type skips it.
            var user_connect_type: String? = null
            val p = ChatService.getInstance().getCurrentParticipant()
            if (p != null) {
                val accountType = p.getAccountType()
                if (accountType != null) {
                    when (accountType) {
                        "listhub-consumer" -> user_connect_type = "listhub_consumer"
                        "idx-consumer" -> user_connect_type = "branded_consumer"
                        "verified-agent" -> user_connect_type = "verified_agent"
                        "unverified-agent" -> user_connect_type = "unverified_agent"
                        else -> Logger.warn("No matching user_connect_type found")
                    }
                    traits.put("user_connect_type", user_connect_type)
                }
            }

            val mp = ChatService.getInstance().getCurrentParticipant()
            if (mp != null) {
                val phone = mp.getPhoneNumber()
                if (phone != null) {
                    traits.putPhone(phone)
                }
            }

            val email = sharedPrefs.getString("email", null)
            if (email != null) {
                traits.putEmail(email)
            }
            val firstName = sharedPrefs.getString("firstName", null)
            if (firstName != null) {
                traits.putFirstName(firstName)
            }
            val lastName = sharedPrefs.getString("lastName", null)
            if (lastName != null) {
                traits.putLastName(lastName)
            }
            val userId = sharedPrefs.getString("userId", null)
            if (userId != null) {
                traits.put("uid", userId)
            }
            // -1 marks an absent value, so any stored index of zero or more is sent.
            val currentMls = sharedPrefs.getInt("currentMls", -1)
            if (currentMls >= 0) {
                traits.put("user_mls", currentMls)
            }
            val agentOfficeName = sharedPrefs.getString("agentOfficeName", null)
            if (agentOfficeName != null) {
                traits.put("user_office", agentOfficeName)
            }
            val currentMlsId = sharedPrefs.getString("currentMlsId", null)
            if (currentMlsId != null) {
                traits.put("mls_id", currentMlsId)
            }
            // contains is checked first because getInt alone would report its default 0 as a real
            // count.
            if (sharedPrefs.contains("branded_user_count")) {
                traits.put("branded_user_count", sharedPrefs.getInt("branded_user_count", 0))
            }
            traits.put("screen_smallest_width_dp", application.getResources().getConfiguration().smallestScreenWidthDp)
            traits.put("screen_width_dp", application.getResources().getConfiguration().screenWidthDp)
            traits.put("screen_height_dp", application.getResources().getConfiguration().screenHeightDp)

            // Any orientation other than landscape, including undefined, is reported as portrait.
            traits.put("screen_orientation", if (application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait")

            // The stored username, possibly null, is passed as the identified user id together
            // with the collected traits.
            this.identify(username, traits, null)
        }

        /**
         * A null map is replaced by a new MaxSizeHashMap capped at 10 entries, while a caller's
         * map is written to directly and so changes. The label, annotation and branding add at
         * most nine keys, so a new map never reaches the cap here. A later put overwrites an
         * earlier value stored under the same key.
         */
        private fun buildParameters(parameters: MutableMap<String, String>?, label: String?, annotation: HomeAnnotation?): MutableMap<String, String> {
            var p = parameters
            if (p == null) {
                p = MaxSizeHashMap(LinkedHashMap<String, String>(), 10)
            }
            // An empty label counts as none, so no "label" key is written.
            val l = if (label != null && label.length > 0) label else null
            if (l != null) {
                p!!["label"] = l
            }
            if (annotation != null) {
                p!!["ShortCode"] = BrandConfig.getInstance().getString("mraCustomerShortCode")
                p["MLSID"] = annotation.getMlsId().toString()
                p["MLSNumber"] = annotation.getMls()
                p["Address"] = annotation.getFullAddress()
                p["ListingShortCode"] = annotation.getCustomerShortCode()
                if (annotation.getCoordinate() != null) {
                    // Latitude and longitude are joined with a comma, so 47.6 and -122.3 become
                    // "47.6, -122.3".
                    val location = String.format(Locale.getDefault(), "%s, %s", annotation.getCoordinate()!!.latitude, annotation.getCoordinate()!!.longitude)
                    p["ListingCoords"] = location
                }
            }

            // Branded apps always get both agent keys, with empty strings when nothing is stored.
            if (AgentBranding.isAppBranded()) {
                val sharedPrefs = BaseApplication.getSharedPrefs()

                val brandedAgentId = sharedPrefs.getString("agentId", "")
                p!!["BrandedAgentId"] = brandedAgentId ?: ""
                val brandedAgentName = sharedPrefs.getString("agentName", "")
                p["BrandedAgentName"] = brandedAgentName ?: ""
            }
            return p!!
        }

        private fun buildEventName(category: String, action: String): String {
            return sanitizeEventName(category + " > " + action)
        }

        @JvmStatic
        fun trackEvent(event: AnalyticEvent, label: String?, legacyLabel: String?, parameters: MutableMap<String, String>?) {
            trackEventInternal(event, label, legacyLabel, parameters)
        }

        @JvmStatic
        fun trackSegmentEvent(segmentEvent: AnalyticsEvent) {
            // Goes straight to Segment without the release-build check that the other track
            // methods apply.
            analytics.logSegmentEvent(segmentEvent.eventName, segmentEvent.properties)
        }

        /**
         * Every non-word character becomes an underscore and the result is cut to 40 characters;
         * for example "Search > Save" becomes "Search___Save".
         */
        private fun sanitizeEventName(parameter: String): String {
            return parameter.replace("\\W".toRegex(), "_").take(40)
        }

        private val analytics: HsAnalytics
            get() = BaseApplication.getApp().hsAnalytics

        /**
         * Clears the descriptive fields to null rather than back to "Unknown". When a Segment
         * client exists, it also resets that client's stored identity.
         */
        fun resetAnalytics() {
            analytics.apply {
                mlsName = null
                userType = null
                company = null
                segment?.reset()
            }
        }

        /**
         * Uses the same account-type mapping as sendSegmentIdentify; an unknown or missing type
         * gives null.
         */
        fun getUserConnectType(): String? {
            val p = ChatService.getInstance().getCurrentParticipant()
            var user_connect_type: String? = null

            if (p != null) {
                val accountType = p.getAccountType()
                if (accountType != null) {
                    when (accountType) {
                        "listhub-consumer" -> user_connect_type = "listhub_consumer"
                        "idx-consumer" -> user_connect_type = "branded_consumer"
                        "verified-agent" -> user_connect_type = "verified_agent"
                        "unverified-agent" -> user_connect_type = "unverified_agent"
                        else -> {
                            Logger.warn("No matching user_connect_type found")
                        }
                    }
                }
            }
            return user_connect_type
        }

        /**
         * Outside release or QA builds, only a warning describing the event is logged and nothing
         * is sent. Otherwise the merged map goes to Flurry, Intercom and the chat tracker.
         * Firebase receives only the label, and only if the event's firebase flag is set.
         */
        fun trackEventInternal(event: AnalyticEvent, label: String? = null, legacyLabel: String? = null, parameters: MutableMap<String, String>? = null, annotation: HomeAnnotation? = null) {
            if (!BaseApplication.isReleaseOrQaBuild()) {
                Logger.warn("Skipping analytics logging -- Build doesn't appear to be a 'release' or 'qa' build")
                val sb = StringBuilder()
                sb.append("Analytics event: category = ")
                sb.append(event.category)
                sb.append(", action = ")
                sb.append(event.action)
                if (label != null) {
                    sb.append(", label = ")
                    sb.append(label)
                }
                if (legacyLabel != null) {
                    sb.append(", legacy label = ")
                    sb.append(legacyLabel)
                }
                if (parameters != null) {
                    sb.append(", parameters = ")
                    sb.append(parameters.toString())
                }
                if (annotation != null) {
                    sb.append(", annotation MLS # = ")
                    sb.append(annotation!!.getMls())
                }
                Logger.warn(sb.toString())
                return
            }

            val params = buildParameters(parameters, label, annotation)
            // Flurry and Intercom run on the caller's thread, while the chat tracker call is
            // launched in the background.
            logFlurryEvent(event.category, event.action, legacyLabel, params)
            sendIntercomEvent(event.action, params)

            analytics.run {
                logFirebaseEvent(event, label)
                sendHsAnalyticsEvent(event.category, event.action, params)
            }
        }

        @JvmStatic
        fun trackSimpleEvent(category: String, action: String) {
            trackEventFull(category, action, null, null, null, null)
        }

        @JvmStatic
        fun trackLabeledEvent(category: String, action: String, label: String?) {
            trackEventFull(category, action, label, null, null, null)
        }

        @JvmStatic
        fun trackLegacyEvent(category: String, action: String, label: String?, legacyLabel: String?) {
            trackEventFull(category, action, label, legacyLabel, null, null)
        }

        @JvmStatic
        fun trackParamEvent(category: String, action: String, label: String?, legacyLabel: String?, parameters: MutableMap<String, String>?) {
            trackEventFull(category, action, label, legacyLabel, parameters, null)
        }

        @JvmStatic
        fun trackEventFull(category: String, action: String, label: String? = null, legacyLabel: String? = null, parameters: MutableMap<String, String>? = null, annotation: HomeAnnotation? = null) {
            if (!BaseApplication.isReleaseOrQaBuild()) {
                Logger.warn("Skipping analytics logging -- Build doesn't appear to be a 'release' or 'qa' build")
                val sb = StringBuilder()
                sb.append("Analytics event: category = ")
                sb.append(category)
                sb.append(", action = ")
                sb.append(action)
                if (label != null) {
                    sb.append(", label = ")
                    sb.append(label)
                }
                if (legacyLabel != null) {
                    sb.append(", legacy label = ")
                    sb.append(legacyLabel)
                }
                if (parameters != null) {
                    sb.append(", parameters = ")
                    sb.append(parameters.toString())
                }
                if (annotation != null) {
                    sb.append(", annotation MLS # = ")
                    sb.append(annotation!!.getMls())
                }
                Logger.warn(sb.toString())
                return
            }

            val params = buildParameters(parameters, label, annotation)
            logFlurryEvent(category, action, legacyLabel, params)
            sendIntercomEvent(action, params)

            analytics.run {
                logEventByName(category, action, label)
                sendHsAnalyticsEvent(category, action, params)
            }
        }

        @JvmStatic
        fun trackScreen(activity: Activity, screen: String) {
            // Does nothing when no Firebase client was created.
            BaseApplication.getApp().hsAnalytics.firebase?.setCurrentScreen(activity, screen, null)
        }

        private fun logFlurryEvent(
                category: String, action: String,
                legacyLabel: String?, parameters: MutableMap<String, String>?) {
            // A non-empty legacy label replaces the "category > action" name entirely: legacy
            // "Saved" logs as "Saved" instead of "Search > Save". This name is not sanitized.
            val l = if (legacyLabel != null && legacyLabel.length > 0) legacyLabel else null
            val flurryEventName = l ?: category + " > " + action
            if (parameters != null) {
                FlurryAgent.logEvent(flurryEventName, parameters)
            } else {
                FlurryAgent.logEvent(flurryEventName)
            }
        }

        private val isIntercomEnabled: Boolean
            get() = BrandConfig.getInstance().getBoolean("mraEnableIntercomSupport")

        /**
         * Returns at once when the brand config disables Intercom. Otherwise it copies the map
         * into a new map and logs under the action alone, without the category.
         */
        fun sendIntercomEvent(event: String, parameters: Map<String, String>?) {
            if (!isIntercomEnabled) {
                return
            }
            val params: Map<String, String>?
            params = parameters?.entries?.map { (k, v) -> k to v }?.toMap()
            Intercom.client().logEvent(event, params)
        }

        @JvmStatic
        fun updateCompanyName() {
            val sharedPrefs = BaseApplication.getSharedPrefs()
            val role = sharedPrefs.getString("role", "")

            var company = ""
            if (AgentBranding.isAppBranded()) {
                if (!AgentBranding.isAgentRole()) {
                    company = AgentBranding.getAgentLabel()
                }
            } else if (!"listhub-consumer".equals(role, true)) {
                company = "Company"
            }
            analytics.company = company
        }

        @JvmStatic
        fun updateMlsName() {
            val sharedPrefs = BaseApplication.getSharedPrefs()

            // A stored string id that is missing, non-numeric or 0 falls back to the integer
            // currentMls. For example, "" parses to null, so the int is read instead, defaulting
            // to 0.
            val mlsIdStr = sharedPrefs.getString("currentMlsId", "0")
            var mlsId = mlsIdStr?.toIntOrNull()
            if (null == mlsId || mlsId == 0) {
                mlsId = sharedPrefs.getInt("currentMls", 0)
            }

            val mlsInfoRepo = MlsInfoRepository.getInstance()

            // An id of 0 means none is known, so the repository's single MLS name is used instead
            // of a lookup.
            val foundMlsName: String? = if (mlsId == 0) {
                mlsInfoRepo.getSingleMlsName()
            } else {
                mlsInfoRepo.getMlsName(mlsId!!)
            }
            // Null and empty names both become "Unknown".
            analytics.mlsName = foundMlsName?.let { s -> s.ifEmpty { "Unknown" } } ?: "Unknown"
        }

        @JvmStatic
        fun updateUserType() {
            val sharedPrefs = BaseApplication.getSharedPrefs()
            val chatEnabled = BrandConfig.getInstance().getBoolean("mraEnableChat")
            // With chat disabled, every user is an "IDX Consumer". With chat on, the participant's
            // non-empty role wins over the stored role. Both "agent" and "verified-agent" map to
            // "Verified Agent", and any other role gives "Unknown".
            val type: String = if (chatEnabled) {
                val chatParticipant = ChatService.getInstance().getCurrentParticipant()
                val role: String?
                if (chatParticipant != null && !TextUtils.isEmpty(chatParticipant!!.getRole())) {
                    role = chatParticipant!!.getRole()
                } else {
                    role = sharedPrefs.getString("role", "")
                }
                role?.let { s ->
                    when (s) {
                        "agent" -> "Verified Agent"
                        "unverified-agent" -> "Unverified Agent"
                        "verified-agent" -> "Verified Agent"
                        "idx-consumer" -> "IDX Consumer"
                        "listhub-consumer" -> "ListHub"
                        else -> "Unknown"
                    }
                } ?: "Unknown"
            } else {
                "IDX Consumer"
            }
            analytics.userType = type
        }

        @JvmStatic
        fun identifySegmentUser() {
            // Does nothing when no Segment client exists; otherwise identify is sent again with
            // the traits now stored.
            analytics.segment?.let {
                val app = BaseApplication.getApp()
                it.sendSegmentIdentify(app)
            }
        }
    }
}
