/*
 * Receives Firebase messages and routes each one by its data map. Intercom pushes go to the
 * Intercom client, and pushes addressed to the Intercom SDK are dropped. Login verification tokens
 * are checked against the server, activity feed targets go to their own handler, and any remaining
 * non-empty data from an authenticated user is treated as a chat push. A chat push is either
 * posted to EventBus subscribers or turned into grouped notifications. These are a shared group
 * summary with id 500 and one notification per conversation whose id is the conversation id's hash
 * code, built from messages that ChatNotificationHelper stores. The companion also lets callers
 * cancel, repost and read inline replies using the same ids and reply key.
 */
package com.aldevex.chat.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.activities.ChatContainerTabletActivity
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.chat.ChatClient
import com.aldevex.chat.ChatService
import com.aldevex.security.SecurityManager
import com.aldevex.util.ktx.containsElement
import events.EventBus
import events.ChatPushEvent
import io.intercom.android.sdk.push.IntercomPushClient
import java.util.Date
import logging.Logger
import notifications.ChatNotificationHelper

public class FcmListenerService : FirebaseMessagingService() {

    private val intercomClient = IntercomPushClient()

    @Override
    public override fun onNewToken(token: String) {
        // Only logs the new token. This service does not register it anywhere.
        Logger.info("Activity Feed Notifications: onNewToken")
    }

    private fun handleChatPush(data: MutableMap<String, String>) {
        Logger.debug("""Push notification was received: Any subscribers registered? 
            |${EventBus.hasSubscriberForEvent(ChatPushEvent::class.java)}""".trimMargin())

        // A notification is skipped when any ChatPushEvent subscriber exists, or when the
        // conversation currently shown matches the push. A push without a "conversation" key
        // yields null, which matches when no conversation is current.
        if (EventBus.hasSubscriberForEvent(ChatPushEvent::class.java) || ChatNotificationHelper.getCurrentConversationId() == data?.get("conversation")) {
            // Let the registered subscribers handle the push instead of posting a notification
            EventBus.post(ChatPushEvent(true, false, true))
        } else {
            val conversationId = data?.get("conversation")
            val message = data?.get("message")
            // Passing false stores this message and marks everything read after posting.
            postConversationNotification(this, conversationId, message, false)
        }
    }

    @Override
    public override fun onMessageReceived(message: RemoteMessage) {

        val data: MutableMap<String, String> = message.data

        Logger.info("Firebase message received from ${message.from}, data keys = ${data.keys}")

        // Intercom is checked first, so its pushes never reach the token, activity feed or chat
        // branches.
        if (intercomClient.isIntercomPush(data)) {
            intercomClient.handlePush(application, data)
            return
        }

        if (data.containsKey("receiver") && ("intercom_sdk" == data["receiver"])) {
            // Message being sent to the Intercom SDK, we should not handle it
            return
        }

        // A verification-token push always returns here, even when verify login is inactive and
        // nothing is done. An error or a false result from the blocking verify call clears the
        // pending verify-login state.
        if (data.containsKey("verification-token")) {
            if (ChatNotificationHelper.isVerifyLoginActive()) {
                val token = data["verification-token"]
                val result = ChatClient.newInstance().verifyPushAddress(token)
                if (result.hasError() || !result.getResult()) {
                    ChatNotificationHelper.clearVerifyLogin()
                }
            }
            return
        }

        val target = data["target"]
        // A target that matches one of the activity feed notification types, as tested by
        // containsElement, is handed off whole to the activity feed handler.
        if (target != null &&
            target.containsElement(ActivityFeedNotificationUtil.NotificationTypes.notificationTypes))
        {
            Logger.info("Activity Feed Notifications: Firebase message received from ${message.from}, data = ${data}")
            ActivityFeedNotificationUtil.onMessageReceived(this, message, data)
            return
        }

        // Empty data, or a user who is not signed in, drops the push silently.
        if (data.isNotEmpty() && SecurityManager.isAuthenticated()) {
            // Handle chat push notification
            handleChatPush(data)
        }
    }

