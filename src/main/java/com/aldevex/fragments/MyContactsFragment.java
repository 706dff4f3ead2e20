/*
 * Lists the user's MRA contacts, sorted by last name, and either opens a contact's details or
 * hands the picked contact to a waiting SaveToEvent. LoadContactsTask fetches the list in the
 * background and saves the result and any exception through setRetrievedList and setLastException,
 * which lets onCreate rebuild after a restore without another fetch. When a row is tapped with no
 * SaveToEvent, SaveContactTask loads the full contact and showContactProfile opens
 * ContactDetailsFragment. onStop cancels both tasks and onStart restarts a cancelled load, so
 * background results only reach a live view.
 */
package com.aldevex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.aldevex.R;
import com.aldevex.adapters.BaseApiAdapter;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.IMraContact;
import com.aldevex.apis.MraApi;
import com.aldevex.events.SaveToEvent;
import com.aldevex.views.ContactMenuOption;

import java.util.ArrayList;
import java.util.List;

import app.cyvelia.ContactLastNameComparator;
import events.EventBus;
import tasks.TaskUtils;

/**
 * Displays a list of MRA contacts.
 */
public class MyContactsFragment extends BaseFragment<IMraContact>
{
	public static final String TAG = MyContactsFragment.class.getSimpleName();

	protected ContactsAdapter contactsAdapter;
	protected LoadContactsTask loadTask;
	private SaveContactTask saveTask;
	private boolean readOnly;
	private View addButton;
	private SaveToEvent saveToEvent;

	/**
	 * @param saveToEvent optional event which triggered the fragment so that upon selecting a contact, the
	 * viewer will save to the provided {@link SaveToEvent}
	 * @return a new {@link MyContactsFragment}
	 */
	public static MyContactsFragment newInstance(SaveToEvent saveToEvent)
	{
		MyContactsFragment f = new MyContactsFragment();
		Bundle args = new Bundle();
		args.putBoolean("hide_header", true);
		args.putBoolean("read_only", true);
		args.putParcelable("save_to_event", saveToEvent);
		f.setArguments(args);
		return f;
	}

	/**
	 * Replaces a contact that compares equal, or adds it and re-sorts the list by last name.
	 */
	public void updateContactInAdapter(IMraContact contact)
	{
		if (contactsAdapter != null)
			contactsAdapter.addOrUpdate(contact);
	}

	/**
	 * Editing needs two things: a read_only argument that is false, and an API reporting Matrix or
	 * MRA. When there are no arguments, editing is off.
	 */
	public boolean canEditContacts()
	{
		boolean editable = getArguments() != null && !getArguments().getBoolean("read_only", false);
		return editable && MraApi.getShared().isMatrixOrMra();
	}

	/**
	 * Replaces loadTask, which onStart and onCreateView check to see whether a load is still
	 * pending.
	 */
	protected void loadContacts()
	{
		loadTask = new LoadContactsTask();
		loadTask.execute();
	}

	@Override
	public void registerSelf()
	{
		registerCallbacks(this);
	}

