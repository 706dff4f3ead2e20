/*
 * Shows the user's chat conversations in a swipeable list inside a dialog fragment, loading them
 * on a background task that either fetches from the server or reads ChatService's local copy,
 * depending on requiresServerUpdate. Each finished load fades the loading, empty, error and list
 * views in or out and posts a ChatListEvent on the EventBus, sometimes naming a conversation to
 * open. A swipe-left deletion removes the row at once but sends the server delete only when the
 * undo snackbar goes away without undo. Multi-row deletion runs through the adapter's selection
 * mode and the floating buttons. Saved state records the selection, whether the list had rows and
 * any pending new conversation, and onCreate reads these back.
 */
package com.aldevex.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatClient;
import com.aldevex.chat.ChatResult;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.SyncScheduler;
import com.aldevex.chat.events.ChatListEvent;
import com.aldevex.chat.exceptions.ChatAuthenticationException;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.util.KeyboardUtils;

import app.brand.BrandConfig;
import events.EventBus;
import app.chat.ui.ChatListAdapter;
import logging.Logger;
import events.MessageSentEvent;
import prefs.AppPreferences;
import swipe.SwipeCallback;
import tasks.TaskUtils;

import java.util.HashMap;
import java.util.List;

/**
 * The adapter reports selection-mode changes through onSelectionChanged, which swaps the floating
 * buttons and turns pull-to-refresh off or on.
 */
public class ChatListFragment extends BaseDialogFragment implements ChatListAdapter.SelectionListener {

	/**
	 * Also returned as the screen name.
	 */
	public static final String TAG = ChatListFragment.class.getSimpleName();

	/**
	 * Set in createContentView; every set*Visible helper does nothing while it is null.
	 */
	protected View rootView;

	protected RecyclerView recyclerView;

	/**
	 * Created in onCreate and attached to the RecyclerView in createContentView.
	 */
	protected ChatListAdapter adapter;

	/**
	 * Only one load is tracked here; each starter stops the previous task before replacing it, and
	 * onPostExecute sets it back to null.
	 */
	protected ConversationLoadTask loadTask;

	/**
	 * True means the next load fetches from the server. It is cleared only after a successful
	 * fetch, and set again by pull-to-refresh, by message events and by onCreate when the saved
	 * list was empty.
	 */
	protected boolean requiresServerUpdate = BaseApplication.getAppResources().getBoolean(R.bool.chat_server_enabled);

	/**
	 * Keeps the "list opened" analytics event to one per fragment instance, sent by the first load
	 * that does not end in an authentication error.
	 */
	protected boolean listOpenedLogged = false;

	/**
	 * Whether the content is being restored from saved state.
	 */
	protected boolean restoring;

	/**
	 * Worked out in onCreate. In portrait no row is marked selected and the empty view may show;
	 * in landscape the list pane stays visible even with no rows.
	 */
	protected boolean isPortrait;

	/**
	 * Set once the conversationId argument has been opened, so later loads do not open it again.
	 */
	protected boolean conversationSelected;

	/**
	 * Loads the conversation list off the main thread and applies the result to the views and the
	 * EventBus on the main thread.
	 */
	class ConversationLoadTask extends AsyncTask<Void, Long, List<ChatConversation>> {

		/**
		 * A silent load shows no loading spinner and may refresh the selected row instead of
		 * opening the argument conversation.
		 */
		private boolean silent;

		/**
		 * Written in doInBackground when the server returns an error, and read in onPostExecute.
		 */
		private Exception loadError;

		public ConversationLoadTask(boolean silent) {

			this.silent = silent;
		}

