/*
 * Shows the user's saved searches in a filterable list and lets them run, edit or delete each one.
 * onCreate builds the adapter and either reuses the retrieved list or starts
 * LoadSavedSearchesTask, which merges MLS API and HTTP results into the adapter. createContentView
 * wires the edit button, the row clicks, the scroll-driven reloads and the filter field. A row tap
 * goes through onSearchClicked, which opens the editor, shows the download dialog, posts an
 * AnnotationEvent, fetches cart property uids with LoadPropertyUidsTask, or publishes criteria to
 * the activity's SearchSuggestionsViewModel. The shared editMode flag drives row rendering, row
 * enabling and click handling; onStop and onStart use reloadOnStart to resume an interrupted load.
 */
package com.aldevex.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.aldevex.BaseApplication;
import com.aldevex.FilterCriteria;
import com.aldevex.R;
import com.aldevex.adapters.BaseApiAdapter;
import com.aldevex.analytics.AnalyticsEvent;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.apis.MraApi;
import com.aldevex.apis.MraCartInfo;
import com.aldevex.apis.MraSearchItem;
import com.aldevex.events.AnnotationEvent;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.SavedSearchHttpApi;
import com.aldevex.mappers.SavedSearchMapper;
import com.aldevex.models.SavedSearch;
import com.aldevex.search.HomeOptions;
import com.aldevex.search.SearchCriteriaFactory;
import com.aldevex.util.BrandUtilKt;
import com.aldevex.util.SearchCriteriaDescriptions;
import com.aldevex.util.UrlUtils;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;
import com.aldevex.views.ContactMenuOption;

