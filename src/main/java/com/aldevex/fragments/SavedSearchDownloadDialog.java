/*
 * Downloads the boundary data for a saved search while a progress dialog is shown, then hands the
 * updated FilterCriteria back and closes. The criteria travel in the arguments bundle. A
 * BoundaryTask fetches the search item's URL, and its listener merges the returned query items,
 * GeoJSON and polygons into the criteria before delivering them to the target fragment or as a
 * fragment result. A failure switches the dialog to an error state, which is kept in saved
 * instance state so a recreated dialog shows the error instead of searching again. Stopping or
 * cancelling the dialog cancels the running task.
 */
package com.aldevex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.aldevex.FilterCriteria;
import com.aldevex.R;
import com.aldevex.apis.MraSearchItem;
import com.aldevex.search.CoordinateRegionResponse;

import app.tasks.BoundaryTask;

public class SavedSearchDownloadDialog extends DialogFragment {

    /**
     * Implemented by a target fragment that wants the criteria handed over directly instead of
     * through the fragment result.
     */
    interface FilterCriteriaListener {
        void onFilterCriteria(FilterCriteria filterCriteria);
    }

    private BoundaryTask searchTask;
    private AlertDialog dialog;
    private FilterCriteria criteria;
    private boolean showError;

    @Override
    public void onStop() {
        super.onStop();
        cancelSearch();
    }

    private void cancelSearch() {
        if (searchTask != null && searchTask.isRunning()) {
            searchTask.cancel(true);
        }
        // Clearing the reference lets onStart launch a fresh search when the dialog is started
        // again after onStop.
        searchTask = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancelSearch();
    }

    public static SavedSearchDownloadDialog newInstance(FilterCriteria criteria) {
        SavedSearchDownloadDialog dialog = new SavedSearchDownloadDialog();
        Bundle args = new Bundle(1);
        args.putParcelable("filterCriteria", criteria);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Read back from the arguments, so the criteria survive fragment recreation without
            // separate saved state.
            criteria = args.getParcelable("filterCriteria");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("showError", showError);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateDialog has already restored showError by the time this runs, so a recreated
        // dialog in the error state redraws the error rather than downloading again.
        if (showError) {
            showLoadError();
        } else if (searchTask == null) {
            startSearch();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // inflate the dialog layout
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_saved_search_download, null, false);

        dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative button click does not go through the cancel listener, so it
                        // calls onCancel itself to stop the task before the click closes the
                        // dialog.
                        onCancel(SavedSearchDownloadDialog.this.dialog);
                    }
                })
                .create();
        // Routes back-press and outside-touch cancels to this fragment's onCancel.
        dialog.setOnCancelListener(this);

        if (savedInstanceState != null) {
            showError = savedInstanceState.getBoolean("showError");
        }

        return dialog;
    }

    private void startSearch() {
        // if the filter criteria is null or doesn't have a url, then we'll ignore it
        MraSearchItem searchItem = criteria != null ? criteria.getSearchItem() : null;
        // Without a URL no task is created, so the dialog stays open and no result is delivered.
        if ((searchItem == null) || (TextUtils.isEmpty(searchItem.getUrl()))) {
            return;
        }

        searchTask = new BoundaryTask(new BoundaryTask.BoundaryListener() {
            @Override
            public void onBoundaryLoaded(CoordinateRegionResponse response) {
                // Query items are replaced only when polygons came back. Otherwise the criteria
                // are delivered unchanged.
                if ((response != null) && (response.getPolygons() != null)) {
                    criteria.getQueryItems().clear();
                    if (response.getQueryItems() != null) {
                        criteria.getQueryItems().addAll(response.getQueryItems());
                    }
                    criteria.setGeoJsonData(response.getGeoJsonString());
                    criteria.setMapPolygonRegions(response.getPolygons());
                }

                // see if we have a target fragment that implements FilterCriteriaListener
                // whose onFilterCriteria implementation should be invoked
                Fragment target = getTargetFragment();
                if (target instanceof FilterCriteriaListener) {
                    FilterCriteriaListener listener = (FilterCriteriaListener)target;
                    listener.onFilterCriteria(criteria);
                } else {
                    // otherwise, we'll just send the filter criteria as the result
                    // for a fragment result listener to handle
                    Bundle resultBundle = new Bundle();
                    resultBundle.putParcelable("filterCriteria", criteria);
                    // A listener registered on the parent fragment manager must use this key to
                    // receive the criteria.
                    getParentFragmentManager().setFragmentResult("saved_search_download", resultBundle);
                }
                dismiss();
            }

            @Override
            public void onBoundaryError(CharSequence error) {
                showLoadError();
            }

            @Override
            public void onBoundaryCancelled() { }
        });
        searchTask.execute(searchItem.getUrl());
    }

    private void showLoadError() {
        // Set first so onSaveInstanceState records the error state even if the views below cannot
        // be found.
        showError = true;

        // hide the progress view
        View progressView = dialog.findViewById(R.id.progress_spinner);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        TextView messageView = dialog.findViewById(R.id.dialog_message);
        if (messageView != null) {
            messageView.setText(R.string.save_search_load_error);
        }

        // show the OK button instead
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(R.string.ok);
        }
        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (cancelButton != null) {
            cancelButton.setVisibility(View.GONE);
        }
    }
}
