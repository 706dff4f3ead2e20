/*
 * Shows a dialog that describes sharing the app, with its title, text and icon chosen by whether
 * AgentBranding reports the agent role, and offers two actions. The share-this-app button starts
 * ChatContainerActivity for a result and then closes the dialog. The post-online button builds a
 * ShareRequest and passes it to ShareUtil.shareOrRunTask. The request's callback later calls
 * ShareUtil.shareApp, clears the button's loading state and dismisses the dialog. The agent id and
 * name are read from shared preferences in onCreate, before any button can use them, and the
 * pending request is cancelled in onStop.
 */
package com.aldevex.fragments

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import app.agent2.AgentBranding
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activities.ChatContainerActivity
import com.aldevex.models.ShareOptions
import com.aldevex.util.RuntimeConfigUtil
import com.aldevex.util.ShareUtil
import com.aldevex.widgets.ProgressButton
import com.aldevex.widgets.WebImage
import tasks.ShareRequest
import tasks.TaskUtils

class ChatShareAppDescDialogFragment : DialogFragment() {

    val navArgs: ShareAppDescArgs by navArgs()

    private var agentId: String? = null
    private var agentName: String? = null
    private var shareRequest: ShareRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferences = BaseApplication.getSharedPrefs()
        agentId = preferences.getString("agentId", null)
        // agentId stays null when nothing is stored, but agentName falls back to an empty string.
        // Both go unchanged into ShareRequest and ShareUtil.
        agentName = preferences.getString("agentName", "")
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_chat_share_app_desc, container, false)
        if (view != null) {
            val isAgentRole = AgentBranding.isAgentRole()

            val title: TextView = view.findViewById(android.R.id.title)
            val message: TextView = view.findViewById(android.R.id.message)
            if (isAgentRole) {
                title.setText(R.string.share_app_desc_title_agent)
                message.setText(R.string.share_app_selector_desc_agent)
            } else {
                // The consumer title comes from runtime-config LiveData observed with the fragment
                // as lifecycle owner, so each new value replaces the title text while that owner
                // is active.
                RuntimeConfigUtil.getStringLiveData(R.string.share_app_desc_title_consumer)
                    .observe(this) { updateTitle(title, it) }
                message.setText(R.string.share_app_selector_desc_consumer)
            }

            val icon: WebImage? = view.findViewById(android.R.id.icon)
            if (icon != null) {
                val url: String? = BaseApplication.getSharedPrefs().getString("agentPhoto", "")
                // The photo loads only when both conditions hold. A consumer with a stored URL, or
                // an agent with an empty one, gets the icon removed from layout instead.
                if (!TextUtils.isEmpty(url) && isAgentRole) {
                    icon.loadImage(url)
                } else {
                    icon.visibility = View.GONE
                }
            }
            view.findViewById<Button>(R.id.btn_share_homespotter).apply {
                setTypeface(typeface, Typeface.BOLD)
                setOnClickListener { onShareThisAppClicked(this@ChatShareAppDescDialogFragment, it) }
            }
            view.findViewById<ProgressButton>(R.id.btn_post_online).apply {
                setTextTypeface(null, Typeface.BOLD)
                setOnClickListener { onPostOnlineClicked(this@ChatShareAppDescDialogFragment, this, it) }
            }
        }
        return view
    }
    private fun updateTitle(titleView: TextView, title: String?) {
        titleView.text = title
    }
    private fun onShareThisAppClicked(fragment: ChatShareAppDescDialogFragment, clicked: View) {
        if (null != fragment.activity) {
            val intent = Intent(fragment.activity, ChatContainerActivity::class.java)
            intent.putExtra("isShareThisApp", true)
            intent.putExtra("shareAppSource", fragment.navArgs.shareAppSource)
            // Request code 101 lets the host activity recognise the share-this-app result. dismiss()
            // still runs below even when there is no activity.
            fragment.activity?.startActivityForResult(intent, 101)
        }
        fragment.dismiss()
    }
    private fun onPostOnlineClicked(fragment: ChatShareAppDescDialogFragment, postButton: ProgressButton, clicked: View) {
        // If TaskUtils.cancelTask reports true for the current request, the tap stops here and no
        // new request is built.
        if (TaskUtils.cancelTask(fragment.shareRequest, false)) {
            return
        }

        fragment.shareRequest = ShareRequest(fragment.agentId,
            { shareOptions -> onPostOnlineResult(fragment, postButton, shareOptions) })

        // Without a context the new request is kept in shareRequest but never handed to ShareUtil.
        val fragmentContext = fragment.context ?: return
        if (!ShareUtil.shareOrRunTask(
                fragmentContext,
                fragment.agentId,
                fragment.agentName,
                shareAppTask = fragment.shareRequest ?: return
            )
        ) {
            // A false result from shareOrRunTask leaves the button loading until
            // onPostOnlineResult resets it.
            postButton.setIsLoading(true)
            postButton.setText(fragment.getString(R.string.loading))
        }
    }
    private fun onPostOnlineResult(fragment: ChatShareAppDescDialogFragment,
                                   postButton: ProgressButton, shareOptions: ShareOptions) {
        // The callback can arrive after the fragment has lost its context; it then returns early,
        // without sharing, resetting the button or dismissing.
        val fragmentContext = fragment.context ?: return
        ShareUtil.shareApp(fragmentContext, shareOptions, fragment.agentId, fragment.agentName,
            fragment.navArgs.shareAppSource)
        postButton.setIsLoading(false)
        fragment.dismiss()
    }
    override fun onStop() {
        super.onStop()
        // Cancels any request still held when the dialog stops, passing true where the post-online
        // handler passes false.
        TaskUtils.cancelTask(shareRequest, true)
    }

    companion object {
        @JvmField
        val TAG = ChatShareAppDescDialogFragment::class.java.simpleName

        fun getLogTag(): String {
            return TAG
        }
    }
}
