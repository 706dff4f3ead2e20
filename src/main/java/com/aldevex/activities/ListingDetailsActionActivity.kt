/*
 * Hosts one fragment chosen from the WidgetActionEvent passed in the intent under "widgetAction".
 * Events with an action go by action type to photo editing, a PDF viewer, a web page (custom tab
 * or WebFragment) or a mortgage request form, while events without one pick a fragment by widget
 * type. onCreate settles the theme before super.onCreate, then restores the fragment saved under
 * "fragment" or creates and adds a new one. The active fragment then supplies the menu, back
 * handling and item selection, and a WebFragment reports page titles back through onPageInfo. The
 * title and fragment are saved across recreation.
 */
package com.aldevex.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.analytics.HsAnalytics
import com.aldevex.fragments.BaseDialogFragment
import com.aldevex.fragments.CommuteTimeFragment
import com.aldevex.fragments.MortgageCalculatorFragment
import com.aldevex.fragments.MortgageRequestFragment
import com.aldevex.fragments.PdfViewerFragment
import com.aldevex.fragments.WebFragment
import com.aldevex.http.resolveUrlString
import com.aldevex.listingdetails.WidgetType
import com.aldevex.listingdetails.events.WidgetActionEvent

class ListingDetailsActionActivity : CustomTabsActivity(), WebFragment.PageInfoListener {
    /**
     * Receives back presses and menu calls; onCreate sets it from the saved state or from
     * createFragmentForEvent's result.
     */
    private var activeFragment: BaseDialogFragment? = null
    /**
     * Set only on the WebFragment path, so onPageInfo logs nothing for the other fragments or when
     * the action has no title.
     */
    private var analyticsLabel: String? = null

    /**
     * Returns null for a null event, for type 2, for type 3 with custom tabs, and for any other
     * action type. baseDialogFragment is only set in the run branch.
     */
    private fun createFragmentForEvent(widgetActionEvent: WidgetActionEvent?): BaseDialogFragment? {
        var baseDialogFragment: BaseDialogFragment? = null
        if (widgetActionEvent == null) {
            return null
        }

        widgetActionEvent.action?.also { action ->
            when {
                action.type == 2 -> {
                    startActivity(Intent(this, EditListingPhotosActivity::class.java).apply {
                        putExtras(Bundle().apply {
                            putString("editPhotoUrlConstant", action.url.replace("photoupload://", ""))
                        })
                    })
                    // Closes this activity once the photo editor is started, and the method
                    // returns null.
                    finish()
                }
                action.type == 4 -> {
                    return PdfViewerFragment.newInstance(widgetActionEvent.actionUrl, action.title, widgetActionEvent.annotation).also {
                        title = action.title
                    }
                }
                action.type == 3 -> {
                    // With custom tabs allowed, the URL opens outside this activity, which is
                    // asked to finish, so no fragment is returned.
                    if (viewModel?.customTabsAllowed == true) {
                        viewModel?.openUrl(this, this, widgetActionEvent.actionUrl, finishActivity = true, addHeaders = action.isProtected())
                    } else {
                        return WebFragment.newAuthInstance(resolveUrlString(widgetActionEvent.actionUrl), action.isProtected()).apply {
                            setUserAgent(action.userAgent)
                            // A null or blank action title falls back to the web_page string.
                            action.title?.takeIf { it.isNotBlank() }?.also { title = it } ?: setTitle(R.string.web_page)
                            setPageInfoListener(this@ListingDetailsActionActivity)
                            analyticsLabel = action.title

                            // titles that are raw URLs are reported under a generic label
                            if (analyticsLabel?.matches("http://.*|https://.*".toRegex()) == true) {
                                analyticsLabel = "Other"
                            }
                        }
                    }
                }
                action.type == 7 -> {
                    return MortgageRequestFragment.newInstance(widgetActionEvent.annotation).also {
                        // Held here as well, and onCreate assigns the same fragment again from the
                        // return value.
                        activeFragment = it
                        setTitle(it.toolbarTitle)

                        HsAnalytics.trackEventFull("mortgage calculator",
                                "open lead form", null, null, null, widgetActionEvent.annotation)
                    }
                }
            }
        } ?: run {
            // Reached only when action is null, because also hands back the non-null action and so
            // skips the elvis.
            when (widgetActionEvent.type) {
                WidgetType.MortgageCalc -> baseDialogFragment = MortgageCalculatorFragment.newInstance(widgetActionEvent.annotation, true).apply { setTitle(toolbarTitle) }
                // The fragment's callback routes through this activity's back handling.
                WidgetType.CommuteTime -> baseDialogFragment = CommuteTimeFragment.newInstanceFor(true) { onBackPressed() }.apply { setTitle(toolbarTitle) }
                else -> {}
            }
        }

        return baseDialogFragment
    }

