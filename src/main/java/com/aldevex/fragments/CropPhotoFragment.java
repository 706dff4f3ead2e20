/*
 * Lets the user crop a photo read from a file path and uploads the cropped image as the agent's
 * profile photo. newInstance stores the path and retains the instance; createContentView decodes
 * the file into the crop view and wires the save and cancel buttons. Save starts a PhotoUploadTask
 * that PNG-encodes and uploads the bitmap in the background and stores the returned URL in shared
 * preferences. Back on the main thread it either notifies other fragments and dismisses, or
 * restores the buttons and shows the error. The uploadTask field is shared: createContentView uses
 * TaskUtils.manageTask's result as the saving state, and cancel and destroy pass the task to it
 * with true.
 */
package com.aldevex.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.events.AgentEvent;
import com.aldevex.exceptions.AldeVexException;
import com.aldevex.http.BaseHttpService;
import com.aldevex.http.ServiceMarker;
import com.aldevex.mappers.EditProfileMapper;
import com.aldevex.models.EditProfileData;
import com.aldevex.widgets.CropImageView;
import com.aldevex.widgets.WebImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import app.brand.BrandConfig;
import app.agent2.ImageCache;
import events.EventBus;
import tasks.TaskUtils;

public class CropPhotoFragment extends BaseDialogFragment
{
    public static final String TAG = CropPhotoFragment.class.getSimpleName();

    CropImageView cropImageView;
    PhotoUploadTask uploadTask;
    FloatingActionButton saveButton;
    FloatingActionButton cancelButton;


