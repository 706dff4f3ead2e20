/*
 * Lets the user edit an existing saved search by reusing the criteria screen of
 * SearchCriteriaFragment and adding a name field, a notification-frequency chip group, and save
 * and cancel buttons. onCreate reads the search from the fragment arguments, and initViews then
 * fills the controls from it. Pressing save may first show a notification reminder. It then starts
 * UpdateSearchTask, which sends the name, criteria and frequency on a background thread and
 * returns the status to onUpdateResult on the main thread. On success the values are copied onto
 * the local SavedSearch, which is posted on the EventBus before the dialog closes; otherwise an
 * error is shown.
 */
package com.aldevex.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.viewModels
import com.google.android.material.chip.ChipGroup
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.SavedSearchHttpApi
import com.aldevex.http.SavedSearchHttpApi.SavedSearchStatus
import com.aldevex.models.NotificationFrequency
import com.aldevex.models.SavedSearch
import com.aldevex.search.HomeOptions
import com.aldevex.util.SearchCriteriaDescriptions
import com.aldevex.viewmodel.SearchSuggestionsViewModel
import com.aldevex.viewmodel.SearchSuggestionsViewModelFactory
import com.aldevex.widgets.ProgressButton
import events.EventBus
import logging.Logger
import java.io.IOException
import java.lang.ref.WeakReference

class EditSearchCriteriaFragment : SearchCriteriaFragment() {
    /**
     * Set only in onCreate from the "saved_search" argument; if that argument is missing it stays
     * null, and submitUpdate then returns without sending anything.
     */
    private var savedSearch: SavedSearch? = null
    private var searchNameEdit: EditText? = null
    private var frequencyGroup: ChipGroup? = null
    private var saveButton: ProgressButton? = null
    /**
     * Backing field for isFullscreen; it starts false and is read or written only through that
     * property.
     */
    private var saveEnabled = false

    /**
     * The factory lambda runs only when the view model is first requested, so savedSearch must
     * already be read in onCreate by then; if it is still null the factory receives null criteria.
     */
    private val searchSuggestionsVmLazy by viewModels<SearchSuggestionsViewModel> {
        SearchSuggestionsViewModelFactory(savedSearch?.criteria?.createCopy())
    }

    /**
     * Left empty, so this screen posts no listing-search event from this hook.
     */
    override fun submitListingSearchEvent() {
    }

    /**
     * Left empty, so criteria changes on this screen post no event from this hook.
     */
    override fun postSearchCriteriaEvent(
        searchCriteria: FilterCriteria,
        item: HomeOptions.SearchItem?,
        newSearch: Boolean,
    ) {
    }

    private fun setupSearchNameField() {
        searchNameEdit = rootView?.findViewById(R.id.saved_search_name_edit)
        searchNameEdit?.setText(savedSearch?.name)
        searchNameEdit?.let { editText ->
            val isAllowed = savedSearch?.canEditName == true
            // TYPE_NULL blocks keyboard input, which makes the name read-only for searches whose
            // name can't be edited.
            editText.inputType = if (isAllowed) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES else InputType.TYPE_NULL
        }
    }

