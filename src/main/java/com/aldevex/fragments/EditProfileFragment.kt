package com.aldevex.fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.transition.Fade
import android.transition.TransitionInflater
import android.util.Pair
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import app.agent2.AgentBranding
import app.agent2.ImageCache
import app.brand.BrandConfig
import coil.Coil
import coil.request.ImageRequest
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.HsAnalytics
import com.aldevex.events.AgentEvent
import com.aldevex.exceptions.AldeVexException
import com.aldevex.exceptions.PermissionDeniedException
import com.aldevex.http.BaseHttpService
import com.aldevex.http.ContentType
import com.aldevex.mappers.EditProfileMapper
import com.aldevex.models.EditProfileData
import com.aldevex.util.KeyboardUtils
import com.aldevex.util.PermissionHelper
import com.aldevex.util.ViewUtils
import com.aldevex.widgets.WebImage
import events.EventBus
import logging.Logger
import tasks.TaskUtils
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.HashMap

class EditProfileFragment : BaseDialogFragment() {

    private var hasNewPhoto: Boolean = false
    private var photoDownloaded: Boolean = false
    private var canEditOffice: Boolean = false
    private var shouldRemoveOfficeName: Boolean = false
    lateinit var baseLayout: View
    private var photoFile: File? = null
    private var pendingBitmap: Bitmap? = null

    // Task that saves the new profile information.
    private var profileTask: ProfileUpdateTask? = null

