/*
 * A base for fragments that show either as a themed Material alert dialog or as a fragment dialog
 * or embedded view, depending on the alertMode flag. The flag and title have to be set before
 * attach, because onAttach picks the theme from alertMode and onCreateDialog and onCreateView
 * branch on it; both values are saved and restored when the fragment is recreated. Outside alert
 * mode, the fragment writes its toolbar settings into an activity-scoped ToolbarViewModel. A
 * back-stack listener writes them again whenever this fragment is the one found at
 * resolveDialogId. Helper methods open follow-up alerts whose OK button can dismiss this fragment
 * or open chat or login.
 */
package com.aldevex.fragments

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import app.brand.BrandConfig
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.aldevex.R
import com.aldevex.activities.AgentLoginActivity
import com.aldevex.activities.BaseActivity
import com.aldevex.activities.ChatOnBoardingActivity
import com.aldevex.analytics.HsAnalytics
import com.aldevex.util.ktx.activityViewModels
import com.aldevex.viewmodel.NetworkLogViewModel
import com.aldevex.viewmodel.ToolbarViewModel
import java.lang.reflect.Field
import logging.Logger

/**
 * Dialog fragment that is shown either as an alert dialog or as a fragment dialog.
 */
abstract class BaseDialogFragment protected constructor() : DialogFragment(), DialogInterface.OnKeyListener {
    /**
     * A null or empty title means neither dialog kind gets one, and createFragmentDialog then uses
     * STYLE_NO_TITLE.
     */
    private var title: String? = null
    /**
     * This flag is read in onAttach, onCreateDialog and onCreateView, so changing it after attach
     * leaves the theme chosen for the old value.
     */
    private var alertMode = false
    /**
     * When true, createAlertDialog clears the not-focusable flags so inputs inside the alert can
     * raise the soft keyboard.
     */
    private var softInputAdjust = false
    /**
     * It is scoped to the host activity, so every fragment of that activity shares one toolbar
     * state.
     */
    private val _toolbarVM: ToolbarViewModel by viewModels(ownerProducer = { requireActivity() })
    protected val networkLogViewModel: NetworkLogViewModel by activityViewModels()
    /**
     * Holds the latest alert opened by showAlertDialog or showDialogWithMessage, so onDestroyView
     * can dismiss it; each new alert replaces the reference.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Wraps the host activity in the alert or fragment dialog style; it is set in
     * onAttach(Activity) and cleared in onDetach.
     */
    private var themedContext: ContextThemeWrapper? = null
    private var hostListener: HostCallbacks? = null
    /**
     * This container id is used on phone layouts and the next one elsewhere; resolveDialogId picks
     * between them.
     */
    open val alertDialogId: Int = FragmentUtils.CONTAINER_ID
    open val dialogId: Int = FragmentUtils.DEFAULT_CONTAINER_ID
    /**
     * Writes the toolbar state again on each back-stack change, so returning to this fragment
     * restores its title and buttons.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        refreshIfVisible(this@BaseDialogFragment)
    }

    /**
     * Builds the body view, which serves as the alert's custom view in alert mode and as the
     * fragment's own view otherwise.
     */
    protected abstract fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    abstract val screenName: String
    open val menuResId: Int
        get() = 0
    open var isFullscreen: Boolean = false
    open var isBackButtonVisible: Boolean = false
    abstract val toolbarTitle: Int
    protected open val analyticsName: String?
        get() = null

    /**
     * refreshIfVisible compares the fragment at this id with this fragment to decide whether this
     * one is on top.
     */
    fun resolveDialogId(): Int {
        return if (FragmentUtils.isPhoneLayout()) alertDialogId else dialogId
    }

    open val isBackPressDismissible: Boolean
        get() = true

    /**
     * onKey calls this when the back key is released in alert mode; returning true consumes the
     * key.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    open fun onMenuItemSelected(item: MenuItem): Boolean {
        return false
    }

    val isAlertMode: Boolean
        get() = alertMode

    fun setAlertMode(alertMode: Boolean) {
        this.alertMode = alertMode
    }

    /**
     * Stores the title for later creation and saving, and updates an existing dialog at once.
     */
    open fun setDialogTitle(title: String?) {
        this.title = title
        val dialog = dialog
        dialog?.setTitle(title)
    }

