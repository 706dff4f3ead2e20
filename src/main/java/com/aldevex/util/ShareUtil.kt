/*
 * Builds and launches the system share sheet for sharing the app, choosing the text and subject
 * per app. shareOrRunTask either runs a ShareRequest, whose callback passes the ShareOptions it
 * receives into shareApp, or calls shareApp directly with none. shareApp checks brand settings,
 * builds a default subject and message, records two analytics events and hands off to
 * launchShareChooser. Below Android 10 the chooser lists one labeled intent per exported send
 * activity, and chooseShareText picks the text for each one. Otherwise, or when no such activity
 * exists, a single plain-text intent is shared.
 */
package com.aldevex.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.os.Build
import android.os.Parcelable
import android.provider.Telephony
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import app.agent2.AgentBranding
import app.brand.BrandConfig
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.AnalyticEvent
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.models.ShareOptions
import logging.Logger
import tasks.ShareRequest

open class ShareUtil {

    enum class ShareAppType {
        EMAIL, FACEBOOK, TEXT_MESSAGE, TWITTER, OTHER
    }

    companion object {
        /**
         * launchShareChooser passes this list to chooseShareText as the social packages, so these
         * apps receive the social text when one is set.
         */
        @JvmStatic
        val sharePackageNames: Array<String> = arrayOf(
            "com.facebook.katana",
            "com.twitter.android",
            "com.dotsandlines.carbon",
            "it.mvilla.android.fenix",
            "com.levelup.touiteur",
            "com.klinker.android.twitter_l",
            "com.mill_e.twitterwrapper",
            "org.mariotaku.twidere",
            "com.handmark.tweetcaster",
            "com.twidroid",
            "com.jv.materialfalcon",
            "com.aaplab.robird"
        )

        @JvmStatic
        fun classifyShareApp(packageName: String): ShareAppType {
            // Matches the package name exactly and case-sensitively, and any name not listed
            // yields OTHER.
            return when (packageName) {
                "com.facebook.katana" -> ShareAppType.FACEBOOK

                "com.android.mms", // Default messaging
                "com.facebook.orca", // Facebook Messenger
                "com.google.android.apps.messaging", // Google Messages
                "xyz.klinker.messenger",
                "com.textra", // Textra SMS
                "com.whatsapp", // WhatsApp
                "org.telegram.messenger", // Telegram
                "com.google.android.talk", // Google Talk
                "com.tencent.mm" // WeChat
                -> ShareAppType.TEXT_MESSAGE

                "com.twitter.android",
                "org.mariotaku.twidere", // Twidere
                "com.klinker.android.twitter_l",
                "com.mill_e.twitterwrapper",
                "it.mvilla.android.fenix", // Fenix
                "com.handmark.tweetcaster", // TweetCaster
                "com.levelup.touiteur", // Touiteur
                "com.twidroid", // Twidroid
                "com.aaplab.robird"
                -> ShareAppType.TWITTER

                "me.bluemail.mail",
                "com.yahoo.mobile.client.android.mail",
                "com.my.mail",
                "com.easilydo.mail",
                "com.google.android.gm", // Gmail
                "com.android.email", // Default inbox
                "com.microsoft.office.outlook", // Microsoft Outlook
                "ch.protonmail.android", // Proton Mail
                "com.fsck.k9", // K-9 Mail
                "com.trtf.blue", // BlueMail
                "com.samsung.android.email.provider" // Samsung default inbox
                -> ShareAppType.EMAIL

                else -> ShareAppType.OTHER
            }
        }

        /**
         * Determine which text to share with a particular share app. Use agent-specific
         * text if available.
         */
        private fun chooseShareText(
            packageName: String,
            shareAppMessage: ShareOptions,
            emailPackageNames: List<String>,
            socialPackageNames: List<String>
        ): CharSequence {
            val email = shareAppMessage.email
            val social = shareAppMessage.social
            // Email takes precedence, so a package in both lists gets the email text, parsed as
            // HTML and flattened to plain text. An app in neither list, or whose matching text is
            // empty, gets preferredMessage.
            return if (!email.isNullOrEmpty() && emailPackageNames.contains(packageName)) {
                // Email apps get the HTML email text as plain text
                HtmlCompat.fromHtml(email, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            } else if (!social.isNullOrEmpty() && socialPackageNames.contains(packageName)) {
                // Social apps get the social text
                social
            } else {
                shareAppMessage.preferredMessage
            }
        }

        /**
         * chooseShareText, isEmailPackage and isNonMmsEmailPackage all test membership in the list
         * built here.
         */
        private fun getEmailPackageNames(context: Context): List<String> {
            val emailPackageNames = mutableListOf<String>()
            // Any app that answers a send of type message/rfc822 is treated as an email client.
            val testIntent = Intent(Intent.ACTION_SEND).apply {
                type = "message/rfc822"
            }
            // With no package manager the list stays empty, so no app takes the email path.
            if (context.packageManager != null) {
                val list = context.packageManager.queryIntentActivities(testIntent, 0)
                if (list.isNotEmpty()) {
                    for (it in list) {
                        emailPackageNames.add(it.activityInfo.packageName)
                    }
                }
            }
            // Leave out the default SMS app
            val defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context)
            if (defaultSmsPackage != null) {
                // If the default SMS app also answers the rfc822 query, removing it keeps it from
                // getting the HTML type and the subject. remove drops only its first occurrence.
                emailPackageNames.remove(defaultSmsPackage)
            }
            return emailPackageNames
        }


        /**
         * Launches the chooser for sharing.
         * @param shareAppMessage A list of messages/subject to share depending on the app.
         * @param sequence A message used to share an individual item.
         */
        private fun launchShareChooser(
            context: Context,
            shareAppMessage: ShareOptions?,
            subject: String?,
            sequence: CharSequence?
        ) {
            // Starts as the caller's text. When a template applies it is overwritten for each app
            // in the loop below, and otherwise every app gets this same text.
            var currentMessage = sequence

            val hasPreferredMessageTemplate = !shareAppMessage?.preferredMessage.isNullOrBlank()

            val preferredSharePackages = sharePackageNames.asList()

            // Serves both as the query for finding send targets and as the fallback intent shared
            // directly.
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
            }
            val pm = context.packageManager
            val targetedShareIntents = ArrayList<Intent>()
            // Per-app targeted intents are only built below Android 10
            if (pm != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val resInfos = pm.queryIntentActivities(shareIntent, 0)
                if (!resInfos.isEmpty()) {
                    val emailPackageNames = getEmailPackageNames(context)
                    for (resInfo in resInfos) {
                        val packageName = resInfo.activityInfo.packageName
                        val className = resInfo.activityInfo.name
                        // Only exported activities with both a package and a class name become
                        // targets, since each intent names its component explicitly.
                        if (resInfo.activityInfo.exported
                            && !TextUtils.isEmpty(packageName)
                            && !TextUtils.isEmpty(className)
                        ) {
                            val emailPackage = isEmailPackage(emailPackageNames, packageName)
                            val intent = Intent(Intent.ACTION_SEND).apply {
                                // Email apps get the text/html type plus EXTRA_HTML_TEXT below,
                                // and all other apps get plain text.
                                type = if (emailPackage) "text/html" else "text/plain"
                                setPackage(packageName)
                                component = ComponentName(packageName, className)
                            }
                            // Only email apps other than MMS get the subject
                            if (isNonMmsEmailPackage(emailPackageNames, packageName)) {
                                intent.putExtra(Intent.EXTRA_SUBJECT, subject)
                            }
                            // Pass an agent-specific message
                            if (shareAppMessage != null && hasPreferredMessageTemplate) {
                                currentMessage = chooseShareText(
                                    packageName,
                                    shareAppMessage,
                                    emailPackageNames,
                                    preferredSharePackages
                                )
                            }
                            intent.putExtra(Intent.EXTRA_TEXT, currentMessage)
                            if (emailPackage) {
                                // Email apps receive the same text in both extras. When
                                // chooseShareText picked the email text, it has already been
                                // flattened from HTML.
                                intent.putExtra(Intent.EXTRA_HTML_TEXT, currentMessage)
                            }
                            // LabeledIntent shows each target with its own label and icon in the
                            // chooser.
                            targetedShareIntents.add(
                                LabeledIntent(
                                    intent,
                                    packageName,
                                    resInfo.loadLabel(pm),
                                    resInfo.icon
                                )
                            )
                        }
                    }
                    if (targetedShareIntents.size > 0) {

                        // The last targeted intent becomes the chooser's base intent, and the rest
                        // go in EXTRA_INITIAL_INTENTS. With three targets, the third is the base
                        // and the first two are initial intents.
                        val chooserIntent =
                            Intent.createChooser(targetedShareIntents.removeAt(targetedShareIntents.size - 1),
                                context.getString(R.string.share_via)).also {
                                it.putExtra(
                                Intent.EXTRA_INITIAL_INTENTS,
                                    targetedShareIntents.toTypedArray<Parcelable>()
                            )
                            // NEW_TASK lets startActivity work when the context is not an
                            // Activity.
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        context.startActivity(chooserIntent)

                        // Returning here skips the plain chooser below.
                        return
                    }
                }
            }

            // Fall back to a plain chooser
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            // On this path every app gets the same subject. A non-blank template replaces the
            // caller's text.
            if (hasPreferredMessageTemplate) {
                currentMessage = shareAppMessage?.preferredMessage
            }
            shareIntent.putExtra(Intent.EXTRA_TEXT, currentMessage)

            // Reached on Android 10 and later, when the package manager is null, or when no
            // exported send activity was found.
            Intent.createChooser(shareIntent, context.getString(R.string.share_via)).also {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(it)
            }
        }


        private fun isEmailPackage(emailPackages: List<String>, packageName: String): Boolean {
            return emailPackages.contains(packageName)
        }

        private fun isNonMmsEmailPackage(emailPackages: List<String>, packageName: String): Boolean {
            // The comparison ignores case, so any casing of com.android.mms is left without a
            // subject.
            return !"com.android.mms".equals(packageName, true) && emailPackages.contains(packageName)
        }

        /**
         * Runs the share task when the brand has a customer short code, otherwise shares the app
         * directly. Returns true only when the app was shared directly.
         */
        @JvmStatic
        fun shareOrRunTask(
            context: Context,
            brandedAgentId: String? = BaseApplication.getSharedPreferences()
                .getString("agentId", null),
            brandedAgentName: String? = BaseApplication.getSharedPreferences()
                .getString("agentName", ""),
            analyticSource: String? = null,
            shareAppTask: ShareRequest = ShareRequest(brandedAgentId) { shareOption ->
                shareApp(
                    context,
                    shareOption,
                    brandedAgentId,
                    brandedAgentName,
                    analyticSource
                )
            }
        ): Boolean {
            // Default arguments are evaluated in order, so the default task captures the agent ID
            // and name already read from shared preferences. The direct branch passes no
            // ShareOptions, so shareApp falls back to brand-configured text.
            return if (BrandConfig.getInstance().hasKey("mraCustomerShortCode")) {
                shareAppTask.execute(); false
            } else {
                shareApp(
                    context,
                    null,
                    brandedAgentId,
                    brandedAgentName,
                    null
                ); true
            }
        }

        /**
         * @param shareAppMessage A list of messages/subject to share depending on the app.
         *
         */
        @JvmStatic
        fun shareApp(
            context: Context,
            shareAppMessage: ShareOptions?,
            agentId: String?,
            agentName: String?,
            analyticSource: String? = null
        ) {
            val brandConfig = BrandConfig.getInstance()


            // True only for a non-null, non-empty preferred message; a blank but non-empty one
            // still counts here, unlike the blank check in launchShareChooser.
            val hasPreferredMessageTemplate =
                shareAppMessage?.preferredMessage?.isNullOrEmpty() == false

            // Both values are checked with TextUtils.isEmpty, so null and empty abort alike when
            // there is no template. Without a template, the default subject and message are built
            // from them.
            val shareAppUrl = brandConfig.getString("mraShareAppUrl");
            val agencyName = brandConfig.getString("AgencyName");
            // info is needed for one or the other
            if (!hasPreferredMessageTemplate && (TextUtils.isEmpty(shareAppUrl) || TextUtils.isEmpty(
                    agencyName
                ))
            ) {
                // abort if brand requires custom message/url and lacks required info
                Logger.logError("There was an error sharing the app. Please check that brand.xml file for <mraShareAppUrl> and <AgencyName> are present and filled in.")
                return
            }

            val sharedPreferences = BaseApplication.getSharedPreferences()

            val resources = context.resources


            // A template's subject is kept only when the template is present. An empty subject
            // falls through to the resource defaults below.
            var shareSubjectLine = if (hasPreferredMessageTemplate) {
                shareAppMessage?.subject
            } else {
                null
            }
            var eventSource: String
            var message: CharSequence? = null
            val eventProperties = mutableMapOf<String, String>()

            if (AgentBranding.isAppBranded()) {
                if (TextUtils.isEmpty(shareSubjectLine)) {
                    shareSubjectLine = String.format(
                        resources.getString(R.string.default_agent_share_title),
                        agencyName, agentName
                    )
                }

                if (!hasPreferredMessageTemplate) {
                    // The branded link is the share URL followed directly by the stored
                    // agentHostName. With URL U and host h, the link is Uh.
                    val agentHostName =
                        shareAppUrl + sharedPreferences.getString("agentHostName", "")
                    var agentShareMessage = brandConfig.getString("mraShareAppAgentMessage")

                    if (TextUtils.isEmpty(agentShareMessage)) {
                        agentShareMessage = String.format(
                            resources.getString(R.string.default_agent_share_message),
                            agencyName
                        )
                    }
                    // TextUtils.concat adds no separator, so any spacing between the message and
                    // the link comes from the message text.
                    message = TextUtils.concat(agentShareMessage, agentHostName)
                }

                // Agent ID and name go into the analytics properties only when the app is branded.
                if (null != agentId) {
                    eventProperties["Agent ID"] = agentId
                }
                if (null != agentName) {
                    eventProperties["Agent Name"] = agentName
                }
            } else {
                if (TextUtils.isEmpty(shareSubjectLine)) {
                    shareSubjectLine = String.format(
                        resources.getString(R.string.default_share_title),
                        agencyName
                    )
                }
                if (!hasPreferredMessageTemplate) {
                    var shareAppMessage = brandConfig.getString("mraShareAppMessage")
                    if (TextUtils.isEmpty(shareAppMessage)) {
                        shareAppMessage = String.format(
                            resources.getString(R.string.default_share_message),
                            agencyName
                        )
                    }
                    message = TextUtils.concat(shareAppMessage, shareAppUrl)
                }
            }
            // The event source follows the user's role and does not depend on whether the app is
            // branded.
            eventSource =
                if (AgentBranding.isAgentRole()) "agent sharing" else "consumer sharing"

            if (null != analyticSource) {
                eventProperties["source"] = analyticSource
            }

            // Both events are sent before the chooser opens, whichever app the user picks, if any.
            HsAnalytics.trackEvent(
                AnalyticEvent.MENU___SEND_SHARE_THIS_APP,
                eventSource,
                null,
                eventProperties
            )

            // shared_via is always other, and source may be null.
            HsAnalytics.trackSegmentEvent(
                AnalyticsEvent.withProperties(
                    "Connect App Shared",
                    mapOf(
                        "source" to analyticSource,
                        "shared_via" to "other"
                    )
                )
            )

            // message is null when a preferred message template is used
            launchShareChooser(context, shareAppMessage, shareSubjectLine, message)
        }
    }
}
