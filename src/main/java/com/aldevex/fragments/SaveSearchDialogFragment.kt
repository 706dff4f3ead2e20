/*
 * Presents a dialog where the user names the current search filters, picks a notification
 * frequency and saves them to the server. onCreate reads the criteria and source from the
 * arguments, and createContentView builds the form and prefills the name from the criteria.
 * onSaveClicked validates the name, may show a notification-settings prompt, then starts
 * SaveSearchTask. The task makes the HTTP call off the main thread and reports back through a weak
 * reference. The result switches the dialog to its success or error container and notifies any
 * registered listener.
 */
package com.aldevex.fragments

import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activityfeed.network.ActivityFeedNotificationUtil
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.analytics.HsAnalytics
import com.aldevex.exceptions.AldeVexException
import com.aldevex.http.SavedSearchHttpApi
import com.aldevex.http.SavedSearchHttpApi.SavedSearchStatus
import com.aldevex.models.NotificationFrequency
import com.aldevex.util.SearchCriteriaDescriptions
import com.aldevex.util.KeyboardUtils
import com.aldevex.widgets.ProgressButton
import app.brand.BrandConfig
import logging.Logger
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * The view fields stay null until createContentView assigns them, so the methods guard them with
 * null checks or safe calls.
 */
class SaveSearchDialogFragment : BaseDialogFragment() {
    private var searchCriteria: FilterCriteria? = null
    private var searchNameLayout: TextInputLayout? = null
    private var searchNameView: TextView? = null
    private var frequencyGroup: ChipGroup? = null
    private var saveButton: ProgressButton? = null
    private var formContainer: ViewGroup? = null
    private var successContainer: ViewGroup? = null
    private var errorContainer: ViewGroup? = null
    private var listener: OnSearchSavedListener? = null
    private var searchSource: String? = null
    private val dialogTheme: Int = 0
    /**
     * Returned as screenName and holds the class's simple name from TAG.
     */
    private val fragmentTag: String = TAG

    /**
     * Lets a host receive the server-assigned id of a newly saved search. It is set through
     * setListener and called from onSaveSuccess.
     */
    interface OnSearchSavedListener {
        fun onSearchSaved(searchId: String)
    }

    /**
     * Name, source, criteria and frequency are captured at construction, so later edits to the
     * form do not change a request already in flight.
     */
    private class SaveSearchTask(
        private val searchName: String,
        private val searchSource: String,
        private val filterCriteria: FilterCriteria,
        private val notificationFrequency: NotificationFrequency,
        fragment: SaveSearchDialogFragment
    ) : AsyncTask<Void?, Void?, SavedSearchStatus?>() {

        /**
         * Weak so a running request does not keep a closed dialog alive; if the fragment is gone,
         * onPostExecute does nothing.
         */
        private val fragmentRef: WeakReference<SaveSearchDialogFragment> = WeakReference(fragment)

        /**
         * Returns the server status, or null after logging when the API throws AldeVexException or
         * IOException. Other exception types are not caught here.
         */
        override fun doInBackground(vararg params: Void?): SavedSearchStatus? {
            return try {
                SavedSearchHttpApi().createSearch(searchName, filterCriteria, notificationFrequency)
            } catch (e: AldeVexException) {
                Logger.logException(e, "Exception saving search: $searchName")
                null
            } catch (e: IOException) {
                Logger.logException(e, "Exception saving search: $searchName")
                null
            }
        }

        override fun onPostExecute(status: SavedSearchStatus?) {
            val fragment = fragmentRef.get()
            if (fragment != null) {
                // Only an exact "success" string counts as success. A null result from a caught
                // exception, or any other status, takes the error path.
                if (status != null && "success" == status.status) {
                    fragment.onSaveSuccess(status.getSearchId())
                    // Analytics fire after the UI has switched to success and carry the entered
                    // name and the source passed to newInstance.
                    val payload = mutableMapOf<String, String>("name" to searchName)
                    val analytics = HsAnalytics
                    analytics.trackEventFull("search", "add saved search", searchSource, null, payload)
                    analytics.trackSegmentEvent(AnalyticsEvent.ofName("Connect Search Saved"))
                } else {
                    Logger.logError("Error saving search:$searchName")
                    fragment.handleSaveError()
                }
            }
        }
    }