import app.brand.BrandConfig;
import events.EventBus;
import logging.Logger;
import tasks.TaskUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SavedSearchesFragment extends BaseFragment<SavedSearch>
  implements SavedSearchDownloadDialog.FilterCriteriaListener {
  public static final String TAG = SavedSearchesFragment.class.getSimpleName();
  /**
   * Current list load; createContentView checks it to re-show progress, and onStop cancels it.
   */
  private LoadSavedSearchesTask loadTask;
  private SavedSearchAdapter adapter;
  /**
   * Saved across recreation as 1 or 0 under "isEditMode"; the adapter reads it directly when
   * drawing and enabling rows.
   */
  private boolean editMode;
  /**
   * When the layout has this button it carries the edit label and visibility; editMenuItem is used
   * only when the button is absent.
   */
  private Button editButton;
  private MenuItem editMenuItem;
  /**
   * Computed from the retrieved list when the view is built, and used for the first visibility of
   * the button and the menu item; setEditVisible corrects both after each load.
   */
  private boolean hasEditableSearches;
  /**
   * At most one uid fetch is kept; a new click cancels the previous one before replacing it.
   */
  private LoadPropertyUidsTask cartTask;
  /**
   * Set in onStop when a load was still running, so onStart starts a fresh one.
   */
  private boolean reloadOnStart;

  /**
   * The dialog's target is this fragment, so its result comes back through onFilterCriteria.
   * selectedIndex is reset even when there is no FragmentManager, so the same row can be tapped
   * again.
   */
  private void showSaveDialog(FilterCriteria criteria) {
    FragmentManager fm = getFragmentManager();
    if (fm != null) {
      SavedSearchDownloadDialog newFragment = SavedSearchDownloadDialog.newInstance(criteria);
      newFragment.setTargetFragment(this, 0);
      newFragment.show(fm, SavedSearchDownloadDialog.class.getSimpleName());
    }
    this.selectedIndex = -1;
  }

  /**
   * Returns false for a null or empty list, so the edit control stays hidden until some search has
   * getCanEdit() true.
   */
  private static boolean anyEditable(List<SavedSearch> searches) {
    if (searches != null) {
      for (SavedSearch search : searches) {
        if (search.getCanEdit()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Runs on the main thread when LoadPropertyUidsTask succeeds. It hides the loading state, builds
   * saved-search criteria around the fetched uids and posts them to the activity-scoped ViewModel,
   * so observers sharing the activity receive them. If the fragment has no activity, the criteria
   * are built but not delivered.
   */
  private void applySearch(List<String> propertyUids, SavedSearch search) {
    setLoadingVisible(false);
    Logger.debug("Loaded " + propertyUids.size() + " properties");
    Logger.debug("PropertyUids: " + propertyUids.toString());
    FilterCriteria criteria = SearchCriteriaFactory.savedSearchCriteria(search.getName(), propertyUids, search);
    dev.jaldalix.ktx.CollectionExtensionsKt.setAll(criteria.getPropertyUids(), propertyUids);
    if (getActivity() != null) {
      ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
      SearchSuggestionsViewModel svm = viewModelProvider.get(SearchSuggestionsViewModel.class);
      svm.getCriteria().setValue(criteria);
    }
  }

  /**
   * Each call starts a new task and overwrites the field without cancelling the earlier one.
   * Results are appended to the adapter, not swapped in. Callers are onCreate, onStart, onRefresh
   * and the scroll listener.
   */
  private void loadSavedSearches() {
    loadTask = new LoadSavedSearchesTask(this);
    loadTask.execute();
  }

  public static SavedSearchesFragment newInstance() {
    SavedSearchesFragment fragment = new SavedSearchesFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Before edit mode is first entered, with an API enabled on a non-standard brand, a one-time
   * help dialog is shown. Only its positive button turns edit mode on and stores
   * "seenSavedSearchEditHelp". Closing it any other way leaves edit mode off, and the help appears
   * again next time.
   */
  private void toggleEditMode() {
    final SharedPreferences sharedPrefs = BaseApplication.getSharedPrefs();
    if (!editMode && MraApi.getShared().isAnyApiEnabled() && sharedPrefs != null
      && !sharedPrefs.getBoolean("seenSavedSearchEditHelp", false) &&
      getContext() != null && !BrandUtilKt.isStandardBrand(getContext())) {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.saved_search_edit_help_title);
      builder.setMessage(R.string.saved_search_edit_help_message);
      builder.setPositiveButton(R.string.i_understand, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          setEditMode(true);
          sharedPrefs.edit().putBoolean("seenSavedSearchEditHelp", true).apply();
        }
      });
      builder.create();
      builder.show();
    } else {
      setEditMode(!editMode);
    }
  }

  /**
   * The clicked delete view carries its SavedSearch as a tag, set in getView. Searches without an
   * id cannot be deleted and are ignored.
   */
  private void confirmDelete(View view) {
    final SavedSearch search = (SavedSearch) view.getTag();

    if (search == null || search.getId() == null) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.saved_search_delete_title);
    builder.setMessage(R.string.saved_search_delete_message);
    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        // The row is removed at once and the server delete runs afterwards; if that delete fails,
        // DeleteSavedSearchTask adds the search back to the adapter.
        adapter.removeSearch(search);
        (new DeleteSavedSearchTask(search, SavedSearchesFragment.this)).execute();
        HashMap<String, String> params = new HashMap<>(1);
        params.put("identifier", search.getId());
        HsAnalytics.trackParamEvent("search", "delete saved search", null, null, params);
      }

    });
    builder.setNegativeButton(R.string.cancel, null);
    builder.create();
    builder.show();
  }

  /**
   * Picks one action per tap. In edit mode only editable searches with criteria open the editor.
   * Otherwise, criteria with a bounded search URL and no GeoJSON open the download dialog, and
   * other criteria are posted as an event. A search without criteria fetches cart uids when an API
   * is enabled, or else is published without uids.
   */
  private void onSearchClicked(View view, SavedSearch search) {
    FilterCriteria filterCriteria = search.getCriteria();
    if (editMode) {
      // Resetting the index lets the same row be tapped again while editing; in the run paths it
      // stays set, so a repeat tap on that row is ignored.
      selectedIndex = AdapterView.INVALID_POSITION;
      if (search.getCanEdit() && filterCriteria != null) {
        openEditCriteria(search);
        HashMap<String, String> params = new HashMap<>(1);
        params.put("identifier", search.getId());
        HsAnalytics.trackParamEvent("search", "edit saved search", null, null, params);
      }
    } else if (filterCriteria != null) {
      MraSearchItem item = filterCriteria.getSearchItem();
      String url = null;
      if (item != null && item.getType() == HomeOptions.SearchItem.BOUNDED_SEARCH) {
        url = item.getUrl();
      }
      // Example: a BOUNDED_SEARCH item with a non-empty URL and empty GeoJSON data shows the
      // dialog; if GeoJSON data is present, the criteria are posted directly.
      if (!TextUtils.isEmpty(url) && TextUtils.isEmpty(filterCriteria.getGeoJsonData())) {
        showSaveDialog(filterCriteria);
      } else {
        notifySearchSelected(filterCriteria);
      }
    } else if (MraApi.getShared().isAnyApiEnabled()) {
      // Cancels an earlier fetch still in flight, so only the latest tap applies its uids.
      TaskUtils.checkRunning(cartTask, true);
      cartTask = new LoadPropertyUidsTask(this, view, search);
      // The search itself is the task's single MraCartInfo parameter, read as params[0].
      cartTask.execute(search);

      HsAnalytics.trackLabeledEvent("mls integration", "view saved search", "from mls menu");
      HsAnalytics.trackSegmentEvent(AnalyticsEvent.ofName("Connect MLS Saved Search Run"));
    } else {
      FilterCriteria criteria = SearchCriteriaFactory.savedSearchCriteria(
        search.getName(), null, search);
      if (getActivity() != null) {
        ViewModelProvider viewModelProvider = new ViewModelProvider(getActivity());
        SearchSuggestionsViewModel svm = viewModelProvider.get(SearchSuggestionsViewModel.class);
        svm.getCriteria().setValue(criteria);
      }
      HsAnalytics.trackLabeledEvent("search", "saved search", "from menu");
    }
  }

  /**
   * Shared by direct row taps and by the download dialog's result callback.
   */
  private void notifySearchSelected(FilterCriteria filterCriteria) {
    AnnotationEvent evt = new AnnotationEvent(AnnotationEvent.Type.SavedSearch, filterCriteria);
    EventBus.post(evt);
    HsAnalytics.trackLabeledEvent("search", "saved search", "from menu");
  }

  /**
   * Example: editMode true gives R.string.done and false gives R.string.edit, applied to the
   * button if present, else to the menu item.
   */
  private void updateEditLabel(boolean editMode) {
    int resourceId = editMode ? R.string.done : R.string.edit;
    if (editButton != null) {
      editButton.setText(resourceId);
    } else if (editMenuItem != null) {
      editMenuItem.setTitle(resourceId);
    }
  }

  /**
   * Refreshing the adapter redraws every row, so icons, delete buttons and enabled states follow
   * the new mode. The adapter must already exist, which onCreate ensures before it calls this.
   */
  private void setEditMode(boolean editMode) {
    this.editMode = editMode;
    updateEditLabel(editMode);
    adapter.notifyDataSetChanged();
  }

  private void setEditVisible(boolean visible) {
    if (editButton != null) {
      editButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    } else if (editMenuItem != null) {
      editMenuItem.setVisible(visible);
    }
  }

  private void openEditCriteria(SavedSearch search) {
    EditSearchCriteriaFragment editSearch = EditSearchCriteriaFragment.newInstance(search);
    FragmentUtils.showFragment(getFragmentManager(), editSearch);
  }

  @Override
  public void registerSelf() {
    registerCallbacks(this);
  }

  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_saved_searches, container, false);
    ListView listView;
    if (rootView != null) {
      hasEditableSearches = anyEditable(getRetrievedList());
      editButton = rootView.findViewById(R.id.btn_edit);
      if (editButton != null) {
        editButton.setVisibility(hasEditableSearches ? View.VISIBLE : View.GONE);
        updateEditLabel(editMode);
        editButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            toggleEditMode();
          }
        });
      }
      listView = rootView.findViewById(android.R.id.list);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // A tap on the row already marked as selected is ignored; selectedIndex is reset in edit
          // mode and after the download dialog.
          if (selectedIndex != position) {
            selectedIndex = position;
            onSearchClicked(view, (SavedSearch) parent.getAdapter().getItem(position));
          }
        }
      });

      if (MraApi.getShared().isPagingEnabled()) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
          @Override
          public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
              int lastItem = absListView.getLastVisiblePosition();
              // Example: with 20 rows, listSize is 19 and the trigger point is 16, so a scroll
              // that stops with the last visible position at 16 or later starts another load.
              int listSize = absListView.getCount() - 1;
              int loadMoreThreshold = 3;
              if (lastItem >= listSize - loadMoreThreshold) {
                loadSavedSearches();
              }
            }
          }

          @Override
          public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // no-op
          }
        });
      }

      final EditText searchFilterField = rootView.findViewById(R.id.saved_search_filter_field);
      if (searchFilterField != null) {
        searchFilterField.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            String query = searchFilterField.getText().toString();
            // Filtering runs asynchronously, so the notify below redraws the current rows; the
            // filtered rows appear when publishResults swaps visibleSearches.
            adapter.getFilter().filter(query);
            adapter.notifyDataSetChanged();
          }

          @Override
          public void afterTextChanged(Editable s) {
          }
        });
      }

      // Show progress again while a load is still running
      if (TaskUtils.checkRunning(loadTask, false)) {
        setLoadingVisible(true);
      }
    }
    return rootView;
  }

  @Override
  public String getScreenName() {
    return TAG;
  }

  public void onSelectDefault() {
    EventBus.post(ContactMenuOption.SELECT_DEFAULT);
  }

  @Override
  public int getDialogId() {
    return R.id.user_account_fragment_container;
  }

  @Override
  public int getToolbarTitle() {
    return R.string.saved_searches;
  }

  @Override
  public void onFilterCriteria(FilterCriteria filterCriteria) {
    notifySearchSelected(filterCriteria);
  }

  public void onRefresh() {
    loadSavedSearches();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (getActivity() != null) {
      HsAnalytics.trackScreen(getActivity(), "mls saved searches");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    adapter = new SavedSearchAdapter(getContext(), new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        confirmDelete(view);
      }
    });
    if (savedInstanceState != null) {

      List<SavedSearch> searches = getRetrievedList();
      if (searches != null) {
        adapter.addSearches(searches);
      } else if (!checkLastException(true)) {
        loadSavedSearches();
      }
      int value = savedInstanceState.getInt("isEditMode", 0);
      // The flag was stored as 1 or 0 in onSaveInstanceState; a missing key defaults to 0, meaning
      // not editing.
      setEditMode(value == 1);
    } else {
      loadSavedSearches();
    }
    setHasOptionsMenu(FragmentUtils.isPhoneLayout());
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_saved_searches, menu);
    editMenuItem = menu.findItem(R.id.edit);
    if (editMenuItem != null) {
      // hasEditableSearches can be stale here; setEditVisible updates the item again after the
      // next load finishes.
      editMenuItem.setVisible(hasEditableSearches);
      updateEditLabel(editMode);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Receives an updated search while registered between onStart and onStop. The adapter replaces
   * the matching entry or appends it, and the sticky event is removed so the same holder is not
   * handled again.
   */
  public void onEvent(SavedSearchHolder searchEvent) {
    if (searchEvent.getSavedSearch() != null && adapter != null) {
      adapter.updateSearch(searchEvent.getSavedSearch());
    }
    EventBus.removeStickyEvent(searchEvent);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // handle item selection
    if (id == R.id.edit) {
      toggleEditMode();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("isEditMode", editMode ? 1 : 0);
  }

  @Override
  public void onStart() {
    super.onStart();
    EventBus.register(this);
    if (reloadOnStart) {
      reloadOnStart = false;
      loadSavedSearches();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    EventBus.unregister(this);
    // Both running tasks are cancelled when the fragment stops, and a cancelled load starts again
    // in onStart. The delete task is left running so the server delete still completes.
    TaskUtils.checkRunning(cartTask, true);
    reloadOnStart = TaskUtils.checkRunning(loadTask, true);
  }

  /**
   * A static class holding the fragment through a WeakReference, so a finished task does not keep
   * the fragment alive; each main-thread callback does nothing if the fragment is gone. Errors are
   * returned instead of thrown, so onPostExecute handles both outcomes.
   */
  static class LoadSavedSearchesTask extends AsyncTask<Void, Void, Exception> {

    /**
     * Filled on the background thread and read only in onPostExecute, after doInBackground has
     * returned.
     */
    private final List<SavedSearch> results = new ArrayList<>();
    private final WeakReference<SavedSearchesFragment> fragmentRef;

    LoadSavedSearchesTask(SavedSearchesFragment fragment) {
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public Exception doInBackground(Void... params) {
      try {
        String url = UrlUtils.getSavedSearchesUrl();
        boolean connectedToMls = MraApi.getShared().isAnyApiEnabled();
        boolean executeHttpRequest = UrlUtils.shouldLoadRemoteSearches();
        // MLS API searches are added first. The HTTP list is added when a URL exists and either no
        // API is connected or UrlUtils.shouldLoadRemoteSearches() is true. Example: connected with
        // remote loading off yields only the API list.
        if (connectedToMls) {
          List<SavedSearch> searches = MraApi.getShared().getSavedSearches();
          if (searches != null) {
            results.addAll(searches);
          }
        }

        if (url != null && (!connectedToMls || executeHttpRequest)) {
          BaseHttpService httpService = BaseHttpService.create();
          httpService.applyStoredCredentials();
          SavedSearchMapper mapper = new SavedSearchMapper();
          // The mapper's result is a raw List, so its elements are added to results unchecked.
          List searches = httpService.getObject(url, mapper).getResultList();
          if (searches != null) {
            results.addAll(searches);
          }
        }

        // Runs over the merged list after both sources have been added.
        UrlUtils.processSavedSearches(results);
        return null;
      } catch (Exception e) {
        return e;
      }
    }

    @Override
    public void onPostExecute(Exception ex) {
      SavedSearchesFragment fragment = fragmentRef.get();
      if (fragment != null) {
        fragment.setLoadingVisible(false);
        if (ex != null) {
          Logger.error(ex);
        }
        if (ex == null) {
          fragment.adapter.addSearches(results);
          // results is a final, non-null list, so listEmpty is true exactly when no search was
          // loaded.
          boolean listEmpty = results == null || results.size() == 0;
          fragment.setEmptyViewVisible(listEmpty);
        }
        fragment.setRetrievedList(results);
        if (ex != null) {
          fragment.checkException(ex);
        }
        fragment.setEditVisible(anyEditable(results));
      }
    }

    @Override
    public void onPreExecute() {
      SavedSearchesFragment fragment = fragmentRef.get();
      if (fragment != null) {
        fragment.setLoadingVisible(true);
      }
    }

    @Override
    public void onCancelled() {
      SavedSearchesFragment fragment = fragmentRef.get();
      if (fragment != null) {
        fragment.setLoadingVisible(false);
      }
    }
  }

  /**
   * Fetches the property uids for one saved search, shows a spinner on the tapped row while it
   * runs, and hands the uids to applySearch. Both the fragment and the row view are held weakly,
   * because the row may be recycled or the fragment destroyed before the fetch ends.
   */
  static class LoadPropertyUidsTask extends AsyncTask<MraCartInfo, Void, Exception> {
    private List<String> propertyUids = new ArrayList<>();
    private final SavedSearch search;
    private final WeakReference<SavedSearchesFragment> fragmentRef;
    private final WeakReference<View> viewRef;

    LoadPropertyUidsTask(SavedSearchesFragment fragment, View view, SavedSearch search) {
      this.search = search;
      this.fragmentRef = new WeakReference<>(fragment);
      this.viewRef = new WeakReference<>(view);
    }

    @Override
    protected Exception doInBackground(MraCartInfo... params) {
      try {
        MraApi api = MraApi.getShared();
        if (api != null) {
          // With no shared API the list stays empty, and applySearch still runs with zero uids. A
          // null result from getCartItemIds makes onPostExecute skip applySearch.
          propertyUids = api.getCartItemIds(params[0]);
        }
        return null;
      } catch (Exception e) {
        return e;
      }
    }

    @Override
    public void onPostExecute(Exception ex) {
      SavedSearchesFragment fragment = fragmentRef.get();
      View view = viewRef.get();
      if (fragment != null) {
        if (view != null) {
          fragment.setProgressVisible(view, false);
        }
        if (ex != null) {
          Logger.error(ex);
        }

        if (ex == null && propertyUids != null) {
          fragment.applySearch(propertyUids, search);
        }

        if (ex != null) {
          fragment.checkException(ex);
        }
      }

    }

    /**
     * Cancelling from onStop or from a newer click clears the row progress. The normal finish path
     * clears it in onPostExecute; applySearch clears the overall loading state.
     */
    @Override
    public void onCancelled() {
      SavedSearchesFragment fragment = fragmentRef.get();
      View view = viewRef.get();
      if (fragment != null && view != null) {
        fragment.setProgressVisible(view, false);
      }
    }

    @Override
    public void onPreExecute() {
      SavedSearchesFragment fragment = fragmentRef.get();
      View view = viewRef.get();
      if (fragment != null && view != null) {
        fragment.setProgressVisible(view, true);
      }
    }
  }

  /**
   * Deletes one saved search on the server by id. Only AldeVexException and IOException are turned
   * into a null status; onPostExecute treats null like an unsuccessful status.
   */
  static class DeleteSavedSearchTask extends AsyncTask<Void, Void, SavedSearchHttpApi.SavedSearchStatus> {

    private final SavedSearch search;
    private final WeakReference<SavedSearchesFragment> fragmentRef;

    DeleteSavedSearchTask(SavedSearch search, SavedSearchesFragment fragment) {
      this.search = search;
      this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    protected SavedSearchHttpApi.SavedSearchStatus doInBackground(Void... params) {
      try {
        SavedSearchHttpApi api = new SavedSearchHttpApi();
        return api.deleteSearch(search.getId());
      } catch (AldeVexException | IOException e) {
        Logger.error(e, "Exception deleting saving search: %s", search);
        return null;
      }
    }

    @Override
    public void onPostExecute(SavedSearchHttpApi.SavedSearchStatus status) {
      SavedSearchesFragment fragment = fragmentRef.get();
      if (fragment != null) {
        if (status != null && status.isSuccessful()) {
          List<SavedSearch> list = fragment.getRetrievedList();
          if (list != null) {
            list.remove(search);
          }
        } else {
          Context context = BaseApplication.getInstance();
          // The application context is used for the toast, not the fragment's.
          Toast errorToast = Toast.makeText(context, R.string.saved_search_delete_error,
            Toast.LENGTH_LONG);
          errorToast.show();
          fragment.adapter.addSearch(search);
        }
      }
    }

  }

  /**
   * A non-static inner class, so rows read the fragment's editMode. allSearches holds the full set
   * and is guarded by lock, because the filter copies it on a worker thread. visibleSearches holds
   * the rows on screen and is replaced whenever a filter publishes. Mutators change both lists and
   * then notify; an added search shows even if it does not match an active filter.
   */
  class SavedSearchAdapter extends BaseApiAdapter implements Filterable {

    private ArrayList<SavedSearch> allSearches = new ArrayList<>();
    private ArrayList<SavedSearch> visibleSearches = new ArrayList<>();
    private final Object lock = new Object();
    private Filter filter;
    private View.OnClickListener clickListener;

    SavedSearchAdapter(Context context, View.OnClickListener clickListener) {
      super(context);
      this.clickListener = clickListener;
    }

    void addSearch(SavedSearch search) {
      synchronized (lock) {
        allSearches.add(search);
      }
      visibleSearches.add(search);
      notifyDataSetChanged();
    }

    void addSearches(List<SavedSearch> searches) {
      synchronized (lock) {
        allSearches.addAll(searches);
      }
      visibleSearches.addAll(searches);
      notifyDataSetChanged();
    }

    void removeSearch(SavedSearch search) {
      synchronized (lock) {
        allSearches.remove(search);
      }
      visibleSearches.remove(search);
      notifyDataSetChanged();
    }

    /**
     * Positions index the visible, filtered list, not the full set.
     */
    public SavedSearch getItem(int i) {
      return visibleSearches.get(i);
    }

    public int getCount() {
      return visibleSearches.size();
    }

    @Override
    public Filter getFilter() {
      if (filter == null) {
        filter = new SearchFilter();
      }
      return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;

      if (view == null) {
        view = inflater.inflate(R.layout.list_saved_search_item, parent, false);
      }

      if (view != null) {
        final SavedSearch search = visibleSearches.get(position);
        view.setEnabled(isEnabled(position));

        View iconView = view.findViewById(R.id.icon);
        if (iconView != null) {
          int visibility = editMode ? View.INVISIBLE : View.VISIBLE;
          iconView.setVisibility(visibility);
        }
        View deleteView = view.findViewById(R.id.delete);
        if (deleteView != null) {
          if (editMode && search.getCanDelete()) {
            deleteView.setTag(search);
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(clickListener);
          } else {
            deleteView.setVisibility(View.INVISIBLE);
          }
        }
        TextView nameView = view.findViewById(R.id.name);
        if (nameView != null) {
          nameView.setText(search.getName());
        }

        TextView subTextView = view.findViewById(R.id.description);
        if (subTextView != null) {

          String subText;
          // Subtext is chosen in order: brand text for uneditable searches, picked by mode; then
          // the stored description if not empty; then one generated from the criteria. A null or
          // empty result hides the line.
          if (!search.getCanEdit()) {
            BrandConfig buildConfig = BrandConfig.getInstance();
            if (editMode) {
              subText = buildConfig.getString("mraSavedSearchUneditableText");
            } else {
              subText = buildConfig.getString("mraSavedSearchDetailsText");
            }
          } else if (search.getCriteriaDescription() != null && !search.getCriteriaDescription().isEmpty()) {
            subText = search.getCriteriaDescription();
          } else {
            subText = SearchCriteriaDescriptions.describe(search.getCriteria(),
              SavedSearchesFragment.this.getContext());
          }

          if (subText == null || TextUtils.isEmpty(subText)) {
            subTextView.setVisibility(View.GONE);
          } else {
            subTextView.setText(subText);
            subTextView.setVisibility(View.VISIBLE);
          }
        }
      }

      return view;
    }

    /**
     * Matching uses SavedSearch.equals. The full set is only replaced in place, while the visible
     * list appends when no match exists. So a new search shows until the next filter run rebuilds
     * the visible list from allSearches.
     */
    void updateSearch(SavedSearch search) {
      synchronized (lock) {
        int position = allSearches.indexOf(search);
        if (position >= 0) {
          allSearches.set(position, search);
        }
      }
      int position = visibleSearches.indexOf(search);
      if (position >= 0) {
        visibleSearches.set(position, search);
      } else {
        visibleSearches.add(search);
      }
      notifyDataSetChanged();
    }

    @Override
    public boolean isEnabled(int position) {
      if (editMode) {
        SavedSearch search = visibleSearches.get(position);
        return search.getCanEdit() && search.getCriteria() != null && super.isEnabled(position);
      } else {
        return super.isEnabled(position);
      }
    }

    /**
     * performFiltering runs on Filter's worker thread over a copy taken under lock. It keeps
     * searches whose lower-cased toString() contains the lower-cased query anywhere, not only at
     * the start. An empty query returns a copy of the full set.
     */
    private class SearchFilter extends Filter {

      @Override
      protected FilterResults performFiltering(CharSequence prefix) {
        FilterResults results = new FilterResults();
        List<SavedSearch> filteredList;
        synchronized (lock) {
          filteredList = new ArrayList<>(allSearches);
        }

        if (!TextUtils.isEmpty(prefix)) {
          String prefixString = prefix.toString().toLowerCase();

          int count = filteredList.size();
          List<SavedSearch> newValues = new ArrayList<>();
          for (int i = 0; i < count; i++) {
            SavedSearch value = filteredList.get(i);
            String valueText = value.toString().toLowerCase();

            if (valueText.contains(prefixString)) {
              newValues.add(value);
            }
          }

          filteredList = newValues;
        }

        results.values = filteredList;
        results.count = filteredList.size();

        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults filterResults) {
        visibleSearches = (ArrayList<SavedSearch>) filterResults.values;
        notifyDataSetChanged();
      }

    }
  }
}
