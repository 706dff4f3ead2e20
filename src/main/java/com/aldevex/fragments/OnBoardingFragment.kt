/*
 * Runs a button-driven onboarding chat. The fragment hosts the message list, and an
 * OnBoardingChatController built from the content view evaluates actions and shows buttons. The
 * controller calls back through ChatView to add messages, show or hide the progress row, save the
 * current action and ask for permissions. The fragment keeps a current and a previous action, each
 * with a JSON value. These start from the arguments written by newInstance, survive recreation
 * through onSaveInstanceState and onViewStateRestored, and are replayed on the first layout pass
 * after onStart. Between onStart and onStop, event-bus events can move the flow into broker
 * registration or finish the activity. showSessionEnd logs in, registers the device token and
 * finishes. A sensor listener runs from attach to detach and opens the network-log send prompt.
 */
package com.aldevex.fragments

import app.chat.ui.ChatMessageAdapter
import android.app.Activity
import android.content.Context
import android.hardware.SensorManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.brand.BrandConfig
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.chat.ChatService
import com.aldevex.chat.exceptions.ChatPermissionException
import com.aldevex.chat.models.ChatConversation
import com.aldevex.chat.models.ChatMessage
import com.aldevex.chat.models.ChatProgressMessage
import com.aldevex.chat.on_boarding.models.OnBoardingAction
import com.aldevex.chat.on_boarding.models.OnBoardingAction.ActionType
import com.aldevex.chat.on_boarding.models.OnBoardingButtons
import com.aldevex.chat.on_boarding.models.OnBoardingRequest
import com.aldevex.chat.tasks.FcmRegisterDeviceTask
import com.aldevex.events.AccountEvent
import com.aldevex.events.AgentEvent
import com.aldevex.security.SecurityManager
import com.aldevex.util.PermissionHelper
import com.aldevex.viewmodel.NetworkLogViewModel
import com.aldevex.widgets.ChatButton
import com.aldevex.widgets.ChatEditText
import events.EventBus
import java.util.Date
import java.util.UUID
import logging.Logger
import onboarding.OnBoardingChatController
import prefs.AppPreferences
import sensor.Listen
import tasks.LoginTask

