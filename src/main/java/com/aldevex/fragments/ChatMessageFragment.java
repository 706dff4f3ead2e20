/*
 * Shows one chat conversation as a scrolling message list with a contact bar, recipient
 * autocomplete and an input box, and sends text, pending property drafts and share-app messages
 * from it. The conversation field is the shared state. It is read from the arguments in
 * createContentView and later replaced by onConversationLoaded, startConversation,
 * onParticipantAdded, onParticipantRemoved and the recent-contacts list. ConversationLoadTask
 * pages messages in and reports back through onLoadStart, onConversationLoaded, onLoadEnd and
 * onError, which refill the adapter and place the scroll position. Sending starts in
 * onMessageSent(CharSequence, boolean) and may first detour through contact verification.
 * MessageSentEvents either reload the open conversation or reach onMessageSent(boolean,
 * ChatMessage). onCreate must run before the view is built, and onResume/onPause pair the sync
 * scheduler start and stop.
 */
package com.aldevex.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.activities.ListingDetailsActivity;
import com.aldevex.analytics.AnalyticEvent;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.ContactResolver;
import com.aldevex.chat.SyncScheduler;
import com.aldevex.chat.adapters.ContactsListAdapter;
import com.aldevex.chat.events.ChatContactEvent;
import com.aldevex.chat.exceptions.ChatAuthenticationException;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatMessage;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.chat.models.ChatProperty;
import com.aldevex.chat.models.ContactVerification;
import com.aldevex.chat.tasks.ContactVerificationTask;
import com.aldevex.chat.tasks.ConversationLoadTask;
import com.aldevex.chat.tasks.SendMessageTask;
import com.aldevex.chat.tasks.UnreadCountTask;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.models.Agent;
import com.aldevex.models.DeepLink;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.DeepLinkUtils;
import com.aldevex.util.KeyboardUtils;
import com.aldevex.viewmodel.AppUsageStore;
import com.aldevex.widgets.ChatContactBar;
import com.aldevex.widgets.ChatEditText;
import com.aldevex.widgets.ProgressButton;
import com.aldevex.widgets.WebImage;

import app.agent2.AgentBranding;
import events.EventBus;
import events.TitleChangeEvent;
import events.MessageSentEvent;
import app.brand.BrandConfig;
import logging.Logger;
import app.chat.ui.ChatMessageAdapter;
import app.chat.ui.ChatMessageViewHolder;
import app.tasks.AgentDetailsTask;
import prefs.AppPreferences;
import tasks.TaskUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements the contact bar, input box, conversation loader, message row tap and verification
 * dialog listeners, so all of those call back into this one fragment.
 */