    // Photo Picker launcher
    private val photoPickerLauncher = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri -> onPhotoPicked(uri) }



    /**
     * Set pending profile image with the given value.
     * When the fragment is ready to show it, the bitmap is
     * immediately set in place of the profile image. If not, the
     * [pendingBitmap] value is kept and the image will be
     * set when the view is created.
     *
     * @param bitmap The cropped bitmap that will be used as the new profile image.
     */
    fun setPendingBitmap(bitmap: Bitmap?) {
        pendingBitmap = bitmap

        // Before the view exists the bitmap is only stored; createContentView picks it up later.
        if (isAlertMode && pendingBitmap != null) {
            val prefs = BaseApplication.getSharedPrefs()

            val photoUrl = prefs.getString("agentPhoto", "")
            val webImage: WebImage = baseLayout.findViewById(R.id.agent_photo)
            webImage.setImageBitmap(pendingBitmap)

            // Cleared after use so createContentView does not apply the same bitmap a second time.
            pendingBitmap = null
            // Passing true lets the view keep the new bitmap unless the stored URL differs from
            // what it already shows.
            webImage.loadImageIfChanged(photoUrl, true)
        }
    }

    private fun onPhotoWrapperClick(v: View) {
        val agentPhoto = v.findViewById<View>(R.id.agent_photo)
        showPhotoMenu(agentPhoto)
    }

    private fun onSubmitClick(v: View) {
        // Hidden fields read as an empty string, so a removed office field submits an empty office
        // name.
        val firstName = getFieldText(R.id.first_name_wrapper).trim()
        val lastName = getFieldText(R.id.last_name_wrapper).trim()
        val officeName = getFieldText(R.id.office_name_wrapper).trim()
        val phoneNumber = getFieldText(R.id.phone_number_wrapper).trim()
        val emailAddress = getFieldText(R.id.email_wrapper).trim()

        // Only send the values to the server when something was changed
        if (!hasProfileChanged(firstName, lastName, officeName, phoneNumber, emailAddress)) {
            val context = BaseApplication.getAppContext()
            Toast.makeText(context, "No changes made", Toast.LENGTH_SHORT).show()
            dismissDialog()
        } else if (validateFields(firstName, lastName, phoneNumber, emailAddress)) {
            // Save the values
            profileTask = ProfileUpdateTask()
            profileTask?.execute(firstName, lastName, officeName, phoneNumber, emailAddress)
            sendAnalyticsAction("submit edit my profile")
        }
    }

    /**
     * Returns whether the Office Name field is editable or not.
     *
     * @return True if the field is editable, false otherwise.
     */
    val isOfficeNameEditable: Boolean
        get() = canEditOffice

    /**
     * Returns the current text from a [TextInputLayout] used on the fragment.
     *
     * @param vId The viewId of the [TextInputLayout] to grab the text from.
     * @return A String value for the text field.
     */
    fun getFieldText(vId: Int): String {
        var value = ""
        val wrapper = baseLayout.findViewById<View>(vId)
        // Fields that are not visible are treated as empty rather than read.
        if (wrapper != null && wrapper.visibility == View.VISIBLE) {
            if (wrapper is TextView) {
                value = wrapper.getText().toString()
            } else if (wrapper is TextInputLayout) {
                val et = wrapper.getEditText()
                if (et != null) {
                    value = et.text.toString()
                }
            }
        }
        return value
    }

    /**
     * Determine if the values set in the form are different than what is set locally.
     *
     * @param firstName The first name value.
     * @param lastName The last name value.
     * @param officeName The office name value.
     * @param phone The phone number value.
     * @param email The email address value.
     * @return True if something was changed, false otherwise.
     */
    fun hasProfileChanged(
        firstName: String, lastName: String,
        officeName: String, phone: String,
        email: String
    ): Boolean {
        val prefs = BaseApplication.getSharedPrefs()

        if (prefs.getString("agentFirstName", "") != firstName) {
            // First Name Changed
            return true
        } else if (prefs.getString("agentLastName", "") != lastName) {
            // Last Name Changed
            return true
        } else {
            // Only check for the Office Name if the field can be edited.
            val agentOffice = prefs.getString("agentOfficeName", "")
            // The office value is ignored when it cannot be edited, so a stale stored office name
            // alone never counts as a change.
            if (isOfficeNameEditable && agentOffice != officeName) {
                return true

                // Phone Number Changed
            } else if (prefs.getString("agentPhoneNumber", "") != phone) {
                return true
            } else if (prefs.getString("agentEmail", "") != email) {
                // Email Address changed
                return true
            }
        }
        return false
    }

    /**
     * Send an analytics action for the given text.
     *
     * @param action The text of the analytics action to send.
     */
    fun sendAnalyticsAction(action: String) {
        HsAnalytics.trackLabeledEvent("agent branding", action, AgentBranding.getAgentLabel())
    }

    /**
     * Shows the device camera.
     */
    fun launchCamera() {
        try {
            PermissionHelper.checkPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The file name carries the current time in milliseconds so each capture gets a
            // distinct file in the cache.
            photoFile = ImageCache.instance.getCacheFile("image" + Date().time + ".png")
            val context = context
            // Built from the package name; it must match the FileProvider authority declared for
            // the app or getUriForFile throws.
            val authority = context?.applicationContext?.packageName + ".provider"
            val photoUri = if (context != null) {
                // No file means no output target, so the camera is not launched at all.
                val file = photoFile ?: return
                FileProvider.getUriForFile(context, authority, file)
            } else null

            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            // Request code 1 is matched in onActivityResult to handle the captured image.
            startActivityForResult(intent, 1)
        } catch (e: PermissionDeniedException) {
            // Request code 4 makes onRequestPermissionsResult retry launchCamera after a grant.
            PermissionHelper.requestPermissions(this, null, 4, *e.neededPermissions)
        }
    }

    /**
     * Shows the photo preview Fragment for choosing the profile region.
     *
     * @param bitmap The bitmap to use for the preview.
     */
    fun showPhotoPreview(bitmap: Bitmap?) {
        // Marks that a new photo is in progress; a later grant for request code 5 then reopens the
        // cropper instead of the picker.
        hasNewPhoto = true
        val file = ImageCache.instance.getCacheFile("image" + Date().time + ".png")
        if (bitmap != null) {
            // A null bitmap still opens the cropper, but with a file that was never written.
            ImageCache.saveBitmap(file.path, bitmap)
        }

        // Crop Fragment
        val f = CropPhotoFragment.newInstance(file)
        var buttonPair: Pair<View, String>? = null
        var photoPair: Pair<View, String>? = null

        // Without an activity the shared-element pairs stay null and the fragment is shown without
        // the transition.
        activity?.let { act ->

            // Set up the transition animation for the shared element
            val boundsTransition = TransitionInflater
                .from(act)
                .inflateTransition(R.transition.bounds_change_transition)

            f.sharedElementEnterTransition = boundsTransition
            f.enterTransition = Fade()
            f.sharedElementReturnTransition = boundsTransition
            // The fade is set on this fragment, so it fades out while the cropper fades in.
            exitTransition = Fade()

            val editButton = baseLayout.findViewById<View>(R.id.btn_edit_profile)
            val photoView = baseLayout.findViewById<View>(R.id.agent_photo)
            buttonPair = Pair.create(editButton, "actionButton")
            photoPair = Pair.create(photoView, "agentImage")
        }

        FragmentUtils.showFragment(fragmentManager, f, buttonPair, photoPair)
        sendAnalyticsAction("edit photo")
    }

    /**
     * Launches the Android Photo Picker to select an image from the user's photo library.
     */
    fun launchPhotoPicker() {
        photoPickerLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }

    /**
     * Callback invoked when an image has been picked from the Photo Picker.
     *
     * @param uri The URI of the picked image, or null if no image was selected.
     */
    private fun onPhotoPicked(uri: Uri?) {
        if (uri != null) {
            Logger.log("PhotoPicker Selected URI: $uri")
            loadPickedImage(uri)
        } else {
            Logger.log("PhotoPicker No media selected")
        }
    }

    /**
     * Loads a picked image URI into the photo cache and shows the preview/crop screen.
     *
     * @param uri The URI of the selected image.
     */
    private fun loadPickedImage(uri: Uri) {
        var bitmap: Bitmap? = null
        val path = activity?.let { act -> ImageCache.getPath(act, uri) }

        // A failed resolve shows the error but still falls through, so the cache is cleared and
        // nothing else is shown.
        if (path == null) {
            showErrorMessage(
                "There was a problem loading the image. The image might not be supported or could be corrupt. Please try again. If the issue persists, attempt to use a different image.",
                false
            )
        }
        if (path != null) {
            bitmap = ImageCache.decodeOriented(path)
        }

        // Clear the image cache once the bitmap has been decoded.
        ImageCache.instance.clearCache()

        if (bitmap != null) {
            // Both sides must be at least 100 pixels; for example 120x90 is rejected as too small.
            if (bitmap.width >= 100 && bitmap.height >= 100) {
                // Show the preview and crop screen
                showPhotoPreview(bitmap)
            } else {
                val alertTitle = "Image Too Small"
                val message =
                    "The image that was selected is too small. Please make sure the image that is selected has a dimension of at least 100x100 and try again."
                showAlertDialog(alertTitle, message, false)
            }
        }
    }

    /**
     * Inflates the profile form and fills it with the locally stored agent values.
     *
     * @return The layout to set as the body of the dialog.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        baseLayout = inflater.inflate(
            R.layout.fragment_edit_profile, container, false
        )
        val prefs = BaseApplication.getSharedPrefs()

        // Office editing defaults to allowed when the brand config has no value.
        canEditOffice = BrandConfig.getInstance().getBooleanOrDefault("mraCanEditOffice", true)
        shouldRemoveOfficeName = BrandConfig.getInstance().getBooleanOrDefault("mraShouldRemoveOfficeName", false)

        val photoUrl = prefs.getString("agentPhoto", "")
        val webImage = baseLayout.findViewById<WebImage>(R.id.agent_photo)
        webImage?.let {
            // A bitmap set before the view existed is shown now instead of waiting for the
            // download.
            if (pendingBitmap != null) {
                it.setImageBitmap(pendingBitmap)
                pendingBitmap = null
                it.loadImageIfChanged(photoUrl, true)
            } else {
                // Only a completed download makes the "Edit Photo" menu entry available.
                it.setDownloadListener(object : WebImage.DownloadListener {
                    override fun onImageLoaded(result: String?) {
                        setPhotoDownloaded(true)
                    }

                    override fun onError() {
                        setPhotoDownloaded(false)
                    }
                })
                it.loadImage(photoUrl)
            }
        }



        var wrapper: TextInputLayout = baseLayout.findViewById(R.id.first_name_wrapper)
        var et = wrapper.getEditText()
        if (et != null) {
            et.setText(prefs.getString("agentFirstName", ""))
        }
        wrapper = baseLayout.findViewById(R.id.last_name_wrapper)
        et = wrapper.getEditText()
        if (et != null) {
            et.setText(prefs.getString("agentLastName", ""))
        }

        // OfficeName is optional. Set the editable state based on build values.
        if(!shouldRemoveOfficeName){
            wrapper = baseLayout.findViewById(R.id.office_name_wrapper)
            wrapper.visibility = View.VISIBLE
            et = wrapper.getEditText()
            if (et != null) {
                et.setText(prefs.getString("agentOfficeName", ""))
                // A read-only office field is greyed out and disabled but still shows the stored
                // value.
                if (!canEditOffice) {
                    wrapper.setBackgroundColor(Color.parseColor("#F7F7F7"))
                    et.setTextColor(Color.parseColor("#979797"))
                    et.setEnabled(false)
                }
            }
        }

        wrapper = baseLayout.findViewById(R.id.phone_number_wrapper)
        et = wrapper.getEditText()
        if (et != null) {
            et.setText(prefs.getString("agentPhoneNumber", ""))
        }
        wrapper = baseLayout.findViewById(R.id.email_wrapper)
        et = wrapper.getEditText()
        if (et != null) {
            et.setText(prefs.getString("agentEmail", ""))
        }

        // Listen for clicks on the agent photo.
        var photoView = baseLayout.findViewById<View>(R.id.photo_wrapper)
        photoView?.setOnClickListener { v -> onPhotoWrapperClick(v) }

        // Attach the click listener for the save button.
        val actionButton = baseLayout.findViewById<View>(R.id.btn_edit_profile)
        actionButton?.setOnClickListener { v -> onSubmitClick(v) }

        return baseLayout
    }

    override val dialogId: Int
        get() = -9999

    override val screenName: String
        get() = "EditProfileFragment"

    override val toolbarTitle: Int
        get() = R.string.edit_profile

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The camera writes to photoFile in another activity; restoring the path lets
        // onActivityResult find the image after recreation.
        if (savedInstanceState != null) {
            // Restore the camera file path after the Activity was recreated
            val file = savedInstanceState.getString("imageFilePath")
            if (file != null) {
                photoFile = File(file)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1 -> {

                    // If a camera file exists, use it.
                    val src = if (photoFile != null) {
                        // Get a URI from the file.
                        val uri = Uri.fromFile(photoFile)

                        // The local reference is no longer needed at this point.
                        photoFile = null
                        uri

                        // Otherwise use the data Uri of the Intent.
                    } else {
                        data?.data
                    }

                    // Load the image bitmap, if the
                    // File URI is available.
                    if (src != null) {
                        loadPickedImage(src)
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The action runs once, on the first granted entry, even when several are granted at once.
        for (i in grantResults.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // Continue with the photo action, once
                // permission has been granted.
                when (requestCode) {
                    4 -> launchCamera()
                    // Request code 5 reopens the cropper with the current photo when a new one is
                    // in progress, otherwise opens the picker.
                    5 -> if (hasNewPhoto) {
                        val webImage = baseLayout.findViewById<WebImage>(R.id.agent_photo)
                        if (webImage != null) {
                            val photoUrl = webImage.imageUrl
                            val ctx = context ?: return
                            val request = ImageRequest.Builder(ctx)
                                .data(photoUrl)
                                .target {
                                    // The cast assumes Coil delivers a BitmapDrawable; another
                                    // drawable type throws here.
                                    val bitmap = (it as BitmapDrawable).bitmap ?: return@target
                                    showPhotoPreview(bitmap)
                                }
                                .build()
                            Coil.imageLoader(context ?: return).enqueue(request)
                        }
                    } else {
                        launchPhotoPicker()
                    }
                }
                break
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Keep the camera file path
        if (photoFile != null) {
            // Only set while a capture is pending; onActivityCreated reads it back under the same
            // key.
            outState.putString("imageFilePath", photoFile?.path)
        }
    }

    override fun onStop() {
        super.onStop()
        KeyboardUtils.hideKeyboard(baseLayout)
        // Cancelling on stop keeps the task from touching the view after it is gone.
        TaskUtils.cancelTask(profileTask, true)
    }

    /**
     * Show a pop-up menu on the profile photo to choose between
     * taking a new photo or picking an existing one from the photo library.
     *
     * @param anchor The view to anchor the menu to.
     */
    fun showPhotoMenu(anchor: View?) {

        // Show a popup menu.
        val popupMenu = PopupMenu(activity, anchor)
        val menu = popupMenu.menu
        menu.clear()
        menu.add("Take Photo")
        menu.add("Choose Photo")
        // "Edit Photo" is offered only after the current photo has downloaded, since the cropper
        // needs its bitmap.
        if (photoDownloaded) {
            menu.add("Edit Photo")
        }

        popupMenu.setOnMenuItemClickListener { item -> onPhotoMenuItemClick(item) }
        popupMenu.show()
    }

    /**
     * Invoked when an item on the photo menu is clicked.
     *
     * @param item The menu item that was selected.
     *
     * @return Always false.
     */
    private fun onPhotoMenuItemClick(item: MenuItem): Boolean {
        // Items are matched by their title text, so these strings must equal the ones added in
        // showPhotoMenu.
        if ("Edit Photo" == item.toString()) {
            // Show the current cropper UI, with the existing
            // agent profile photo.
            val webImage = baseLayout.findViewById<WebImage>(R.id.agent_photo)
            if (webImage != null) {
                val photoUrl = webImage.imageUrl
                context?.let { ctx ->
                    val request = ImageRequest.Builder(ctx)
                        .data(photoUrl)
                        .target {
                            val bitmap = (it as BitmapDrawable).bitmap ?: return@target
                            showPhotoPreview(bitmap)
                        }
                        .build()
                    Coil.imageLoader(ctx).enqueue(request)
                }
            }
        } else if ("Take Photo" == item.toString()) {
            // Launch the device camera to take a new photo.
            launchCamera()
        } else if ("Choose Photo" == item.toString()) {
            // Launch the Android Photo Picker to select an existing photo.
            launchPhotoPicker()
        }
        // Returning false leaves the click unconsumed for any other handlers.
        return false
    }

    /**
     * Set the value indicating whether the agent photo has been downloaded or not.
     *
     * @param downloaded True if it is downloaded, false otherwise.
     */
    fun setPhotoDownloaded(downloaded: Boolean) {
        photoDownloaded = downloaded
    }

    /**
     * Update the member variables that are set locally
     * with the new values that were saved to the server.
     *
     * @param data The [EditProfileData] that was returned from the server.
     */
    fun saveProfileLocally(data: EditProfileData) {
        val prefs = BaseApplication.getSharedPrefs()

        // Get a reference to the agent's preferences
        val editor = prefs.edit()
        // An empty last name leaves a trailing space, which trim removes; for example "Ann "
        // becomes "Ann".
        val agentName = String.format("%s %s", data.getFirstName(), data.getLastName())
        editor.putString("agentName", agentName.trim())
        editor.putString("agentFirstName", data.getFirstName())
        editor.putString("agentLastName", data.getLastName())
        editor.putString("agentOfficeName", data.getOfficeName())
        editor.putString("agentPhoneNumber", data.getPhoneNumber())
        editor.putString("agentEmail", data.getEmailAddress())
        // apply writes asynchronously; this runs on the background thread of the task.
        editor.apply()
    }

    /**
     * Make sure the first name, last name, phone number and email are not blank.
     *
     * @param firstName The first name to validate
     * @param lastName The last name to validate
     * @param phone The phone number to validate
     * @param email The email address to validate
     *
     * @return True if all are valid, false otherwise.
     */
    fun validateFields(firstName: String?, lastName: String?,
                       phone: String?, email: String?): Boolean {

        var allValid = true

        // Validate the first name
        var wrapper = baseLayout.findViewById<TextInputLayout>(R.id.first_name_wrapper)
        if (wrapper != null) {
            // isEmpty treats null and "" alike; callers pass trimmed text, so whitespace only also
            // fails.
            if (TextUtils.isEmpty(firstName)) {
                allValid = false
                wrapper.setError("Please enter a first name")
                // The watcher is attached each time a field fails, so repeated failed submits
                // attach it again.
                ViewUtils.attachLayoutWatcher(ViewUtils.ErrorType.Generic, wrapper)

            } else {
                wrapper.setErrorEnabled(false)
            }
        }

        // Validate the last name
        wrapper = baseLayout.findViewById(R.id.last_name_wrapper)
        if (wrapper != null) {
            if (TextUtils.isEmpty(lastName)) {
                allValid = false
                wrapper.setError("Please enter a last name")
                ViewUtils.attachLayoutWatcher(ViewUtils.ErrorType.Generic, wrapper)

            } else {
                wrapper.setErrorEnabled(false)
            }
        }

        // Validate the phone number
        wrapper = baseLayout.findViewById(R.id.phone_number_wrapper)
        if (wrapper != null) {
            if (TextUtils.isEmpty(phone)) {
                allValid = false
                wrapper.setError("Please enter a phone number")
                ViewUtils.attachLayoutWatcher(ViewUtils.ErrorType.Generic, wrapper)
            } else {
                wrapper.setErrorEnabled(false)
            }
        }

        // Validate the email address
        wrapper = baseLayout.findViewById(R.id.email_wrapper)
        if (wrapper != null) {
            if (TextUtils.isEmpty(email)) {
                allValid = false
                wrapper.setError("Please enter an email address")
                ViewUtils.attachLayoutWatcher(ViewUtils.ErrorType.Generic, wrapper)

            } else {
                wrapper.setErrorEnabled(false)
            }
        }
        return allValid
    }

    /**
     * Enable, or disable the fields.
     *
     * @param saving True if the profile is saving, false otherwise
     */
    fun setSavingState(saving: Boolean) {

        // Set the profile button state.
        val fab: FloatingActionButton = baseLayout.findViewById(R.id.btn_edit_profile)
        if (saving) {
            fab.hide()
        } else {
            fab.show()
        }
        val photoView = baseLayout.findViewById<View>(R.id.photo_wrapper)
        // Blocks opening the photo menu while a save is running.
        photoView?.isClickable = !saving

        // First Name
        var wrapper: TextInputLayout = baseLayout.findViewById(R.id.first_name_wrapper)
        wrapper.isEnabled = !saving
        wrapper.editText?.isEnabled = !saving

        // Last Name
        wrapper = baseLayout.findViewById(R.id.last_name_wrapper)
        wrapper.isEnabled = !saving
        wrapper.editText?.isEnabled = !saving

        // Office Name
        wrapper = baseLayout.findViewById(R.id.office_name_wrapper)
        // A read-only office field stays disabled after saving ends instead of being re-enabled.
        if (canEditOffice) {
            wrapper.isEnabled = !saving
            wrapper.editText?.isEnabled = !saving
        }
    }

    /**
     * The task that saves the updated profile values to the server.
     */
    inner class ProfileUpdateTask : AsyncTask<String, Void?, Exception?>() {

        private var profileData: EditProfileData? = null

        public override fun onPreExecute() {
            // Locks the form before the request so the values cannot change mid-save.
            setSavingState(true)
            KeyboardUtils.hideKeyboard(baseLayout)
            val context = BaseApplication.getAppContext()
            Toast.makeText(context, "Updating Profile...", Toast.LENGTH_LONG).show()
        }

        override fun doInBackground(vararg values: String?): Exception? {
            val params = HashMap<String, String>()
            // Any missing value ends the task with no error, so onPostExecute sees null and
            // profileData still null, and the dialog simply finishes editing without saving.
            params["first_name"] = values[0] ?: return null
            params["last_name"] = values[1] ?: return null
            // The office name is only sent when it is editable, matching the change check, which
            // also ignores the office field otherwise.
            if (isOfficeNameEditable) {
                params["office_name"] = values[2] ?: return null
            }
            params["phone_number"] = values[3] ?: return null
            params["email_address"] = values[4] ?: return null

            val baseUrl = BaseApplication.getBaseUrl()
            var endpoint = "$baseUrl/listinghub/update_profile_info/"
            endpoint += BrandConfig.getInstance().getString("mraCustomerShortCode")

            try{
                profileData = BaseHttpService.createWithContentType(ContentType.JSON).request(
                    endpoint, params, BaseHttpService.HttpMethod.POST, EditProfileMapper()
                )

                if (profileData != null) {
                    // The server can ask for the form values to be written back; only then are
                    // prefs overwritten, so the next change check compares against what the server
                    // accepted.
                    if (profileData?.shouldUpdateLocalValues() as Boolean) {
                        profileData?.let { saveProfileLocally(it) }
                    }
                    return null
                }
            } catch (e: AldeVexException) {
                e.printStackTrace()
                return e

            } catch (e: IOException) {
                e.printStackTrace()
                return e
            }

            // Catch all
            return AldeVexException("There was a problem while attempting to save the changes made to your profile. Please try again.")
        }

        public override fun onPostExecute(exception: Exception?) {
            // Unlocks the form first so it is usable again whatever the outcome.
            setSavingState(false)

            // Display possible error
            if (exception != null) {
                // An exception with no message shows nothing and the form stays open.
                exception.message?.let { showErrorMessage(it, false) }
                return
            }

            // If the result contains returned data, use it instead of just popping the stack
            if (profileData != null && activity != null) {

                // Show Success Alert
                if (profileData?.showSuccessDialog() as Boolean) {
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle(R.string.edit_profile_success_title)
                    builder.setMessage(profileData?.getSuccessMessage())
                    builder.setPositiveButton(R.string.okay) { _, _ -> finishEditing() }
                    builder.setOnCancelListener { finishEditing() }
                    builder.show()
                    sendAnalyticsAction("edit my profile successful")

                    // Show server error
                } else if (profileData?.showErrorDialog() as Boolean) {
                    profileData?.let {data ->
                    data.errorMessage?.let { showErrorMessage(it, false) }
                    }
                    sendAnalyticsAction("edit my profile error")

                } else {
                    finishEditing()
                }

            } else {
                finishEditing()
            }
        }

        fun finishEditing() {
            // Send the event to indicate that the Agent name has been
            // changed and everything has been re-branded.
            EventBus.post(AgentEvent(null, AgentEvent.Type.BRANDED))

            // Update agent info in Agent Profile fragment
            val agentProfile = FragmentUtils.findFragment(fragmentManager,
                AgentProfileFragment.TAG) as AgentProfileFragment?
            if (agentProfile != null) {
                agentProfile.populateAgentInfo()
            }
            // The dialog is closed only after both refreshes are triggered.
            dismissDialog()
        }
    }

    companion object {

        /**
         * Creates a new [EditProfileFragment] with an empty arguments bundle.
         *
         * @return A new instance of [EditProfileFragment].
         */
        @JvmStatic
        fun newInstance(): EditProfileFragment {
            val f = EditProfileFragment()
            val args = Bundle()
            f.arguments = args
            return f
        }
    }
}
