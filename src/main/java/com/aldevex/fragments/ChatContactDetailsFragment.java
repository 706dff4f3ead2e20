/*
 * Builds the whole view in createContentView from the participant that newInstance put in the
 * arguments, filling a name, an avatar and a two-line list. The list rows are plain maps with
 * "label" and "phone" keys, which SimpleAdapter binds to text1 and text2 of the row layout. Every
 * lookup is guarded, so a missing view, argument or participant just leaves that part empty, and
 * the inflated view is returned either way.
 */
package com.aldevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.events.ChatContactEvent;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.widgets.WebImage;

import events.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog that shows a chat participant's name, avatar and phone numbers, and posts a PhoneSelected
 * event when any number in the list is tapped.
 */
public class ChatContactDetailsFragment extends BaseDialogFragment {

    /**
     * Also returned as the screen name by getScreenName.
     */
    public static final String TAG = ChatContactDetailsFragment.class.getSimpleName();

    /**
     * The participant and the conversation are stored as parcelables in the arguments, so both are
     * restored if the fragment is recreated.
     */
    public static ChatContactDetailsFragment newInstance(ChatParticipant contact, ChatConversation conversation) {
        ChatContactDetailsFragment frag = new ChatContactDetailsFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in createContentView and in the row click
        // handler.
        args.putParcelable("contact", contact);
        args.putParcelable("conversation", conversation);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public int getToolbarTitle() {
        // Returns 0, so no string resource is supplied for the toolbar title.
        return 0;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the view is returned for the base class to place.
        View          view    = inflater.inflate(R.layout.fragment_chat_contact_details,container,false);
        if(view != null) {
            Bundle args = getArguments();
            if(args != null) {
                // Declared final so the row click listener below can capture it.
                final ChatParticipant participant = (ChatParticipant) args.getParcelable("contact");
                if(participant != null) {
                    TextView nameView = view.findViewById(R.id.contact_name);
                    if(nameView != null) {
                        nameView.setText(participant.getName());
                    }
                    WebImage avatarView = view.findViewById(R.id.contact_avatar);
                    if(avatarView != null) {
                        // A null avatar URL is passed on as an empty string, so loadImage always
                        // gets a non-null value.
                        avatarView.loadImage(participant.getAvatarUrl()!=null?participant.getAvatarUrl():"");
                    }
                    ListView list = view.findViewById(R.id.contact_info_list);
                    if(list != null) {
                        // Example: a primary "111" with extras {home="111", work="222"} gives two
                        // rows, first the phone label with "111", then "work" with "222".
                        List<Map<String, String>> adapterData = new ArrayList<>();
                        String primary = participant.getPhone();
                        if(primary != null) {
                            //We want to add the primary first so it gets added at the top of the list
                            Map<String,String> phoneItem = new HashMap<>(2);
                            // The label for the primary row comes from a string resource, while
                            // extra rows use their map keys as they stand.
                            phoneItem.put("label",getString(R.string.phone));
                            phoneItem.put("phone",primary);
                            adapterData.add(phoneItem);
                        }
                        // Extra numbers are compared to the primary by value, not by label, so the
                        // same number stored under another label is still skipped.
                        for(Map.Entry<String,String> pair : participant.getPhoneNumbers().entrySet()) {
                            // When there is no primary, every extra number is listed.
                            if(primary == null || !pair.getValue().equals(primary)) {
                                //We want all of the additional numbers, but only if they're not
                                //already added as the 'primary'
                                Map<String,String> phoneItem = new HashMap<>(2);
                                phoneItem.put("label",pair.getKey());
                                phoneItem.put("phone",pair.getValue());
                                adapterData.add(phoneItem);
                            }
                        }
                        // The adapter needs a Context, so if the fragment is detached the list
                        // stays empty and has no click handler.
                        if(getActivity() != null) {
                            // The from-keys and to-ids pair by position, so "label" fills text1
                            // and "phone" fills text2 of each row.
                            list.setAdapter(new SimpleAdapter(getActivity(), adapterData,
                                    R.layout.list_chat_contact_detail,
                                    new String[]{"label", "phone"},
                                    new int[]{android.R.id.text1, android.R.id.text2}));

                            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The conversation is read from the arguments only when a row
                                    // is tapped, and it may be null. The event carries neither the
                                    // position nor the tapped number.
                                    ChatConversation conversation = (ChatConversation) getArguments().getParcelable("conversation");
                                    EventBus.post(new ChatContactEvent(participant,conversation, ChatContactEvent.EventType.PhoneSelected, null));
                                    // Tracked after the post with fixed strings, so every tap logs
                                    // the same event, whichever row was tapped.
                                    HsAnalytics.trackLabeledEvent("chat","select contact","from contact list");
                                }
                            });
                        }
                    }

                }
            }
        }
        // Returned even when some lookups failed, in which case those parts stay empty.
        return view;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }
}