    /**
     * The prompt appears only when a frequency other than NEVER is chosen and the notification
     * util says a reminder is due. Each showing adds one to the stored reminder count.
     */
    private fun maybeShowNotificationPrompt() {
        if (getSelectedFrequency(frequencyGroup) != NotificationFrequency.NEVER) {
            val notificationUtil: ActivityFeedNotificationUtil = ActivityFeedNotificationUtil
            if (notificationUtil.shouldRemindNotificationSettings()) {
                val context = getContext()
                if (context != null) {
                    notificationUtil.createEnableDialog(ContextThemeWrapper(context, R.style.Material_AppTheme), getParentFragmentManager()).show()
                    val notificationReminderCount = notificationUtil.getNotificationReminderCount()
                    // A missing stored count is treated as 0, so the first prompt stores 1.
                    val reminderCount = notificationReminderCount.value ?: 0
                    notificationReminderCount.storeValue(reminderCount + 1)
                }
            }
        }
    }

    /**
     * Validation runs again at click time. If it fails, neither the prompt nor the save happens.
     */
    private fun onSaveClicked(view: View) {
        if (validateName()) {
            maybeShowNotificationPrompt()
            // validateName returned true only with a non-null view and text, so this reads the
            // real entered name.
            val searchName = searchNameView?.getText().toString()
            saveSearch(searchName)
        }
    }

    /**
     * Cancel, Done and Dismiss all just close the dialog through dismissDialog.
     */
    private fun onCancelClicked(view: View) {
        dismissDialog()
    }

    private fun onDoneClicked(view: View) {
        dismissDialog()
    }

    private fun onDismissClicked(view: View) {
        dismissDialog()
    }

    private fun handleSaveError() {
        showErrorContainer()
    }

    /**
     * Marks the local criteria object as saved and shows the success container, then hands the new
     * id to the listener if one was set.
     */
    private fun onSaveSuccess(searchId: String) {
        val criteria = searchCriteria
        if (criteria != null) {
            criteria.setHomeSpotterSavedSearch(true)
        }
        showSuccessState()
        val onSearchSavedListener = listener
        if (onSearchSavedListener != null) {
            onSearchSavedListener.onSearchSaved(searchId)
        }

    }

    /**
     * The keyboard is hidden and the button enters its loading state before the request. The task
     * starts only when both the source and the criteria from the arguments are present.
     */
    private fun saveSearch(searchName: String) {
        KeyboardUtils.hideKeyboard(getView())
        saveButton?.setLoadingState(true, getString(R.string.save_search_progress))
        val source = searchSource
        if (source != null) {
            val criteria = searchCriteria
            if (criteria != null) {
                // The frequency is read from the chip group at this moment and fixed inside the
                // task.
                SaveSearchTask(searchName, source, criteria, getSelectedFrequency(frequencyGroup), this).execute(*arrayOfNulls<Void>(0))
            }
        }
    }