    /**
     * Runs on the main thread from onPostExecute. A null status, produced when the request threw,
     * follows the same error path as an unsuccessful one.
     */
    private fun onUpdateResult(status: SavedSearchHttpApi.SavedSearchStatus?) {
        val context = context
        saveButton?.setIsLoading(false)
        if (status != null && status.isSuccessful) {
            // Apply the saved changes to the local instance
            savedSearch?.name = getSearchName()
            savedSearch?.criteria = criteria
            savedSearch?.notificationFrequency = SaveSearchDialogFragment.getSelectedFrequency(frequencyGroup)
            // The description is refreshed only while the fragment has a context; otherwise the
            // previous description is kept.
            context?.let { savedSearch?.criteriaDescription = SearchCriteriaDescriptions.describe(criteria, it) }
            EventBus.post(SavedSearchHolder(savedSearch))
            dismissDialog()
        } else {
            if (context != null) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(R.string.saved_search_update_error)
                builder.setPositiveButton(R.string.ok) { _: DialogInterface?, _: Int ->
                    dismissDialog()
                }
                builder.show()
            } else {
                // When the fragment is detached there is no context to build a dialog, so a toast
                // on the application context reports the error and the dialog is not dismissed.
                Toast.makeText(BaseApplication.applicationContext, R.string.saved_search_update_error, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * All values are captured here on the main thread and passed to the task, so the background
     * thread never reads the views.
     */
    private fun submitUpdate() {
        saveButton?.setLoadingState(true, getString(R.string.updating))
        val searchName = getSearchName()
        val searchId = savedSearch?.id ?: return
        val criteria = criteria
        val frequency = SaveSearchDialogFragment.getSelectedFrequency(frequencyGroup)
        UpdateSearchTask(searchId, searchName, criteria, frequency, this).execute()
    }

    /**
     * Shows the enable-notifications dialog when a frequency other than never is chosen and a reminder is due.
     */
    private fun promptForNotifications() {
        // The frequency is read from the chip group at click time, so choosing never, or clearing
        // the selection, skips the reminder.
        if (SaveSearchDialogFragment.getSelectedFrequency(frequencyGroup) != NotificationFrequency.NEVER) {
            val activityFeedNotificationUtil = ActivityFeedNotificationUtil
            if (activityFeedNotificationUtil.shouldRemindNotificationSettings()) {
                // Use the app theme for the dialog
                val context = context ?: return
                val themedContext =
                    ContextThemeWrapper(context, R.style.Material_AppTheme)
                activityFeedNotificationUtil.createEnableDialog(themedContext, parentFragmentManager).show()
                val reminderCount = activityFeedNotificationUtil.getNotificationReminderCount()
                // Counts how often the reminder was shown; a missing stored value counts as 0, so
                // the first showing stores 1.
                reminderCount.storeValue((reminderCount.value ?: 0) + 1)
            }
        }
    }

    private fun getSearchName(): String {
        val editText = searchNameEdit
        // The name is editable only when the search allows it. Otherwise the stored name is
        // kept, or an empty string if the search has no name.
        if (editText != null && savedSearch?.canEditName == true) {
            return editText.text.toString()
        }
        return savedSearch?.name ?: ""
    }

    private fun setupCancelButton() {
        val cancelBtn = rootView?.findViewById<Button>(R.id.btn_cancel)
        cancelBtn?.setOnClickListener { dismissDialog() }
    }

    /**
     * If the activity feed is disabled, the frequency controls are hidden but still initialised,
     * and their selection is still sent on save.
     */
    private fun setupFrequencyGroup() {
        frequencyGroup = rootView?.findViewById(R.id.notification_frequency)
        val frequencyContainer = rootView?.findViewById<View>(R.id.notification_frequency_container)
        frequencyContainer?.visibility = if (ActivityFeedViewModel.isEnabled()) View.VISIBLE else View.GONE
        // A null frequency, or any value other than the three listed, maps to null, which leaves
        // no chip checked.
        val intId: Int? = when (savedSearch?.notificationFrequency) {
            NotificationFrequency.NEVER -> R.id.frequency_never
            NotificationFrequency.INSTANT -> R.id.frequency_instantly
            NotificationFrequency.DAILY -> R.id.frequency_daily
            else -> null
        }
        if (intId != null && frequencyGroup != null) frequencyGroup?.check(intId)
        else frequencyGroup?.clearCheck()
    }

    private fun setupSaveButton() {
        saveButton = rootView?.findViewById(R.id.btn_save)
        // The reminder dialog is shown first, and the update starts immediately afterwards without
        // waiting for the dialog.
        saveButton?.setOnClickListener { _: View ->
            promptForNotifications()
            submitUpdate()
        }
    }

    /**
     * The base setup runs first; each setup method then finds its views through rootView and
     * quietly does nothing when a view is absent.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)
        setupSearchNameField()
        setupFrequencyGroup()
        setupSaveButton()
        setupCancelButton()
    }

    private class UpdateSearchTask(
        private val searchId: String,
        private val searchName: String,
        private val criteria: FilterCriteria,
        private val frequency: NotificationFrequency,
        fragment: EditSearchCriteriaFragment
    ) : AsyncTask<Void?, Void?, SavedSearchStatus?>() {
        /**
         * The weak reference lets the fragment be collected while the request runs; if it is gone
         * when the result arrives, the status is dropped.
         */
        private val fragmentRef: WeakReference<EditSearchCriteriaFragment> = WeakReference(fragment)
        override fun doInBackground(vararg params: Void?): SavedSearchStatus? {
            // AldeVexException and IOException are logged and turned into null.
            // onUpdateResult treats null the same as an unsuccessful status.
            return try {
                // Runs off the main thread; only the two listed exception types are caught, so any
                // other exception thrown by the call is not handled here.
                SavedSearchHttpApi().updateSearch(searchId, searchName, criteria, frequency)
            } catch (e: AldeVexException) {
                Logger.error(e, "Exception updating saving search: %s", searchName)
                null
            } catch (e: IOException) {
                Logger.error(e, "Exception updating saving search: %s", searchName)
                null
            }
        }

        /**
         * Runs on the main thread after doInBackground and passes its result, including null, on
         * to onUpdateResult.
         */
        override fun onPostExecute(status: SavedSearchStatus?) {
            fragmentRef.get()?.onUpdateResult(status)
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_edit_search_criteria, container, false)
        // Calls onViewCreated directly with the freshly inflated view before returning it.
        onViewCreated(view, savedInstanceState)
        return view
    }

    override val alertDialogId: Int
        get() = FragmentUtils.CONTAINER_ID

    override val dialogId: Int
        get() = -9999

    override val toolbarTitle: Int
        get() = R.string.saved_search_edit_title

    override var isFullscreen: Boolean
        get() = saveEnabled
        set(value) { saveEnabled = value }

    override fun setDialogTitle(dialogTitle: String?) {
        super.setDialogTitle(dialogTitle)
    }

    override fun getSearchViewModel(): SearchSuggestionsViewModel {
        return searchSuggestionsVmLazy
    }

    override val isBackPressDismissible: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or null argument leaves any earlier value of savedSearch unchanged.
        arguments?.getParcelable<SavedSearch?>("saved_search")?.let { this.savedSearch = it }
    }

    companion object {
        private val TAG = EditSearchCriteriaFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(savedSearch: SavedSearch?): EditSearchCriteriaFragment {
            val fragment = EditSearchCriteriaFragment()
            val args = Bundle(1)
            args.putParcelable("saved_search", savedSearch)
            fragment.arguments = args
            return fragment
        }
    }
}