public class ChatMessageFragment extends BaseDialogFragment
        implements
        ChatContactBar.ContactBarListener,
        ChatEditText.ChatEditTextListener,
        ConversationLoadTask.ConversationLoadListener,
        ChatMessageViewHolder.ItemClickListener,
        ContactVerificationFragment.ContactVerificationListener {
    /**
     * Also returned by getScreenName.
     */
    public static final String TAG = ChatMessageFragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstanceWithOptions. ARG_FROM_LDP is read in onCreate and the rest
     * in createContentView.
     */
    private static final String ARG_CONVERSATION = "conversations";
    private static final String ARG_SHOW_RECENT_CONTACTS = "showRecentContacts";
    private static final String ARG_FROM_LDP = "fromLdp";
    private static final String ARG_IS_SHARE_THIS_APP = "isShareThisApp";
    private static final String ARG_SHARE_APP_SOURCE = "shareAppSource";
    private static final String ARG_SHARE_THIS_APP_PARTICIPANT = "shareThisAppParticipant";

    /**
     * Request code for the listing details screen started from a deep-link AnnotationEvent.
     */
    private static final int REQUEST_LDP = 51;

    /**
     * Passed as the payload to notifyItemChanged. RecyclerView hands it to the adapter's partial
     * bind, so the adapter can tell a status-only refresh from a full rebind.
     */
    private static final String PAYLOAD_REFRESH_STATUS_ONLY = "status_view_only_updates";

    protected RecyclerView recyclerView;
    protected ChatMessageAdapter messageAdapter;
    protected View rootView;
    protected ChatContactBar contactBar;
    protected ListView autocompleteList;
    protected View newMessageIndicator;
    protected ChatEditText editText;
    protected View agentInfoContainer;
    /**
     * Index of the last fully visible row. It is captured on every scroll state change and set to
     * the last index when a load anchors at the bottom. The layout-change listener compares it
     * with the last index to keep the list at the bottom when the keyboard resizes it.
     */
    protected int lastVisiblePosition;
    /**
     * Set in onCreate. In updateHeader, a conversation without an id shows the editable contact
     * bar only when this is false, unless the app is being shared.
     */
    protected boolean fromLdp;

    /**
     * May be a placeholder that has no server id and an editable recipient list until the first
     * message is sent. createContentView dereferences it right after reading the arguments, so a
     * conversation must be supplied there.
     */
    protected ChatConversation conversation;

    protected ChatService chatService;

    /**
     * Only one page load should run at a time. Callers check TaskUtils.isRunning(messagesLoadTask,
     * false) before starting another, and startConversation passes the old task with true before
     * replacing it.
     */
    protected ConversationLoadTask messagesLoadTask;
    protected ContactVerificationTask contactVerifyTask;
    protected LinearLayoutManager layoutManager;
    /**
     * Read from the arguments on first creation and cleared by onMessageSent(boolean, ChatMessage)
     * after a successful send. That switches updateHeader from the share layout to the normal chat
     * header.
     */
    protected boolean shareThisApp;
    protected String shareAppSource;
    protected AgentDetailsTask agentLoadTask;

    protected boolean featureEnabled;

    /**
     * Fetches the branded agent in the background. On success, the agent banner is filled and slid
     * into view, unless IDX is disabled brand-wide by "mraDisableIdx" or for this agent. The
     * earlier agentLoadTask goes through TaskUtils.isRunning with true before the field is
     * overwritten, the same call onPause makes.
     */
    private void loadAgent(String agentId) {
        TaskUtils.isRunning(agentLoadTask, true);

        agentLoadTask = new AgentDetailsTask(new AgentDetailsTask.AgentLoadListener() {
            @Override
            public void onAgentLoadFailed() {
                Toast.makeText(getActivity(), "ERROR FINDING AGENT", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAgentLoaded(Agent agent) {
                if (!BrandConfig.getInstance().getBoolean("mraDisableIdx") && !agent.isIdxDisabled()) {
                    showAgentInfo(agent);
                    animateAgentInfo(true);
                }
            }
        });
        agentLoadTask.execute(new String[]{agentId});
    }

    /**
     * A LinearLayoutManager that, when autoScroll is true, scrolls to the last message after items
     * are added or updated and after every measure pass. createLayoutManager builds it with
     * autoScroll false, so unless a subclass overrides that method it behaves like a plain
     * LinearLayoutManager.
     */
    class ScrollAwareLayoutManager extends LinearLayoutManager {

        private boolean autoScroll;

        public ScrollAwareLayoutManager(Context context, boolean autoScroll) {
            super(context);

            this.autoScroll = autoScroll;
        }

        @Override
        public void onItemsAdded(RecyclerView recyclerView, int positionStart, int itemCount) {
            super.onItemsAdded(recyclerView, positionStart, itemCount);

            if (this.autoScroll) {
                scrollToBottom();
            }
        }

        @Override
        public void onItemsUpdated(RecyclerView recyclerView, int positionStart, int itemCount) {
            super.onItemsUpdated(recyclerView, positionStart, itemCount);

            if (autoScroll) {
                scrollToBottom();
            }
        }

        /**
         * Measuring happens on every layout pass, including when the keyboard shrinks the list, so
         * with autoScroll on the list is pulled back to the bottom each time.
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);

            if (autoScroll) {
                scrollToBottom();
            }
        }

    }

    /**
     * Fills the recent-contacts list with every conversation the service holds. A tap makes that
     * conversation current and builds a fresh adapter for it. createAdapter reads the conversation
     * field, so the assignment must come first. The tap then refreshes the contact bar and header
     * without starting a load task.
     */
    private void setupRecentContacts(final Context context, View root) {
        ListView recentList = root.findViewById(R.id.recent_contacts_list_view);
        final ContactsListAdapter adapter = new ContactsListAdapter(
                context,
                chatService.getCurrentParticipant(),
                chatService.getConversations());
        recentList.setAdapter(adapter);
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                conversation = (ChatConversation) adapter.getItem(position);
                messageAdapter = createAdapter(context);
                recyclerView.setAdapter(messageAdapter);
                refreshConversation(conversation);
            }
        });
    }

    /**
     * Shortcut with fromLdp and share-app off, and no share source or participant.
     */
    public static ChatMessageFragment newInstance(ChatConversation conversation, boolean showRecentContacts) {

        return newInstanceWithOptions(conversation, showRecentContacts, false, false, null, null);
    }

    /**
     * A null conversation becomes an empty placeholder, so a fragment built here always finds a
     * conversation in its arguments.
     */
    public static ChatMessageFragment newInstanceWithOptions(
            ChatConversation conversation,
            boolean showRecentContacts,
            boolean fromLdp,
            boolean isShareThisApp,
            String shareAppSource,
            ChatParticipant participant) {

        ChatMessageFragment frag = new ChatMessageFragment();

        if (conversation == null) {
            // Placeholder Conversation
            conversation = new ChatConversation();
            conversation.setIsPlaceHolderConversation(true);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_CONVERSATION, conversation);
        bundle.putBoolean(ARG_SHOW_RECENT_CONTACTS, showRecentContacts);
        bundle.putBoolean(ARG_FROM_LDP, fromLdp);
        bundle.putBoolean(ARG_IS_SHARE_THIS_APP, isShareThisApp);
        bundle.putString(ARG_SHARE_APP_SOURCE, shareAppSource);
        bundle.putParcelable(ARG_SHARE_THIS_APP_PARTICIPANT, participant);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * After the draft is dropped from the conversation and saved, the adapter's last row is
     * removed, which is where startConversation appends the draft row. With an empty adapter only
     * the conversation is changed.
     */
    private void removePendingPropertyDraft() {
        if (conversation != null && conversation.hasPendingPropertyDraft()) {
            conversation.removePendingPropertyDraft();
            chatService.updateConversation(conversation);
            if (getMessageCount() > 0) {
                messageAdapter.removeMessageAt(getMessageCount() - 1);
            }
        }
    }

    /**
     * Runs a SendMessageTask for the message. It is used both for new messages, through
     * prepareMessage, and for resends from onItemClick. A null conversation or message does
     * nothing.
     */
    private void sendMessageRead(ChatConversation conversation, ChatMessage message) {
        if (conversation != null && message != null) {
            SendMessageTask sendMessageTask = new SendMessageTask(
                    conversation,
                    new SendMessageTask.SendMessageCallback() {
                        @Override
                        public void onMessageSent(
                                boolean success,
                                ChatMessage message,
                                ChatConversation conversation) {
                            // This is an exact class comparison, so only OnBoardingFragment itself
                            // is excluded, not its subclasses. getContext() being null means the
                            // fragment is detached, and then nothing is marked.
                            if (success && ChatMessageFragment.this.getClass() != OnBoardingFragment.class) {
                                // don't mark any actions on boarding screen
                                if (getContext() != null) {
                                    AppUsageStore.markPositiveActionTaken();
                                }
                            }
                        }
                    });
            sendMessageTask.execute(message);
        }
    }

    /**
     * Picks one of three header states and does nothing while detached. The editable bar with a
     * "new message" or share title is shown when this is not right after a send and either the app
     * is being shared or the conversation has no id and was not opened from a listing. Right after
     * a send, or for a real conversation with more than one participant and at least one message,
     * the two-party or group header is used. In any other case the header is left as it was.
     */
    private void updateHeader(ChatConversation conversation, boolean afterSend) {
        if (getActivity() != null && isAdded()) {

            // decide whether to render receiver contact info
            // or just the name
            if (!afterSend
                    && (this.shareThisApp || conversation.getId() == null && !this.fromLdp)) {

                contactBar.setVisibility(View.VISIBLE);
                contactBar.showEditable();

                // The agent/consumer choice only survives when sharing. For example, with
                // shareThisApp false the next statement yields new_message even for the agent
                // role.
                int descTitleText = AgentBranding.isAgentRole()
                        ? R.string.share_app_desc_title_agent
                        : R.string.share_this_app_title;

                descTitleText = !shareThisApp
                        ? R.string.new_message
                        : descTitleText;

                EventBus.post(new TitleChangeEvent(descTitleText));

            } else if (afterSend
                    || !conversation.isPlaceholderConversation()
                    && (conversation.getParticipants().size() > 1
                    && conversation.getMessages().size() > 0)) {

                // With two participants the bar is hidden and the subtitle reads "with" plus the
                // title of this.conversation as seen by the current participant. Three or more
                // participants give a read-only bar and the group title.
                if (conversation.getParticipants().size() == 2) {
                    contactBar.setVisibility(View.GONE);

                    String chatSubTitle = String.format(
                            "%s %s",
                            this.getString(R.string.with),
                            this.conversation.getConversationTitle(
                                    this.chatService.getCurrentParticipant()));

                    String chatTitle = getString(R.string.chat_title);

                    SpannableString localizedTitle = new SpannableString(chatSubTitle);
                    // The italic span covers indices 0 to 4, the length of the literal "with", at
                    // the start of the formatted subtitle.
                    localizedTitle.setSpan(
                            new StyleSpan(Typeface.ITALIC),
                            0,
                            "with".length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    EventBus.post(new TitleChangeEvent(chatTitle, localizedTitle, false));

                } else {
                    contactBar.setVisibility(View.VISIBLE);
                    contactBar.showReadOnly();

                    EventBus.post(new TitleChangeEvent(R.string.group_chat, false));
                }
            }
        }
    }

    /**
     * Appends a draft message built from the service's pending annotation to the conversation.
     * createContentView calls this before the adapter is created from the conversation. With no
     * annotation or no conversation, nothing changes.
     */
    protected void addPropertyDraft() {
        if (this.conversation != null) {
            HomeAnnotation annotation = this.chatService.getPendingAnnotation();
            if (annotation != null) {
                conversation.addMessage(
                        ChatMessage.getPropertyDraftMessage(
                                this.chatService.getCurrentParticipant(),
                                annotation));
            }
        }
    }

    /**
     * Overridable factory. Passing this as the listener routes row taps to onItemClick.
     */
    protected ChatMessageAdapter createAdapter(Context context) {
        return new ChatMessageAdapter(context, conversation, this);
    }

    /**
     * Replaces the adapter rows with the loaded messages and places the scroll position. Unread
     * messages first start an UnreadCountTask, whose callback refreshes the service's unread count
     * and posts a MessageSentEvent. In the preserveScroll branch the method returns before the
     * header is refreshed, the agent is loaded or the conversation field is reassigned.
     */
    @Override
    public void onConversationLoaded(final ChatConversation convo,
                                     final int anchorOffset,
                                     final int anchorIndex,
                                     final boolean preserveScroll) {
        Logger.debug("Has unread messages? "
                + convo.hasUnreadMessages()
                + " ("
                + convo.getUnreadMessageCount()
                + ")");

        if (convo.hasUnreadMessages()) {
            UnreadCountTask unreadTask = new UnreadCountTask(new UnreadCountTask.UnreadCountCallback() {
                @Override
                public void onUnreadCountUpdated(ChatConversation convo) {
                    ChatService.getInstance().refreshUnreadCount();

                    MessageSentEvent event = new MessageSentEvent(true, convo);
                    EventBus.post(event);

                }
            });

            unreadTask.execute(convo);
        }

        setShareDescriptionVisible(false);

        messageAdapter.clearMessages();
        messageAdapter.addMessages(convo.getMessages());

        final int messageCount = getMessageCount();

        // An anchorIndex of 0 or 1 means the bottom of the list, so the last row becomes the
        // remembered bottom position.
        if (anchorIndex <= 1) {
            lastVisiblePosition = messageCount - 1;
        }

        // 0 is treated like 1. With 40 rows, anchorIndex 0 or 1 gives index 39, the last row.
        // anchorIndex 21 gives index 19, and the offset below becomes the adapter's item height.
        int index = messageCount - (anchorIndex == 0 ? 1 : anchorIndex);
        if (preserveScroll) {

            // If the last fully visible row is exactly anchorIndex - 1, the list follows to the
            // bottom. If the user is scrolled further up, the indicator is slid in instead of
            // moving the list.
            if (anchorIndex - 1 == layoutManager.findLastCompletelyVisibleItemPosition()) {
                scrollToBottom();

            } else if (layoutManager.findLastCompletelyVisibleItemPosition() < messageCount - 1) {
                showNewMessageIndicator(true);
            }

            return;
        }

        int offset = anchorIndex > 1
                ? messageAdapter.getItemHeight()
                : anchorOffset;

        // Math.abs matters because the offset captured by the paging listener is a child's
        // getTop(), which is negative when the first row is partly scrolled off.
        layoutManager.scrollToPositionWithOffset(index, Math.abs(offset));

        if (!convo.isPlaceholderConversation()) {
            // updateHeader's two-party title reads this.conversation, which still holds the
            // previous object at this point because the field is assigned only at the end.
            updateHeader(convo, false);
        }

        // The banner is offered only to non-agent users in an unbranded app when the conversation
        // names a branded agent.
        if (convo.hasBrandedAgentId() && !AgentBranding.isAgentRole() && !AgentBranding.isAppBranded()) {
            loadAgent(convo.getBrandedAgentId());
        }

        this.conversation = convo;

    }

    /**
     * Auto-scroll is off here. Following the bottom is done by the explicit scrollToBottom calls
     * and the layout-change listener.
     */
    protected LinearLayoutManager createLayoutManager(Context context) {
        return new ScrollAwareLayoutManager(context, false);
    }

    protected void showNewMessageIndicator(boolean show) {

        if (this.newMessageIndicator != null) {

            // A true argument slides the indicator up by its own height (moves it into view) and
            // false slides it down by the same amount.
            int factor = show ? -1 : 1;

            // translationY sets an absolute offset, so repeated calls with the same flag land on
            // the same value instead of accumulating. Before the indicator has been laid out its
            // height is 0, and the call has no visible effect.
            float translateY =
                    this.newMessageIndicator.getHeight() * factor;

            this.newMessageIndicator.animate()
                    .translationY(translateY);
        }
    }

    /**
     * Animates the banner's top margin over 425 ms, from its current value to 0 when showing or to
     * the offset dimension when hiding. While showing, each frame also scrolls the list by the
     * negated current margin. The banner is made VISIBLE at the start of a show and INVISIBLE only
     * at the end of a hide, so it stays visible for the whole of either animation.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected void animateAgentInfo(boolean showDown) {
        if (this.agentInfoContainer != null) {

            int resourceSize = !showDown
                    ? getResources()
                    .getDimensionPixelSize(
                            R.dimen.set_agent_info_offset_margin_height)
                    : 0;

            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    this.agentInfoContainer.getLayoutParams();
            final boolean visible = showDown;

            int f = params.topMargin;
            ValueAnimator animator = ValueAnimator.ofInt(f, resourceSize);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();

                    params.topMargin = value;
                    agentInfoContainer.requestLayout();
                    if (recyclerView != null && visible) {
                        recyclerView.scrollBy(0, -value);
                        recyclerView.requestLayout();
                    }
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (visible) {
                        agentInfoContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!visible) {
                        agentInfoContainer.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.setDuration(425);
            animator.start();
        }
    }

    /**
     * Item count of the adapter, or 0 before the adapter exists. Every scroll index in this class
     * is derived from it.
     */
    protected int getMessageCount() {
        return messageAdapter != null
                ? messageAdapter.getItemCount()
                : 0;
    }

    /**
     * Returns false when the conversation lacks valid participants, whether or not the dialog
     * could be shown, and onMessageSent stops on false.
     */
    protected boolean validateParticipants() {
        if (!conversation.hasValidParticipants()) {
            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.missing_participants_title);
                builder.setMessage(R.string.missing_participants_message);
                builder.setNeutralButton(R.string.ok, null);
                builder.show();
            }
            return false;
        }
        return true;
    }

    /**
     * Fills the banner with the agent photo, or an empty URL when there is none, and an offer
     * text. The text falls back to the resource string when the first name is empty and otherwise
     * uses a fixed English format. Tapping it hides the banner and opens the branding prompt in
     * alert mode. Declining slides the banner back, and confirming only records an analytics event
     * here.
     */
    protected void showAgentInfo(final Agent agent) {

        if (this.agentInfoContainer != null && getActivity() != null) {
            WebImage image = this.agentInfoContainer.findViewById(
                    R.id.chat_message_agent_info_image);

            if (image != null) {
                image.loadImage(agent.getPhotoUrl() != null ? agent.getPhotoUrl() : "");
            }

            String text;

            text = getActivity().getString(R.string.chat_message_set_as_agent);

            String firstName = agent.getFirstName();

            if (!TextUtils.isEmpty(firstName)) {
                text = String.format("Set %s as your agent", firstName);
            }

            ProgressButton textView = (ProgressButton) this.agentInfoContainer
                    .findViewById(R.id.chat_message_agent_info_text);
            if (textView != null) {
                textView.setText(text);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BrandPromptDialogFragment prompt =
                                BrandPromptDialogFragment.newInstance(
                                        agent,
                                        new BrandPromptDialogFragment.BrandPromptCallback() {
                                            @Override
                                            public void onDeclined() {
                                                animateAgentInfo(true);
                                            }

                                            @Override
                                            public void onConfirmed() {
                                                HsAnalytics.trackLegacyEvent(
                                                        "agent branding",
                                                        "set branded agent from chat",
                                                        AgentBranding.formatAgentLabel(agent),
                                                        "AgentBrandingViaChat");
                                            }
                                        });

                        prompt.setAlertMode(true);
                        prompt.show(getFragmentManager(),
                                BrandPromptDialogFragment.class.getSimpleName());
                        animateAgentInfo(false);
                    }
                });
            }
        }
    }

    /**
     * Shows the verified participants read-only in the bar. With force, the participants are
     * stored and the typed message is sent again through onMessageSent(CharSequence, boolean) with
     * force false, which skips the verification branch. Without force, a "verifying names" header
     * is shown and a ContactVerificationTask starts. Its results remove the header and open a
     * ContactVerificationFragment that reports back to this fragment.
     */
    @Override
    public void onParticipantsVerified(
            final List<ChatParticipant> participants,
            boolean force) {
        contactBar.setParticipants(new HashSet<>(participants),
                ChatService.getInstance().getCurrentParticipant());
        contactBar.setReadOnlyMode(conversation);
        if (force) {
            conversation.updateParticipants(participants);
            onMessageSent(editText.getMessage(), false);
        } else {
            layoutManager.setStackFromEnd(true);
            onLoadStart(getString(R.string.verifying_names));
            contactVerifyTask = new ContactVerificationTask(participants,
                    new ContactVerificationTask.ContactVerificationCallback() {
                        @Override
                        public void onVerificationsLoaded(List<ContactVerification> verifications) {
                            onLoadEnd();

                            if (!conversation.hasPendingPropertyDraft()) {
                                // Bottom stacking stays on when a property draft is pending,
                                // matching the setup in createContentView.
                                layoutManager.setStackFromEnd(false);
                            }

                            ContactVerificationFragment fragment =
                                    ContactVerificationFragment.newInstanceWithVerifications(
                                            participants,
                                            verifications,
                                            ChatMessageFragment.this);
                            FragmentUtils.show(getFragmentManager(), fragment);
                        }
                    });
            contactVerifyTask.execute();
        }

        // Runs right after the branch above without waiting for the task, so it dismisses a
        // verification dialog that is already showing.
        ContactVerificationFragment fragment = (ContactVerificationFragment) FragmentUtils.findFragment(
                getFragmentManager(),
                ContactVerificationFragment.TAG);
        if (fragment != null) {
            fragment.dismiss();
        }
    }

    /**
     * The share description is visible only while the list is empty. The owner name comes from the
     * "fullName" preference or else the participant's display name. The agency comes from brand
     * config or else the homespotter string. The format resource receives the name first and the
     * agency second. With no name, the input is left untouched.
     */
    protected void prefillShareMessage() {

        setShareDescriptionVisible(getMessageCount() == 0);

        if (editText != null && this.getActivity() != null) {

            SharedPreferences sharedPreferences =
                    BaseApplication.getSharedPrefs();

            String deviceOwnerName = sharedPreferences.getString(
                    "fullName",
                    chatService.getCurrentParticipant().getDisplayName());

            if (deviceOwnerName != null) {
                String messageFormat = this.getActivity()
                        .getResources()
                        .getString(R.string.share_app_pre_fill_message);

                String agencyName = BrandConfig.getInstance()
                        .getString("AgencyName");

                agencyName = agencyName == null
                        ? getString(R.string.homespotter)
                        : agencyName;

                String prefillMessage = String.format(messageFormat, deviceOwnerName, agencyName);
                editText.setText(prefillMessage);
            }
        }
    }

    @Override
    public void onEditorDismissed() {
        // reset focus back to chat message list
        if (this.rootView != null) {
            this.rootView.requestFocus();
            KeyboardUtils.hideKeyboard(this.rootView);
        }
    }

    /**
     * Clears the list and the current conversation's messages, then switches to a conversation for
     * the given participants. An existing conversation is looked up unless the app is being shared
     * with more than two participants or the current conversation is a placeholder. Otherwise a
     * new placeholder holding these participants is used. The quiet load task starts from the
     * current row count, which is 1 when a draft was appended and 0 otherwise.
     */
    protected void startConversation(Set<ChatParticipant> participants) {
        // ensure no existing load task is running
        TaskUtils.isRunning(messagesLoadTask, true);
        messageAdapter.clearMessages();

        // Swapping in the same adapter with true makes RecyclerView drop and recycle the existing
        // row views rather than reuse them.
        recyclerView.swapAdapter(messageAdapter, true);

        conversation.clearMessages();

        ChatConversation chatConvo = null;

        if (!(this.shareThisApp && participants.size() > 2) &&
                !conversation.isPlaceholderConversation()) {
            chatConvo = chatService.findConversation(participants);
        }

        if (chatConvo != null) {
            this.conversation = chatConvo;

        } else {
            this.conversation = ChatConversation.getNewConversationPlaceholder();
            this.conversation.setParticipants(participants);
        }

        if (this.shareThisApp) {
            setShareDescriptionVisible(chatConvo == null);
        }

        // inject property draft into convo
        HomeAnnotation annotation = this.chatService.getPendingAnnotation();
        if (annotation != null) {
            conversation.addMessage(ChatMessage.getPropertyDraftMessage(
                    this.chatService.getCurrentParticipant(),
                    annotation));

            // The draft is built twice, once for the conversation and once as a separate, equal
            // message for the adapter.
            ChatMessage draft = ChatMessage.getPropertyDraftMessage(
                    this.chatService.getCurrentParticipant(),
                    annotation);

            messageAdapter.appendMessage(draft);
        }

        // start a new task reseting message count
        messagesLoadTask =
                new ConversationLoadTask(
                        getMessageCount(),
                        false,
                        false,
                        this);

        messagesLoadTask.setQuiet(true);
        messagesLoadTask.execute(conversation);
    }

    /**
     * Handles a send result. Success ends share mode, and a conversation without an id adopts the
     * message's conversation id and is saved through the service. Failure leaves share mode on.
     * The header is redrawn and the message's row status refreshed either way.
     */
    protected void onMessageSent(boolean success, ChatMessage message) {

        if (this.shareThisApp) {
            this.shareThisApp = !success;
        }

        if (success && message != null && this.conversation != null) {
            if (this.conversation.getId() == null) {
                this.conversation.setId(message.getConversationId());
                chatService.updateConversation(this.conversation);
            }
        }

        updateHeader(this.conversation, false);

        messageAdapter.notifyStatusChanged(message);
    }


    /**
     * Smooth-scrolls to the last row and does nothing on an empty list.
     */
    protected void scrollToBottom() {
        if (getMessageCount() > 0) {
            recyclerView.smoothScrollToPosition(getMessageCount() - 1);
        }
    }

    /**
     * Builds the view in a fixed order. The conversation is read from the arguments and the draft
     * is added before the adapter is created. Bottom stacking is turned on when a draft is pending
     * so it appears above the input. Scroll, layout, tap and autocomplete listeners are wired
     * next, then the header is drawn and the first load starts. The share flags and
     * recent-contacts flag are read only without saved state, so on restore showRecentContacts
     * keeps its default true.
     */
    @Override
    protected View createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_chat_message,
                container,
                false);

        boolean showRecentContacts = true;
        Bundle bundle = getArguments();

        FragmentActivity activity = getActivity();

        if (bundle != null) {

            conversation = bundle.getParcelable(ARG_CONVERSATION);

            if (savedInstanceState == null) {

                this.shareThisApp = bundle.getBoolean(ARG_IS_SHARE_THIS_APP);
                this.shareAppSource = bundle.getString(ARG_SHARE_APP_SOURCE);
                showRecentContacts = bundle.getBoolean(ARG_SHOW_RECENT_CONTACTS);
            }

        }

        // add property draft if it exists.
        addPropertyDraft();

        messageAdapter = createAdapter(activity);

        if (rootView != null) {

            layoutManager = createLayoutManager(activity);

            if (conversation.hasPendingPropertyDraft()) {
                layoutManager.setStackFromEnd(true);
            }

            recyclerView = rootView.findViewById(R.id.chat_message_list_view);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(messageAdapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                private int lastState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    // store the current bottom position
                    lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    // hide the IME when a drag turns into a fling
                    if (lastState == RecyclerView.SCROLL_STATE_DRAGGING
                            && newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        KeyboardUtils.hideKeyboard(recyclerView);
                    }

                    lastState = newState;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // hide the new message indicator once we are scrolled back to the bottom
                    if (layoutManager.findLastVisibleItemPosition() == getMessageCount() - 1) {
                        showNewMessageIndicator(false);
                    }

                    // load the previous page when reaching the top
                    if (getMessageCount() < conversation.getTotalMessages()
                            && layoutManager.findFirstVisibleItemPosition() < 1
                            && !TaskUtils.isRunning(messagesLoadTask, false)) {

                        int offset;
                        View view = recyclerView.getChildAt(0);
                        if (view == null) {
                            offset = 0;
                        } else {
                            offset = view.getTop();
                        }
                        messagesLoadTask = new ConversationLoadTask(
                                getMessageCount(),
                                offset,
                                1,
                                ChatMessageFragment.this);
                        messagesLoadTask.execute(conversation);
                    }

                }
            });

            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // if the layout changes check if we were at the bottom and if so, make sure we stay at the bottom
                    // (this for the soft keyboard opening)
                    if (editText.getVisibility() == View.VISIBLE && lastVisiblePosition == getMessageCount() - 1) {
                        scrollToBottom();
                    }
                }
            });

            setupRecentContacts(activity, rootView);

            // setup chat edit text
            editText = rootView.findViewById(R.id.chat_edit_text);
            if (editText != null) {
                editText.setChatEditTextListener(this);
                if (conversation != null) {
                    // The input's toggle starts on when a property draft is pending.
                    editText.setToggleState(conversation.hasPendingPropertyDraft());
                }
            }

            newMessageIndicator = rootView.findViewById(R.id.new_message_indicator);
            newMessageIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (recyclerView != null) {
                        scrollToBottom();
                    }
                }
            });

            // set up autocomplete contacts list view
            autocompleteList = rootView.findViewById(R.id.autocomplete_contacts_list);
            if (autocompleteList != null) {
                autocompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ChatParticipant participant =
                                (ChatParticipant) parent.getAdapter().getItem(position);
                        if (participant != null) {
                            onParticipantAdded(participant);
                        }

                        HsAnalytics.trackLabeledEvent("chat", "select contact", "from autocomplete list");
                    }
                });
            }

            contactBar = rootView.findViewById(R.id.chat_contact_bar);
            contactBar.setContactBarListener(this);

            refreshConversation(conversation);

            // reset the contact bar input for a new conversation
            if (showRecentContacts
                    && conversation != null && conversation.getId() == null) {
                contactBar.focusInput();
            }

            // show the contact bar for a placeholder conversation in alert mode
            if (this.isAlertMode() && this.conversation.isPlaceholderConversation()) {
                this.contactBar.setVisibility(View.VISIBLE);
            }

            // On restore nothing is reloaded, and only the restored message count is logged.
            if (savedInstanceState != null && conversation != null) {
                Logger.debug("Restoring state and conversation has " +
                        conversation.getMessages().size() + " messages");

            } else if (conversation != null
                    && !(conversation.isPlaceholderConversation())
                    && !(conversation.getParticipants().contains(ChatService.getServiceParticipant()))
                    && (conversation.getId() != null || conversation.getParticipants().size() > 1)) {

                messagesLoadTask =
                        new ConversationLoadTask(
                                getMessageCount(),
                                false,
                                true,
                                this);
                messagesLoadTask.setQuiet(false);
                messagesLoadTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        conversation);
            }

            // Looked up after the load has started. showAgentInfo and animateAgentInfo check it
            // for null, and the agent load that fills it begins only once onConversationLoaded
            // runs.
            agentInfoContainer = rootView.findViewById(R.id.chat_message_agent_info_container);

            if (this.shareThisApp) {
                prefillShareMessage();
            }
        }

        return rootView;
    }

    /**
     * Pushes the conversation's participants and read-only state to the contact bar when it
     * exists, then redraws the header.
     */
    protected void refreshConversation(ChatConversation convo) {

        if (contactBar != null) {
            contactBar.setParticipants(convo.getParticipants(), chatService.getCurrentParticipant());
            contactBar.setReadOnlyMode(convo);
        }

        updateHeader(convo, false);
    }

    /**
     * Sets a status state chosen by whether the conversation is a group, marks the message read
     * and hands it to SendMessageTask through sendMessageRead.
     */
    protected void prepareMessage(ChatMessage message) {
        // set message read indicator and status
        message.setStatusState(conversation.isGroupConversation()
                ? 5
                : 0);
        message.setHasBeenRead(true);
        sendMessageRead(conversation, message);
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    /**
     * GONE removes the description's space from the layout rather than just hiding it.
     */
    protected void setShareDescriptionVisible(boolean visible) {

        if (this.rootView != null) {
            View shareDesc = this.rootView.findViewById(R.id.share_this_app_description);

            if (shareDesc != null) {
                shareDesc.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected String getAnalyticsName() {
        return "chat";
    }

    /**
     * Authentication errors go to the service's handler while attached. Any other error, or an
     * authentication error while detached, replaces the list and input with the error view.
     */
    @Override
    public void onError(Exception error) {
        if (error instanceof ChatAuthenticationException && getActivity() != null) {
            ChatService.handleAuthenticationError(getActivity(), (ChatAuthenticationException) error, true);
        } else {
            rootView.findViewById(R.id.error_view).setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getDialogId() {
        return R.id.chat_message_container;
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored. A tap on an image with a
     * property deep-links to the listing and shows a loading toast. An unsent image is both resent
     * and deep-linked on the same tap.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (this.messageAdapter != null && position >= 0) {
            ChatMessage message = this.messageAdapter.getMessage(position);
            if (message != null) {
                boolean isImageTap = view.getId() == R.id.web_image_pager;
                // STATUS_NOT_SENT messages are sent again on tap. Other non-image taps toggle the
                // status line; both redraw only the status, through the payload.
                if (message.getStatusState() == ChatMessage.STATUS_NOT_SENT) {
                    // try to resend
                    message.resendMessage();
                    messageAdapter.notifyItemChanged(position, PAYLOAD_REFRESH_STATUS_ONLY);
                    sendMessageRead(conversation, message);

                } else if (!isImageTap) {
                    message.setShowStatusMessage(!message.showStatusMessage());
                    this.messageAdapter.notifyItemChanged(position, PAYLOAD_REFRESH_STATUS_ONLY);
                }

                if (isImageTap
                        && message.hasProperty()
                        && getActivity() != null) {
                    DeepLink deepLink =
                            DeepLink.fromChatProperty(
                                    message.getProperty());
                    DeepLinkUtils.handleDeepLink(deepLink);
                    Toast.makeText(BaseApplication.getAppContext(),
                            "Loading property data...", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Autocomplete rows showing a participant's name and contact details. Every id is 0, and no
     * view is produced while detached.
     */
    class ParticipantAdapter extends BaseAdapter {
        List<ChatParticipant> items;

        public ParticipantAdapter(List<ChatParticipant> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getActivity() == null) {
                return null;
            }

            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.list_generic_item_two_lines, parent, false);
            }

            ChatParticipant participant = (ChatParticipant) getItem(position);
            if (participant != null) {
                TextView nameView = convertView.findViewById(android.R.id.text1);
                if (nameView != null) {
                    nameView.setText(participant.getDisplayName());
                }

                TextView detailsView = convertView.findViewById(android.R.id.text2);
                if (detailsView != null) {
                    // Label and value are joined by a space and trimmed, so an empty value gives
                    // just the label, for example "work".
                    detailsView.setText((participant.getContactLabel() + " " + participant.getContactValue()).trim());
                }
            }

            return convertView;
        }
    }

    @Override
    public int getToolbarTitle() {
        return R.string.chat_title;
    }

    /**
     * Main send path. Pending bar text becomes a participant and the participants are validated. A
     * forced first message detours into verification. Otherwise the input is cleared and an empty
     * message without a draft is dropped. A draft replaces its preview row. The message is built,
     * marked, stored in the conversation, appended and scrolled to. A placeholder becomes a real
     * conversation with a read-only bar and the after-send header.
     */
    @Override
    public void onMessageSent(CharSequence text, boolean force) {

        // commit any pending user input
        if (this.contactBar.commitPendingText()) {
            Logger.debug("Adding participant from contact from bar");
        }

        if (!validateParticipants()) {
            return;
        }

        // Only a forced send in a conversation with no messages yet is diverted. Any unverified
        // recipient opens the verification dialog. When all are verified and no verification task
        // is running, onParticipantsVerified runs the verification task. The message is never sent
        // from this branch.
        if (force && conversation.getLastMessage() == null) {
            List<ChatParticipant> participants =
                    new ArrayList<>(conversation.getRecipients());
            boolean hasUnverified = false;
            for (ChatParticipant participant : participants) {
                if (!participant.isVerified()) {
                    hasUnverified = true;
                    break;
                }
            }

            if (hasUnverified) {
                ContactVerificationFragment fragment =
                        ContactVerificationFragment.newInstance(participants, this);
                FragmentUtils.show(getFragmentManager(), fragment);
            } else if (!TaskUtils.isRunning(contactVerifyTask, false)) {
                onParticipantsVerified(participants, false);
            }
            // don't send the message until the user verifies contacts
            return;
        }

        setShareDescriptionVisible(false);

        // reset input
        editText.setText("");

        // get the pending property draft
        ChatProperty propertyDraft = conversation.getPendingPropertyDraft();

        // The input is already cleared before this check, so a blank message also leaves an empty
        // box.
        if (propertyDraft == null && (text == null || TextUtils.isEmpty(text.toString()))) {
            // dont send empty messages
            Logger.warn("Message was empty, not sending it to the server.");
            return;
        }

        // The draft row is assumed to be the conversation's last message. It is removed from both
        // the conversation and the adapter before the real message is appended.
        if (propertyDraft != null) {
            // clear the draft flag on the property
            propertyDraft.setDraft(false);

            // find and remove draft message
            ChatMessage message = conversation.getLastMessage();
            conversation.removeMessage(message);
            this.messageAdapter.removeMessage(message);

            HsAnalytics.trackEventFull("chat", "share property", null, null, null, chatService.getPendingAnnotation());
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withListing("Connect LDP Shared", this.chatService.getPendingAnnotation(), "shared_via", "chat"));
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperty("Connect Chat Message Sent", "source", "from ldp"));

        } else if (!this.shareThisApp) {
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperty("Connect Chat Message Sent", "source", "from message list"));
        }

        // Timestamp is the current time minus 1000 ms.
        Date date = new Date(Calendar.getInstance().getTimeInMillis() - 1000);
        ChatMessage message = new ChatMessage(
                chatService.getCurrentParticipant(),
                text.toString(),
                "",
                propertyDraft,
                date,
                null);

        if (this.shareThisApp) {
            message.setIsShareAppMessage(true);

            String analyticsLabel;
            analyticsLabel = AgentBranding.isAgentRole()
                    ? "agent sharing"
                    : "consumer sharing";

            HashMap<String, String> props = new HashMap<>();
            if (this.shareAppSource != null) {
                props.put("source", this.shareAppSource);
            }
            HsAnalytics.trackEvent(
                    AnalyticEvent.MENU___SEND_SHARE_THIS_APP,
                    analyticsLabel + " - chat",
                    null,
                    props);
            // "shared_via" is added after the first event is tracked, so only the segment event
            // carries it.
            props.put("shared_via", "chat");
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withListingProperties("Connect App Shared", this.chatService.getPendingAnnotation(), props));
            HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperty("Connect Chat Message Sent", "source", "from share app"));
        }

        // set message read indicator and status
        prepareMessage(message);

        // once we send a message there is no more placeholder
        // so remove the newconv flag and begin threading
        boolean wasPlaceholder = false;
        Set<ChatParticipant> participants;
        // Sending ends placeholder status. The placeholder participant is removed from the set in
        // place, and the header is redrawn with afterSend true below.
        if (conversation.isPlaceholderConversation()) {
            wasPlaceholder = true;
            conversation.setIsPlaceHolderConversation(false);
            participants = conversation.getParticipants();
            if (participants != null) {
                // remove selected contact placeholder
                participants.remove(ChatParticipant.getPlaceholderParticipant());
            }
        }

        conversation.addMessage(message);

        chatService.updateConversation(conversation);

        messageAdapter.appendMessage(message);
        // scroll to last message
        scrollToBottom();
        editText.setToggleState(false);

        if (wasPlaceholder) {
            contactBar.setParticipants(conversation.getParticipants(), chatService.getCurrentParticipant());
            contactBar.setReadOnlyMode(true);
            updateHeader(conversation, true);
        }
    }

    @Override
    public void onPropertyRemoveRequested() {
        removePendingPropertyDraft();
    }

    @Override
    public void onQueryChanged(CharSequence input) {
        // An empty query hides the list. A null search result leaves it as it is, and an empty
        // result hides it.
        if (TextUtils.isEmpty(input)) {
            autocompleteList.setVisibility(View.GONE);

        } else {
            List<ChatParticipant> contacts = ContactResolver
                    .searchParticipants(getActivity(), String.valueOf(input), false);

            if (contacts != null) {
                if (contacts.size() > 0) {
                    autocompleteList.setVisibility(View.VISIBLE);
                    autocompleteList.setAdapter(new ParticipantAdapter(contacts));
                } else {
                    autocompleteList.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posted to the RecyclerView so the header row is inserted on the view's message queue,
     * outside any layout or callback in progress. The list then jumps to the first row.
     */
    @Override
    public void onLoadStart(final String label) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (messageAdapter != null) {
                    messageAdapter.insertHeader(label);
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(0);
                    }
                }
            }
        });
    }

    /**
     * Builds a new conversation from a copy of the current participants plus the new one, keeping
     * the placeholder flag. A new conversation therefore stays a placeholder, and
     * startConversation skips the lookup of an existing thread. The bar is updated before the
     * reload starts.
     */
    @Override
    public void onParticipantAdded(ChatParticipant participant) {

        if (participant != null) {
            boolean isNewConversation = conversation.isPlaceholderConversation();
            Set<ChatParticipant> participants =
                    new HashSet<>(conversation.getParticipants());

            // create new convo
            conversation = new ChatConversation();
            conversation.setIsPlaceHolderConversation(isNewConversation);

            // set contact conversation
            conversation.setParticipants(participants);
            conversation.addParticipant(participant);

            // update recipients pills ui first as to
            // ensure things are consistent
            this.contactBar.addParticipant(participant, this.chatService.getCurrentParticipant());

            this.startConversation(conversation.getParticipants());
        }
    }

    @Override
    public void onLoadEnd() {
        if (messageAdapter != null) {
            messageAdapter.removeHeader();
        }
    }

    /**
     * Clears the pending annotation so a cancelled chat's property draft is not added by
     * addPropertyDraft to the next chat.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ChatService.getInstance().setPendingAnnotation(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because createContentView and its listeners call chatService as soon as the
        // view is built.
        chatService = ChatService.getInstance();
        featureEnabled = BaseApplication.isTablet();
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromLdp = bundle.getBoolean(ARG_FROM_LDP);
        }
    }

    /**
     * Handles only deep-link events. A null annotation shows an unavailable alert. Otherwise,
     * while attached, the listing details screen opens for result with the property URL and the
     * annotation.
     */
    public void onEventMainThread(AnnotationEvent event) {
        if (event.getType() == AnnotationEvent.Type.DeepLink) {
            if (event.getAnnotation() == null) {
                showAlertDialog(
                        "Property Unavailable",
                        "We're sorry. We cannot show you more details on this property at this time.",
                        false);
            } else if (getActivity() != null) {
                HomeAnnotation annotation = event.getAnnotation();
                Intent intent = new Intent(getActivity(), ListingDetailsActivity.class);
                intent.putExtra("com.aldevex.URL", annotation.getPropertyUrlForAgent());
                intent.putExtra("com.aldevex.ANNOTATION", annotation);
                startActivityForResult(intent, REQUEST_LDP);
            }
        }
    }

    /**
     * Every non-batch event restarts the sync scheduler. Work is done only for updates, incoming
     * messages or batches, and nothing happens while the conversation is a placeholder. An
     * outgoing, non-update, non-batch event only restarts the scheduler.
     */
    public void onEventMainThread(MessageSentEvent event) {
        Logger.debug("ChatMessageEvent was received in ChatMessageFragment");

        if (!event.isBatch()) {
            SyncScheduler.getInstance().stop();
            SyncScheduler.getInstance().start();
        }

        if ((event.isUpdate() || !event.isOutgoing())
                || event.isBatch()) {
            if (conversation != null && conversation.isPlaceholderConversation()) {
                return;
            }

            // This branch is reached only by an incoming single message. A successful group share
            // closes the activity with "loadConversationList" set. Anything else goes to
            // onMessageSent(boolean, ChatMessage).
            if (!event.isBatch() && !event.isUpdate()) {
                // if we are sharing by app, then conversation has indeed been
                // created, but we want to leave the screen if it was a group
                // convo
                if (this.shareThisApp
                        && event.getMessage() != null
                        && event.getConversation().getRecipients().size() > 1
                        && event.isSuccessful()) {
                    // lets reload the conversation list

                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("loadConversationList", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }

                } else {
                    onMessageSent(event.isSuccessful(), event.getMessage());
                }
            } else {
                Logger.debug("ChatMessageEvent is an update");
                // reload the current conversation
                if (conversation != null &&
                        !TextUtils.isEmpty(conversation.getId()) &&
                        !TaskUtils.isRunning(messagesLoadTask, false)) {

                    // A single update waits 1000 ms and a batch reloads at once. The Handler posts
                    // to the calling thread's looper. The Runnable reads the conversation and row
                    // count when it runs, not when it is posted.
                    int delay = !event.isBatch() ? 1000 : 0;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            messagesLoadTask =
                                    new ConversationLoadTask(
                                            getMessageCount(),
                                            true,
                                            false,
                                            ChatMessageFragment.this);
                            messagesLoadTask.execute(conversation);
                        }
                    }, delay);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Passes agentLoadTask to TaskUtils.isRunning with true, as loadAgent does before starting
        // a new one.
        TaskUtils.isRunning(this.agentLoadTask, true);

        AppPreferences.unregister(this, false);

        // reset the active conversation
        AppPreferences.setActiveConversationId("");

        // pause the sync scheduler
        SyncScheduler.getInstance().stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Mirrors onPause. The active conversation id is set, which may be null for a new
     * conversation, sync resumes, the conversation is marked viewed and preferences are
     * registered.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (this.conversation != null) {
            AppPreferences.setActiveConversationId(this.conversation.getId());
        }

        // resume sync scheduler
        SyncScheduler.getInstance().start();

        AppPreferences.markConversationViewed(getActivity(), this.conversation);

        AppPreferences.register(this, false);
    }

    @Override
    public void onAddContactClicked() {
        // Posts an add-contact event carrying the current conversation for a subscriber to handle.
        EventBus.post(new ChatContactEvent(null, conversation, ChatContactEvent.EventType.AddContact, null));
    }

    /**
     * Removes the first participant whose address matches; with no match the set is unchanged. An
     * existing conversation for the remaining set is looked up. For a placeholder, or when none is
     * found, a new conversation with those participants and the old placeholder flag is used
     * instead. For example, removing B from a thread with A, B and the user switches to the
     * existing thread with A and the user, if one exists.
     */
    @Override
    public void onParticipantRemoved(String contactAddress) {
        ChatParticipant removeParticipant = null;

        for (ChatParticipant participant : conversation.getParticipants()) {
            if (participant.getAddress().equals(contactAddress)) {
                removeParticipant = participant;
                break;
            }
        }

        Set<ChatParticipant> newParticipants = new HashSet<>();
        newParticipants.addAll(conversation.getParticipants());

        if (removeParticipant != null) {
            newParticipants.remove(removeParticipant);
        }

        boolean newConversation = conversation.isPlaceholderConversation();

        conversation = chatService.findConversation(newParticipants);

        if (newConversation || conversation == null) {
            conversation = new ChatConversation();
            conversation.setParticipants(newParticipants);
            conversation.setIsPlaceHolderConversation(newConversation);
        }

        // startConversation repeats the lookup unless the conversation is a placeholder, then
        // clears the list and loads.
        startConversation(newParticipants);
    }

}
