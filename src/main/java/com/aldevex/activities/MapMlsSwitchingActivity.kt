/*
 * Lets a map search activity follow a selected MLS, greying out and hiding prices for listings
 * from other MLSs, and switching MLS when one of them is tapped or selected. Every switch, whether
 * it comes from the popup chooser, an MlsChangedEvent, a marker tap or an annotation selection,
 * ends up in switchMls. switchMls then calls refreshMlsUi, which updates the navigation bar, the
 * toolbar, the annotations and the results list. The activity keeps its own currentMlsId alongside
 * the MlsSwitcher singleton, and onResume brings the two back in step when the singleton was
 * changed elsewhere.
 */
package com.aldevex.activities

import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.events.AnnotationEvent
import com.aldevex.fragments.AccountDetailFragment
import com.aldevex.fragments.FragmentUtils
import com.aldevex.fragments.MlsChangeInfoDialogFragment
import com.aldevex.fragments.MyAccountDialogFragment
import com.aldevex.fragments.PropertyListFragment
import com.aldevex.maps.MapMarker
import com.aldevex.models.MLS
import com.aldevex.search.HomeAnnotation
import com.aldevex.util.MlsSwitcher
import com.aldevex.viewmodel.Logo
import com.aldevex.views.MlsChangedView
import events.MlsChangedEvent
import events.TitleChangeEvent

/*  Works with brand model key mraMlsSwitchingEnabled  */
class MapMlsSwitchingActivity : MapActivity() {
    /**
     * Title and subtitle last set from an MLS entry; updateToolbarForMls may shorten or replace
     * the title before it reaches the toolbar model.
     */
    private var titleText: CharSequence? = null
    private var subtitleText: CharSequence? = null

    /**
     * Activity's own copy of the selected MLS id, starting at 0 until a switch or onResume sets it
     * from MlsSwitcher.
     */
    private var currentMlsId = 0

    private val mlsSwitchingEnabled: Boolean by lazy {
        brand.getBoolean("mraMlsSwitchingEnabled")
    }
    /**
     * Stays null when the brand flag is off, so every mlsSwitcher?. call below does nothing in
     * that case.
     */
    private val mlsSwitcher : MlsSwitcher? by lazy {
        if (checkMlsSwitchingEnabled(this))
            MlsSwitcher.getInstance()
        else null
    }

    private val isMlsSwitchingEnabled: Boolean
        get() = mlsSwitchingEnabled

    /**
     * The dangling else belongs to the inner if: null gives false, a cluster always gives true,
     * and any other annotation gives true only when its MLS id equals the switcher's current one,
     * so with no switcher it is false.
     */
    private fun isInActiveMls(ha: HomeAnnotation?): Boolean {
        if (ha != null) if (ha.isCluster)
            return true
        else {
            val switcher = mlsSwitcher

            if (switcher != null && ha.getMlsId() == switcher.currentMlsId)
                return true
        }
        return false
    }

    /**
     * Shows the active MLS list as a single-choice popup with the current MLS checked; the item id
     * is the MLS id.
     */
    private fun showMlsMenu(anchor: View) {
        val pm = PopupMenu(this, anchor)
        val currMls = currentMlsId
        val menu = pm.menu

        menu.clear()
        for (mls in MlsSwitcher.getInstance().activeMlsList) {
            val item = menu.add(Menu.NONE, mls.id, Menu.NONE, mls.name)
            if (mls.id == currMls)
                item.setChecked(true)
        }
        menu.setGroupCheckable(Menu.NONE, true, true)
        pm.setOnMenuItemClickListener { item ->
            if (item.getItemId() != currMls) {
                // Picking a different MLS goes through the same handler as an external
                // MlsChangedEvent; picking the current one does nothing.
                this@MapMlsSwitchingActivity.onEventMainThread(MlsChangedEvent(item.getItemId()))
            }
            false
        }
        pm.show()
    }