    /**
     * Shows only the error container and hides the form and success ones.
     */
    private fun showErrorContainer() {
        if (formContainer != null) {
            formContainer?.setVisibility(View.GONE)
        }
        if (successContainer != null) {
            successContainer?.setVisibility(View.GONE)
        }
        if (errorContainer != null) {
            errorContainer?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Shows only the success container and hides the form and error ones.
     */
    private fun showSuccessState() {
        if (formContainer != null) {
            formContainer?.setVisibility(View.GONE)
        }
        if (successContainer != null) {
            successContainer?.setVisibility(View.VISIBLE)
        }
        if (errorContainer != null) {
            errorContainer?.setVisibility(View.GONE)
        }
    }

    companion object {
        private val TAG: String = SaveSearchDialogFragment::class.java.getSimpleName()

        /**
         * Stores the criteria as a Parcelable and the source as a String under the keys onCreate
         * reads back. Fragment arguments survive recreation, unlike constructor parameters.
         */
        fun newInstance(searchCriteria: FilterCriteria, source: String): SaveSearchDialogFragment {
            val saveSearchDialogFragment = SaveSearchDialogFragment()
            val arguments = Bundle()
            arguments.putParcelable("searchCriteria", searchCriteria)
            arguments.putString("searchSource", source)
            saveSearchDialogFragment.arguments = arguments
            return saveSearchDialogFragment
        }

        /**
         * Maps the checked chip to a frequency, for example the daily chip gives DAILY. A null
         * group, no checked chip or an unrecognised id all give NEVER.
         */
        fun getSelectedFrequency(group: ChipGroup?): NotificationFrequency {
            return if (group == null) {
                NotificationFrequency.NEVER
            } else when (group.getCheckedChipId()) {
                R.id.frequency_daily -> NotificationFrequency.DAILY
                R.id.frequency_instantly -> NotificationFrequency.INSTANT
                R.id.frequency_never -> NotificationFrequency.NEVER
                else -> NotificationFrequency.NEVER
            }
        }
    }
    /**
     * Returns true only for a non-blank name of at most 255 characters. For example, "   " sets
     * the empty-name error and returns false, while "Downtown" clears any error and returns true.
     */
    private fun validateName(): Boolean {
        var errorText: String? = null
        if (searchNameView != null) {
            val nameText = searchNameView?.getText()
            if (nameText != null) {
                val name = nameText.toString()
                if (name.isBlank()) {
                    errorText = getString(R.string.save_search_empty_name_error)
                } else if (name.length > 255) {
                    // Over-long names are rejected without showing an error
                    return false
                }
                if (searchNameLayout != null) {
                    // Enabling and setting the error together means a null errorText removes the
                    // message entirely.
                    searchNameLayout?.setErrorEnabled(errorText != null)
                }
                if (searchNameLayout != null) {
                    searchNameLayout?.setError(errorText)
                }
                return errorText == null
            } else {
                return false

            }
        } else {
            return false
        }
    }
    override val screenName: String
        get() {
            return fragmentTag
        }

    override val toolbarTitle: Int
        get() {
            return dialogTheme
        }

    /**
     * Without arguments both fields stay null, and saveSearch then never starts a task.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = getArguments()
        if (arguments != null) {
            searchCriteria = arguments.getParcelable<Parcelable>("searchCriteria") as FilterCriteria?
            searchSource = arguments.getString("searchSource")
        }
    }

    fun setListener(listener: OnSearchSavedListener) {
        this.listener = listener
    }

    /**
     * Inflates the layout and caches the containers and inputs used by the state and validation
     * methods. It then prefills the name and wires the buttons.
     */
    protected override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_save_search_dialog, container, false)
        formContainer = rootView.findViewById(R.id.form_container)
        successContainer = rootView.findViewById(R.id.success_container)
        errorContainer = rootView.findViewById(R.id.error_container)
        searchNameLayout = rootView.findViewById(R.id.search_name_wrapper)
        searchNameView = rootView.findViewById(R.id.saved_search_name)
        if (searchNameView != null) {
            // Revalidates on every edit, so the save button is enabled only while the name passes
            // validateName. It also refreshes the error under the field.
            searchNameView?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
                }

                override fun afterTextChanged(editable: Editable?) {
                    saveButton?.setEnabled(validateName())
                }
            })
        }
        // The name falls back to the default string when there is no context, no criteria, or
        // describe returns null. Because the watcher is already attached, this setText runs
        // validateName. saveButton is not assigned yet, so the button's enabled state is left
        // untouched.
        if (searchNameView != null) {
            var searchName: String? = null
            val context = getContext()
            if (context != null) {
                val criteria = searchCriteria
                if (criteria != null) {
                    searchName = SearchCriteriaDescriptions.describe(criteria, context)
                }
                if (searchName == null) {
                    searchName = getString(R.string.saved_search_name_default)
                }
            } else {
                searchName = getString(R.string.saved_search_name_default)
            }
            searchNameView?.setText(searchName)
        }
        frequencyGroup = rootView.findViewById(R.id.notification_frequency)
        // The frequency chips show only when the activity feed is enabled. Hiding them does not
        // clear the group, so getSelectedFrequency still reads its checked chip.
        rootView.findViewById<View>(R.id.notification_frequency_container).setVisibility(if (ActivityFeedViewModel.isEnabled()) View.VISIBLE else View.GONE)
        saveButton = rootView.findViewById(R.id.btn_save)
        if (saveButton != null) {
            saveButton?.setOnClickListener { view -> onSaveClicked(view) }
        }
        val textView = rootView.findViewById<TextView?>(R.id.success_message)
        if (textView != null) {
            // Picks a brand-configured confirmation message by device type. A null or empty value
            // keeps the layout's own text.
            val manualString = BrandConfig.getInstance().getString(if (BaseApplication.isTablet()) "mraSavedSearchConfirmationTablet" else "mraSavedSearchConfirmationPhone")
            if (!TextUtils.isEmpty(manualString)) {
                textView.setText(manualString)
            }
        }
        rootView.findViewById<View>(R.id.btn_cancel).setOnClickListener { view -> onCancelClicked(view) }
        rootView.findViewById<View>(R.id.btn_done).setOnClickListener { view -> onDoneClicked(view) }
        rootView.findViewById<View>(R.id.btn_dismiss).setOnClickListener { view -> onDismissClicked(view) }
        return rootView
    }


}