class OnBoardingFragment : ChatMessageFragment(), OnBoardingChatController.ChatView, Listen.Listener {
    companion object {
        @JvmField
        val TAG: String = OnBoardingFragment::class.java.getSimpleName()

        /**
         * A null conversation is replaced with an empty ChatConversation, so "conversations" is
         * always present. "nextAction" and "nextValue" are written only when given. When either is
         * absent, onCreate falls back to a new OnBoardingRequest and an empty JSON object. The
         * value is passed as a JSON string and parsed again in onCreate.
         */
        fun newInstance(
            conversation: ChatConversation?,
            showRecentContactsOnLoad: Boolean,
            nextAction: OnBoardingAction?,
            stateValue: String?,
        ): OnBoardingFragment {
            val fragment = OnBoardingFragment()
            val nonNullConversation = conversation ?: ChatConversation()
            val args = Bundle()
            args.putParcelable("conversations", nonNullConversation)
            args.putBoolean("showRecentContacts", showRecentContactsOnLoad)
            if (nextAction != null) {
                args.putParcelable("nextAction", nextAction)
            }
            if (stateValue != null) {
                args.putString("nextValue", stateValue)
            }
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * These are the current and previous action/value pairs. saveAction shifts the current pair
     * into the previous one. The layout listener in onStart replays the previous pair only when it
     * was a BUTTON action, then evaluates the current one.
     */
    var currentValue: JsonElement? = null
        private set
    var lastValue: JsonElement? = null
        private set
    var currentAction: OnBoardingAction? = null
        private set
    var lastAction: OnBoardingAction? = null
        private set
    var actionSheet: OnBoardingChatController? = null
        private set
    /**
     * This pair holds the action that requested a permission, so onRequestPermissionsResult can
     * hand it back to the controller. It is also kept in the saved instance state.
     */
    private var permissionValue: JsonElement? = null
    private var permissionAction: OnBoardingAction? = null
    /**
     * The listener is started in onAttach and stopped in onDetach, and it calls back into
     * onSensorTriggered.
     */
    private val sensorListener = Listen(this)

    override fun createAdapter( context: Context  ): ChatMessageAdapter {
        return ChatMessageAdapter(context, conversation, true, this)
    }

    override fun createLayoutManager( context: Context  ): LinearLayoutManager {
        return ScrollAwareLayoutManager(context, true)
    }

    /**
     * The sent text goes into both the conversation model and the adapter, so the saved
     * conversation and the visible list stay in step. The list then scrolls to the newest row.
     */
    override fun onMessageSent(messageText: CharSequence, fromButton: Boolean) {
        editText.setText("")
        val message = ChatMessage(
            chatService.getUserId(), messageText.toString(),
            "", null, Date(), null
        )
        conversation.addMessage(message)
        messageAdapter.appendMessage(message)
        scrollToBottom()
    }

    /**
     * Nothing happens once the view is gone. Otherwise the message is posted on the list after the
     * delay, and displayMessage swaps it in for the progress row if one is showing.
     */
    override fun addMessage(message: ChatMessage, delayMillis: Int) {
        if (getView() == null) {
            return
        }
        recyclerView.postDelayed(Runnable {
            displayMessage(message)
            conversation.addMessage(message)
        }, delayMillis.toLong())
    }

    override fun addPropertyDraft() {
    }

    override fun showRequestError(currentAction: OnBoardingAction, currentValue: JsonElement, vararg permissions: String) {
        permissionAction = currentAction
        permissionValue = currentValue
        PermissionHelper.requestPermissions(
            this, getStringOrNull( R.string.permission_on_boarding_contacts),
            0, *permissions
        )
    }

    /**
     * Unlike addMessage, this shows the progress row at once, so the indicator fills the delay
     * until the posted message replaces it. Even with a delay of 0 the display is posted, so the
     * progress row is appended first and then replaced.
     */
    override fun showMessageDelayed( message: ChatMessage, delayMillis: Int) {
        if (getView() == null) {
            return
        }
        recyclerView.postDelayed(Runnable {
            displayMessage(message)
            conversation.addMessage(message)
        }, delayMillis.toLong())
        showWaiting()
    }

    override fun showWaiting() {
        // The check keeps the progress row from being appended a second time when several delayed
        // messages are pending.
        if (!messageAdapter.hasMessage(ChatProgressMessage.getInstance())) {
            messageAdapter.appendMessage(ChatProgressMessage.getInstance())
        }
    }

    override fun stopLoading() {
        messageAdapter.removeMessage(ChatProgressMessage.getInstance())
    }

    fun displayMessage(message: ChatMessage?) {
        // Replace the progress indicator if one is showing, otherwise append
        if (messageAdapter.hasMessage(ChatProgressMessage.getInstance())) {
            messageAdapter.replaceMessage(ChatProgressMessage.getInstance(), message)
        } else {
            messageAdapter.appendMessage(message)
        }
    }

    /**
     * Credentials are read from preferences, defaulting to empty strings. The email is always
     * sent. The password is sent only when the brand flag mraPasswordNotRequired is false. The
     * transient "broker-registration-status" flag goes with the request, which is handed to the
     * controller as a new OnBoardingRequest(true). A pending status is only logged.
     */
    private fun submitBrokerRegistration(pending: Boolean) {
        if (pending) {
            Logger.log("Account status is pending. User will need to manually login")
        }
        val username = BaseApplication.getPreferences().getString("username", "")
        val password = BaseApplication.getPreferences().getString("password", "")
        val queryParams = JsonObject()
        queryParams.add("email", JsonPrimitive(username.toString()))
        if (!BrandConfig.getInstance().getBoolean("mraPasswordNotRequired")) {
            queryParams.add("password", JsonPrimitive(password.toString()))
        }
        val transients = JsonObject()
        transients.addProperty("broker-registration-status", true)
        queryParams.add("transient", transients)
        actionSheet?.onActionReceived(OnBoardingRequest(true), queryParams, true)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The controller needs both the inflated view and the activity. Without either,
        // actionSheet stays null, so every later use checks for null or calls through ?.
        val view: View? = super.createContentView(inflater, container, savedInstanceState)
        rootView = view
        if (view != null) {
            val activity: FragmentActivity? = activity
            actionSheet = if (activity != null) OnBoardingChatController(view, activity, this, this) else null
            val buttonContainer = view.findViewById<View>(R.id.chat_button_container)
            if (buttonContainer != null) {
                buttonContainer.setVisibility(View.VISIBLE)
            }
            // The contact bar and text input are hidden, leaving the button container as the only
            // way to answer.
            contactBar.setVisibility(View.GONE)
            editText.setVisibility(View.GONE)
            actionSheet?.showButtonContainer()
        }
        return rootView
    }

    /**
     * Saving an action equal to the current one changes nothing, not even its value. Without this
     * check, the previous slot would become a copy of the current one and the back-step would be
     * lost.
     */
    override fun saveAction(action: OnBoardingAction, value: JsonElement) {
        if (action != currentAction) {
            lastAction = currentAction
            lastValue = currentValue
            currentAction = action
            currentValue = value
        }
    }

    /**
     * Only BUTTON actions are cast to OnBoardingButtons. Each button's cache is cleared so the
     * action can be put into a Bundle in onSaveInstanceState.
     */
    fun prepareButtons(action: OnBoardingAction?) {
        var buttons: List<ChatButton>?
        if (action != null && action.getType() == ActionType.BUTTON) {
            buttons = (action as OnBoardingButtons).getButtons()
            if (buttons != null) {
                for (button in buttons) {
                    button.clearCachedButton()
                }
            }
        }
    }

    override fun isActive(): Boolean {
        return getView() != null
    }

    override fun onItemClick( view: View, position: Int) {
    }

    override fun showSessionEnd(username: String?, password: String?) {
        // When the user is already authenticated the task is skipped; RESULT_OK means chat is
        // connected, RESULT_CANCELED means it is not.
        if (SecurityManager.isAuthenticated()) {
            registerDeviceToken()
            if (chatService.isConnected()) {
                activity?.setResult(Activity.RESULT_OK)
            } else {
                activity?.setResult(Activity.RESULT_CANCELED)
            }
            ChatService.getInstance().reset()
            activity?.finish()
            return
        }
        // In the login callback, the token is registered whether or not login succeeded, and the
        // result is applied only while the fragment is still attached. On failure, the error
        // message is shown with a delay of 0, which briefly shows the progress row again before
        // the message replaces it.
        showWaiting()
        LoginTask(username, password) { success ->
            registerDeviceToken()
            stopLoading()
            if (getActivity() != null) {
                if (success) {
                    ChatService.getInstance().reset()
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                } else {
                    showMessageDelayed(
                        ChatMessage(
                            ChatService.getSystemUserId(),
                            getString(R.string.error_server_code_2), UUID.randomUUID().toString()
                        ), 0
                    )
                }
            }
        }.execute()
    }

    override fun onSensorTriggered() {
        val model: NetworkLogViewModel = networkLogViewModel
        // This returns quietly when the fragment is not attached to a context.
        val context = context ?: return
        model.showSendPrompt(context)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The "sensor" service is cast safely, so a missing activity or a service of another type
        // passes null to the listener.
        sensorListener.start(activity?.getSystemService( "sensor") as? SensorManager, 3)
    }

    /**
     * This returns false when there is no controller. The scroll is posted to the view so it runs
     * after the layout change caused by the back step.
     */
    public override fun onBackPressed(): Boolean {
        var handled = false
        if (actionSheet != null) {
            handled = actionSheet!!.handleBackPressed(currentAction)
            getView()?.post(Runnable { scrollToBottom() })
        }
        return handled
    }

    /**
     * onCreate runs before onViewStateRestored, so these argument-based defaults are overwritten
     * by any saved state.
     */
    override fun onCreate( savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentAction = if (arguments?.containsKey("nextAction") == true) arguments
            ?.getParcelable<OnBoardingAction>(
                "nextAction"
            ) else OnBoardingRequest()
        currentValue =
            if (arguments?.containsKey("nextValue") == true) JsonParser()
                .parse(arguments?.getString(
                    "nextValue"
                )) else JsonObject()
        // lastAction starts null, so the first replay in onStart skips the previous action and
        // only evaluates the current one.
        lastValue = JsonObject()
    }

    override fun onDetach() {
        super.onDetach()
        sensorListener.stop()
    }

    fun onEvent(event: AccountEvent) {
        // Type 2 with status 1 continues into broker registration; any other status for type 2
        // ends the activity with RESULT_CANCELED.
        if (event.type == 2) {
            if (event.status == 1) {
                submitBrokerRegistration(event.isPending)
                return
            }
            activity?.setResult(Activity.RESULT_CANCELED)
            activity?.finish()
        }
    }

    /**
     * A BRANDED agent event cancels whatever action the controller has pending.
     */
    fun onEvent(event: AgentEvent) {
        if (event.type == AgentEvent.Type.BRANDED) {
            actionSheet?.cancelPendingAction()
        }
    }

    /**
     * The stored action goes back to the controller whatever the request code or grant results
     * are, and processAction decides what to do with it.
     */
    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (actionSheet != null) {
            val action = permissionAction
            if (action != null) {
                val value = permissionValue
                if (value != null) {
                    actionSheet!!.processAction(action, value)
                }
            }
        }
    }

    /**
     * Nothing is written when there is no controller. Values are stored as JSON strings and parsed
     * again on restore. A null value is written as "null", which parses back to JsonNull rather
     * than null.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (actionSheet == null) {
            return
        }
        outState.putInt("actionSheetVisibility", actionSheet!!.actionSheetVisibility)
        prepareButtons(currentAction)
        outState.putParcelable("currentAction", currentAction)
        prepareButtons(lastAction)
        outState.putParcelable("lastAction", lastAction)
        outState.putString("currentValue", currentValue.toString())
        outState.putString("lastValue", lastValue.toString())
        if (permissionAction != null) {
            outState.putParcelable("permissionAction", permissionAction)
        }
        if (permissionValue != null) {
            outState.putString("permissionValue", permissionValue.toString())
        }
        actionSheet?.saveState(outState)
    }

    public override fun onStart() {
        super.onStart()
        EventBus.register(this)
        // The listener removes itself after its first call, so the replay runs once per onStart.
        // It is skipped when the action sheet is already visible from restored state. The previous
        // button action is replayed before the current one is evaluated. If evaluation throws
        // ChatPermissionException, the current action is passed to onActionReceived with true
        // instead.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!(actionSheet != null && actionSheet!!.actionSheetVisibility == View.VISIBLE)) {
                    try {
                        if (currentAction != null) {
                            if (lastAction != null && lastAction!!.getType() == ActionType.BUTTON && lastValue != null) {
                                actionSheet?.onActionReceived(lastAction!!, lastValue!!, false)
                            }
                            currentAction?.evaluate( currentValue, actionSheet)
                        }
                    } catch (e: ChatPermissionException) {
                        if (currentAction != null && currentValue != null) {
                            actionSheet?.onActionReceived(currentAction!!, currentValue!!, true)
                        }
                    }
                    scrollToBottom()
                }
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Unregistering here means the onEvent handlers only receive events while the fragment is
     * started.
     */
    public override fun onStop() {
        super.onStop()
        EventBus.unregister(this)
    }

    /**
     * Each field is restored only when its key is present, so a missing key keeps the value from
     * onCreate. The controller restores its own state last, from the same Bundle it wrote in
     * saveState.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if ( savedInstanceState != null) {
            if ( savedInstanceState.containsKey("lastAction")) {
                lastAction = savedInstanceState.getParcelable<OnBoardingAction>("lastAction")
            }
            if ( savedInstanceState.containsKey("currentAction")) {
                currentAction =
                    savedInstanceState.getParcelable<OnBoardingAction>("currentAction")
            }
            if ( savedInstanceState.containsKey("currentValue")) {
                currentValue = JsonParser().parse( savedInstanceState.getString("currentValue"))
            }
            if ( savedInstanceState.containsKey("lastValue")) {
                lastValue = JsonParser().parse( savedInstanceState.getString("lastValue"))
            }
            if ( savedInstanceState.containsKey("permissionAction")) {
                permissionAction =
                    savedInstanceState.getParcelable<OnBoardingAction>("permissionAction")
            }
            if ( savedInstanceState.containsKey("permissionValue")) {
                permissionValue =
                    JsonParser().parse( savedInstanceState.getString("permissionValue"))
            }
            if (actionSheet != null) {
                actionSheet!!.restoreState( savedInstanceState)
            }
        }
    }

    /**
     * This requests an FCM token and starts async registration. FcmRegisterCallback records the
     * outcome in AppPreferences.
     */
    private fun registerDeviceToken() {
        ActivityFeedNotificationUtil.requestFcmToken()
        FcmRegisterDeviceTask.registerFirebaseAsync(registrationHolder = FcmRegisterCallback())
    }

    override fun getChatEditText(): ChatEditText {
        return editText
    }

    /**
     * Only ERROR and SUCCESS update preferences. Any other result changes nothing.
     */
    class FcmRegisterCallback : FcmRegisterDeviceTask.RegistrationCallback {
        override fun onResult(result: FcmRegisterDeviceTask.Result, error: String?) {
            when (result) {
                FcmRegisterDeviceTask.Result.ERROR -> AppPreferences.onRegistrationFailed()
                FcmRegisterDeviceTask.Result.SUCCESS -> AppPreferences.onRegistrationSucceeded()
                else -> {}
            }
        }
    }
}
