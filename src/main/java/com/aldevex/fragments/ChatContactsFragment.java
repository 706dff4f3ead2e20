/*
 * Shows a tabbed contact picker dialog with an "All" page that merges service and phone contacts
 * under section headers, a phone page, and a third service page that exists only when the service
 * returned contacts. onCreate loads and sorts the service contacts and reads the phone contacts.
 * createContentView then builds ContactsPagerAdapter, whose page count depends on that service
 * list, so onCreate must run first. Each page is a ListView backed by ContactListAdapter, and
 * search text is sent through the pager adapter to every page already built, each filtering on a
 * background ContactSearchTask. Tapping a real contact posts a ContactSelected event with the
 * conversation from the arguments and the views to use in a shared-element transition.
 */
package com.aldevex.fragments;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.chat.ChatService;
import com.aldevex.chat.ContactResolver;
import com.aldevex.chat.events.ChatContactEvent;
import com.aldevex.chat.models.ChatConversation;
import com.aldevex.chat.models.ChatParticipant;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.util.PermissionHelper;
import com.aldevex.util.ViewUtils;
import com.aldevex.widgets.CustomFontEditText;
import com.aldevex.widgets.MultiAvatarView;

import events.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Participants with the ids HEADER_VIEW and NO_CONTACTS_VIEW are sentinel rows mixed into the
 * lists: the list adapter draws them as section headers or empty-state rows, clicks ignore both,
 * and search drops only headers.
 */
public class ChatContactsFragment extends BaseDialogFragment
{
  public static final String TAG = ChatContactsFragment.class.getSimpleName();
  /**
   * Loaded and sorted in onCreate; createPageContent may append a placeholder row to this same
   * list when it is empty.
   */
  protected List<ChatParticipant> serviceContacts;
  /**
   * Reassigned by refreshPager; page 1 appends a placeholder to this list in place when it is
   * empty.
   */
  protected List<ChatParticipant> phoneContacts;
  protected ContactsPagerAdapter pagerAdapter;
  /**
   * Assigned in createContentView, so it is null until the view exists, which applyPendingFilter
   * checks for.
   */
  protected CustomFontEditText searchField;

  /**
   * Receives a search result on the main thread from ContactSearchTask.onPostExecute.
   */
  protected interface ContactFilterCallback
  {
    void onResult(List<ChatParticipant> result);
  }

  private List<ChatParticipant> loadContacts()
  {
    List<ChatParticipant> list = ChatService.getInstance().getContacts();
    return list;
  }

  /**
   * The conversation is stored under "selectedConversation" and read back in onContactClicked,
   * where it is attached to the selection event.
   */
  public static ChatContactsFragment newInstance(final ChatConversation selectedConversation)
  {
    final ChatContactsFragment fragment = new ChatContactsFragment();
    final Bundle args = new Bundle();

    args.putParcelable("selectedConversation", selectedConversation);

    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Sorts the list in place by name, ignoring case; null elements compare as equal to anything.
   */
  private void sortByName(final List<ChatParticipant> contacts)
  {
    Collections.sort(contacts, new Comparator<ChatParticipant>() {
        @Override
        public int compare(ChatParticipant lhs, ChatParticipant rhs)
        {
          if(lhs == null || rhs == null) {
            return 0;
          }

          return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
      });
  }

  /**
   * Rereads the phone contacts and installs a fresh pager adapter, so all cached page views and
   * any active filters are dropped; the page count is worked out again from the current size of
   * serviceContacts.
   */
  public void refreshPager()
  {
    if(getView() != null) {
      phoneContacts = ContactResolver.getAllParticipants(getActivity());
      pagerAdapter = new ContactsPagerAdapter(serviceContacts.size() > 0 ? 3 : 2);
      ViewPager pager = getView().findViewById(R.id.view_pager);
      pager.setAdapter(pagerAdapter);
    }
  }

  /**
   * Posts to a Handler on the calling thread's looper and runs 10 ms later, reapplying the current
   * search text to the pages built by then; an empty field leaves the pages unfiltered.
   */
  public void applyPendingFilter()
  {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run()
      {
        if(pagerAdapter != null && searchField != null) {
          Editable filterText = searchField.getText();

          if(!TextUtils.isEmpty(filterText)) {
            pagerAdapter.filter(filterText);
          }
        }
      }
    }, 10);
  }

  /**
   * Needs serviceContacts from onCreate to choose 2 or 3 pages; setupWithViewPager gives the tabs
   * their titles from getPageTitle.
   */
  @Override
  protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    View content = inflater.inflate(R.layout.fragment_chat_contacts, container, false);

