/*
 * Drives the app's chat screens under Robolectric against a StandInServer started on its default
 * port before each test and stopped after it. Credentials are saved in the shared preferences so
 * the app starts with an account. Each test starts the app through AppHost and takes the
 * MapActivity that start() returns last. It then reaches chat through the footer, the tablet rail,
 * the new-conversation button or a push message. Results are checked on screen through the
 * recursive texts() helper and on the server through a fresh ChatClient.
 */
package com.aldevex

import android.Manifest
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aldevex.AppHost.idle
import com.aldevex.AppHost.open
import com.aldevex.AppHost.start
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.activities.ChatContainerTabletActivity
import com.aldevex.activities.MapActivity
import com.aldevex.chat.ChatClient
import com.aldevex.chat.ChatService
import com.aldevex.chat.push.FcmListenerService
import com.aldevex.chat.push.MessageBroadcastReceiver
import com.aldevex.fragments.ContactVerificationFragment
import com.google.firebase.messaging.RemoteMessage
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer

/**
 * Chat: from the main screen's footer, the conversation list, a conversation, a message sent in it; a chat
 * push's notification and its inline reply; a tablet's rail opens the chat beside the map.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatTest {
    /**
     * Assigned in startServer before every test; being lateinit, it throws if read before that.
     */
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        // Every test starts a server on the same DEFAULT_PORT, so this one must be stopped in
        // stopServer before the next test binds the port.
        server = StandInServer.start(StandInServer.DEFAULT_PORT)
        // a user who signed in before: the app keeps the account's credentials
        BaseApplication.getSharedPrefsValue().edit().putString("username", "ann@example.com").putString("password", "secret").commit()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun theChatButtonListsTheConversationsAndAMessageSentShowsInItsConversation() {
        // The main screen is the last activity start() returns; the cast fails if another activity
        // comes last.
        val main = start().last() as MapActivity
        // Setting selectedItemId runs the footer's selection as a tap would. Robolectric only
        // records the chat activity as started, so open() is given the recorded intent.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_footer_chat
        val chat = open(shadowOf(main).nextStartedActivity) as ChatContainerActivity
        idle()
        val list = chat.findViewById<RecyclerView>(R.id.chat_conversation_list_view)
        // The server holds two conversations before any test adds one; the new-conversation test
        // later counts three.
        assertEquals(2, list.adapter!!.itemCount)
        assertTrue(texts(list).toString(), texts(list).any { it.contains("Sam") })
        // Delete and Cancel show only while a long press selects conversations
        val delete = chat.findViewById<View>(R.id.btn_delete_confirm)
        assertFalse(delete.isShown || chat.findViewById<View>(R.id.btn_delete_cancel).isShown)
        // A long press on the first row starts the selection, which shows Delete; Cancel ends it
        // before a row is opened by a plain click.
        list.getChildAt(0).performLongClick()
        idle()
        assertTrue(delete.isShown)
        AppHost.described(chat.window.decorView, "Cancel").performClick()
        idle()

        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> texts(row).any { it.contains("Sam") } }.performClick()
        idle()
        val messages = chat.findViewById<RecyclerView>(R.id.chat_message_list_view)
        assertTrue(texts(messages).toString(), texts(messages).any { it.contains("open house on Saturday") })

        // Setting the field's text stands for typing. The list is read right after Send with no
        // idle() between, so the sent message must show at once.
        chat.findViewById<TextView>(R.id.action_edit_text).text = "Is the garage heated?"
        AppHost.tap(chat.window.decorView, "Send")
        val shown = texts(chat.findViewById(R.id.chat_message_list_view))
        assertTrue(shown.toString(), shown.any { it == "Is the garage heated?" })
        // back on the main screen the footer's selected Chat reads on the bar
        val footer = main.findViewById<View>(R.id.bottom_navigation)
        // The label's colour and one screen pixel, at x = 1 and two pixels above the footer's
        // visible bottom, are turned into relative luminances.
        val label = Color.luminance(AppHost.shownWithText(footer, "Chat")!!.currentTextColor)
        val bar = Color.luminance(AppHost.drawn(main).getPixel(1, Rect().also { footer.getGlobalVisibleRect(it) }.bottom - 2))
        // Lighter plus 0.05 over darker plus 0.05 must reach 3. For example, 1.0 on 0.2 gives 1.05
        // / 0.25 = 4.2 and passes, while 0.5 on 0.3 gives 0.55 / 0.35 ≈ 1.6 and fails.
        assertTrue("$label on $bar", (maxOf(label, bar) + 0.05f) / (minOf(label, bar) + 0.05f) >= 3f)
    }

    /**
     * The qualifiers give a screen 960 dp wide and 600 dp high, at least 600 dp on its shortest
     * side, so the tablet layout with the navigation rail is used.
     */
    @Test
    @Config(qualifiers = "sw600dp-w960dp-h600dp")
    fun onATabletTheRailsChatOpensTheChatBesideTheMapAndMapCoversTheAccountPane() {
        val main = start().last() as MapActivity
        val rail = main.findViewById<View>(R.id.navigation_menu)
        val mapViews = main.findViewById<View>(R.id.map_views_container)
        // The screen drawn before any tap is compared pixel by pixel with the one drawn after the
        // rail returns to Map.
        val before = AppHost.drawn(main)
        // the rail's Chat is a button as its neighbours are
        assertEquals(rail.findViewById<View>(R.id.btn_nav_menu_more).height, AppHost.shownWithText(rail, "Chat")!!.height)
        AppHost.tap(rail, "Chat")
        // On a tablet the Chat tap starts the tablet chat activity, and the map views stay shown
        // beside it.
        assertEquals(ChatContainerTabletActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(mapViews.isShown)

        // after More the rail's Map shows the map and list over the account pane, as they were before
        AppHost.tap(rail, "More")
        // Contact us is found while the account pane is up; its visible rectangle, read after Map,
        // marks the strip the pane had covered.
        val contactUs = AppHost.shownWithText(main.findViewById(R.id.user_account_view), "Contact us")!!
        AppHost.tap(rail, "Map")
        assertTrue(mapViews.isShown)
        val rect = Rect().also { contactUs.getGlobalVisibleRect(it) }
        val after = AppHost.drawn(main)
        // Every pixel across that strip's middle row must match its value from before More, so
        // nothing of the pane shows through.
        assertTrue((rect.left until rect.right).all { x -> after.getPixel(x, rect.centerY()) == before.getPixel(x, rect.centerY()) })
        AppHost.save(main)
    }

    @Test
    fun aNewConversationWithAPhoneContactAsksWhoTheyAreThenIsCreated() {
        // The permission is granted on the shadow application, and PhoneBook answers for the
        // contacts authority, so the picker offers one contact.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val main = start().last() as MapActivity
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.btn_footer_chat
        val chat = open(shadowOf(main).nextStartedActivity) as ChatContainerActivity
        idle()
        val newConversation = chat.findViewById<View>(R.id.btn_new_conversation)
        assertTrue(newConversation.isShown)
        newConversation.performClick()
        idle()
        AppHost.tap(chat.window.decorView, "Kim Diaz")
        // the contact bar leaves room for the messages and the message field
        assertTrue(AppHost.apart(chat.findViewById(R.id.chat_message_list_view), chat.findViewById(R.id.action_edit_text)))
        AppHost.save(chat)

        chat.findViewById<TextView>(R.id.action_edit_text).text = "Hi Kim, here is the house I told you about."
        AppHost.tap(chat.window.decorView, "Send")
        // single() fails unless Send added exactly one verification fragment; the sheet is its
        // dialog's decor view.
        val sheet = chat.supportFragmentManager.fragments.filterIsInstance<ContactVerificationFragment>().single().requireDialog().window!!.decorView
        assertTrue(sheet.isShown)
        // The sheet shows the contact's number as digits only, without the dashes the provider
        // returns.
        assertTrue(texts(sheet).toString(), texts(sheet).any { it.contains("3035550199") })
        sheet.findViewById<EditText>(R.id.contact_full_name).setText("Kim Diaz")
        val ok = sheet.findViewById<ViewGroup>(R.id.btn_submit) // its label lies over its button
        assertTrue(ok.isShown && "OK" in texts(ok))
        // The click goes to the inner R.id.button, the view that takes clicks, not to the wrapper
        // holding the OK label.
        ok.findViewById<View>(R.id.button).performClick()
        idle()
        assertTrue(chat.supportFragmentManager.fragments.none { it is ContactVerificationFragment })
        // the chat server holds the new conversation with the message
        assertEquals(3, ChatClient.newInstance().fetchConversations().result.size)
        ChatClient.newInstance().fetchConversations().result.single { it.lastMessageText == "Hi Kim, here is the house I told you about." }
    }

    @Test
    fun aChatPushShowsANotificationWhoseInlineReplySendsTheReply() {
        start()
        val app = RuntimeEnvironment.getApplication()
        // Robolectric creates the service, and onMessageReceived is called directly with the data
        // a push carries: the conversation id and a text prefixed by its sender.
        Robolectric.buildService(FcmListenerService::class.java).create().get().onMessageReceived(
            RemoteMessage(Bundle().apply { putString("conversation", "c-2"); putString("message", "Jo: Did you find a place yet?") })
        )
        // Across all posted notifications exactly one action must exist; single() fails on none or
        // several.
        val reply = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .flatMap { it.actions?.toList().orEmpty() }.single()
        // The reply text goes into the action's saved intent under the input's result key, as the
        // system does for an inline answer; the intent is then passed to the receiver by hand.
        val intent = shadowOf(reply.actionIntent).savedIntent
        RemoteInput.addResultsToIntent(reply.remoteInputs, intent, Bundle().apply { putCharSequence(reply.remoteInputs[0].resultKey, "Not yet") })
        MessageBroadcastReceiver().onReceive(app, intent)
        idle()
        // The conversation is fetched again through ChatClient from offset 0, so the assertion
        // reads what the server holds.
        val conversation = ChatClient.newInstance().fetchConversation(ChatService.getInstance().getConversation("c-2"), 0).result
        assertEquals("Not yet", conversation.messages.last().text)
    }

    /** The phone's address book (the host has no contacts provider): one contact with a mobile number. */
    class PhoneBook : ContentProvider() {
        /**
         * Returning true reports the provider ready; its only data is the row built in query.
         */
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            // A null projection falls back to these five columns. A given projection is kept, and
            // any column the row lacks gets null.
            val columns = projection ?: arrayOf(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.HAS_PHONE_NUMBER, Phone.NUMBER, Phone.TYPE)
            val kim = mapOf(Phone.CONTACT_ID to "7", Phone.DISPLAY_NAME to "Kim Diaz", Phone.HAS_PHONE_NUMBER to "1", Phone.NUMBER to "303-555-0199", Phone.TYPE to Phone.TYPE_MOBILE)
            // Only a query of the phone content URI gets the row; any other URI gets an empty
            // cursor with the same columns. The type value is the Int Phone.TYPE_MOBILE; the rest
            // are strings.
            return MatrixCursor(columns).apply { if (uri == Phone.CONTENT_URI) addRow(columns.map { kim[it] }) }
        }
        /**
         * Nothing can be written: insert returns null, and delete and update report zero rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Collects the text of every TextView under the view, depth first in child order; EditTexts
     * count as TextViews, and any other leaf adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