    /*  Switch the app over to the specified MLS and refresh the MLS-dependent UI  */
    private fun switchMls(mlsId: Int, newActiveHa: HomeAnnotation? = null, animateToPin: Boolean = false) {
        // -1 means no MLS, so the UI is left as it is.
        if (mlsId == -1)
            return

        // The block runs when the id differs from the switcher's current one, and also when there
        // is no switcher. refreshMlsUi below runs even if the MLS did not change.
        if (mlsSwitcher?.let { mlsId == it.currentMlsId } != true) {
            val oldMlsCode : String?
            currentMlsId = mlsId
            mlsSwitcher?.setCurrentMls(mlsId)
            oldMlsCode = mlsSwitcher?.currentMlsCode
            findViewById<MlsChangedView?>(R.id.mls_changed_notification)?.run{
                // The change notice appears only when the switcher reports a non-empty code for
                // the MLS it now holds.
                if (!TextUtils.isEmpty(mlsSwitcher?.currentMlsCode))
                    this.show(oldMlsCode)
            }
        }
        refreshMlsUi(newActiveHa, animateToPin)
    }

    private fun refreshMlsUi(newActiveHa: HomeAnnotation?, animateToPin: Boolean) {
        if (navigationBar != null)
            navigationBar?.applyMls(mlsSwitcher?.currentMlsEntry)
        mlsSwitcher?.currentMlsEntry?.let{
            updateToolbarForMls(it)
        }

        // Pending requests are cancelled before the annotations are prepared and the results are
        // rebuilt for the new MLS.
        cancelPendingRequests()
        prepareAnnotations(this.annotations)
        updateResults(
            this.annotations,
            true,
            if (newActiveHa != null)
                PropertyListFragment.OnSortFinishedListener {
                    showAnnotationInFragment(
                        this@MapMlsSwitchingActivity, newActiveHa, animateToPin
                    )
                }
            else
                null
        )
        if (contactMenuView != null)
            contactMenuView?.refreshOfficeInfo()
    }

    /*  Set the toolbar to reflect the new MLS  */
    private fun updateToolbarForMls(mlsInfo: MLS?) {
        if (mlsInfo == null) return

        titleText = mlsInfo.officeCode
        subtitleText = mlsInfo.officeCity

        if (findViewById<Toolbar?>(R.id.toolbar) != null) {
            val configured_logo = BaseApplication.sharedPrefs.getString("agentBrokerLogo", null)
            // A broker logo stored in shared preferences overrides the MLS office URL; a blank URL
            // or the literal text "null" gives no logo.
            val url = configured_logo ?: mlsInfo.officeUrl.takeUnless { it.isNullOrBlank() || it == "null" }

            // A 30-character office code falls in 24..MAX and is wrapped in <small>; a null or
            // empty code falls in 0..0 and is replaced by the search_homes string; lengths 1 to 23
            // are kept as they are.
            when ((titleText?.length)?:0){
                // shrink long titles
                in 24..Int.MAX_VALUE -> titleText = Html.fromHtml("<small>$titleText</small>")
                in 0..0 -> titleText = getString(R.string.search_homes)
                else -> {}
            }

            toolbarViewModel.logo.value = Logo(url = url)
            toolbarViewModel.setTitle(str = titleText?.toString())
            toolbarViewModel.setSubTitle(str = subtitleText?.toString())
        }
        else if (navigationBar != null)
            navigationBar?.applyMls(mlsInfo)
    }

    protected override fun getMarkerColor(annotation: HomeAnnotation): Int {
        // The flag is inverted, so listings outside the active MLS get the other background color.
        return annotation.getBackgroundColor(!isInActiveMls(annotation))
    }

    protected override fun getMarkerPrice(annotation: HomeAnnotation): String {
        // Listings outside the active MLS show no price; clusters count as active and keep theirs.
        return if (isInActiveMls(annotation))
            annotation.shortPriceText
        else ""
    }