	protected void onContactClicked(View view, IMraContact c)
	{
		if (this.saveToEvent != null)
		{
			// Clicking on a contact selects the mra contact id as the provider for the save
			saveToEvent.setType(4);
			saveToEvent.setQuery(c.getId());
			EventBus.post(saveToEvent);
			return;
		}

		// Cancels any earlier details load, so only the latest tap opens a profile.
		TaskUtils.isRunning(saveTask, true);
		saveTask = new SaveContactTask(view);
		saveTask.execute(c);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_my_contacts, container, false);
		if (rootView != null)
		{
			boolean hideHeader = false;
			Bundle args = getArguments();
			if (args != null)
			{
				readOnly = args.getBoolean("read_only", false);
				hideHeader = args.getBoolean("hide_header", false);
				saveToEvent = args.getParcelable("save_to_event");
			}

			View title = rootView.findViewById(R.id.my_contacts_title);
			if (title != null)
			{
				title.setVisibility(hideHeader ? View.GONE : View.VISIBLE);
			}

			addButton = rootView.findViewById(R.id.btn_add_contact);
			// The add button gets its click action only when editing is allowed;
			// setAddButtonVisible applies the same check.
			if (addButton != null && canEditContacts())
			{
				addButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						EditContactFragment f = EditContactFragment.newInstance(null);
						FragmentUtils.showFragment(getFragmentManager(), f);
					}
				});
			}

			ListView listView = rootView.findViewById(android.R.id.list);
			listView.setAdapter(contactsAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// A tap on the row that is already selected is ignored, so repeated taps on
					// the same contact do not start extra loads.
					if (selectedIndex != position)
					{
						selectedIndex = position;
						onContactClicked(view, (IMraContact) parent.getAdapter().getItem(position));
					}
				}
			});

			// A recreated view matches the load state: while loading, the spinner shows and the
			// add button is hidden. Once a list is stored, the add button is shown.
			if (TaskUtils.isRunning(loadTask, false))
			{
				setAddButtonVisible(false);
				setLoadingVisible(true);
			}
			else if (getRetrievedList() != null)
			{
				setAddButtonVisible(true);
			}
		}

		return rootView;
	}

	/**
	 * The contact is also pushed into the adapter of any MyContactsFragment found under TAG before
	 * the details open, so the list reflects what is shown. fromMls adds the MLS analytics events.
	 */
	protected void showContactProfile(IMraContact contact, boolean fromMls)
	{
		FragmentManager fm = getFragmentManager();
		MyContactsFragment cf = (MyContactsFragment) FragmentUtils.findFragment(fm, MyContactsFragment.TAG);
		if (cf != null)
			cf.updateContactInAdapter(contact);

		ContactDetailsFragment f = ContactDetailsFragment.newInstance(contact, readOnly);
		FragmentUtils.showFragment(fm, f);

		if (fromMls)
		{
			HsAnalytics.trackLabeledEvent("mls integration", "view contact", "from mls menu");
			HsAnalytics.trackSegmentEvent(AnalyticsEvent.withMlsTypeOnly("Connect MLS Contact Profile Opened"));
		}
	}

	protected void setAddButtonVisible(boolean visible)
	{
		if (addButton != null && canEditContacts())
		{
			// A FloatingActionButton is animated with show and hide; any other view just switches
			// visibility.
			if (addButton instanceof FloatingActionButton)
			{
				if (visible)
					((FloatingActionButton) addButton).show();
				else
					((FloatingActionButton) addButton).hide();
			}
			else
				addButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public String getScreenName()
	{
		return TAG;
	}

	@Override
	public boolean onBackPressed()
	{
		// Returning false leaves back handling to the caller after the contact menu is reset and
		// an alert-mode screen is dismissed.
		EventBus.post(ContactMenuOption.SELECT_DEFAULT);
		if (isAlertMode())
			dismissDialog();
		return false;
	}

	@Override
	public int getDialogId()
	{
		return R.id.user_account_fragment_container;
	}

	@Override
	public int getToolbarTitle()
	{
		return R.string.my_contacts;
	}

	@Override
	public void onSucceeded()
	{
		// Reloads the list from the network whenever onSucceeded is called.
		loadContacts();
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);

		if (getActivity() != null)
			HsAnalytics.trackScreen(getActivity(), "mls contacts");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		contactsAdapter = new ContactsAdapter();
		// On restore the cached list is used first, then checkLastException(true); the network is
		// only hit when both come up empty.
		if (savedInstanceState != null)
		{
			List<IMraContact> contactList = getRetrievedList();
			if (contactList != null)
				contactsAdapter.setContacts(contactList);
			else if (!checkLastException(true))
				loadContacts();
		}
		else
			loadContacts();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// A load cancelled when the fragment stopped is started again on return.
		if (loadTask != null && loadTask.isCancelled())
			loadContacts();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Running load and save tasks are cancelled when the fragment stops, so their callbacks
		// do not touch a view that is gone; onStart loads the contacts again.
		TaskUtils.isRunning(loadTask, true);
		TaskUtils.isRunning(saveTask, true);
	}

	/**
	 * Runs the getContacts call off the main thread. An exception is returned as the task result
	 * instead of being thrown.
	 */
	class LoadContactsTask extends AsyncTask<Void, Void, Exception>
	{
		private List<IMraContact> contacts;

		@Override
		protected Exception doInBackground(Void... params)
		{
			try
			{
				contacts = MraApi.getShared().getContacts();
			}
			catch (Exception e)
			{
				return e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Exception result)
		{
			setLoadingVisible(false);
			if (result != null)
				checkException(result);

			if (result == null)
			{
				contactsAdapter.setContacts(contacts);
				setEmptyViewVisible(contacts == null || contacts.size() == 0);
				setAddButtonVisible(true);

				// If there is a deferred "contact" selected, show that now
				IMraContact contact = MraApi.getShared().getCurrentContact();
				if (contact != null && isVisible())
					showContactProfile(contact, false);
			}
			// The deferred contact is cleared even after a failure, so it is offered only once. On
			// failure contacts stays null, so the stored list is null and a restore falls back to
			// the saved exception or a reload.
			MraApi.getShared().setCurrentContact(null);
			setLastException(result);
			setRetrievedList(contacts);
			loadTask = null;
		}

		@Override
		protected void onPreExecute()
		{
			setAddButtonVisible(false);
			setLoadingVisible(true);
		}
	}

	@SuppressLint("StaticFieldLeak")
	class SaveContactTask extends AsyncTask<IMraContact, Void, Exception>
	{
		private IMraContact contact;
		private final View anchorView;

		public SaveContactTask(View view)
		{
			anchorView = view;
		}

		@Override
		protected Exception doInBackground(IMraContact... params)
		{
			try
			{
				// Load the fully populated contact details
				contact = MraApi.getShared().loadContactDetails(params[0]);
			}
			catch (Exception e)
			{
				return e;
			}
			return null;
		}

		@Override
		public void onCancelled(Exception result)
		{
			// Cancelling only hides the row's spinner; no profile opens.
			setProgressVisible(anchorView, false);
		}

		@Override
		public void onPostExecute(Exception result)
		{
			setProgressVisible(anchorView, false);
			// checkException is called even when result is null. The profile still opens on error,
			// with contact left null.
			checkException(result, false);

			showContactProfile(contact, true);
		}

		@Override
		public void onPreExecute()
		{
			setProgressVisible(anchorView, true);
		}
	}

	/**
	 * Backs the ListView. Each row shows the contact's display name in text1 of a reused or
	 * freshly inflated row view.
	 */
	class ContactsAdapter extends BaseApiAdapter
	{
		private List<IMraContact> contacts = new ArrayList<>();

		public ContactsAdapter()
		{
			super(getActivity());
		}

		public void addOrUpdate(IMraContact c)
		{
			if (!contacts.contains(c))
			{
				contacts.add(c);
				// The sort returns a new list, which replaces the field.
				contacts = ContactLastNameComparator.sortByLastName(contacts);
			}
			else
			{
				int index = contacts.indexOf(c);
				contacts.set(index, c);
			}
		}

		public void setContacts(List<IMraContact> list)
		{
			// Replaces the current rows. A null list leaves the adapter empty.
			contacts = list != null ? new ArrayList<>(list) : new ArrayList<IMraContact>();
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return contacts == null ? 0 : contacts.size();
		}

		@Override
		public Object getItem(int position)
		{
			return contacts.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = inflater.inflate(R.layout.list_generic_loadable_item, parent, false);
			if (convertView != null)
			{
				TextView text = convertView.findViewById(android.R.id.text1);
				if (text != null)
					text.setText(contacts.get(position).getDisplayName());
			}

			return convertView;
		}
	}
}
