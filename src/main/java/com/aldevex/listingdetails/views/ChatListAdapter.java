package com.aldevex.listingdetails.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.R;
import com.aldevex.chat.events.ChatListEvent;
import com.aldevex.chat.models.ChatConversation;

import events.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ConversationViewHolder>
{
	/**
	 * This stays false until the first setConversations call, so callers can tell placeholders
	 * from real data.
	 */
	boolean loaded;//true after the chat data has been set for the first time, see setConversations() below
	LayoutInflater inflater;
	List<ChatConversation> conversations;

	public ChatListAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);

		/*
			start with two placeholders: the "new" conversation entry and a placeholder entry
		 */
		conversations = new ArrayList<>();
		ChatConversation chatConversation = new ChatConversation();
		chatConversation.setIsPlaceHolderConversation(true);
		conversations.add(chatConversation);

		chatConversation = new ChatConversation();
		chatConversation.setIsPlaceHolderConversation(true);
		conversations.add(chatConversation);
	}

	public void setConversations(List<ChatConversation> conversations, boolean dataRefresh)
	{
		// A data refresh does not re-add the leading "new" placeholder, so the list then holds
		// only the given conversations.
		this.conversations.clear();

		if(!dataRefresh)
		{
			//first item is always the "place holder" / new chat button
			ChatConversation chatConversation = new ChatConversation();
			chatConversation.setIsPlaceHolderConversation(true);
			this.conversations.add(chatConversation);
		}

		this.conversations.addAll(conversations);//actual chat data if any

		if(!dataRefresh)
		{
			/*
				without conversations the second placeholder is gone, otherwise it is refreshed and
				the items after it are inserted
			 */
			if(conversations.size() == 0)
			{
				// The list shrinks from two placeholders to one, so only position 1 is reported as
				// removed. This notify is meaningful only on the first load.
				notifyItemRemoved(1);
			}
			else
			{
				// Position 0 is skipped because it is still the "new" entry. Rows beyond the old
				// count of two placeholders are reported as inserted.
				for(int i = 1; i < this.conversations.size(); i++)
				{
					if(i < 2) notifyItemChanged(i); else notifyItemInserted(i);
				}
			}
		}

		loaded = true;
	}


	@Override
	public int getItemCount()
	{
		return conversations != null ? conversations.size() : 0;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	@Override
	public void onBindViewHolder(final ConversationViewHolder holder2, int position)
	{
		ChatConversation chatConversation = conversations.get(position);
		// Position 0 is the clickable "new" entry even though it is a placeholder; only
		// placeholders after it are non-clickable.
		boolean isPlaceholder = chatConversation.isPlaceholderConversation() && position > 0;

		holder2.avatar.populate(chatConversation, isPlaceholder);
		holder2.itemView.setClickable(!isPlaceholder);


		String title = "";

		if(position == 0 && chatConversation.isPlaceholderConversation())
		{
			title = "New";
		}
		else if(position > 0 && !chatConversation.isPlaceholderConversation())
		{
			//show the name of the recipient if its a direct message
			if(chatConversation.getRecipients().size() <= 1)
			{
				title = chatConversation.getRecipients().iterator().next().getDisplayName();
			}
			else
			{
				title = "Group";
			}
		}

		holder2.title.setText(title);
	}

	@Override
	public ConversationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = inflater.inflate(R.layout.list_details_chat_avatar, parent, false);

		return new ConversationViewHolder(v);
	}

	public class ConversationViewHolder extends RecyclerView.ViewHolder
	{
		public ChatAvatarWidget avatar;
		public TextView title;

		public ConversationViewHolder(View itemView)
		{
			super(itemView);

			itemView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The conversation is looked up at click time through getAdapterPosition, so
					// it follows list changes made after binding; a tap while that position is
					// unknown is ignored.
					if(getAdapterPosition() == RecyclerView.NO_POSITION) return;
					EventBus.post(new ChatListEvent(conversations.get(getAdapterPosition()), false));
				}
			});

			avatar = itemView.findViewById(R.id.avatar);
			title = itemView.findViewById(R.id.title);
		}
	}
}