    if(content != null) {
      pagerAdapter = new ContactsPagerAdapter(serviceContacts.size() > 0 ? 3 : 2);
      ViewPager pager = content.findViewById(R.id.view_pager);
      pager.setAdapter(pagerAdapter);

      TabLayout tabBar = content.findViewById(R.id.sliding_tab_view);
      tabBar.setupWithViewPager(pager);

      searchField = content.findViewById(android.R.id.edit);

      searchField.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
          // Each change of text restarts the search on every cached page; an empty string returns
          // each page to its full list.
          pagerAdapter.filter(s);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
      });
    }

    return content;
  }

  @Override
  public String getScreenName()
  {
    return TAG;
  }

  @Override
  public int getToolbarTitle()
  {
    return 0;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    serviceContacts = loadContacts();

    if(serviceContacts.size() > 0) {
      sortByName(serviceContacts);
    }

    if(getActivity() != null) {
      phoneContacts = ContactResolver.getAllParticipants(getActivity());
    }
  }

  /**
   * If READ_CONTACTS is not granted, asks for it with request code 2.
   */
  @Override
  public void onStart()
  {
    super.onStart();

    try {
      PermissionHelper.ensurePermission(Manifest.permission.READ_CONTACTS);
    }
    catch(final PermissionDeniedException e) {
      PermissionHelper.requestPermission(getActivity(), null, 2, Manifest.permission.READ_CONTACTS);
    }
  }

  /**
   * Builds pages lazily and caches them by position, so a page removed by destroyItem comes back
   * with the same adapter and filter state.
   */
  class ContactsPagerAdapter extends PagerAdapter
  {
    private final int pageCount;
    SparseArray<View> pageViews;

    public ContactsPagerAdapter(int pageCount)
    {
      super();
      this.pageCount = pageCount;
      pageViews = new SparseArray<View>(pageCount);
    }

    /**
     * For example, with 3 service and 0 phone contacts on a three-page pager, page 0 gets a
     * service header and 3 rows, then a phone header and a placeholder row. With 0 service
     * contacts there are two pages, and the service section is skipped.
     */
    private ContactListAdapter createPageContent(int position)
    {
      ContactListAdapter adapter = new ContactListAdapter();

      // position 0 = all
      // position 1 = phone contacts
      // position 2 = service contacts

      if(position == 1) {
        // Adding to the shared field means page 0, if built afterwards, sees one phone entry and
        // lists the placeholder under its header.
        if(phoneContacts.size() == 0) {
          phoneContacts.add(new ChatParticipant("NO_CONTACTS_VIEW", "No contacts found!"));
        }

        adapter.appendItems(phoneContacts);
      }
      else if(position == 2) {
        if(serviceContacts.size() == 0) {
          serviceContacts.add(new ChatParticipant("NO_CONTACTS_VIEW", "No contacts found!"));
        }

        adapter.appendItems(serviceContacts);
      }
      else {
        List<ChatParticipant> service = new ArrayList<ChatParticipant>();
        List<ChatParticipant> phone = new ArrayList<ChatParticipant>();

        // When both sources are empty, the page shows a single placeholder with no headers.
        if(serviceContacts.size() == 0 && phoneContacts.size() == 0) {
          phone.add(new ChatParticipant("NO_CONTACTS_VIEW", "No contacts found!"));
          adapter.appendItems(phone);
        }
        else {
          // The service section appears only when the pager has three pages; the header goes at
          // index 0 of a copy, leaving the field unchanged.
          if(pageCount == 3) {
            if(serviceContacts.size() > 0) {
              service.addAll(serviceContacts);
              service.add(0, new ChatParticipant("HEADER_VIEW", "HOMESPOTTER CONTACTS"));
              adapter.appendItems(service);
            }
            else if(serviceContacts.size() == 0 && phoneContacts.size() > 0) {
              service.add(new ChatParticipant("HEADER_VIEW", "HOMESPOTTER CONTACTS"));
              service.add(new ChatParticipant("NO_CONTACTS_VIEW", "No contacts found!"));
              adapter.appendItems(service);
            }
          }

          if(phoneContacts.size() > 0) {
            phone.addAll(phoneContacts);
            phone.add(0, new ChatParticipant("HEADER_VIEW", "YOUR CONTACTS"));
            adapter.appendItems(phone);
          }
          else {
            phone.add(new ChatParticipant("HEADER_VIEW", "YOUR CONTACTS"));
            phone.add(new ChatParticipant("NO_CONTACTS_VIEW", "No contacts found!"));
            adapter.appendItems(phone);
          }
        }
      }

      return adapter;
    }

    /**
     * Skips sentinel rows. For a real contact, it gives the avatar and name views transition names
     * so they can act as shared elements, posts the selection event, and logs an analytics event.
     */
    protected void onContactClicked(final AdapterView<?> parent, final View view, final int position)
    {
      // The position indexes whatever the adapter currently shows, which is the filtered list
      // while a search is active.
      final ChatParticipant entry = (ChatParticipant) parent.getAdapter().getItem(position);

      if(entry != null) {
        if(!"HEADER_VIEW".equals(entry.getId()) && !"NO_CONTACTS_VIEW".equals(entry.getId())) {
          List<Pair<View, String>> sharedElements = new ArrayList<Pair<View, String>>();

          View avatarView = view.findViewById(R.id.avatar_container);

          if(avatarView != null) {
            final String transitionName = getStringOrNull(R.string.transition_photo);

            ViewCompat.setTransitionName(avatarView, getStringOrNull(R.string.transition_photo));

            sharedElements.add(new Pair(avatarView, transitionName));
          }

          View nameView = view.findViewById(R.id.contact_names);

          if(nameView != null) {
            final String transitionName = getStringOrNull(R.string.transition_name);

            ViewCompat.setTransitionName(nameView, getStringOrNull(R.string.transition_name));

            sharedElements.add(new Pair(nameView, transitionName));
          }

          ChatConversation selectedConversation = getArguments().getParcelable("selectedConversation");
          EventBus.post(new ChatContactEvent(entry, selectedConversation, ChatContactEvent.EventType.ContactSelected, sharedElements));

          HsAnalytics.trackLabeledEvent("chat", "open contact", "from contact list");
        }
      }
    }

    /**
     * Only reaches pages already instantiated and cached in pageViews; a page built later shows
     * its full list until the text changes again.
     */
    public void filter(final CharSequence filterValue)
    {
      for(int i = 0; i < pageViews.size(); i++) {
        final int key = pageViews.keyAt(i);

        final View itemView = pageViews.get(key);

        if(itemView != null && itemView instanceof AbsListView) {
          final ListAdapter itemAdapter = ((AbsListView) itemView).getAdapter();

          if(itemAdapter != null && itemAdapter instanceof ContactListAdapter) {
            ((ContactListAdapter) itemAdapter).filter(filterValue);
          }
        }
      }
    }

    /**
     * Removes the view from the container but keeps it in pageViews for reuse.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      if(container != null && object != null && object instanceof View) {
        container.removeView((View) object);
      }
    }

    @Override
    public int getCount()
    {
      return pageCount;
    }

    /**
     * Returns null when there is no container or no activity; otherwise returns the cached or
     * newly built ListView, which also serves as the page key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      if(container != null && getActivity() != null) {
        ListView pageView = (ListView) pageViews.get(position);

        if(pageView == null) {
          pageView = new ListView(getActivity());
          pageView.setAdapter(createPageContent(position));
          pageView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
              onContactClicked(parent, view, position);
            }
          });

          pageViews.put(position, pageView);
        }

        // A cached page is added to the container again every time it is instantiated.
        container.addView(pageView, new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return pageView;
      }

      return null;
    }

    /**
     * The third title only shows when the pager has three pages.
     */
    @Override
    public CharSequence getPageTitle(final int position)
    {
    	if(position == 0) {
    	  return "All";
    	}
    	else if(position == 1) {
    	  return "Phone";
    	}
    	else if(position == 2) {
    	  return "MLS";
    	}
    	else {
    	  return "";
    	}
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      // The page key object returned by instantiateItem is the view itself, so identity comparison
      // is enough.
      return view == object;
    }
  }

  /**
   * Holds the full items list and an optional filteredItems list; the filtered flag decides which
   * one backs the count, the items and the view types.
   */
  class ContactListAdapter extends BaseAdapter
  {
    private List<ChatParticipant> items;
    private List<ChatParticipant> filteredItems;
    private boolean filtered;
    private ContactSearchTask filterTask;

    public ContactListAdapter()
    {
      super();

      items = new ArrayList<ChatParticipant>();
    }

    private ChatParticipant getEntry(final int position)
    {
      return filtered ? filteredItems.get(position) : items.get(position);
    }

    /**
     * Appends to the existing rows; null or empty input only triggers a redraw.
     */
    public void appendItems(final List<ChatParticipant> items)
    {
      if(items != null && items.size() > 0) {
        this.items.addAll(items);
      }

      notifyDataSetChanged();
    }

    /**
     * Cancelling the previous task stops its onPostExecute from running, so an older slower search
     * cannot overwrite a newer result. The task is handed this adapter's live list, not a copy.
     */
    public void filter(final CharSequence filterValue)
    {
      if(filterTask != null) {
        filterTask.cancel(true);
      }

      if(filterValue.length() == 0) {
        setFilteredItems(null);
      }
      else {
        filterTask = new ContactSearchTask(this.items, new ContactFilterCallback() {
          @Override
          public void onResult(List<ChatParticipant> result)
          {
            setFilteredItems(result);
          }
        });

        filterTask.execute(filterValue);
      }
    }

    public void setFilteredItems(final List<ChatParticipant> filteredItems)
    {
      this.filteredItems = filteredItems;
      // The filter state follows only from whether the list is null, so passing null clears the
      // filter.
      filtered = filteredItems != null;
      notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
      return filtered ? filteredItems.size() : items.size();
    }

    @Override
    public Object getItem(final int position)
    {
      return getEntry(position);
    }

    @Override
    public long getItemId(final int position)
    {
      // Every item reports id 0, so the adapter has no stable ids.
      return 0;
    }

    /**
     * Type 0 is a header, 2 is the empty placeholder and 1 is a contact; these values must stay
     * below getViewTypeCount for ListView recycling.
     */
    @Override
    public int getItemViewType(final int position)
    {
      ChatParticipant entry = getEntry(position);

      if(entry != null) {
        if("HEADER_VIEW".equals(entry.getId())) {
          return 0;
        }
        else if("NO_CONTACTS_VIEW".equals(entry.getId())) {
          return 2;
        }
      }

      return 1;
    }

    @Override
    public int getViewTypeCount()
    {
      return 3;
    }

    /**
     * ListView only passes a convertView of the same type, so the layout is chosen by type once,
     * at inflation. Each row then has its text and a one-element avatar URL list bound, with each
     * child view first checked for null.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
      View itemView = convertView;
      final int viewType = getItemViewType(position);

      if(itemView == null) {
        if(viewType == 0) {
          itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_chat_contact_header, parent, false);
        }
        else if(viewType == 2) {
          itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_chat_no_contacts, parent, false);
        }
        else {
          itemView = LayoutInflater.from(getActivity()).inflate(R.layout.list_chat_contact, parent, false);
        }
      }

      ChatParticipant entry = getEntry(position);

      TextView primaryView = (TextView) ViewUtils.findViewCached(itemView, android.R.id.text1);

      if(primaryView != null) {
        primaryView.setText(entry.getName());
      }

      TextView nameView = (TextView) ViewUtils.findViewCached(itemView, R.id.contact_names);

      if(nameView != null) {
        nameView.setText(entry.getName());
      }

      List<String> urls = new ArrayList<String>();
      urls.add(entry.getAvatarUrl());

      MultiAvatarView avatarView = (MultiAvatarView) ViewUtils.findViewCached(itemView, R.id.avatar_container);
      if(avatarView != null) {
        avatarView.setAvatarUrls(urls);
      }

      return itemView;
    }
  }

  /**
   * Matches a case-insensitive substring of each participant's name. Headers are dropped, so
   * filtered pages have no section headers, but a placeholder row stays if its text matches; for
   * example, "no" matches "No contacts found!".
   */
  class ContactSearchTask extends AsyncTask<CharSequence, Void, List<ChatParticipant>>
  {
    private List<ChatParticipant> participants;
    private ContactFilterCallback callback;

    public ContactSearchTask(List<ChatParticipant> participants, ContactFilterCallback callback)
    {
      super();
      this.participants = participants;
      this.callback = callback;
    }

    @Override
    protected List<ChatParticipant> doInBackground(CharSequence... filterValues)
    {
      // Bad input gives an empty result, not null, so the filter is applied and shows no rows.
      List<ChatParticipant> filteredList = new LinkedList<ChatParticipant>();

      // check for bad input
      if(participants != null && filterValues != null && filterValues.length > 0) {
        // Only the first argument is used; lowercasing uses the default locale for both the query
        // and the names.
        String filterValue = filterValues[0].toString().toLowerCase();

        for(ChatParticipant p : participants) {
          if(!"HEADER_VIEW".equals(p.getId())) {
            String name = p.getName().toLowerCase();

            if(name.contains(filterValue)) {
              filteredList.add(p);
            }
          }
        }
      }

      return filteredList;
    }

    @Override
    protected void onPostExecute(final List<ChatParticipant> result)
    {
      if(callback != null) {
        callback.onResult(result);
      }
    }
  }
}
