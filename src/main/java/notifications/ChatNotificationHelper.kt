/*
 * Keeps push-notification state in three places: the active conversation id read from
 * AppPreferences, a verify-login flag held in memory, and per-conversation message lists stored as
 * JSON array strings in a private preferences file keyed by conversation id.
 */
package notifications

import android.content.Context
import com.aldevex.BaseApplication
import org.json.JSONArray
import prefs.AppPreferences

/**
 * State behind the chat push notifications: the messages shown so far per conversation (kept in
 * their own preferences file so they survive the process), the conversation open on screen, whose
 * pushes post no notification, and whether a login is waiting for a push verification.
 */
object ChatNotificationHelper {
    private const val PREFS_NAME = "chat_notifications"

    /**
     * Volatile, so a change made on one thread is seen by reads on any other thread.
     */
    @Volatile
    private var verifyLoginActive = false

    @JvmStatic
    fun getCurrentConversationId(): String? = AppPreferences.getActiveConversationId()

    @JvmStatic
    fun isVerifyLoginActive(): Boolean = verifyLoginActive

    @JvmStatic
    fun clearVerifyLogin() {
        verifyLoginActive = false
    }

    /** Message text is shown in the notification unless the user turned previews off. */
    @JvmStatic
    fun isNotificationPreviewEnabled(): Boolean =
        BaseApplication.getSharedPrefs().getBoolean("chatNotificationPreview", true)

    /**
     * The object's lock makes this read-append-write atomic against the other synchronized
     * methods, so two pushes arriving together don't lose either message.
     */
    @JvmStatic
    @Synchronized
    fun storeMessage(conversationId: String?, message: String?) {
        val prefs = BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A null id uses the empty key, so all messages with a null id share one list.
        val key = conversationId ?: ""
        val messages = JSONArray(prefs.getString(key, "[]"))
        // A stored ["a"] with message "b" becomes ["a","b"]; a null message is stored as an empty
        // string.
        messages.put(message ?: "")
        prefs.edit().putString(key, messages.toString()).apply()
    }

    /** The stored messages of the conversation, oldest first. */
    @JvmStatic
    @Synchronized
    fun getStoredMessages(conversationId: String?): Array<String?> {
        val prefs = BaseApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val messages = JSONArray(prefs.getString(conversationId ?: "", "[]"))
        return Array(messages.length()) { messages.optString(it) }
    }

    @JvmStatic
    @Synchronized
    fun clearConversationMessages(context: Context, conversationId: String?) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(conversationId ?: "").apply()
    }
}
