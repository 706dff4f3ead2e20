package com.aldevex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.aldevex.R;
import com.aldevex.apis.mra.model.MraPhoto;
import com.aldevex.apis.mra.model.PhotoOptions;
import com.aldevex.fragments.PhotoEditFragment;

/**
 * Opens PhotoEditFragment for one photo, given either an MraPhoto (editPhotoFileConstant) or a
 * file Uri (editPhotoFileUriConstant); the MraPhoto wins if both are present.
 */
public class EditPhotoActivity extends BaseActivity {

    private PhotoEditFragment photoEditFragment;

    @Override
    public void onBackPressed() {
        // find out what fragment is showing and give it a chance to handle back presses
        if (photoEditFragment == null || !photoEditFragment.onBackPressed()) {
            // fragment didn't handle the back press, let the system do it
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int defaultColor = ContextCompat.getColor(EditPhotoActivity.this,
                R.color.listing_details_default_color);
        applyStatusBarColor(defaultColor);

        setContentView(R.layout.activity_edit_photo);

        // Extras are only read on first creation; after recreation photoEditFragment is taken
        // from the fragment manager.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            PhotoOptions photoOptions = intent.getParcelableExtra(
                    "editPhotoOptionsConstant");
            MraPhoto photo = intent.getParcelableExtra("editPhotoFileConstant");
            Uri photoUri = intent.getParcelableExtra("editPhotoFileUriConstant");

            if (photo != null) {
                photoEditFragment = PhotoEditFragment.newInstance(photo, photoOptions);
            } else if (photoUri != null) {
                photoEditFragment = PhotoEditFragment.newInstanceFromUri(photoUri, photoOptions);
            } else {
                // When neither extra is present, showError is called both here and again below,
                // because photoEditFragment is still null.
                showError(getString(R.string.unable_to_process_photo), true);
            }

            if (photoEditFragment != null) {
                // Add the fragment to the 'fragment_container' FrameLayout
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, photoEditFragment)
                        .commit();
            } else {
                showError(getString(R.string.unable_to_process_photo), true);
            }
        } else {
            photoEditFragment = (PhotoEditFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }

        // setup the action bar
        Toolbar toolbar = findViewById(R.id.toolbar);

        invalidateOptionsMenu();
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // we always want to show the up arrow and title
            int titleRes = photoEditFragment != null ? photoEditFragment.getToolbarTitle() : R.string.edit_photo;
            getSupportActionBar().setTitle(titleRes);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up arrow
            case android.R.id.home:
                finish();
                break;
        }

        // Every item is reported as consumed, including unknown ids.
        return true;
    }
}