		@Override
		protected void onPreExecute() {

			Logger.debug("Requires Server Update (Background)? " + requiresServerUpdate);

			if(!this.silent) {

				// The spinner appears only if the task is still running after 250 ms, so quick
				// loads do not flash it; checkRunning with false serves here as a still-running
				// test.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {

						if(TaskUtils.checkRunning(ConversationLoadTask.this, false)) {

							setEmptyVisible(false);
							setErrorVisible(false);
							setListVisible(false);
							setLoadingVisible(true);
						}
					}
				}, 250);
			}
		}

		@Override
		protected List<ChatConversation> doInBackground(Void... params) {

			// Server path: a result with no error and a list clears the flag and returns the list;
			// an error is stored and null is returned; a result with no error and no list also
			// returns null but leaves the flag set, so the next load tries the server again.
			if(requiresServerUpdate) {
				ChatResult<List<ChatConversation>> result = ChatClient.newInstance().fetchConversations();
				if (!result.hasError() && result.getResult() != null) {
					requiresServerUpdate = false;
					return result.getResult();
				} else if (result.hasError()) {
					loadError = result.getError();
				}
				return null;
			} else {
				// Local path: no network request, just ChatService's current list.
				return ChatService.getInstance().getConversations();
			}
		}

		@Override
		protected void onPostExecute(List<ChatConversation> conversations) {

			setLoadingVisible(false);

			// An authentication error hands off to showAuthError and returns early, skipping the
			// event, the view changes and the reset of loadTask below.
			if (loadError != null && loadError instanceof ChatAuthenticationException) {

				showAuthError((ChatAuthenticationException)loadError);
				return;
			} else {
				// A failed load with no list is reported with a count of 0.
				if (!listOpenedLogged) {
					listOpenedLogged = true;
					HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperty("Connect Chat Conversation List Opened",
							"num_chat_convos", conversations != null ? conversations.size() : 0));
				}
				// broadcast that this list has refreshed
				if (conversations != null && shouldSelectFirst(conversations)) {
					// shouldSelectFirst has already required at least one row, so this event
					// always says the list is non-empty and carries the first conversation.
					EventBus.post(new ChatListEvent(true, conversations.size() > 0, conversations.get(0)));
					Logger.debug("Selecting first conversation in list after successful load");
				} else {
					// Example: a null list posts (false, false); an empty list posts (true,
					// false); a non-empty list in portrait posts (true, true).
					EventBus.post(new ChatListEvent(
						conversations != null, conversations != null && conversations.size() > 0
					));
				}
			}

			if (conversations != null) {
				setErrorVisible(false);
				// Example: portrait, not alert mode, 0 rows gives empty shown and list hidden;
				// landscape with 0 rows hides the empty view (setEmptyVisible also needs portrait)
				// and keeps the list pane shown.
				setEmptyVisible(conversations.size() == 0 && !isAlertMode());
				setListVisible(conversations.size() > 0 || isAlertMode() || !isPortrait);
				setNewButtonVisible(true);
				refreshList(this.silent);

				// get the conversation to select
				String conversationId = getConversationIdArg();
				// A silent load in landscape while the adapter is in selection mode refreshes the
				// selected row and asks for a sync. Otherwise a conversationId argument is opened
				// once.
				if(shouldRefreshSelected()) {
					adapter.refreshSelectedConversation();
					SyncScheduler.getInstance().requestSync(false);
					Logger.debug("Updating the currently selected conversation in list");
				} else if (!TextUtils.isEmpty(conversationId)) {
					openConversation(ChatService.getInstance().getConversation(conversationId));
				}
			} else {
				// A null list means the load failed; the error view offers a retry.
				setListVisible(false);
				setErrorVisible(true);
			}

			loadTask = null;
		}

		private String getConversationIdArg() {

			// Returns null once a conversation was opened or when no arguments or no
			// conversationId were given; an empty id is treated as absent by the caller.
			return (!conversationSelected && getArguments() != null && getArguments().containsKey("conversationId")) ?
				getArguments().getString("conversationId") : null;
		}

		private boolean shouldRefreshSelected() {
			return adapter.isSelectionMode() && silent && !isPortrait;
		}

		private boolean shouldSelectFirst(List<ChatConversation> conversations) {
			return !adapter.isSelectionMode() && conversations != null && conversations.size() > 0 &&
				!isPortrait && !isAlertMode();
		}

		/**
		 * An id that ChatService does not know gives null, leaving conversationSelected false so a
		 * later load tries again. The event's second value tells whether the conversation is
		 * already the adapter's selection.
		 */
		private void openConversation(ChatConversation selectedConversation) {
			if (selectedConversation != null) {
				EventBus.post(new ChatListEvent(
					selectedConversation,
					selectedConversation.equals(adapter.getSelectedConversation())
				));
				selectConversation(selectedConversation);
				conversationSelected = true;
			}
		}
	}

	/**
	 * Rotates the new-conversation button 0 to 225 degrees when entering delete mode and back when
	 * leaving. Visibility swaps at the end when entering and at the start when leaving, so the
	 * rotating button is visible in both directions. Nothing happens if either button is missing.
	 */
	private void animateNewToDeleteButton(boolean deleteMode) {
		final View newConversationButton = rootView.findViewById(R.id.btn_new_conversation);
		final View deleteCancelButton = rootView.findViewById(R.id.btn_delete_cancel);
		if (newConversationButton != null && deleteCancelButton != null) {
			ObjectAnimator swordfishAnimator = ObjectAnimator.ofFloat(
				newConversationButton, "rotation", (deleteMode ? 0.0f : 225.0f), (deleteMode ? 225.0f : 0f)
			);
			swordfishAnimator.setDuration(300);
			swordfishAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					if (!deleteMode) {
						newConversationButton.setVisibility(View.VISIBLE);
						deleteCancelButton.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (deleteMode) {
						newConversationButton.setVisibility(View.GONE);
						deleteCancelButton.setVisibility(View.VISIBLE);
					}
				}

				@Override public void onAnimationCancel(Animator animation) {}
				@Override public void onAnimationRepeat(Animator animation) {}
			});
			swordfishAnimator.start();
		}
	}

	/**
	 * Fades a view in or out using the standard specified duration for animations.
	 * @param view View to fade, will be shown or hidden when fully in or out.
	 * @param fadeIn true to fade the view into display, false to fade out the view and a visibility of GONE.
	 */
	private void fadeView(final View view, final boolean fadeIn) {

		// A fade-in makes the view VISIBLE before the alpha rises; a fade-out sets GONE only after
		// alpha reaches 0, so views hidden this way take no layout space.
		view.animate().alpha(fadeIn ? 1.0f : 0.0f).setDuration(275).setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

				if(fadeIn) {
					view.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onAnimationEnd(Animator animation) {

				if(!fadeIn) {
					view.setVisibility(View.GONE);
				}
			}
			@Override
			public void onAnimationCancel(Animator animation) {

			}
			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		}).start();
	}

	/**
	 * The id is stored even when null; the load task treats null or empty as "open nothing".
	 */
	public static ChatListFragment newInstance(String conversationId) {

		ChatListFragment fragment = new ChatListFragment();
		Bundle args = new Bundle();
		args.putString("conversationId", conversationId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Clears the selection before scrolling back to the first row.
	 */
	public void scrollToTop()
	{
		if( adapter != null )
		{
			adapter.setSelectedConversation(null);
			recyclerView.smoothScrollToPosition(0);
		}
	}

	/**
	 * Wraps the text in a font tag so snackbar messages render white; the text goes into the HTML
	 * as-is.
	 */
	protected CharSequence wrapWhiteHtml(CharSequence str) {

		String formattedString = "<font color=\"#ffffff\">" + str + "</font>";
		return Html.fromHtml(formattedString);
	}

	/**
	 * Counts the adapter's conversation list, while updateEmptyState counts the adapter's items.
	 */
	public boolean hasConversations() {

		return adapter != null && adapter.getConversations().size() > 0;
	}

	public boolean isInSelectionMode() {

		return adapter != null && adapter.isSelectionMode();
	}

	public void setRestoring(boolean restoring) {
		this.restoring = restoring;
	}

	/**
	 * A non-silent load, so the delayed spinner may show; whether it reads the server depends on
	 * the current requiresServerUpdate.
	 */
	public void reloadConversations() {

		loadConversations(false);
	}

	public void loadConversations(boolean silent) {

		// stop anything already loading
		TaskUtils.checkRunning(loadTask, true);

		// The thread-pool executor lets the load run alongside other AsyncTasks instead of waiting
		// in the default serial queue.
		loadTask = new ConversationLoadTask(silent);
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected void showAuthError(ChatAuthenticationException error) {

		// Does nothing once the fragment has no view or no activity.
		View rootView = getView();
		if(rootView == null) {
			return;
		}

		Activity activity = getActivity();
		if(activity != null) {
			ChatService.handleAuthenticationError(activity, error, true);
		}
	}

	/**
	 * Acts only when the list has become empty: in portrait the empty view replaces the list, in
	 * landscape the list pane stays, and an event reports a successful but empty list.
	 */
	protected void updateEmptyState() {

		boolean hasConversations = adapter.getItemCount() > 0;
		if (!hasConversations) {
			setListVisible(!isPortrait);
			setEmptyVisible(isPortrait);
			EventBus.post(new ChatListEvent(true, false));
		}
	}

	/**
	 * Used after an undo puts a row back, to show the list again and report the restored
	 * conversation.
	 */
	protected void showConversation(ChatConversation conversation) {

		boolean hasConversations = adapter.getItemCount() > 0;
		if (hasConversations) {
			setListVisible(true);
			setEmptyVisible(false);
			EventBus.post(new ChatListEvent(true, true, conversation));
		}
	}

	/**
	 * The row leaves the adapter right after the snackbar is shown, but the server copy stays
	 * until the snackbar is dismissed for a reason other than its undo action.
	 */
	protected void deleteWithUndo(final RecyclerView.ViewHolder viewHolder) {

		if(adapter == null) {
			return;
		}

		final Resources resources = BaseApplication.getAppResources();
		final CharSequence labelText = wrapWhiteHtml(resources.getText(R.string.conversation_deleted));
		final int position = viewHolder.getAdapterPosition();
		// Captured now because the row is removed below and undo puts it back at this same index.
		final ChatConversation conversationToDelete = adapter.getConversations().get(position);
		final Snackbar snackBar = Snackbar.make(rootView, labelText, Snackbar.LENGTH_LONG);
		snackBar.setCallback(new Snackbar.Callback() {
			@Override
			public void onDismissed(Snackbar snackbar, int event) {
				super.onDismissed(snackbar, event);
				// The server delete runs when the snackbar times out, is swiped away, is replaced
				// by another snackbar or is dismissed in code; an undo action leaves the
				// conversation on the server.
				if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT
					|| event == Snackbar.Callback.DISMISS_EVENT_SWIPE
					|| event == Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE
					|| event == Snackbar.Callback.DISMISS_EVENT_MANUAL) {
					deleteConversationsOnServer(conversationToDelete);
				}
			}

			@Override
			public void onShown(Snackbar snackbar) {
				super.onShown(snackbar);
				// onShown comes after the removal at the end of this method, so the empty check
				// sees the shortened list.
				updateEmptyState();
			}
		}).setActionTextColor(ContextCompat.getColor(getActivity(), R.color.primary_color)).setAction(
			R.string.undo_delete, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					snackBar.setCallback(null); // remove this listener so that the delete hook doesn't fire
					if (adapter != null) {
						adapter.insertConversation(conversationToDelete, position);
					}
					showConversation(conversationToDelete);
					if (recyclerView != null && position == 0) {
						recyclerView.scrollToPosition(0);
					}

					// Showing this second snackbar would dismiss the first with a consecutive
					// event, which would trigger the server delete if the callback above were
					// still set.
					CharSequence labelText = resources.getText(R.string.conversation_restored);
					CharSequence fancyLabelText = wrapWhiteHtml(labelText);
					Snackbar.make(rootView, fancyLabelText, Snackbar.LENGTH_SHORT).show();
				}
			}
		);
		snackBar.show();
		// Removal follows show(), so the shown snackbar always refers to a conversation already
		// taken out of the list.
		adapter.removeConversation(conversationToDelete);
	}

	/**
	 * Only acts while a new conversation is pending: its placeholder rows are removed and the
	 * empty and list views follow the remaining rows. Called when the dialog is dismissed.
	 */
	public void exitSelectionMode() {

		if (adapter != null && adapter.isNewConversationPending()) {
			adapter.removePlaceholderConversations();
			setEmptyVisible(!hasConversations());
			setListVisible(hasConversations());
		}
	}

	public void setRequiresServerUpdate(boolean requiresServerUpdate) {

		this.requiresServerUpdate = requiresServerUpdate;
	}

	/**
	 * Ignored in portrait, where rows are never marked selected.
	 */
	public void selectConversation(ChatConversation conversation) {

		if (!isPortrait && adapter != null) {
			adapter.setSelectedConversation(conversation);
		}
	}

	/**
	 * Null or zero conversations do nothing. After the request a silent reload starts; this method
	 * does not set requiresServerUpdate, so the reload reads the server only if the flag was
	 * already set. Unlike loads, this task uses execute() and so the default serial executor.
	 */
	protected void deleteConversationsOnServer(final ChatConversation... conversations) {

		if (conversations != null && conversations.length > 0) {
			Logger.debug("Starting server delete request");
			new AsyncTask<Void, Void, Void>() {
				@Override
				public Void doInBackground(Void... params) {
					ChatClient chatClient = ChatClient.newInstance();
					chatClient.deleteConversations(conversations);
					return null;
				}

				@Override
				public void onPostExecute(Void results) {

					TaskUtils.checkRunning(loadTask, true);
					loadTask = new ConversationLoadTask(true);
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}.execute();
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
		if (rootView != null) {

			View emptyListView = rootView.findViewById(R.id.empty_list_view);
			if (emptyListView != null)
			{
				TextView emptyTitle = emptyListView.findViewById(R.id.empty_list_title);
				TextView emptyText = emptyListView.findViewById(R.id.empty_list_text);
				BrandConfig brandConfig = BrandConfig.getInstance();
				// A brand flag swaps the empty-list texts for variants; the same flag hides the
				// new-conversation button in setNewButtonVisible.
				if (brandConfig.getBoolean("mraDisableIdx"))
				{
					emptyTitle.setText(R.string.no_conversations_title_no_idx);
					emptyText.setText(R.string.no_conversations_text_no_idx);
				}
			}

			View errorView = rootView.findViewById(R.id.error_retry_view);
			if (errorView != null) {
				// Retry is a non-silent load, so the spinner can return after the delay.
				errorView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						TaskUtils.checkRunning(loadTask, true);
						loadTask = new ConversationLoadTask(false);
						loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
			}

			SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(
				R.id.swipe_refresh_layout
			);
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setOnRefreshListener(
					new SwipeRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh() {

							// Pull-to-refresh always goes to the server but loads silently,
							// relying on the swipe indicator instead of the spinner;
							// setLoadingVisible stops that indicator.
							requiresServerUpdate = true;
							loadConversations(true);
						}
					}
				);
			}

			recyclerView = rootView.findViewById(R.id.chat_conversation_list_view);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setAdapter(adapter);
			// Setting the adapter before onCreate's adapter exists would attach null, so this
			// relies on onCreate running first.
			recyclerView.setHasFixedSize(true);
			
			// No drag directions and only left swipes; each completed swipe starts an undoable
			// delete.
			SwipeCallback swipeHandler = new SwipeCallback(
				0, ItemTouchHelper.LEFT, R.color.primary_color_dark, R.drawable.icv_delete_white_24dp, new SwipeCallback.Listener() {
					@Override
					public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

						deleteWithUndo(viewHolder);
					}
				}
			);
			ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeHandler);
			itemTouchHelper.attachToRecyclerView(recyclerView);
			
			final FloatingActionButton deleteCancelButton = rootView.findViewById(R.id.btn_delete_cancel);
			if (deleteCancelButton != null) {
				deleteCancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (adapter != null) {
							// Leaves selection mode without deleting, so no count is reported.
							adapter.toggleSelectionMode(false);
						}
					}
				});
			}
			
			final FloatingActionButton deleteConfirmButton = rootView.findViewById(R.id.btn_delete_confirm);
			if (deleteConfirmButton != null) {
				deleteConfirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (adapter != null) {
							deleteConversationsOnServer(adapter.getSelectedConversations());
							// Ending selection mode with delete removes the ticked rows and reports
							// their count.
							adapter.toggleSelectionMode(true);
							updateEmptyState();
						}
					}
				});
			}
			
			final FloatingActionButton newConversationButton = rootView.findViewById(R.id.btn_new_conversation);
			if (newConversationButton != null) {

				newConversationButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A null conversation in the event asks listeners to start composing a new
						// chat.
						EventBus.post(new ChatListEvent(null, false));

						HsAnalytics.trackLabeledEvent(
							"chat",
							"compose chat",
							"from conversation list"
						);

						HashMap props = new HashMap<>();
						props.put("source", "from conversation list");
						HsAnalytics.trackSegmentEvent(AnalyticsEvent.withProperties("Connect Chat Opened", props));
					}
				});
			}

			// When restoring, visibility is set straight from the adapter's rows instead of
			// waiting for a load, and the flag is cleared so later views start normally.
			if (this.restoring) {
				setEmptyVisible(!hasConversations());
				setErrorVisible(false);
				setLoadingVisible(false);
				setListVisible(hasConversations());
				setNewButtonVisible(true);
				setRestoring(false);
			}

			if (savedInstanceState != null && !hasConversations() && !isAlertMode()) {
				setEmptyVisible(true);
				setListVisible(false);
			}

			// A load that was still running when state was saved with an empty list is restarted
			// here.
			if (savedInstanceState != null && savedInstanceState.getBoolean("loadConversationList", false)) {
				loadConversations(false);
			}
		}
		return rootView;
	}

	protected void setEmptyVisible(boolean visible) {

		if (rootView != null) {

			View emptyView = rootView.findViewById(R.id.empty_list_view);
			if (emptyView != null) {

				// The empty view is shown only in portrait, whatever the caller asks for.
				fadeView(emptyView, visible && isPortrait);
			}
		}
	}

	protected void setErrorVisible(boolean visible) {

		if (rootView != null) {
			View errorView = rootView.findViewById(R.id.error_retry_view);
			if (errorView != null) {

				fadeView(errorView, visible);
			}
		}
	}

	public void setListVisible(boolean visible) {

		if (rootView != null)
		{
			View listView = rootView.findViewById(R.id.swipe_refresh_layout);
			if (listView != null) {

				fadeView(listView, visible);
			}
		}
	}

	@Override
	public String getScreenName() {

		return TAG;
	}

	protected void setLoadingVisible(boolean visible) {

		if (rootView != null) {

			View progress = rootView.findViewById(android.R.id.progress);
			if (progress != null) {

				fadeView(progress, visible);
			}

			SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(
				R.id.swipe_refresh_layout
			);
			if (swipeRefreshLayout != null) {
				// The swipe indicator is stopped on every call, showing or hiding, so any load's
				// end also ends a pull-to-refresh.
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	protected void setNewButtonVisible(boolean visible) {

		if (rootView != null) {

			final FloatingActionButton newConversationButton = rootView.findViewById(R.id.btn_new_conversation);
			if (newConversationButton != null) {

				BrandConfig brandConfig = BrandConfig.getInstance();
				// The brand flag wins: with it set, the button stays hidden even when visible is
				// true.
				if (brandConfig.getBoolean("mraDisableIdx"))
				{
					newConversationButton.hide();
				}
				else if (visible) {
					newConversationButton.show();
				} else {
					newConversationButton.hide();
				}
			}
		}
	}

	public void refreshList(boolean silent) {

		// silent is only logged; the adapter is always fully redrawn.
		Logger.debug("updateList(" + silent + ")");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getDialogId() {

		return R.id.chat_list_container;
	}

	@Override
	public int getToolbarTitle() {
		return R.string.chat_title;
	}

	@Override
	public void onSelectionChanged(boolean isSelectionMode, int count) {
		if (recyclerView != null) {
			// The tag holds the current selection mode as a Boolean on the list view.
			recyclerView.setTag(isSelectionMode);
		}

		// show or hide the delete button
		final FloatingActionButton deleteConfirmButton = rootView.findViewById(R.id.btn_delete_confirm);
		if (deleteConfirmButton != null) {
			if (isSelectionMode) {
				deleteConfirmButton.show();
			} else {
				deleteConfirmButton.hide();
			}
		}

		// change the button to delete mode with animation
		animateNewToDeleteButton(isSelectionMode);

		// disable pull to refresh during selection mode
		final View swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setEnabled(!isSelectionMode);
		}

		// show the message indicating items were deleted
		if (!isSelectionMode && count > 0) {
			Resources resources = BaseApplication.getAppResources();
			String labelText = resources.getQuantityString(R.plurals.conversation_deleted, count, count);
			CharSequence fancyLabelText = wrapWhiteHtml(labelText);

			Snackbar snackbar = Snackbar.make(rootView, fancyLabelText, Snackbar.LENGTH_LONG);
			snackbar.show();
			updateEmptyState();
		}
	}

	@Override
	public void onAttach(Context activity) {

		super.onAttach(activity);

		// track screen
		if(getAnalyticsName() != null && getActivity() != null) {
			HsAnalytics.trackScreen(getActivity(), getAnalyticsName());
		}
	}

	@Override
	public boolean onBackPressed() {

		if(rootView == null) {
			return false;
		}

		final View deleteConfirmButton = rootView.findViewById(R.id.btn_delete_confirm);
		// A visible delete-confirm button is taken to mean selection mode is on. Back then leaves
		// selection mode with count 0, so no deletion message shows, and the press is consumed.
		if (deleteConfirmButton != null && deleteConfirmButton.getVisibility() == View.VISIBLE) {
			onSelectionChanged(false, 0);
			if (adapter != null) {
				adapter.toggleSelectionMode(false);
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

		super.onCancel(dialog);

		// Drops the fragment as ChatService's listener when the dialog is cancelled.
		ChatService.getInstance().setListener(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Logger.debug("onCreate() was called: " + (savedInstanceState != null));

		String selectedConversationId = null;
		boolean isTemporaryConversation = false;

		if (savedInstanceState != null) {
			selectedConversationId = savedInstanceState.getString("selectedConversation");
			// Example: state saved with 5 rows restores false, so the next load reads locally;
			// state saved with no rows restores true and the next load fetches from the server.
			requiresServerUpdate = !savedInstanceState.getBoolean("hasConversationList", false);
			restoring = true;
			isTemporaryConversation = savedInstanceState.getBoolean("hasTemporaryConversation", false);
			Logger.debug("Requires Server Update? " + requiresServerUpdate);
		}

		// determine initial state
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// initialize the adapter
		adapter = new ChatListAdapter(getActivity(), (!isPortrait && !isAlertMode()), this);
		adapter.selectConversationById(selectedConversationId);
		adapter.setNewConversationPending(isTemporaryConversation);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// cancel load task
		TaskUtils.checkRunning(loadTask, true);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		super.onDismiss(dialog);

		exitSelectionMode();
	}

	public void onEvent(MessageSentEvent messageEvent) {

		Logger.debug("ChatMessageEvent: " + messageEvent.isSuccess() + " " + messageEvent.isNewConversation() + " " + messageEvent.isConversationChanged());

		// ignore events while a temporary conversation is shown
		if (adapter != null && adapter.isNewConversationPending()) {
			return;
		}

		// A message that created or changed a conversation forces a silent server reload.
		if (messageEvent.isSuccess() && (messageEvent.isNewConversation() || messageEvent.isConversationChanged())) {

			requiresServerUpdate = true;

			TaskUtils.checkRunning(loadTask, true);
			loadTask = new ConversationLoadTask(true);
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (messageEvent.isMessageUpdate()) {

			if(messageEvent.isMarkedRead()) {
				Logger.debug("Updating conversation after it was marked as read");
				// A conversation marked read only needs its row redrawn.
				adapter.refreshSelectedConversation();
			} else if (adapter.isNewConversationPending()) {
				adapter.removePlaceholderConversations();
				adapter.notifyDataSetChanged();
			} else if (messageEvent.getConversation() != null) {
				adapter.refreshSelectedConversation();
				// The conversation with the new message is moved in the list and the list scrolls
				// to the first row.
				adapter.moveSelectedConversation(messageEvent.getConversation());
				recyclerView.getLayoutManager().scrollToPosition(0);
			}
		}
	}

	@Override
	public void onPause() {

		super.onPause();

		// Paired with the register call in onResume.
		AppPreferences.unregister(this, true);
	}

	@Override
	public void onResume() {

		super.onResume();

		KeyboardUtils.hideKeyboard(getView());

		AppPreferences.register(this, true);

		if (adapter != null && getActivity() != null) {
			// The unread count is recomputed only when some loaded conversation is unread.
			if (AppPreferences.hasUnread(adapter.getConversations())) {

				AppPreferences.updateUnreadCount(getActivity(), adapter.getConversations());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		Logger.debug("onSaveInstanceState() was called");

		// save the selected conversation if there is one
		ChatListAdapter currentAdapter = adapter;
		// The selected id is saved only when there is a selection; onCreate passes it, or null, to
		// the adapter.
		ChatConversation selectedConversation = currentAdapter.getSelectedConversation();
		if (selectedConversation != null) {
			outState.putString("selectedConversation", selectedConversation.getId());
		}

		// save the conversation list status
		outState.putBoolean("hasConversationList", (currentAdapter != null && currentAdapter.getItemCount() > 0));
		outState.putBoolean("hasTemporaryConversation", (currentAdapter != null && currentAdapter.isNewConversationPending()));
		// Only an empty list records whether a load was in progress, so createContentView can
		// restart it.
		if (!hasConversations()) {
			outState.putBoolean("loadConversationList", TaskUtils.checkRunning(loadTask, false));
		}
	}
}