    companion object {

        private fun createNotificationChannel(context: Context) {

            val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

            // The channel is created only when missing. Because Android keeps an existing
            // channel's settings, a later change to the name or importance here does not reach
            // users who already have it.
            if (notificationManager.getNotificationChannel("homespotter_chat") == null) {
                // Setup default channel
                val channel = NotificationChannel(
                    "homespotter_chat",
                    context.getString(R.string.chat_notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH)
                channel.enableLights(true)
                notificationManager.createNotificationChannel(channel)
            }
        }

        private fun createContentIntent(context: Context, conversationId: String?): PendingIntent {

            // Setup result intent that opens the conversation.
            val activityClass =
                if (BaseApplication.isTablet())
                    ChatContainerTabletActivity::class.java
                else ChatContainerActivity::class.java
            val intent = Intent(context, activityClass)
            intent.putExtras(ChatContainerActivity.createExtras(conversationId, true))

            // Setup the intent stack
            val stackBuilder = TaskStackBuilder.create(context)
            // The parent stack declared for the activity sits under it, so Back leaves the
            // conversation to its parents. The request code is the conversation id's hash code, or
            // 500 for a null id. With FLAG_UPDATE_CURRENT, a repeated code updates the extras of
            // the existing PendingIntent instead of creating another.
            stackBuilder.addNextIntentWithParentStack(intent)

            // Create the PendingIntent
            return stackBuilder.getPendingIntent(conversationId?.hashCode() ?: 500, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }

        private fun buildInboxStyle(currentMessages: Array<String?>): NotificationCompat.InboxStyle {

            val inboxStyle = NotificationCompat.InboxStyle()
            val maxMessages = 5
            // Keeps only the newest five lines. For example, 8 stored messages give startIndex 3,
            // so messages 3 to 7 are shown, and 3 messages give startIndex 0.
            val startIndex = if (currentMessages.size > maxMessages) currentMessages.size - maxMessages else 0
            for (i in startIndex until currentMessages.size) {
                inboxStyle.addLine(currentMessages[i])
            }
            return inboxStyle
        }

        private fun createReplyIntent(context: Context, conversationId: String?): PendingIntent? {
            val intent = MessageBroadcastReceiver.createReplyIntent(context, conversationId)
            intent.putExtras(ChatContainerActivity.createExtras(conversationId, true))
            // The request code is the hash code plus 999 (999 for a null id), so each conversation
            // keeps its own reply broadcast.
            return PendingIntent.getBroadcast(context, (conversationId?.hashCode()?: 0) + 999, intent, PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }

        private fun buildReplyAction(
            replyLabel: String,
            replyIntent: PendingIntent?): NotificationCompat.Action? {
            if (replyIntent != null) {
                // This result key must match the one read in getInlineReplyText.
                val remoteInput = RemoteInput.Builder("key_inlineReply")
                    .setLabel(replyLabel).build()
                return NotificationCompat.Action.Builder(R.drawable.icv_create_white_24dp,
                    replyLabel, replyIntent)
                    .addRemoteInput(remoteInput)
                    .build()
            }
            // Without a reply intent the notification is built with no reply action.
            return null
        }

        /**
         * The plural form and the number both come from the count of stored messages. For example,
         * 3 stored messages pick the plural form with the value 3.
         */
        private fun buildSummaryText(currentMessages: Array<String?>): String =
            BaseApplication.getAppResources().getQuantityString(
                R.plurals.new_messages,
                currentMessages.size,
                currentMessages.size)

        private fun postConversationNotification(
            context: Context,
            conversationId: String?,
            message: String?,
            reopenConversation: Boolean
        ) {

            // When preview is off, message text is left out of the inbox lines and the ticker, and
            // the summary gets no tap intent.
            val shouldIncludeMessageBody = ChatNotificationHelper.isNotificationPreviewEnabled()

            val intent = createContentIntent(context, conversationId)

            // The message is stored before the messages are read back, so a new push appears in
            // its own notification. A reopen stores nothing and shows the messages already stored.
            if (!reopenConversation) {
                ChatNotificationHelper.storeMessage(conversationId, message)
            }
            val messages = ChatNotificationHelper.getStoredMessages(conversationId)

            val summaryText = buildSummaryText(messages)

            createNotificationChannel(context)

            val notificationManager = NotificationManagerCompat.from(context)

            val replyIntent = createReplyIntent(context, conversationId)
            val replyAction = buildReplyAction(
                "Reply",
                replyIntent
            )
            // With preview off the inbox style is empty, so only the count title shows.
            val inboxStyle = buildInboxStyle(if (shouldIncludeMessageBody) messages else emptyArray<String?>())

            // Each conversation posts the summary under the same id 500, so the latest post
            // replaces it. When it has a tap intent, that intent opens chat with a null
            // conversation id.
            val summaryBuilder = NotificationCompat.Builder(context, "homespotter_chat")
                .setColor(ContextCompat.getColor(context, R.color.primary_color))
                .setSmallIcon(R.drawable.logo_notification)
                .setStyle(inboxStyle)
                .setContentTitle(summaryText)
                .setContentIntent(if (shouldIncludeMessageBody) createContentIntent(context, null) else null)
                .setGroupSummary(true)
                .setGroup("key_notificationBundleId")

            // The summary is posted before the child that shares its group key.
            notificationManager.notify(500, summaryBuilder.build())

            val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, "homespotter_chat")
                .setColor(ContextCompat.getColor(context, R.color.primary_color))
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle(summaryText)
                .setTicker(if (shouldIncludeMessageBody) message else null)
                .setStyle(inboxStyle)
                .setGroup("key_notificationBundleId")
                .setContentIntent(intent)
                .setPriority(5)
                .setWhen(Date().time)

            if (null != replyAction) {
                builder.addAction(replyAction)
            }

            // Add the notification sound
            val notificationSoundUri = String.format("%s://%s/%s",
                ContentResolver.SCHEME_ANDROID_RESOURCE,
                context.packageName,
                com.aldevex.R.raw.home_spotter_tone
            )

            builder.setSound(Uri.parse(notificationSoundUri))

            val notification: Notification = builder.build()

            // Auto-cancel dismisses the notification when it is tapped.
            notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
            // Using the id's hash code means each new push for a conversation replaces that
            // conversation's notification, and cancelConversationNotification can find it again.
            // All null ids share 0, and different ids with equal hash codes replace each other.
            val notificationId = conversationId?.hashCode() ?: 0
            notificationManager.notify(notificationId, notification)

            if (!reopenConversation) {
                // Do not mark as read again if we already did (i.e. trying to reopen the conversation).
                ChatService.getInstance().markAllRead()
            }
        }

        /**
         * Removes a conversation notification and its stored messages.
         *
         * @param context The context for resources
         * @param conversationId The conversation ID of the notification to remove.
         */
        @JvmStatic
        fun cancelConversationNotification(context: Context, conversationId: String) {
            val notificationManager: NotificationManagerCompat = NotificationManagerCompat.from(context)
            // Cancels only the per-conversation notification. The group summary with id 500 is
            // left in place.
            notificationManager.cancel(conversationId.hashCode())
            ChatNotificationHelper.clearConversationMessages(context, conversationId)
        }

        /**
         * Retrieves the text from the Intent when a user clicks the quick reply button.
         *
         * @param intent The reply Intent
         *
         * @return CharSequence The quick reply text
         */
        @JvmStatic
        fun getInlineReplyText(intent: Intent): CharSequence? {

            // There is no result bundle when the intent carries no RemoteInput results, and then
            // null is returned.
            val bundle: Bundle? = RemoteInput.getResultsFromIntent(intent)
            if (bundle != null) {
                return bundle.getCharSequence("key_inlineReply")
            }
            return null
        }

        @JvmStatic
        fun postNotification(context: Context, conversationId: String?) {
            // Reopen mode stores no message and skips markAllRead. It re-posts the stored messages
            // with an empty ticker text.
            postConversationNotification(context, conversationId, "", true)
        }
    }
}
