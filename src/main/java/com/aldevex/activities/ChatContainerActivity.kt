package com.aldevex.activities

import android.os.Bundle
import android.widget.FrameLayout
import com.aldevex.BaseApplication
import com.aldevex.fragments.ChatMessageFragment
import com.aldevex.fragments.FragmentUtils

/**
 * The chat screens: the conversation list, opened on the given conversation; in share-this-app mode
 * a new conversation that invites its recipients to the app.
 */
open class ChatContainerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = FragmentUtils.CONTAINER_ID })
        if (savedInstanceState == null) {
            val fragment = if (intent.getBooleanExtra(EXTRA_SHARE_THIS_APP, false)) {
                ChatMessageFragment.newInstanceWithOptions(null, true, false, true, intent.getStringExtra(EXTRA_SHARE_APP_SOURCE), null)
            } else {
                BaseApplication.getInstance().createFragment("ChatListFragment").apply {
                    arguments = Bundle().apply { putString("conversationId", intent.getStringExtra(EXTRA_CONVERSATION)) }
                }
            }
            supportFragmentManager.beginTransaction().add(FragmentUtils.CONTAINER_ID, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_CONVERSATION = "selectedConversation"
        private const val EXTRA_FROM_NOTIFICATION = "fromNotification"
        private const val EXTRA_SHARE_THIS_APP = "isShareThisApp"
        private const val EXTRA_SHARE_APP_SOURCE = "shareAppSource"

        /** The extras that open the chat screens on a conversation, from a notification or from within the app. */
        @JvmStatic
        fun createExtras(conversationId: String?, fromNotification: Boolean): Bundle = Bundle().apply {
            putString(EXTRA_CONVERSATION, conversationId)
            putBoolean(EXTRA_FROM_NOTIFICATION, fromNotification)
        }
    }
}