    protected fun setSoftInputAdjust(softInputAdjust: Boolean) {
        this.softInputAdjust = softInputAdjust
    }

    protected open fun configureBuilder(builder: MaterialAlertDialogBuilder) {}

    /**
     * Returns null instead of throwing when the fragment has no activity.
     */
    protected fun getStringOrNull(stringId: Int): String? {
        return if (activity != null) {
            getString(stringId)
        } else null
    }

    protected fun showErrorDialog(
        titleResId: Int,
        messageResId: Int,
        dismissOnOk: Boolean = false
    ) {
        showAlertDialog(getStringOrNull(titleResId), getStringOrNull(messageResId), dismissOnOk)
    }

    /**
     * The androidx onAttach(Context) calls this overload from its super call, so the theme and
     * host listener are ready before the tracking and toolbar steps below.
     */
    @Deprecated("Deprecated in Java")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The style follows alertMode, so setAlertMode must be called before the fragment
        // attaches.
        themedContext = ContextThemeWrapper(
            activity,
            if (alertMode) R.style.FragmentDialog_Alert else R.style.FragmentDialog
        )
        // Attach and detach are reported only to hosts that implement HostCallbacks.
        if (activity is HostCallbacks) {
            hostListener = activity
        }
        hostListener?.onHostAttached()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A screen view is recorded only for subclasses that supply an analytics name.
        if (analyticsName != null && activity != null) {
            analyticsName?.let { HsAnalytics.trackScreen(requireActivity(), it) }
        }
        updateToolbarState()
        val host = activity as? BaseActivity
        // This is paired with the removal in onDetach; hosts that are not a BaseActivity get no
        // listener.
        host?.supportFragmentManager?.addOnBackStackChangedListener(backStackListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the mode and title so the recreated dialog matches the saved one; a missing
        // title becomes empty, which still means no title.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(KEY_TITLE)
            if (title.isNullOrEmpty()) {
                title = ""
            }
            alertMode = savedInstanceState.getBoolean(KEY_ALERT_DIALOG)
        }
        // Each new view lifecycle subscribes to the network log state again, so observers are tied
        // to the current view.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            observeLogState(
                this@BaseDialogFragment,
                viewLifecycleOwner
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // In alert mode, a Material alert is built around createContentView; otherwise the
        // standard fragment dialog is used, and its content comes from onCreateView.
        return if (alertMode) createAlertDialog(savedInstanceState) else createFragmentDialog(
            savedInstanceState
        )
    }

    protected open fun createAlertDialog(savedInstanceState: Bundle?): Dialog {
        // Falls back to requireContext() when themedContext has not been set.
        val builder = MaterialAlertDialogBuilder(
            themedContext ?: requireContext(),
            R.style.ThemeOverlay_Material_Dialog
        )
        val inflater = LayoutInflater.from(themedContext)
        builder.setView(createContentView(inflater, null, savedInstanceState))
        // Sends key events to onKey so back presses reach onBackPressed.
        builder.setOnKeyListener(this)
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        // Subclasses add buttons or options here, after the title is set and before create().
        configureBuilder(builder)
        val dialog: Dialog = builder.create()
        // Clearing these flags lets views in the dialog take input focus, and a visible soft input
        // mode asks for the keyboard when the dialog shows.
        if (softInputAdjust) {
            dialog.window?.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        return dialog
    }

    protected fun createFragmentDialog(savedInstanceState: Bundle?): Dialog {
        // The style must be set before super.onCreateDialog reads it; an empty title hides the
        // title bar.
        setStyle(if (title.isNullOrEmpty()) STYLE_NO_TITLE else STYLE_NORMAL, R.style.FragmentDialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        if (!title.isNullOrEmpty()) {
            dialog.setTitle(title)
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // In alert mode the content already sits inside the alert dialog, so the default view is
        // used here.
        if (showsDialog && alertMode) {
            return super.onCreateView(inflater, container, savedInstanceState)
        }
        // Inflates with the themed context so the content matches the style chosen in onAttach.
        val themedInflater = inflater.cloneInContext(themedContext)
        return createContentView(themedInflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        alertDialog?.dismiss()
        val dialog = dialog
        // For retained instances, clearing the dismiss message stops the dialog from sending it
        // while the view is torn down.
        if (dialog != null && retainInstance) {
            dialog.setDismissMessage(null)
        }
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the context that wraps the activity so it is not held after detach.
        themedContext = null
        hostListener?.onHostDetached()
        val host = activity as? BaseActivity
        host?.supportFragmentManager?.removeOnBackStackChangedListener(backStackListener)
    }

    /**
     * Only the key release counts, so one back press calls onBackPressed once and not once for the
     * press and again for the release.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        //listen for the back event
        return keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys are read back in onCreate.
        outState.putString(KEY_TITLE, title)
        outState.putBoolean(KEY_ALERT_DIALOG, alertMode)
    }

    override fun onStop() {
        super.onStop()
        Logger.debug("onStop() was called")
    }

    protected fun dismissDialog() {
        // In alert mode the dialog is dismissed; otherwise the fragment is removed through the
        // shared back-press handling, and any failure is logged instead of thrown.
        if (alertMode) {
            dismiss()
        } else {
            try {
                FragmentUtils.handleBackPress(parentFragmentManager)
            } catch (ex: Exception) {
                Logger.exception(ex)
            }
        }
    }

    /** Closes this fragment and every fragment on the back stack under it. */
    protected fun dismissAll() {
        // In alert mode the dialog is dismissed first; in both modes the back stack is then
        // emptied.
        if (alertMode) {
            dismiss()
        }
        FragmentUtils.popAllFragments(parentFragmentManager)
    }

    protected fun showDefaultErrorDialog(errorMessageResId: Int, shouldDismissFragment: Boolean) {
        showErrorDialog(R.string.error, errorMessageResId, shouldDismissFragment)
    }

    protected fun showAlertDialog(
        title: String?,
        message: String?,
        shouldDismissFragment: Boolean
    ) {
        // Nothing is shown when the fragment is detached.
        if (activity != null) {
            val builder = AlertDialog.Builder(
                activity,
                R.style.Theme_AlertDialog
            )
            // OK closes the alert, and when shouldDismissFragment is true it also dismisses this
            // fragment through dismissDialog.
            builder
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(
                    getString(R.string.ok)
                ) { _, _ ->
                    onOkDismiss(
                        shouldDismissFragment,
                        this@BaseDialogFragment
                    )
                }

            val alert = builder.create()
            // Kept so that onDestroyView can dismiss it.
            alertDialog = alert
            alert?.show()
            // The title is tinted after show(), once the dialog's views exist.
            val titleColor = resources.getColor(R.color.primary_color)
            BrandConfig.getInstance().tintDialogTitle(this.resources, alertDialog, titleColor)
        }
    }

    protected fun showErrorMessage(message: String, shouldDismissFragment: Boolean) {
        showAlertDialog(getStringOrNull(R.string.error), message, shouldDismissFragment)
    }

    protected fun showDialogWithMessageRes(titleResId: Int, messageId: Int) {
        if (activity != null) {
            // Resolves the message text and then follows the same path as showDialogWithMessage.
            val message = requireActivity().getString(messageId)
            showDialogWithMessage(titleResId, message)
        }
    }

    protected fun showDialogWithMessage(titleResId: Int, message: String) {
        if (activity != null) {
            val builder = AlertDialog.Builder(
                activity,
                R.style.Theme_AlertDialog
            )
            // The alert cannot be cancelled, so the only way out is OK, which opens chat or login.
            builder
                .setTitle(titleResId)
                .setMessage(message)
                .setNeutralButton(
                    R.string.ok
                ) { _, _ -> onAcknowledged(this@BaseDialogFragment) }
                .setCancelable(false)

            val alert = builder.create()
            alertDialog = alert
            alert?.show()
            val titleColor = resources.getColor(R.color.primary_color)
            BrandConfig.getInstance().tintDialogTitle(this.resources, alertDialog, titleColor)
        }
    }

    fun openChatOrLogin() {
        if (activity != null) {
            // A brand flag picks the destination: chat onboarding when it is enabled, agent login
            // otherwise.
            val enableChat = BrandConfig.getInstance().getBoolean("mraEnableChat")
            val i = if (enableChat) Intent(
                activity,
                ChatOnBoardingActivity::class.java
            ) else Intent(activity, AgentLoginActivity::class.java)
            // The clear-top and clear-task flags ask that the destination not stack on earlier
            // screens; request code 1 sends the result to the host activity.
            i.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            requireActivity().startActivityForResult(i, 1)
        }
    }

    private fun updateToolbarState() {
        // Only a fragment that is visible, not hidden, not being removed and not in alert mode
        // updates the toolbar. For example, fullscreen with the search bar in the main view shows
        // the logo and hides the title; any other case does the reverse.
        if (!isRemoving && !isHidden && !alertMode && isVisible) {
            _toolbarVM.logoVisibility.value =
                if (isFullscreen && BrandConfig.getInstance().isSearchBarInMainView) View.VISIBLE else View.GONE
            _toolbarVM.titleWithLogo.value =
                if (isFullscreen && BrandConfig.getInstance().isSearchBarInMainView) View.GONE else View.VISIBLE
            _toolbarVM.setTitle(toolbarTitle)
            _toolbarVM.navigationVisibility.value = if (isBackButtonVisible) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private val className = BaseDialogFragment::class.java.getSimpleName()
        private const val KEY_TITLE = "title"
        private const val KEY_ALERT_DIALOG = "alert_dialog"
        /**
         * A reflective handle to Fragment's private child fragment manager field; it stays null
         * when the lookup fails.
         */
        private val mChildFragmentManagerField: Field?

        init {
            var field: Field? = null
            try {
                // The lookup runs once when the class loads; only NoSuchFieldException is caught
                // and logged, leaving the field null.
                field = Fragment::class.java.getDeclaredField("mChildFragmentManager")
                field.setAccessible(true)
            } catch (ex: NoSuchFieldException) {
                Logger.error(ex, "Error getting mChildFragmentManager field")
            }
            mChildFragmentManagerField = field
        }

        private fun onAcknowledged(
            fragment: BaseDialogFragment,
        ) {
            fragment.openChatOrLogin()
        }

        private fun observeLogState(
            fragment: BaseDialogFragment,
            lifecycleOwner: LifecycleOwner?
        ) {
            // Bound to the fragment's current view lifecycle, so the observer is removed when that
            // view is destroyed.
            fragment.networkLogViewModel.uiState.observe(
                fragment.viewLifecycleOwner,
                fragment.networkLogViewModel.createObserver(fragment)
            )
        }

        private fun onOkDismiss(
            shouldDismissFragment: Boolean,
            fragment: BaseDialogFragment,
        ) {
            if (shouldDismissFragment) {
                fragment.dismissDialog()
            }
        }

        private fun refreshIfVisible(fragment: BaseDialogFragment) {
            // A detached fragment skips the check.
            val activity = fragment.activity ?: return
            val dialogId = fragment.resolveDialogId()
            // For example, on a phone the fragment at alertDialogId is looked up; the toolbar is
            // refreshed only when that fragment is this one, so fragments lower on the back stack
            // leave it alone.
            val visible = activity.supportFragmentManager.findFragmentById(dialogId)
            if (visible != null && visible == fragment) {
                fragment.updateToolbarState()
            }
        }
    }
    /**
     * Implemented by host activities that want to know when a BaseDialogFragment attaches or
     * detaches.
     */
    interface HostCallbacks {
        fun onHostAttached()
        fun onHostDetached()
    }
}
