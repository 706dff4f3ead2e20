package com.aldevex

import android.app.NotificationManager
import android.app.RemoteInput
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.open
import com.aldevex.AppHost.start
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.activities.MapActivity
import com.aldevex.chat.ChatClient
import com.aldevex.chat.ChatService
import com.aldevex.chat.push.FcmListenerService
import com.aldevex.chat.push.MessageBroadcastReceiver
import com.google.firebase.messaging.RemoteMessage
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

/**
 * Chat (job 17): from the main screen's footer, the conversation list, a conversation, a message sent in it; a chat
 * push's notification and its inline reply.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
        // a user who signed in before: the app keeps the account's credentials
        BaseApplication.getSharedPrefsValue().edit().putString("username", "ann@example.com").putString("password", "secret").commit()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theChatButtonListsTheConversationsAndAMessageSentShowsInItsConversation() {
        val main = start().last() as MapActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_footer_chat
        val chat = open(shadowOf(main).nextStartedActivity) as ChatContainerActivity
        idle()
        val list = chat.findViewById<RecyclerView>(R.id.chat_conversation_list_view)
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(texts(list).toString(), texts(list).any { it.contains("Sam") })

        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).any { it.contains("Sam") } }.performClick()
        idle()
        val messages = chat.findViewById<RecyclerView>(R.id.chat_message_list_view)
        assertTrue(texts(messages).toString(), texts(messages).any { it.contains("open house on Saturday") })

        chat.findViewById<TextView>(R.id.action_edit_text).text = "Is the garage heated?"
        chat.findViewById<View>(R.id.send_button).performClick()
        idle()
        val shown = texts(chat.findViewById(R.id.chat_message_list_view))
        assertTrue(shown.toString(), shown.any { it == "Is the garage heated?" })
    }

    @Test
    fun aChatPushShowsANotificationWhoseInlineReplySendsTheReply() {
        start()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildService(FcmListenerService::class.java).create().get().onMessageReceived(
            RemoteMessage(Bundle().apply { putString("conversation", "c-2"); putString("message", "Jo: Did you find a place yet?") })
        )
        val reply = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .flatMap { it.actions?.toList().orEmpty() }.single()
        val intent = shadowOf(reply.actionIntent).savedIntent
        RemoteInput.addResultsToIntent(reply.remoteInputs, intent, Bundle().apply { putCharSequence(reply.remoteInputs[0].resultKey, "Not yet") })
        MessageBroadcastReceiver().onReceive(app, intent)
        idle()
        val conversation = ChatClient.newInstance().fetchConversation(ChatService.getInstance().getConversation("c-2"), 0).result
        assertEquals("Not yet", conversation.messages.last().text)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
