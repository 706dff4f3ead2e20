/*
 * Shows a listing's photos in a grid where the user can open a photo for editing, add one through
 * a camera or gallery menu, and delete photos in an edit mode. PhotosLoadTask fetches a
 * PhotoOptions from photosUrl in the background, stores it in photoOptions and fills the
 * PhotoAdapter. Later actions read the delete URL, delete permission and options passed to
 * EditPhotoActivity from that same field. Edit mode is kept in editMode, restored from saved state
 * and pushed to the adapter, the add button and the attached EditListingPhotosActivity together
 * through setEditMode. ApiTask reports delete results back through the onEdit callbacks.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.aldevex.R;
import com.aldevex.activities.EditListingPhotosActivity;
import com.aldevex.activities.EditPhotoActivity;
import com.aldevex.apis.MraApi;
import com.aldevex.apis.mra.model.MraPhoto;
import com.aldevex.apis.mra.model.PhotoOptions;
import com.aldevex.widgets.ProgressTextView;

import app.adapters.GridSpacingDecoration;
import app.adapters.PhotoAdapter;
import app.helpers.ItemTouchCallback;
import logging.Logger;
import app.tasks.ApiTask;
import tasks.TaskUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EditPhotosFragment extends BaseListDialogFragment<PhotoOptions> implements ApiTask.PhotoTaskListener, PhotoAdapter.PhotoViewHolder.PhotoActionListener {
    public static final String TAG = EditPhotosFragment.class.getSimpleName();

    private static final String KEY_LOAD_PHOTOS_URL = "loadPhotosUrl";
    private static final String KEY_EDIT_MODE = "editMode";

    /**
     * Written by PhotosLoadTask on its background thread and read on the main thread by the
     * adapter, the delete dialog, long-click handling and getPhotoOptions. It stays null until a
     * load succeeds or saved options are restored.
     */
    PhotoOptions photoOptions;
    /**
     * Non-null only while a load is pending or after it was cancelled; onPostExecute resets it to
     * null, which is what stops onStart from starting a finished load again.
     */
    PhotosLoadTask loadTask;
    PhotoAdapter adapter;
    EditPhotosListener listener;

    String photosUrl;
    /**
     * Survives recreation through onSaveInstanceState and onCreate; it changes only through
     * setEditMode, so the button, adapter and listener stay in step with it.
     */
    boolean editMode;
    ApiTask deleteTask;
    View rootView;
    ProgressDialog progressDialog;
    FloatingActionButton addPhotoButton;

    public static EditPhotosFragment newInstance(String loadPhotosUrl) {
        EditPhotosFragment fragment = new EditPhotosFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_LOAD_PHOTOS_URL, loadPhotosUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    // =============== Lifecycle event overrides ========= //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments always exist because newInstance sets a bundle, although the URL in it may be
        // null.
        photosUrl = getArguments().getString(KEY_LOAD_PHOTOS_URL);
        adapter = new PhotoAdapter(this);

        // A fresh fragment always loads from the network. A recreated one restores edit mode and
        // reuses the saved options. Without them it tries the cache, and it falls back to a
        // network load only when loadFromCache returns false.
        if (savedInstanceState == null) {
            loadPhotos();
        } else {
            editMode = savedInstanceState.getBoolean(KEY_EDIT_MODE);
            photoOptions = getSavedOptions();

	        // verify saved state is not null
	        if (photoOptions != null) {
		        adapter.setPhotoOptions(photoOptions);
		        adapter.addPhotos(photoOptions.getPhotoList());
		        adapter.saveBackup();
	        } else if (!loadFromCache(true)) {
		        loadPhotos();
	        }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // delete temporary image files from device's external storage
        File picturesDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // Removes the whole .photoeditor folder under the public Pictures directory, including
        // files left by earlier runs.
        deleteRecursively(new File(picturesDir + "/.photoeditor/"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_EDIT_MODE, editMode);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_listing_photos, container, false);

        // verify root view is not null
        if (rootView != null) {
            // The span count comes from resources, so it can differ by screen configuration; the
            // same value feeds both the layout manager and the spacing decoration so that the gaps
            // match the columns.
            int spanCount = getResources().getInteger(R.integer.edit_photos_grid_span_count);

            RecyclerView recyclerView = rootView.findViewById(android.R.id.list);
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
            recyclerView.addItemDecoration(
                    new GridSpacingDecoration(0, spanCount,
                            getResources().getDimensionPixelSize(R.dimen.normal_padding)));

            // The adapter needs the touch helper so it can start drags itself, and the callback is
            // built on the same adapter so moves reorder its data.
            ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchCallback(adapter));
            touchHelper.attachToRecyclerView(recyclerView);
            adapter.setTouchHelper(touchHelper);

            addPhotoButton = rootView.findViewById(R.id.btn_add_photo);

            // verify add photo button
            if (addPhotoButton != null) {
                addPhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddMenu(v);
                    }
                });
            }

            if (TaskUtils.cancelTask(loadTask, false)) {
                showLoading(true);
            }

            // properly set up edit mode state
            setEditMode(editMode);
        }

        return rootView;
    }

    @Override
    public String getScreenName() {
        return TAG;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.edit_photos;
    }

    @Override
    public int getAlertDialogId() {
        return FragmentUtils.CONTAINER_ID;
    }

    @Override
    public int getDialogId() {
        return FragmentUtils.DEFAULT_CONTAINER_ID;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A load cancelled when the fragment stopped is started again on return.
        if (loadTask != null && loadTask.isCancelled()) {
            loadPhotos();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        TaskUtils.cancelTask(loadTask, true);
    }

    @Override
    public void onRetry() {
        // A retry reloads the list only while no delete task has been created.
        if (deleteTask == null)
            loadPhotos();
    }

    @Override
    public boolean onBackPressed() {
        // verify edit mode is enabled
        if (editMode) {
            setEditMode(false);
            return true;
        }

        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // verify calling activity is the edit listing photos screen
        if (activity instanceof EditListingPhotosActivity) {
            listener = (EditListingPhotosActivity) activity;
        }
    }


    // =============== Protected methods ================= //
    protected void setEditMode(boolean enable) {
        // verify listener is not null
        if (listener != null) {
            listener.onEditModeChanged(enable);
        }

        // toggle visibility of add photo button
        if (addPhotoButton != null) {
            // show photo button only in non-edit mode
            if (enable) {
                addPhotoButton.hide();
            } else {
                addPhotoButton.show();
            }
        }

        editMode = enable;
        adapter.setEditing(enable);
    }

    @Override
    public void showLoading(boolean loading) {
        setLoadingVisible(getString(R.string.loading_photos), loading);
    }

    public void setEmptyViewVisible(boolean visible) {
        if (rootView == null) {
            return;
        }

        View emptyView = rootView.findViewById(R.id.empty_list_view);

        // verify empty view is not null
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLoadingVisible(String message, boolean visible) {
        if (rootView == null) {
            return;
        }

        ProgressTextView loadingView = rootView.findViewById(R.id.photos_loading_view);

        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
            loadingView.setText(message);
        }
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * Failed deletions are silently skipped; only successes are logged.
     */
    public void deleteRecursively(File f) {
        if (f.isDirectory()) {
            File[] children = f.listFiles();

            // listFiles() returns null when the directory can't be read
            if (children != null) {
                for (File c : children)
                    deleteRecursively(c);
            }
        }

        if (f.delete()) {
            Logger.debug("Successfully deleted the temporary image file " + f.getPath());
        }
    }


    // =============== Event Listener imeplementation methods ================= //
    @Override
    public void onItemClicked(View view, int position) {
        // verify activity is not null and edit mode is off
        if (getActivity() == null || editMode) {
            return;
        }

        MraPhoto photo = adapter.getPhoto(position);
        Intent editIntent = new Intent(getActivity(), EditPhotoActivity.class);
        editIntent.putExtra("editPhotoOptionsConstant", photoOptions);
        editIntent.putExtra("editPhotoFileConstant", photo);
        // Started through the activity, so request code 5 and its result go to the activity's
        // onActivityResult rather than to this fragment.
        getActivity().startActivityForResult(editIntent, 5);

    }

    @Override
    public void onEditStarted(int titleId, int messageId) {
        progressDialog = ProgressDialog.show(getActivity(),
                getStringOrNull(titleId), getStringOrNull(messageId), true, false);
    }

    @Override
    public void onEditCancelled() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void finishScreen() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onTaskStart() {
        registerTaskCallback(this);
    }

    @Override
    public void onEditSucceeded(int requestCode, int photoPosition) {
        // Request code 1 removes the photo at photoPosition from the adapter; any other code only
        // closes the progress dialog.
        if (requestCode == 1) {
            adapter.onItemRemoved(photoPosition);
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onEditFailed(Exception e) {
        // When handleError returns false, the list is reloaded from the server so it matches the
        // server state after the failed edit.
        if (!handleError(e)) {
            loadPhotos();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDeleteClicked(View v, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Delete Photo?");
        builder.setMessage("Are you sure you want to delete this photo? This action cannot be undone.");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The photo is looked up only when the user confirms, at the position captured
                // when the dialog opened, and its id is posted as the "id" input to the delete
                // action URL from photoOptions.
                MraPhoto photo = adapter.getPhoto(position);
                String url = photoOptions.getDeleteAction();
                Map<String, String> inputs = new HashMap<>();
                inputs.put("id", photo.getId());
                deleteTask = ApiTask.createUpdate(url, position, inputs, EditPhotosFragment.this);
                deleteTask.execute();

            }
        });
        builder.setNegativeButton("Cancel", null);
        builder
                .create();
        builder.show();
    }

    @Override
    public void onItemLongClicked(View view, int position) {
        // verify user can delete
        if (photoOptions.canDelete()) {
            // enable edit mode
            setEditMode(true);
        }
    }

    public PhotoOptions getPhotoOptions() {
        return photoOptions;
    }


    // =============== Helper methods ================= //
    public void loadPhotos() {
        // Clearing first keeps stale photos off screen while the new request runs; the previous
        // loadTask reference is simply replaced.
        adapter.clearPhotos();
        loadTask = new PhotosLoadTask();
        loadTask.execute();
    }

    void showAddMenu(View anchorView) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchorView);
        Menu menu = popupMenu.getMenu();
        menu.clear();

        // populate menu
        menu.add(1, 1, 0, "From Camera");
        menu.add(1, 2, 0, "From Gallery");

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // verify listener is not null
                if (listener != null) {
                    listener.onMenuItemSelected(item.getItemId());
                }

                return false;
            }
        });

        popupMenu.show();
    }


    // =============== Background task implementation ================= //
    class PhotosLoadTask extends AsyncTask<Void, Void, Exception> {
        @Override
        protected void onPreExecute() {
            showLoading(true);
        }

        @Override
        protected Exception doInBackground(Void... params) {
            // Failures are returned rather than thrown so onPostExecute can handle them on the
            // main thread; photoOptions keeps its previous value when the request fails.
            try {
                photoOptions = MraApi.getShared().getListingPhotos(photosUrl);

                return null;
            }
            catch (Exception e) {
                e.printStackTrace();
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            showLoading(false);

            handleError(error);

            // verify no error occurred
            if (error == null)  {
                adapter.setPhotoOptions(photoOptions);
                adapter.addPhotos(photoOptions.getPhotoList());
                adapter.saveBackup();
                adapter.notifyDataSetChanged();

                setEmptyViewVisible(adapter.getItemCount() == 0);
            }

            // Both callbacks run whether or not the load failed, so onOptionsLoaded may receive
            // null or earlier options.
            onLoadComplete(error);
            onOptionsLoaded(photoOptions);

            loadTask = null;
        }
    }

    /**
     * Implemented by EditListingPhotosActivity, which onAttach checks for; edit-mode changes and
     * add-menu choices reach the host screen only through this interface.
     */
    public interface EditPhotosListener {
        void onMenuItemSelected(int menuItemId);
        void onEditModeChanged(boolean enabled);
    }
}
