/*
 * Backs a list of conversations, inflating list_chat_contact rows. Each row shows the conversation
 * title as seen by the current participant, its timestamp, and the avatars of the other
 * participants. The constructor copies the given conversations into its own list, so later changes
 * to the caller's list do not show up.
 */
package com.aldevex.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aldevex.R;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.MultiAvatarView;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends BaseAdapter {

	private List<ChatConversation> conversations;
	private Context context;
	private ChatParticipant currentParticipant;

	public ContactsListAdapter(Context context, ChatParticipant participant, List<ChatConversation> newConversations) {
		this.context = context;
		currentParticipant = participant;
		conversations = new ArrayList<ChatConversation>();
		// A null or empty list leaves the adapter with zero rows.
		if (newConversations != null && newConversations.size() > 0) {
			conversations.addAll(newConversations);
		}
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old content, so each field below is set again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_chat_contact, parent, false);
		}
		ChatConversation conversation = conversations.get(position);
		TextView tv = (TextView) ViewUtils.findViewCached(convertView, R.id.contact_names);
		if (tv != null) {
			tv.setText(conversation.getConversationTitle(currentParticipant));
		}
		tv = (TextView) ViewUtils.findViewCached(convertView, R.id.chat_timestamp);
		if (tv != null) {
			tv.setText(conversation.getTimeStamp());
		}
		List<String> thumbs = new ArrayList<String>();
		for (ChatParticipant p : conversation.getParticipants()) {
			// Only other participants with a non-empty avatar URL are included, so the list may be
			// empty.
			if (!p.equals(currentParticipant) && p.getAvatarUrl() != null && !p.getAvatarUrl().isEmpty()) {
				thumbs.add(p.getAvatarUrl());
			}
		}
		MultiAvatarView multiAvatarView = (MultiAvatarView) ViewUtils.findViewCached(convertView, R.id.avatar_container);
		multiAvatarView.setAvatarUrls(thumbs);
		return convertView;
	}

}