    /**
     * Gives null when nothing was saved under "fragment" or it is not a BaseDialogFragment. A
     * WebFragment is pointed back at this new activity instance as its listener.
     */
    private fun restoreFragment(savedInstanceState: Bundle): BaseDialogFragment? {
        return supportFragmentManager.getFragment(savedInstanceState, "fragment")?.let { fragment ->
            (fragment as? BaseDialogFragment).also { baseDialogFragment ->
                (baseDialogFragment as? WebFragment)?.apply { setPageInfoListener(this@ListingDetailsActionActivity) }
            }
        }
    }

    /**
     * Always false on phones. On tablets it is true when the flag is set or the event is a
     * mortgage calculator or commute time widget.
     */
    private fun usesDialogTheme(widgetActionEvent: WidgetActionEvent?, useDialogTheme: Boolean): Boolean {
        return BaseApplication.isTablet && (useDialogTheme || widgetActionEvent?.let { widgetEvent ->
            widgetEvent.type == WidgetType.MortgageCalc || widgetEvent.type == WidgetType.CommuteTime
        } == true)
    }

    companion object {}

    override fun onPageInfo(title: String, url: String) {
        setTitle(title)

        analyticsLabel?.also { analyticsLabel -> HsAnalytics.trackEventFull("web integration", analyticsLabel, url) }
    }

    /**
     * The fragment gets the first chance, and the default back behaviour runs unless it returns
     * true.
     */
    override fun onBackPressed() {
        if (activeFragment?.onBackPressed() != true) super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val event = intent.getParcelableExtra<WidgetActionEvent>("widgetAction")

        // see if we have the dialog theme extra from construction and if we want it applied, unless
        // we know for certain we are using a dialog type
        var shouldAddFragment = false
        // The theme must be chosen before super.onCreate inflates anything, so this decision comes
        // first.
        val dialogSet = usesDialogTheme(event, intent.getBooleanExtra("useDialogTheme", false))
        if (!dialogSet) {
            setTheme(R.style.Theme_Base_ListingDetails_Action)
            forceLandscape = true
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listing_details_action)

        if (dialogSet) {
            // Example: a 600px dimension on a 1000px screen gives min(600, 950) = 600, and max
            // keeps the larger of that and the current width.
            val width = Math.min(resources.getDimensionPixelSize(R.dimen.details_action_window_width),
                    (resources.displayMetrics.widthPixels * 0.95).toInt())
            window.attributes = window.attributes.apply { this.width = Math.max(this.width, width) }
        } else {
            applyStatusBarColor(window.statusBarColor)
        }

        findViewById<Toolbar>(R.id.toolbar)?.also { toolbar ->
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        savedInstanceState?.also { bundle ->
            bundle.getString("title")?.takeIf { it.isNotEmpty() }?.also { title = it }

            activeFragment = restoreFragment(bundle)
        }

        // Creation happens only when nothing was restored, so recreation does not add a second
        // copy.
        if (activeFragment == null && event != null) {
            activeFragment = createFragmentForEvent(event)
            shouldAddFragment = true
        }

        activeFragment?.also { fragment ->
            if (fragment.menuResId != 0) invalidateOptionsMenu()
            if (shouldAddFragment) {
                // A restored fragment is already attached by the fragment manager, so only a newly
                // created one is added.
                supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment, fragment.screenName).commit()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        activeFragment?.also { fragment ->
            fragment.menuResId.takeIf { menuResId -> menuResId != 0 }?.also { menuResId -> menuInflater.inflate(menuResId, menu) }
        }

        // The menu is shown even when no fragment menu was inflated.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // Up first pops the back stack and finishes only when nothing was popped.
            if (!supportFragmentManager.popBackStackImmediate()) finish()
            true
        }
        else -> activeFragment?.onMenuItemSelected(item) == true
    }

    /**
     * A title that is not a String is saved as an empty string, which onCreate skips when
     * restoring.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // remember the title.  We change it on the onPageInfo callback.
        outState.putString("title", title as? String ?: "")

        // Stores the fragment under the key restoreFragment reads.
        activeFragment?.also { fragment ->
            supportFragmentManager.putFragment(outState, "fragment", fragment)
        }
    }
}