    public override fun onMarkerClicked(marker: MapMarker<*>) {
        // Markers whose data is not a HomeAnnotation never reach super.onMarkerClicked.
        val ha : HomeAnnotation? = marker.data as? HomeAnnotation
        ha?.run{
            if (!isInActiveMls(this))
                // The switch runs before super handles the click, so the click is handled with the
                // new MLS already set; passing true lets the list scroll move the map to the pin.
                switchMls(this.getMlsId(), this, true)
            super.onMarkerClicked(marker)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        val item = menu.findItem(R.id.mls_chooser)
        item?.run{
            // The chooser shows only on tablets with switching enabled and only while no fragment
            // is on the back stack.
            isVisible = isMlsSwitchingEnabled && BaseApplication.isTablet && supportFragmentManager.getBackStackEntryCount()==0
        }
        return true
    }

    public override fun onEvent(e: AnnotationEvent) {
        if (e.type == AnnotationEvent.Type.Selected) {
            val ha = e.annotation
            if (ha==null) return
            // Selecting a listing from another MLS switches to it, refreshes any open account
            // views and the markers, and then returns, so super never sees this event.
            if (!isInActiveMls(ha)) {
                switchMls(ha.getMlsId(), ha, false)
                (FragmentUtils.findFragment(
                    getSupportFragmentManager(),
                    AccountDetailFragment.TAG
                ) as AccountDetailFragment?)?.run{
                    this.refreshAnnotations()
                }
                (FragmentUtils.findFragment(
                    getSupportFragmentManager(),
                    "MyAccountDialogFragment"
                ) as MyAccountDialogFragment?)?.run{
                    this.refresh()
                }
                mapFragment?.run{
                    this.refreshMarkers()
                }
                return
            }
        }
        super.onEvent(e)
    }

    public override fun onEvent(e: TitleChangeEvent) {
        super.onEvent(e)
        // A cleared title falls back to the default; any other change brings back the MLS title
        // rather than the one in the event.
        if (e.isCleared()) {
            toolbarViewModel.setTitle()
        } else
            updateToolbarForMls(mlsSwitcher?.currentMlsEntry)
    }

    public fun onEventMainThread(e: MlsChangedEvent) {
        // An info request opens the explanation dialog and keeps the current MLS.
        if (e.isInfoRequest()) {
            val dialog = MlsChangeInfoDialogFragment()
            FragmentUtils.showFragment(supportFragmentManager, dialog)
        } else
            switchMls(e.getMlsId())
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.mls_chooser -> {
                val anchor: View = findViewById(R.id.mls_chooser)
                this.showMlsMenu(anchor)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    public override fun onResume() {
        super.onResume()
        // Catches MLS changes made by another screen while this one was paused, and refreshes
        // without a target annotation.
        if (mlsSwitcher!=null && mlsSwitcher?.currentMlsId != currentMlsId) {
            mlsSwitcher?.run{
                this@MapMlsSwitchingActivity.currentMlsId = this.currentMlsId
            }
            refreshMlsUi(null, false)
        }
    }


    public override fun onLoaded(
        filterCriteria: FilterCriteria,
        propertyList: List<HomeAnnotation>,
        totalMatches: Int
    ) {
        // The switcher is given the loaded listings before the base class processes them.
        mlsSwitcher?.run{
            updateAnnotations(propertyList)
        }
        super.onLoaded(filterCriteria, propertyList, totalMatches)
    }

    companion object {
        /**
         * Used by the lazy mlsSwitcher, so it reads the brand flag the first time the switcher is
         * needed.
         */
        fun checkMlsSwitchingEnabled(activity: MapMlsSwitchingActivity): Boolean {
            return activity.isMlsSwitchingEnabled
        }


        /* Scroll the results list to the given annotation */
        private fun showAnnotationInFragment(
            activity: MapMlsSwitchingActivity,
            annotation: HomeAnnotation?,
            zoomToMarker: Boolean
        ) {
            val resultsFragment =
                activity.listFragment
            // Scrolling is skipped when the list fragment is missing or not attached.
            if (resultsFragment != null && resultsFragment.isAdded)
                resultsFragment.scrollToAnnotation(
                    annotation, false,
                    zoomToMarker
                )
        }
    }
}
