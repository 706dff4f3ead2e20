/*
 * Searches a remote agent roster and shows the results in a list inside a dialog fragment. Queries
 * typed into the ProgressEditText start an AgentSearchTask, which calls AgentSearchService off the
 * main thread and hands the agents to the RosterAgentAdapter in onPostExecute. The searchQuery,
 * searchTask and emptyInitialAgentList fields are shared by the listener callbacks, the lifecycle
 * methods and the task. onStop cancels a running search and onStart reruns it, while saved state
 * carries the query, the agent count and a searching flag across recreation. RosterAgent events
 * received while the fragment is resumed open a details dialog.
 */
package com.aldevex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RosterAgentAdapter;
import app.brand.BrandConfig;

import com.aldevex.R;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.AgentSearchService;
import com.aldevex.models.RosterAgent;
import com.aldevex.widgets.ProgressEditText;

import events.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tasks.TaskUtils;

public class AgentSearchFragment extends BaseDialogFragment {
    public static final String TAG = AgentSearchFragment.class.getSimpleName();
    protected String searchQuery;

    /**
     * Brand flag read once per instance. While it is false, startSearch loads an unfiltered list.
     * The task sets it true after its first successful search, so every later startSearch call
     * does nothing, including the one from resetSearch after the query is cleared.
     */
    protected boolean emptyInitialAgentList = BrandConfig.getInstance().getBoolean("mraEmptyInitialAgentList");

    protected ProgressEditText searchEditText;

    protected TextView noResultsView;

    protected AgentSearchTask searchTask;

    private boolean rerunSearchOnStart;

    protected RosterAgentAdapter agentAdapter;

    /**
     * The spinner is cleared here because a cancelled AsyncTask calls onCancelled instead of
     * onPostExecute, so the task's own loading reset would never run.
     */
    private void cancelSearch(){
        if(searchTask != null){
            searchTask.cancel(true);
            searchTask = null;
        }
        searchEditText.setLoading(false);
    }

    /**
     * Runs the task with no search terms, which doInBackground turns into an empty query.
     */
    private void startSearch(){
        if(!emptyInitialAgentList) {
            TaskUtils.cancelTask(searchTask, true);
            searchTask = (AgentSearchTask) new AgentSearchTask().execute();
        }
    }

    /**
     * Returns a new fragment displaying a list of agents
     * @return a new fragment displaying a list of agents
     */
    public static AgentSearchFragment newInstance() {
        AgentSearchFragment fragment = new AgentSearchFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The query is cleared so that the duplicate check in onSearch accepts the previous query
     * again.
     */
    protected void resetSearch(){
        agentAdapter.clearAgents();
        searchQuery = null;
        setNoResultsVisible(false);
        startSearch();
    }

    protected void setNoResultsVisible(boolean visible){
        if(noResultsView != null) {
            noResultsView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_agent_search,container, false);

        if(view != null){
            noResultsView = view.findViewById(R.id.no_results);

            searchEditText = view.findViewById(R.id.agent_search_progress_edit_text);
            searchEditText.addSearchListener(new ProgressEditText.SearchListener() {
                @Override
                public void onSearchCleared() {
                    cancelSearch();
                    // Only a query that had actually been searched needs a reset; clearing an
                    // untouched box just stops any load.
                    if(!TextUtils.isEmpty(searchQuery)){
                        resetSearch();
                    }
                }

                @Override
                public void onSearch(String query) {
                    // Skips empty text and repeats of the current query, so submitting "smith"
                    // twice runs one search. The field is updated before the new task starts.
                    if(!TextUtils.isEmpty(query) && !query.equals(searchQuery)) {
                        searchQuery = query;
                        cancelSearch();
                        searchTask = (AgentSearchTask) new AgentSearchTask().execute(query);
                    }
                }
            });

            final RecyclerView agentList = view.findViewById(R.id.agent_list);
            agentList.setLayoutManager(new LinearLayoutManager(getActivity()));
            agentList.setAdapter(agentAdapter);

            if(savedInstanceState == null){
                startSearch();
            } else {
                // restore search state and agents
                if(savedInstanceState.getBoolean("isSearching", false) || savedInstanceState.getInt("agentCount") > 0){
                    searchTask = (AgentSearchTask) new AgentSearchTask().execute(searchQuery);
                }
            }
        }
        return view;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getDialogId() {
        return R.id.user_account_fragment_container;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.agent_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before createContentView attaches it to the
        // RecyclerView.
        agentAdapter = new RosterAgentAdapter(getActivity());
        if(savedInstanceState != null){
            searchQuery = savedInstanceState.getString("lastSearch");
        }
    }

    /**
     * Receives RosterAgent events only between onResume and onPause, while this fragment is
     * registered with EventBus.
     */
    public void onEvent(RosterAgent agent){
        AgentDetailsDialogFragment fragment = AgentDetailsDialogFragment.newInstance(agent);
        FragmentUtils.showFragment(getFragmentManager(), fragment);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        if(agentAdapter != null) {
            out.putInt("agentCount", agentAdapter.getAgents().size());
        }
        if(searchEditText != null) {
            out.putString("lastSearch", searchEditText.getText().toString());
        }
        // The value TaskUtils.cancelTask returns here becomes the "isSearching" flag that
        // createContentView reads after recreation.
        out.putBoolean("isSearching", TaskUtils.cancelTask(searchTask, false));
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getActivity() != null) {
            // Resizes the window for the keyboard while the fragment is visible; onStop switches
            // back to pan mode.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Example: a search for "lee" still running at onStop sets the flag. onStart then clears
        // it and reruns "lee", or runs the unfiltered search when the query is empty.
        if(rerunSearchOnStart) {
            rerunSearchOnStart = false;
            searchTask = (AgentSearchTask) (TextUtils.isEmpty(searchQuery)
                    ? new AgentSearchTask().execute() : new AgentSearchTask().execute(searchQuery));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Computed before the task is cancelled below, so it reflects whether the search was still
        // live when the fragment stopped.
        rerunSearchOnStart = searchTask != null && !searchTask.isCancelled()
                && searchTask.getStatus() != AsyncTask.Status.FINISHED;
        TaskUtils.cancelTask(searchTask, true);
        if(searchEditText != null) searchEditText.setLoading(false);
        if(getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Runs one agent search using the first term, or "" when none is passed. It returns the caught
     * exception instead of throwing it, so onPostExecute on the main thread can choose between
     * showing agents and showing the error.
     */
    class AgentSearchTask extends AsyncTask<String, Void, Exception> {
        /**
         * Filled on the background thread and read in onPostExecute; it starts as an empty list.
         */
        List<RosterAgent> agents = new ArrayList<>();

        @Override
        protected Exception doInBackground(String... searchTerms) {
            try {
                AgentSearchService searchService = new AgentSearchService();
                agents = searchService.searchAgents(searchTerms.length > 0 ? searchTerms[0] : "");
            } catch (AldeVexException|IOException e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception exception) {
            if(searchEditText != null) searchEditText.setLoading(false);
            if (exception == null) {
                if(agentAdapter != null) agentAdapter.setAgents(agents);
                // A null or empty result shows the "no results" view over an empty list.
                setNoResultsVisible(agents == null || agents.size() == 0);
                // From here on, startSearch no longer runs the unfiltered search.
                emptyInitialAgentList = true;
                HsAnalytics.trackSimpleEvent("agent roster", "search agent roster");
            } else {
                showErrorMessage(exception.getMessage(), false);
            }
        }

        @Override
        protected void onPreExecute() {
            if(searchEditText != null) searchEditText.setLoading(true);
        }
    }
}
