package com.aldevex.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.agent2.ImageCache;
import logging.Logger;

import com.aldevex.R;
import com.aldevex.exceptions.PermissionDeniedException;
import com.aldevex.fragments.EditPhotosFragment;
import com.aldevex.util.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Hosts EditPhotosFragment and drives the add-photo flow: a menu choice (1 = camera, 2 = gallery)
 * leads to a permission check, then the picker (request 4), then EditPhotoActivity (request 5),
 * then a reload of the fragment's photos.
 */
public class EditListingPhotosActivity extends BaseActivity
        implements EditPhotosFragment.EditPhotosListener {

    private EditPhotosFragment listingPhotosFragment;
    private Menu optionsMenu;
    private Uri photoUri;


    /**
     * Walks depth-first so children go before their folder, since File.delete() fails on a folder
     * that still has entries. listFiles() returns null on an I/O error, so such a folder is left
     * as is.
     */
    private void deleteRecursively(File file) {
        // Deletes the given file; a folder is emptied recursively first and then deleted itself.

        if (file.isDirectory() && (file.listFiles() != null)) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }

        if (file.delete())
            Logger.log("Successfully deleted the temporary image file " + file.getPath());
    }

    /**
     * Any source other than 1 or 2 still fires a bare Intent under request 4.
     */
    private void startPhotoIntent(int source) {
        Intent intent = new Intent();

        // Get photo from camera
        if (source == 1) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // With no camera app resolving the intent, photoUri stays as it was and no
            // EXTRA_OUTPUT is set.
            if (intent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;

                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    ex.printStackTrace();
                }

                if (photoFile != null) {
                    // photoUri keeps the plain file path for EditPhotoActivity, while the camera
                    // gets a FileProvider content URI, since a raw file path cannot be handed to
                    // another app.
                    photoUri = Uri.parse(photoFile.getAbsolutePath());
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".provider", photoFile));
                }
            } else {
                return;
            }

        // Get photo from existing image is the gallery
        } else if (source == 2) {
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }

        // Request code 4 is matched in onActivityResult for both camera and gallery results.
        startActivityForResult(intent, 4);
    }

    private File createImageFile() throws IOException {
        // Create the photo's file name
        File picturesDirectory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // get the folder that we're gonna create and use for caching photos
        File appImagesDirectory = new File(picturesDirectory + "/.listingphotos/");
        // Wiping the folder first means only one temp capture exists at a time, and the exists()
        // check below sees a missing folder.
        deleteRecursively(appImagesDirectory); // delete what's on there currently

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
                .format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        // Create the temporary image file only if the folder could be newly created
        File imageFile = null;
        // If the folder still exists after the wipe (for example, the delete failed), this returns
        // null and the camera is started without an output file.
        if (!appImagesDirectory.exists()) {
            if (appImagesDirectory.mkdirs()) {
                // on success, create the temp file in the new directory
                imageFile = File.createTempFile(imageFileName, ".jpg", appImagesDirectory);
            }
        }

        return imageFile;
    }

    @Override
    public void onMenuItemSelected(int source) {
        try {
            // Source 1 (camera) needs CAMERA as well as storage; other sources need storage only.
            if (source == 1)
                PermissionHelper.checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            else
                PermissionHelper.checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } catch (PermissionDeniedException e) {
            // The source is passed as the request code so onRequestPermissionsResult can restart
            // the same picker.
            PermissionHelper.requestPermissions(this,
                    getString(R.string.permission_photo_storage), source,
                    e.getNeededPermissions());
            return;
        }

        startPhotoIntent(source);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    listingPhotosFragment.loadPhotos();
                    break;
                }
                // Camera results carry no data URI, so photoUri keeps the path set in
                // startPhotoIntent; a gallery pick replaces it with the resolved local path.
                case 4: {
                    if (imageReturnedIntent != null) {
                        Uri selectedImageUri = imageReturnedIntent.getData();
                        if (selectedImageUri != null) {
                            // photo selected from gallery, will have to store the uri locally
                            String path = ImageCache.getPath(this, selectedImageUri);
                            photoUri = Uri.parse(path);
                        }
                    }

                    // go to edit photo activity, the photo uri has either been added directly
                    // from the camera or set above for the image selected from the gallery
                    Intent intent = new Intent(this, EditPhotoActivity.class);
                    intent.putExtra("editPhotoFileUriConstant", photoUri);
                    intent.putExtra("editPhotoOptionsConstant",
                            listingPhotosFragment.getPhotoOptions());

                    startActivityForResult(intent, 5);

                    // reset the uri as we are done with that
                    photoUri = null;
                    break;
                }
                case 5: {
                    listingPhotosFragment.setLoadingVisible(
                            "Getting latest photo data from server...", true);

                    // The short delay lets the server reflect the edit before the list reloads.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listingPhotosFragment.loadPhotos();
                        }
                    }, 100);

                    break;
                }
            }
        } else if (requestCode == 1
                && resultCode == RESULT_CANCELED) {
            Intent loginIntent = new Intent(this, AgentLoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
        } else if (requestCode == 5
                && resultCode == -999999999) {
            finish(); // kills edit photos activity on edit photo success
        }
    }

    @Override
    public void onBackPressed() {
        // find out what fragment is showing and give it a chance to handle back presses
        if (listingPhotosFragment == null || !listingPhotosFragment.onBackPressed()) {
            // fragment didn't handle the back press, let the system do it
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int defaultColor = ContextCompat.getColor(EditListingPhotosActivity.this,
                R.color.listing_details_default_color);
        applyStatusBarColor(defaultColor);

        setContentView(R.layout.activity_edit_listing_photos);

        // On recreation the fragment manager has restored the fragment, so it is looked up by TAG
        // rather than added twice.
        if (savedInstanceState == null) {
            // Create a new Fragment to be placed in the activity layout
            listingPhotosFragment = EditPhotosFragment.newInstance(
                    getIntent().getStringExtra("editPhotoUrlConstant"));

            // Add the fragment to the 'fragment_container' FrameLayout
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_container, listingPhotosFragment, EditPhotosFragment.TAG)
                    .commit();
        } else {
            // Otherwise, the fragment has already been created, so keep a reference to it
            listingPhotosFragment =
                    (EditPhotosFragment) getSupportFragmentManager().findFragmentByTag(EditPhotosFragment.TAG);
        }

        // setup the action bar
        Toolbar toolbar = findViewById(R.id.toolbar);

        // The title lookup below assumes listingPhotosFragment is non-null, i.e. that the TAG
        // lookup found it.
        invalidateOptionsMenu();
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // we always want to show the up arrow and title
            getSupportActionBar().setTitle(listingPhotosFragment.getTitleResId());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_photos, menu);
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up arrow
            case android.R.id.home:
                finish();
                break;
            case R.id.btn_cancel_action:
                onBackPressed();
                break;
        }

        // Every item is reported as consumed, including unknown ids.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // check to see if all required permissions have been granted
        if (grantResults.length == 0) {
            // request was interrupted, e.g. the dialog was dismissed
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // permission didn't get granted
                return;
            }
        }

        // permissions were just granted through the system dialog; try to
        // process the original menu item selection again
        startPhotoIntent(requestCode);
    }

    @Override
    public void onEditModeChanged(boolean inEditMode) {
        // Edit mode can change before the menu is inflated; the cancel action then keeps its
        // default visibility.
        if (optionsMenu != null) {
            MenuItem cancelAction = optionsMenu.findItem(R.id.btn_cancel_action);
            cancelAction.setVisible(inEditMode);
        }
    }
}