    public static CropPhotoFragment newInstance(File photoBitmapFile)
    {
        final CropPhotoFragment fragment = new CropPhotoFragment();
        // A retained instance keeps the uploadTask field across activity recreation, so a rebuilt
        // view can restore the saving state.
        fragment.setRetainInstance(true);
        final Bundle args = new Bundle();
        args.putString("photoBitmapFile", photoBitmapFile.getPath());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * While saving, both buttons are hidden and the crop view shows progress; false reverses this.
     * Each view is null-checked because this runs before or after the view exists.
     */
    void setSavingState(boolean state)
    {
        if (cropImageView != null)
        {
            cropImageView.setProgressEnabled(state);
        }
        if (saveButton != null)
        {
            if (state)
            {
                saveButton.hide();
            } else
            {
                saveButton.show();
            }
        }
        if (cancelButton != null)
        {
            if (state)
            {
                cancelButton.hide();
            } else
            {
                cancelButton.show();
            }
        }
    }


    /**
     * Returns null on success or the exception to report. The bitmap is kept so onPostExecute can
     * pass it to the edit-profile screen.
     */
    public class PhotoUploadTask extends AsyncTask<Bitmap, Double, Exception>
    {
        Bitmap bitmap;
        @Override
        protected Exception doInBackground(Bitmap... params)
        {
            try
            {
                // The upload URL is the base URL, a fixed path and the brand's customer short code
                // appended last.
                String url = BaseApplication.getBaseMraUrl() + "/homespotter/update_profile_photo/";
                url += BrandConfig.getInstance().getString("mraCustomerShortCode");

                bitmap = params[0];
                final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                final byte[] bytes = outputStream.toByteArray();

                EditProfileData result =
                        BaseHttpService.create().uploadFile(url, "agent_photo", bytes, new EditProfileMapper(), new ServiceMarker() {});
                // Success requires a non-null result that reports success and carries a photo URL.
                // The URL is then saved on this background thread.
                if (result != null && result.wasSuccessful())
                {
                    final String photoUrl = result.getPhotoUrl();

                    if (photoUrl != null)
                    {
                        saveAgentPhoto(photoUrl);
                        return null;
                    }
                }


            } catch (AldeVexException  | IOException e)
            {
                e.printStackTrace();
                // The caught exception is returned so its message is shown to the user.
                return e;
            }

            // Reached when the result is null, unsuccessful, or has no photo URL.
            return new AldeVexException("There was a problem while attempting to update this photo to your profile. Please try again.");
        }

        @Override
        public void onPreExecute()
        {
            // Runs on the main thread before the upload starts, so the buttons are hidden before
            // any work happens.
            setSavingState(true);
        }

        @Override
        public void onPostExecute(Exception exception)
        {
            // On success, the other screens are updated in this order: a BRANDED agent event is
            // posted, the bitmap is handed to the edit-profile fragment if present, and the agent
            // profile fragment refreshes before the dialog closes.
            if (exception == null)
            {
                if (cropImageView != null)
                {
                    cropImageView.setProgressComplete(true);
                }

                // fire branding event
                EventBus.post(new AgentEvent(null, AgentEvent.Type.BRANDED));

                EditProfileFragment editProfileFragment = (EditProfileFragment) FragmentUtils.findFragment(getFragmentManager(), "EditProfileFragment");
                if (editProfileFragment != null && bitmap != null)
                {
                    editProfileFragment.setPendingBitmap(bitmap);
                }

                AgentProfileFragment fragment = (AgentProfileFragment) FragmentUtils
                        .findFragment(getFragmentManager(), AgentProfileFragment.TAG);
                if (fragment != null)
                {
                    fragment.populateAgentInfo();
                }

                dismissDialog();
            } else
            {
                // On failure, the buttons return so the user can retry or cancel.
                setSavingState(false);
                showErrorMessage(exception.getMessage(), false);
            }
        }

        @Override
        protected void onProgressUpdate(Double... progress)
        {
            if (cropImageView != null)
            {
                // Progress arrives as a fraction and is shown as a percentage, e.g. 0.25 becomes
                // 25.
                cropImageView.setProgress(progress[0] * 100);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_crop_image, container, false);
        // Without arguments, the inflated layout is returned with no image and no button handlers.
        if (rootView != null && getArguments() != null)
        {

            Bitmap photoBitmap = null;
            if (getArguments() != null)
            {
                String photoPath = getArguments().getString("photoBitmapFile");
                if (photoPath != null)
                {
                    // If no bitmap is decoded, the crop view is left without an image.
                    photoBitmap = ImageCache.decodeOriented(photoPath);
                }
            }

            cropImageView = rootView.findViewById(R.id.crop_image_view);
            if (cropImageView != null && photoBitmap != null)
            {
                cropImageView.setImageBitmap(photoBitmap);
            }

            // setup cancel/save button listeners
            cancelButton = rootView.findViewById(R.id.btn_cancel_edit);
            if (cancelButton != null)
            {
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dismissDialog();
                    }
                });
            }

            saveButton = rootView.findViewById(R.id.btn_save_photo);
            if (saveButton != null)
            {
                saveButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each tap starts a new task and replaces the field, so only the latest
                        // task is managed on cancel or destroy.
                        uploadTask = new PhotoUploadTask();
                        uploadTask.execute(cropImageView.getCroppedBitmap());
                        Toast.makeText(getActivity(), "Saving photo...", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // On first creation uploadTask is null; on a rebuilt view of a retained instance it
            // may still hold the earlier task, and the result decides whether the saving state is
            // shown.
            this.setSavingState(TaskUtils.manageTask(uploadTask, false));

        }

        return rootView;
    }

    @Override
    public String getScreenName()
    {
        return TAG;
    }

    @Override
    public int getToolbarTitle()
    {
        return R.string.crop_photo;
    }

    @Override
    public int getDialogId()
    {
        return -9999;
    }

    /**
     * Called from doInBackground. It evicts the URL from the in-memory image cache so the new
     * photo is fetched, and stores it under "agentPhoto" with apply, which writes asynchronously.
     * If the fragment has no activity, eviction is skipped but the preference is still written.
     */
    void saveAgentPhoto(String photoUrl)
    {
        // clear cached images
        if (getActivity() != null)
        {
            WebImage.evictFromMemory(getActivity(), photoUrl);
        }

        final SharedPreferences prefs = BaseApplication.getSharedPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("agentPhoto", photoUrl);
        editor.apply();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Cancelling the dialog and destroying the fragment both hand the task to manageTask with
        // true.
        TaskUtils.manageTask(uploadTask, true);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        TaskUtils.manageTask(uploadTask, true);
    }
}
