/*
 * Shows homes for sale near the device over a live camera preview, placing each listing by where
 * the phone is pointing. Accelerometer and magnetometer readings are low-pass filtered, combined
 * into a rotation matrix that is remapped for the screen rotation, then averaged and smoothed into
 * viewingAngles. OverlayRefreshThread pushes those angles to the overlay about every 16 ms.
 * Location updates drive updateSearch, which sends a region around the device to
 * MapSearchController; onLoaded either widens the radius or sorts, trims and clusters the results
 * for the overlay. onResume and onPause pair the event bus, sensor, search-listener and thread
 * setup and teardown, and onDestroy releases the camera.
 */
package com.aldevex.fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.google.android.material.composethemeadapter.MdcTheme
import com.aldevex.BaseApplication
import com.aldevex.FilterCriteria
import com.aldevex.R
import com.aldevex.activities.ListingDetailsActivity
import com.aldevex.analytics.HsAnalytics
import com.aldevex.analytics.AnalyticsEvent
import com.aldevex.chat.events.ChatListEvent
import com.aldevex.chat.models.ChatConversation
import com.aldevex.events.AccountEvent
import com.aldevex.events.AnnotationEvent
import com.aldevex.exceptions.PermissionDeniedException
import com.aldevex.homespotter.AnnotationLocation
import com.aldevex.homespotter.HomeSpotterOverlayView
import com.aldevex.homespotter.HomeSpotterPreview
import com.aldevex.search.CoordinateRegionCenterSpan
import com.aldevex.search.HomeAnnotation
import com.aldevex.search.HomeAnnotationSearchCallback
import com.aldevex.search.HomeOptions
import com.aldevex.search.MapSearchController
import com.aldevex.search.OptionItem
import com.aldevex.search.OptionList
import com.aldevex.search.PropertyField
import com.aldevex.search.SearchCriteriaFactory
import com.aldevex.ui.components.OptionSelectComposeDialog
import com.aldevex.util.LocationHelper
import com.aldevex.util.MlsSwitcher
import com.aldevex.util.PermissionHelper
import com.aldevex.util.VowRestrictionUtils
import com.aldevex.views.NavigationMenuView
import com.aldevex.viewmodel.SearchOptionsViewModel
import app.brand.BrandConfig
import events.EventBus
import logging.Logger
import events.MessageSentEvent
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.HashSet
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Acts as its own sensor listener, search callback and preview listener, so every callback below
 * runs against the shared fields of this instance.
 */
class HomeSpotterFragment : BaseDialogFragment(), SensorEventListener, HomeAnnotationSearchCallback, HomeSpotterPreview.PreviewListener {
    /**
     * Next slot to overwrite in magnitudeHistory, kept in 0 until 39 by addMagnitude.
     */
    private var magnitudeIndex = 0
    /**
     * Stays false until the first magnetometer event, so no rotation matrix is built from the
     * initial all-zero magnetic array.
     */
    private var hasMagneticSample = false
    /**
     * Becomes true at the first field strength between 20 and 70; after that onSensorChanged skips
     * the strength check.
     */
    private var magneticFieldNormal = false
    /**
     * Radius in meters of the current search; set to 1200 in onCreate and changed only inside
     * updateSearch once a location is known.
     */
    private var searchRadius = 0
    /**
     * Degrees used to choose the axis remap in onSensorChanged: 0, 90, 180 or 270, with any other
     * value treated as 0.
     */
    private var screenRotation = 0
    /**
     * Track the smallest and largest radius searched so far; onLoaded widens the search only while
     * the current radius is the largest yet.
     */
    private var minRadius = 0
    private var maxRadius = 0

    private var updatingView: View? = null
    private var filterButton: TextView? = null
    private var previewView: HomeSpotterPreview? = null
    private var overlayView: HomeSpotterOverlayView? = null
    private var listener: HomeSpotterListener? = null
    private var propertyStatusOptions: OptionList? = null
    private var navigationMenu: NavigationMenuView? = null
    private var sensorManager: SensorManager? = null
    private var searchService: MapSearchController? = null
    private var location: Location? = null
    private var filterCriteria: FilterCriteria? = null
    private var overlayThread: OverlayRefreshThread? = null

    /**
     * Next slot to overwrite in rotationHistory, wrapped the same way as magnitudeIndex.
     */
    private var rotationIndex = 0
    private val magnitudeHistory: MutableList<Float> = ArrayList()
    private val rotationHistory: MutableList<FloatArray> = ArrayList()
    /**
     * Inclination matrix filled by getRotationMatrix; only rotationMatrixR is read afterwards.
     */
    private val rotationMatrix = FloatArray(9)
    /**
     * Smoothed heading, vertical angle and roll in degrees; smoothAngles updates this same array
     * in place, so the overlay thread always reads the latest values.
     */
    private var viewingAngles = FloatArray(3)
    /**
     * Low-pass state for each sensor; lowPassFilter updates these arrays in place and returns
     * them.
     */
    private var accelerometerValues: FloatArray? = FloatArray(3)
    private var orientationValues = FloatArray(3)
    private val rotationMatrixR = FloatArray(9)
    private val remappedMatrix = FloatArray(9)
    private var magneticValues: FloatArray? = FloatArray(3)

    /**
     * Empties both histories so the next tilted reading starts a fresh average instead of mixing
     * with readings taken while the phone was flat or upside down.
     */
    private fun resetHistory() {
        rotationHistory.clear()
        rotationIndex = 0
        magnitudeHistory.clear()
        magnitudeIndex = 0
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starting radius; onLoaded may grow it to at most 1600.
        searchRadius = 1200
        searchService = MapSearchController.createInstance()
        sensorManager = BaseApplication.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val config: BrandConfig = BrandConfig.getInstance()
        propertyStatusOptions = config.getOptionList("mraFilterPropertyStatusList")

        // On tablets the starting rotation follows the device orientation, portrait giving 90 and
        // landscape 0; phones keep 0 unless setScreenRotation is called.
        if (BaseApplication.isTablet() && activity != null) {
            val orientation: Int = getResources().getConfiguration().orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenRotation = 90
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenRotation = 0
            }
        }
    }

    /**
     * Moves each output angle a quarter of the way toward its input along the shorter arc.
     * Example: output 170, input -170 gives a difference of -340, normalized to 20, times 0.25
     * gives 5, so output becomes 175 rather than swinging through 0.
     */
    private fun smoothAngles(input: FloatArray, output: FloatArray): FloatArray{
        val smoothValues = 0.25f

        for (i in input.indices) {
            output[i] = output[i] + normalizeAngle(normalizeAngle(input[i] - output[i]) * smoothValues)
        }

        return output
    }


    /**
     * Averages the rotation history and takes the direction of the negated device z-axis in the
     * world x-y plane, which is the way the back of the phone faces. Returns radians in the range
     * atan2 gives, and needs at least one matrix in the history.
     */
    private fun computeHeading(): Float {
        val m: FloatArray = averageMatrices(rotationHistory)
        return atan2(-m[2], -m[5]).toFloat()
    }

    /**
     * Mean vertical angle in radians; needs a non-empty history, otherwise the division gives NaN.
     */
    private fun averageMagnitude(): Float {
        return average(magnitudeHistory)
    }

    /**
     * Builds the starting status selection. With no bundle it falls back to the configured status
     * field; if that is missing too it picks the ACTIVE option. Otherwise it takes the
     * "defaultValueList" entries or the single "defaultValue". It returns an empty list when the
     * option list is missing or neither key is present.
     */
    private fun getDefaultOptions(options: Bundle?): List<OptionItem> {
        var options: Bundle? = options
        if (options == null) {
            options = this.findPropertyStatusField
        }

        val selectedOptions: MutableList<OptionItem> = ArrayList()
        if (options == null) {
            if (propertyStatusOptions != null) {
                val item: OptionItem? = propertyStatusOptions!!.getOptionItemByDisplayName(HomeOptions.PropertyStatus.ACTIVE.displayName)
                if (item != null) {
                    selectedOptions.add(item)
                }
            }
        } else if (options.containsKey("defaultValueList")) {
            val defaults: ArrayList<String?>? = options.getStringArrayList("defaultValueList")
            if (defaults != null) {
                for (current: String? in defaults) {
                    if (propertyStatusOptions != null) {
                        val item: OptionItem = propertyStatusOptions!!.getOptionItemByValue(current)
                        selectedOptions.add(item)
                    }
                }
            }
        } else if (options.containsKey("defaultValue")) {
            val current: String? = options.getString("defaultValue")
            if (propertyStatusOptions != null) {
                val item: OptionItem = propertyStatusOptions!!.getOptionItemByValue(current)
                selectedOptions.add(item)
            }
        }

        return selectedOptions
    }

    /**
     * Switches off every true boolean field whose name contains "PropertyStatusToggle" and whose
     * remaining key is a status option. It runs only when the criteria already hold status option
     * values, so explicit status selections replace the toggles.
     */
    private fun removeUnselectedStatuses() {
        if (this.filterCriteria == null) {
            return
        }

        val booleanFields = this.filterCriteria!!.getBooleanFieldNames()

        if (booleanFields != null && booleanFields.size == 0) {
            return
        }

        val config: BrandConfig = BrandConfig.getInstance()
        val list: OptionList = config.getOptionList("mraFilterPropertyStatusList")

        // Iterates a copy of the field names, so setBooleanValue in the loop can't change the set
        // being walked.
        val updatedSet: MutableSet<String> = HashSet<String>(this.filterCriteria!!.getBooleanFieldNames())
        val updatedPropertyStatuses = this.filterCriteria!!.getOptionValues(PropertyField.PROPERTY_STATUS)

        if (updatedPropertyStatuses == null || updatedPropertyStatuses.isEmpty()) {
            return
        }

        for (countyId in updatedSet) {
            if (countyId.contains("PropertyStatusToggle") && this.filterCriteria != null && this.filterCriteria!!.getBooleanValue(countyId)) {
                val currentOption = list.getOptionItemByKey(countyId.replace("PropertyStatusToggle", ""))
                val isToggleActive = currentOption != null
                if (isToggleActive) {
                    this.filterCriteria!!.setBooleanValue(countyId, false)
                }
            }
        }
    }

    /**
     * Sets the filter button text. With a null argument it reads the criteria's current status
     * values for the configured field, falling back to getDefaultOptions. One item shows its
     * display text; any other count, zero included, shows the count, for example 3 giving the
     * "selected" string for 3.
     */
    private fun updateFilterLabel(selected: List<OptionItem?>?) {
        if (filterButton == null) {
            return
        }

        var selected = selected
        if (selected == null) {
            val field = this.findPropertyStatusField
            if (field == null) {
                // Don't update the button if we cannot get the status field bundle.
                return
            }

            val fieldName = field.getString("fieldName")
            if (this.filterCriteria != null && fieldName != null) {
                selected = this.filterCriteria!!.getOptionValues(fieldName)
            }

            if (selected == null || selected!!.isEmpty()) {
                selected = this.getDefaultOptions(field)
            }
        }

        var label = ""
        if (selected!!.size == 1 && selected!![0] != null) {
            val statusTemplate: String = getString(R.string.status_filter_label)
            label = String.format(statusTemplate, selected!![0]!!.getDisplayText())
        } else {
            val statusTemplate: String = getString(R.string.status_filter_label)
            label = String.format(statusTemplate, getString(R.string.selected, selected!!.size))
        }

        filterButton!!.text = label
    }

    /**
     * Registers for events and sensors, requests the current location and starts the overlay refresh thread.
     */
    override fun onResume() {
        super.onResume()

        EventBus.register(this)
        registerSensors()

        try {
            // A known last location starts a search at once through the location event handler,
            // without waiting for a fresh fix.
            val loc: Location? = activity?.let { LocationHelper(it).findBestLastKnownLocation() }

            if (loc != null) {
                onEvent(LocationHelper.LocationUpdate(loc))
            }
        } catch (e: PermissionDeniedException) {
            PermissionHelper.requestPermissions(activity, null, 0, *e.neededPermissions)
        }

        // onPause's stopRefreshing nulls this field, so each resume builds a new thread; a Java
        // thread can be started only once.
        if (overlayThread == null) {
            overlayThread = OverlayRefreshThread()
        }

        overlayThread?.startRefreshing()

        // Drops restricted fields if the user is no longer VOW-registered, for example after
        // logging out while paused, and refreshes the label to match.
        if (filterCriteria != null && filterCriteria!!.requiresVowAgreement() && !VowRestrictionUtils.isVowRegistered()) {
            filterCriteria?.clearVowRestrictedFields()
            updateFilterLabel(null)
        }
    }

    /**
     * The sensors are no longer needed, disable them.
     */
    override fun onPause() {
        super.onPause()

        // Stopped before the sensors so the overlay stops receiving angles that would no longer
        // update.
        overlayThread?.stopRefreshing()

        unregisterSensors()

        EventBus.unregister(this)
    }

    /**
     * Release the preview when the fragment is destroyed
     */
    override fun onDestroy() {
        super.onDestroy()

        releasePreview()
    }

    override val screenName: String
        get() = HomeSpotterFragment::class.java.getSimpleName()

    override val toolbarTitle: Int
        get() = R.string.homespotter

    protected override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Wires the preview, overlay, menu, progress view and filter button; every lookup is a
        // safe cast, so a missing view just leaves its field null.
        val view: View = inflater.inflate(R.layout.fragment_home_spotter, container, false)

        if (view != null) {
            previewView = view.findViewById<View?>(R.id.preview_view) as? HomeSpotterPreview
            previewView?.setHomeSpotterPreviewListener(this)
            overlayView = view.findViewById<View?>(R.id.overlay_view) as? HomeSpotterOverlayView
            navigationMenu = view.findViewById<View?>(R.id.navigation_menu) as? NavigationMenuView
            navigationMenu?.setSelectedButton(NavigationMenuView.MenuButton.HomeSpotter)
            updatingView = view.findViewById(R.id.updating_view)
            filterButton = view.findViewById<View?>(R.id.filter_button) as? TextView

            if (filterButton != null) {
                // Sets the label before any search so the button shows the default or stored
                // status selection at once.
                updateFilterLabel(null)
                filterButton?.setOnClickListener(View.OnClickListener { openFilterDialog() })
            }
        }

        return view
    }

    fun updateMenu() {
        if (navigationMenu != null) {
            navigationMenu!!.updateButtonVisibility()
        }
    }

    /**
     * Internal Methods
     */
    private fun releasePreview() {
        if (previewView != null) {
            previewView!!.releaseCamera()
        }
    }

    /**
     * Routes search callbacks to this fragment only while it is resumed. The magnetometer uses the
     * UI rate and the accelerometer the faster game rate.
     */
    private fun registerSensors() {
        if (searchService != null) {
            searchService!!.setListener(this)
        }

        if (sensorManager != null) {
            // The last argument is the maximum report latency in microseconds
            sensorManager!!.registerListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI, 32)
            sensorManager!!.registerListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME, 32)
        }
    }

    private fun unregisterSensors() {
        if (searchService != null) {
            searchService!!.setListener(null)
        }

        if (sensorManager != null) {
            sensorManager!!.unregisterListener(this)
        }
    }

    /**
     * False only when the fragment is added and its overlay exists but is not ready; in every
     * other case, including detached, it reports true.
     */
    val isViewReady: Boolean
        get() = if (this.isAdded && overlayView != null && !overlayView!!.isReady()) {
            false
        } else true

    /**
     * Release must come first so openCamera doesn't try to take a camera this preview still holds.
     */
    fun restartPreview() {
        if (previewView != null) {
            previewView!!.releaseCamera()
            previewView!!.openCamera()
        }
    }

    protected fun getOverlayView(): HomeSpotterOverlayView? {
        return overlayView
    }

    /**
     * Opens the Compose option picker described by a search-field bundle and returns quietly if
     * the bundle or its "fieldName" is missing. With no "optionList" it uses MLS options for the
     * "MlsId" field when MLS switching is enabled, and otherwise the HomeOptions list for the
     * field.
     */
    protected fun showFilterDialog(selector: Bundle?) {
        if (selector == null) {
            return
        }

        val pickerTitle: String? = selector.getString("pickerText")
        val model: SearchOptionsViewModel = SearchOptionsViewModel()
        val fieldName: String = selector.getString("fieldName") ?: return
        var optionList: OptionList? = selector.getParcelable<OptionList?>("optionList")
        if (optionList == null) {
            optionList = if (BrandConfig.getInstance().getBoolean("mraMlsSwitchingEnabled") && "MlsId" == fieldName) {
                MlsSwitcher.getInstance().buildMlsOptions(false, true)
            } else {
                HomeOptions.getOptionList(fieldName)
            }
        }

        val multipleSelections: Boolean = selector.getBoolean("multipleSelections")
        var selectedValues: List<OptionItem>? = null

        // Preselects what the criteria already hold, falling back to the option list's own
        // selected items when there are none.
        if (filterCriteria != null) {
            selectedValues = filterCriteria!!.getOptionValues(fieldName)
        }

        if (selectedValues == null || selectedValues!!.isEmpty()) {
            selectedValues = optionList?.getSelectedItems()
            model.setOptionItems(selectedValues)
        }

        if (selectedValues != null && !selectedValues!!.isEmpty()) {
            model.setOptionItems(selectedValues)
        }

        // Every selection change is applied straight away through applyStatusOptions, whatever
        // field the dialog is editing.
        model.setListener(object : SearchOptionsViewModel.SelectionListener{
            override fun onSelectionChanged(k: SearchOptionsViewModel?, list: List<OptionItem>) {
                if (list != null) {
                    applyStatusOptions(list)
                }
            }
        })

        model.setTitle(pickerTitle)
        model.setMultiSelect(multipleSelections)
        model.getOptionList().value = optionList
        model.showApply()
        // Draws the dialog into the compose container in the layout; if that view is absent, no
        // dialog appears.
        view?.findViewById<ComposeView>(R.id.map_fragment_container_composeview)?.apply {
            setContent {
                // Collecting the apply-enabled flow as state makes the dialog recompose when the
                // model changes that flag.
                val showDialogState = model.getApplyEnabled().collectAsState()

                MdcTheme {
                    OptionSelectComposeDialog(
                        showDialogState.value,
                        model::onDialogDismiss,
                        model::onDialogConfirm,
                        model
                    )
                }
            }
        }
    }

    /**
     * Applies a status selection to a copy of the criteria, using the defaults when the selection
     * is empty. The copy replaces the live criteria only if it passes the VOW check; if it fails,
     * the live criteria stay as they were and only the VOW dialog appears.
     */
    protected fun applyStatusOptions(selectedOptions: List<OptionItem>?) {
        if (this.filterCriteria == null) {
            return
        }

        var selectedOptions = selectedOptions
        if (selectedOptions == null || selectedOptions!!.isEmpty()) {
            selectedOptions = getDefaultOptions(null)
        }

        val filterCriteria: FilterCriteria? = this.filterCriteria?.createCopy()
        filterCriteria?.setOptionValues(PropertyField.PROPERTY_STATUS, ArrayList<OptionItem>(selectedOptions))
        if (filterCriteria != null && checkVowAgreement(filterCriteria)) {
            this.filterCriteria = filterCriteria
            updateFilterLabel(selectedOptions)
            updateSearch(searchRadius)

            if (overlayView != null) {
                // Clears the old markers so listings from the previous filter don't stay on screen
                // while the new search runs.
                overlayView!!.setAnnotations(null)
            }
        }
    }

    /**
     * Returns false and shows the VOW account dialog when the criteria need a VOW agreement the
     * user hasn't made; otherwise returns true.
     */
    protected fun checkVowAgreement(filterCriteria: FilterCriteria): Boolean {
        if (filterCriteria.requiresVowAgreement() && !VowRestrictionUtils.isVowRegistered()) {
            VowRestrictionUtils.showVowAccountDialog(fragmentManager, filterCriteria)
            return false
        }
        return true
    }

    /**
     * Returns the first configured search-field bundle whose "fieldName" matches the property
     * status field, or null when the list or the match is missing.
     */
    private val findPropertyStatusField: Bundle?
        get() {
            val fields = BrandConfig.getInstance().getBundleList("mraSearchFieldList") ?: return null
            val allFields: Iterator<Bundle?> = fields.iterator()
            while (allFields.hasNext()) {
                val next: Bundle? = allFields.next()
                val fieldName = next!!.getString("fieldName")
                if (PropertyField.PROPERTY_STATUS.getName() == fieldName) {
                    return next
                }
            }
            return null
        }

    fun onRefreshSignal(timeout: Boolean) {
    }

    /**
     * Hides the progress view, then either widens the search or sorts and shows the results.
     * Example: the first search at 1200 m sets maxRadius to 1200; with under 25 results, 1200
     * times 1.5 is 1800, clamped to 1600, and the search runs again. At 1600 the check fails and
     * the results are shown.
     */
    override fun onLoaded(filterCriteria: FilterCriteria, featuredAnnotations: List<HomeAnnotation>, totalAvailable: Int) {
        if (updatingView != null) {
            updatingView!!.setVisibility(View.GONE)
        }

        Logger.debug(featuredAnnotations.size.toString() + " results were found from the search query")
        if (featuredAnnotations.size < 25 && searchRadius >= maxRadius && searchRadius < 1600) {
            var newRadius: Int = (searchRadius * 1.5).toInt()

            if (newRadius > 1600) {
                newRadius = 1600
            }

            this.updateSearch(newRadius)
        } else {
            AnnotationSortTask(featuredAnnotations).execute()
        }
    }

    override fun onStarted(filterCriteria: FilterCriteria?) {
    }

    /**
     * Offers a retry at the same radius or closing the screen through the host listener; nothing
     * is shown if the fragment has no activity.
     */
    override fun onFailed(filterCriteria: FilterCriteria?, error: Exception) {
        if (getActivity() != null) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)

            builder.setTitle(R.string.error)
                .setMessage("There was a problem locating any homes in the area." +
                        " Would you like to try searching the area again?")
                .setPositiveButton("Try Again",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            this@HomeSpotterFragment.updateSearch(searchRadius)
                        }
                    })
                .setNeutralButton("Close",
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            if (listener != null) {
                                listener!!.onDismissed()
                            }
                        }
                    }).create().show()
        }
    }

    fun setScreenRotation(screenRotation: Int) {
        this.screenRotation = screenRotation
    }

    /**
     * On the first call it builds the criteria lazily: category criteria if configured, else empty
     * criteria, with toggles stripped, VOW fields cleared for unregistered users, and map and GPS
     * modes set. Without a location it stops there, so neither the search nor searchRadius
     * changes.
     */
    fun updateSearch(radius: Int) {
        if (filterCriteria == null) {
            val config: BrandConfig = BrandConfig.getInstance()
            val categoryCode: String? = config.getString("mraHomeSpotterCategory")

            if (categoryCode != null) {
                filterCriteria = SearchCriteriaFactory.loadCategoryCriteria(categoryCode)
            }

            if (filterCriteria == null) {
                filterCriteria = FilterCriteria()
            }

            this.removeUnselectedStatuses()

            if (!VowRestrictionUtils.isVowRegistered()) {
                filterCriteria?.clearVowRestrictedFields()
            }

            filterCriteria?.setMapSearchMode(true)
            filterCriteria?.setLocationSearchType(HomeOptions.SearchType.GPS)
            updateFilterLabel(null)
        }
        if (location != null) {
            val radians: Double = location!!.getLatitude() * Math.PI / 180
            // Series for meters per degree of latitude and longitude at this latitude. Dividing
            // the radius by them gives the span in degrees; at the equator 1200 m gives about 1200
            // / 110574 ≈ 0.0109 degrees of latitude.
            val metersPerLatitude: Double = 111132.92 - 559.82 * cos(2 * radians) + 1.175 * cos(4 * radians) - 0.0023 * cos(6 * radians)
            val metersPerLongitude: Double = 111412.84 * cos(radians) - 93.5 * cos(3 * radians) + 0.118 * cos(5 * radians)
            val currentLocation: Location? = location

            if (currentLocation != null && filterCriteria != null) {
                filterCriteria!!.setLocationSearchRegion(CoordinateRegionCenterSpan(currentLocation.getLatitude(), currentLocation.getLongitude(), radius / metersPerLatitude, radius / metersPerLongitude))
            }

            searchRadius = radius
            // minRadius starts at 0 and radii are positive, so in practice only maxRadius moves,
            // for example from 0 to 1200 on the first search.
            if (searchRadius < minRadius) {
                minRadius = searchRadius
            } else if (searchRadius > maxRadius) {
                maxRadius = searchRadius
            }

            val queryId: Int? = searchService?.searchCriteria(filterCriteria)
            // The progress view is shown unless the controller returns a query id of exactly 0.
            if (queryId == null || queryId != 0) {
                updatingView?.setVisibility(View.VISIBLE)
            }
        }
    }

    protected fun showAnnotations(displayAnnotations: List<AnnotationLocation>) {
        if (overlayView != null) {
            overlayView!!.setAnnotations(displayAnnotations)
        }
    }

    override fun processAnnotations(filterCriteria: FilterCriteria, featuredAnnotations: List<HomeAnnotation>, totalAvailable: Int): List<HomeAnnotation> {
        return featuredAnnotations
    }

    /**
     * Account Events
     *
     * Shows the login dialog when needed and passes loaded account
     * data on to the account detail fragment.
     */
    fun onEvent(event: AccountEvent) {
        // Status 0 opens the login dialog. Independently, event types 1 and 4 update or remove the
        // annotation in an open account detail fragment.
        if (event.getStatus() == 0) {
            val dialog: AccountLoginDialogFragment = AccountLoginDialogFragment.newInstance(event)
            FragmentUtils.showFragment(fragmentManager, dialog)
        }

        val fragment: AccountDetailFragment? = FragmentUtils.findFragment<AccountDetailFragment>(fragmentManager, AccountDetailFragment.TAG)
        if (fragment != null) {
            when(event.getType()){
                1 -> fragment.updateAnnotation(event.annotation)
                4 -> fragment.removeAnnotation(event.annotation)
            }
        }
    }

    /**
     * Implemented by the host activity, which closes the screen when onDismissed is called.
     */
    interface HomeSpotterListener {
        fun onDismissed()
    }

    /**
     * Opens the chat fragment in alert mode so the user can share a listing into the chosen
     * conversation.
     */
    fun showShareDialog(activeConversation: ChatConversation?, displayTabs: Boolean = false) {
        val dialog: ChatMessageFragment = ChatMessageFragment.newInstance(activeConversation, false)
        dialog.setAlertMode(true)
        dialog.setDialogTitle("Share Property...")
        dialog.show(requireFragmentManager(), ChatMessageFragment.TAG)
    }
    /**
     * Chat Events
     */
    fun onEvent(event: MessageSentEvent) {
        // Opens the conversation the message was sent in; events without a conversation are
        // ignored.
        val dialog = event.getConversation()
        dialog?.let { ChatMessageFragment.newInstance(it, false) }
            ?.let { FragmentUtils.showFragment(fragmentManager, it) }
    }

    /**
     * Chat list events are handled on the main thread: a picked conversation opens the share
     * dialog, and a loaded list goes to onRefreshSignal.
     */
    fun onEventMainThread(event: ChatListEvent) {
        when (event.getEventType()) {
            ChatListEvent.EventType.ConversationSelected -> showShareDialog(event.getConversation())
            ChatListEvent.EventType.ListLoaded -> onRefreshSignal(event.isTimeout())
            else -> {}
        }
    }

    /**
     * Location Events
     *
     * Keeps the current location unless the new one is more than 15 meters away, then searches again.
     */
    fun onEvent(event: LocationHelper.LocationUpdate) {
        val current: Location? = location
        if (current != null) {
            val distance: Float? = event.location?.let { current.distanceTo(it) }
            // Moves under 15 meters are treated as noise and keep the old location, but a search
            // still runs either way.
            if (distance!! > 15.0f) {
                location = event.location
            }
        } else {
            location = event.location
        }
        updateSearch(searchRadius)
    }

    /**
     * Annotation Events
     *
     * Handles displaying a listing detail modal or region details
     * modal whenever the user taps an Annotation.
     *
     */
    fun onEvent(event: AnnotationEvent) {
        if (getActivity() != null) {
            val annotation: HomeAnnotation? = event.annotation
            if (annotation == null) {
                return
            }

            when (event.type) {
                AnnotationEvent.Type.Selected -> {
                    // With MLS switching on, tapping a listing from another MLS only switches to
                    // that MLS and refreshes the detail fragment; the listing itself is not opened
                    // on that tap.
                    if (BrandConfig.getInstance().getBoolean("mraMlsSwitchingEnabled") && !this.isCurrentMlsListing(annotation)) {
                        switchMlsId(annotation.getMlsId())
                        val fragment: AccountDetailFragment? = FragmentUtils.findFragment<AccountDetailFragment>(fragmentManager, AccountDetailFragment.TAG)
                        if (fragment != null) {
                            fragment.refreshAnnotations()
                        }
                    } else if (annotation.getClusterSize() > 1) {
                        val dialog: AccountDetailFragment = AccountDetailFragment.newInstance(annotation)
                        FragmentUtils.showFragment(fragmentManager, dialog)
                    } else {
                        openListingDetails(annotation)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Ignores -1 and the MLS that is already current, so setCurrentMls runs only on a real change.
     */
    protected fun switchMlsId(mlsId: Int) {
        val switcher: MlsSwitcher = MlsSwitcher.getInstance()
        if (mlsId != -1 && mlsId != switcher.getCurrentMlsId()) {
            switcher.setCurrentMls(mlsId)
        }
    }

    protected fun getLocation(): Location? {
        return location
    }

    protected fun isCurrentMlsListing(annotation: HomeAnnotation?): Boolean {
        // Clusters count as current so they are never routed to an MLS switch; null never does.
        return annotation != null && (annotation.isCluster() || annotation.getMlsId() == MlsSwitcher.getInstance().getCurrentMlsId())
    }

    /**
     * Keeps the first 25 homes of the list passed in, which AnnotationSortTask has already ordered
     * nearest first, and sorts them by price. Each copy is wrapped with the device location, and
     * the wrappers are re-sorted by distance. Collections.sort is stable, so homes at equal
     * distance keep their price order before clustering merges close ones.
     */
    protected fun buildAnnotationItems(propertyList: MutableList<HomeAnnotation>): MutableList<AnnotationLocation> {
        var propertyList = propertyList
        val displayAnnotations: MutableList<AnnotationLocation> = ArrayList()

        if (propertyList.size > 25) {
            // subList is a view, so the price sort below also reorders the front of the caller's
            // list.
            propertyList = propertyList.subList(0, 25)
        }

        Collections.sort<HomeAnnotation>(
            propertyList,
            Comparator<HomeAnnotation> { a1, a2 -> compareAnnotationPrice(a1, a2) })
        run {
            var i = 0
            while (i < propertyList.size) {
                val annotationLocation: AnnotationLocation = AnnotationLocation(HomeAnnotation(propertyList.get(i)), location)
                displayAnnotations.add(annotationLocation)
                ++i
            }
        }

        // This comparator returns -1 when the first location is farther, so the list ends up
        // farthest first.
        Collections.sort<AnnotationLocation>(displayAnnotations, CoordinateDistanceComparator())
        clusterAnnotations(displayAnnotations)
        return displayAnnotations
    }

    /**
     * Merges every pair whose distances differ by less than 0.2 into the earlier one in list
     * order. On its first merge the primary gets a copy of itself as a member and the generic
     * cluster type. The secondary adds either itself or all of its members, then is marked for
     * removal. Marked entries are skipped as either side and removed only after both loops, so
     * indexes stay valid.
     */
    private fun clusterAnnotations(annotations: MutableList<AnnotationLocation>) {
        val removeAnnotations: MutableList<AnnotationLocation> = ArrayList<AnnotationLocation>()
        val clusterName = HomeOptions.PropertyType.GENERIC_CLUSTER.displayName
        val optionItem: OptionItem? = OptionItem(clusterName, clusterName)

        run {
            var i = 0
            val count = annotations.size
            while (i < count) {
                val primary: AnnotationLocation = annotations.get(i)

                if (removeAnnotations.contains(primary)) {
                    // Already clustered the primary member of this cluster
                    ++i
                    continue
                }

                run {
                    var j = 0
                    val count2 = annotations.size
                    while (j < count2) {
                        if (i == j) {
                            ++j
                            continue
                        }

                        val secondary: AnnotationLocation = annotations.get(j)
                        if (removeAnnotations.contains(secondary)) {
                            // Already clustered the secondary member of this cluster
                            ++j
                            continue
                        }

                        if (abs(primary.getDistance() - secondary.getDistance()) < 0.2) {
                            val annotation: HomeAnnotation = primary.getAnnotation()

                            if (primary.getAnnotation().getClusterSize() == 0) {
                                annotation.addClusterMember(HomeAnnotation(annotation))
                                annotation.setPropertyType(optionItem)
                            }

                            if (secondary.getAnnotation().getClusterSize() == 0) {
                                annotation.addClusterMember(HomeAnnotation(secondary.getAnnotation()))
                            } else {
                                val subAnnotations: MutableList<HomeAnnotation>? = secondary.getAnnotation().getClusterMembers()

                                var k = 0
                                val count3 = subAnnotations!!.size
                                while (k < count3) {
                                    annotation.addClusterMember(HomeAnnotation(subAnnotations[k]))
                                    ++k
                                }
                            }

                            removeAnnotations.add(secondary)
                        }
                        ++j
                    }
                }
                ++i
            }
        }

        for(annotation in removeAnnotations) {
            annotations.remove(annotation)
        }
    }

    /**
     * Keeps a quarter of the previous value and takes three quarters of the new one. Example:
     * previous 40, new 48 gives 0.25 × 40 + 0.75 × 48 = 46. A null output returns null.
     */
    private fun lowPassFilter(input: FloatArray, output: FloatArray?): FloatArray? {
        val alpha = 0.25f // weight kept from the previous value (0 - 1)
        if(output != null){ output[0] = alpha * output[0] + (1 - alpha) * input[0]}
        if(output != null) { output[1] = alpha * output[1] + (1 - alpha) * input[1]}
        if(output != null) {output[2] = alpha * output[2] + (1 - alpha) * input[2]}

        return output
    }

    /**
     * A ring of 40 entries: once full, the entry at rotationIndex, the oldest, is replaced. After
     * 40 adds the index wraps to 0, so the 41st matrix replaces the first one. A clone is stored
     * because remappedMatrix is reused for every event.
     */
    private fun addRotationMatrix(currentRotationMatrix: FloatArray) {
        val historySize = 40 // Keep this many values for the average
        if (rotationHistory.size == historySize) {
            rotationHistory.removeAt(rotationIndex)
        }

        rotationHistory.add(rotationIndex++, currentRotationMatrix.clone())
        rotationIndex %= historySize
    }

    private fun addMagnitude(elevationAngle: Float) {
        val historySize = 40 // Keep this many values for the average
        if (magnitudeHistory.size == historySize) {
            magnitudeHistory.removeAt(magnitudeIndex)
        }

        magnitudeHistory.add(magnitudeIndex++, elevationAngle)
        magnitudeIndex %= historySize
    }

    /**
     * Opens the listing page with the annotation and menu button 7, then logs the open with two
     * analytics calls that mark it as coming from this screen.
     */
    private fun openListingDetails(annotation: HomeAnnotation) {
        if (activity != null) {
            val intent: Intent = Intent(activity, ListingDetailsActivity::class.java)
            intent.putExtra("com.aldevex.ANNOTATION", annotation)
            intent.putExtra("navigationMenuButton", 7)
            requireActivity().startActivityForResult(intent, 7)

            val analytics = HsAnalytics.Companion
            analytics.trackEventFull("ldp", "open ldp", "from homespotter", "ViewListingDetails", null, annotation)
            analytics.trackSegmentEvent(AnalyticsEvent.Companion.withListing("Connect LDP Opened", annotation, "source", "ar"))
        }
    }

    /**
     * The cast throws when the activity doesn't implement HomeSpotterListener; the error is logged
     * and listener keeps its earlier value.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        try {
            listener = activity as HomeSpotterListener?
        } catch (e: ClassCastException) {
            Logger.error(e, "HomeSpotterFragmentListener must be implemented by the parent activity")
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    /**
     * Other sensor types return early. Each accepted reading updates its filtered vector, then the
     * combined orientation is recomputed from the latest values of both sensors.
     */
    override fun onSensorChanged(event: SensorEvent) {
        // Get the current heading from the sensor values
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> accelerometerValues = lowPassFilter(event.values.clone(), accelerometerValues)
            Sensor.TYPE_MAGNETIC_FIELD -> {
                magneticValues = lowPassFilter(event.values.clone(), magneticValues)
                hasMagneticSample = true
            }
            else -> return
        }

        // Runs only until one filtered field strength, in microtesla, falls between 20 and 70;
        // after that magneticFieldNormal stays true and this block is skipped.
        if (!magneticFieldNormal) {
            val fieldValues: FloatArray? = magneticValues
            if (fieldValues != null) {
                val magneticFieldX: Float = fieldValues[0]
                val magneticFieldY: Float = fieldValues[1]
                val magneticFieldZ: Float = fieldValues[2]

                // Magnitude of the magnetic field
                val magneticFieldStrength: Double = sqrt(magneticFieldX.toDouble().pow(2.0) + magneticFieldY.toDouble().pow(2.0) + magneticFieldZ.toDouble().pow(2.0))

                if ((magneticFieldStrength < 20 || magneticFieldStrength > 70) && magneticFieldNormal) {
                    // Normally, the magnetic field will be at 45 uT (micro Tesla) with some noise
                    // If the magnetic field strength is outside the normal range, alert the user
                    magneticFieldNormal = false
                    Toast.makeText(getActivity(), "Compass heading may be inaccurate. Move away from any interference" +
                            " or re-calibrate your phone by waving it in a figure eight.", Toast.LENGTH_LONG).show()
                } else if (magneticFieldStrength >= 20 && magneticFieldStrength <= 70) {
                    magneticFieldNormal = true
                }
            }
        }

        // Get a rotation matrix using the gravity and magnetic matrices
        val magnetic: FloatArray? = magneticValues
        val accelerometer: FloatArray? = accelerometerValues
        // getRotationMatrix returns false when the inputs can't give an orientation, for example
        // when gravity is too weak, and then this event changes no angles.
        if (magnetic != null && accelerometer != null && hasMagneticSample && SensorManager.getRotationMatrix(rotationMatrixR, rotationMatrix, accelerometer, magnetic)) {
            when (screenRotation) {
                0 -> SensorManager.remapCoordinateSystem(rotationMatrixR, SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedMatrix)
                90 -> SensorManager.remapCoordinateSystem(rotationMatrixR, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remappedMatrix)
                180 -> SensorManager.remapCoordinateSystem(rotationMatrixR, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remappedMatrix)
                270 -> SensorManager.remapCoordinateSystem(rotationMatrixR, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remappedMatrix)
                else -> SensorManager.remapCoordinateSystem(rotationMatrixR, SensorManager.AXIS_X, SensorManager.AXIS_Y, remappedMatrix)
            }
            SensorManager.getOrientation(remappedMatrix, orientationValues)

            // Entry 8 is the z-to-z term, so its arccosine is the angle between the screen's
            // normal and straight up: 0 lying face up and about π/2 held upright.
            val verticalAngle: Float = acos(remappedMatrix[8].toDouble()).toFloat()
            var tiltHeading: Float = 0f
            var tiltMagnitude: Float = verticalAngle

            // The band runs from about 25 to 155 degrees; outside it the heading is unstable, so
            // both histories are cleared and the heading falls back to 0.
            if (verticalAngle < 0.43633232f || verticalAngle > 2.7052603f) {
                // Reset history if the z-axis points nearly straight up or down
                resetHistory()
            } else {
                // Maintain a history of rotation matrices to calculate a more stable angle for the preview
                addRotationMatrix(remappedMatrix)
                addMagnitude(verticalAngle)

                // Calculate an average of the saved rotation matrices
                // to get a more accurate rotation matrix value for the preview
                tiltHeading = computeHeading()
                tiltMagnitude = averageMagnitude()
            }

            // getOrientation's azimuth and pitch are replaced by the averaged heading and vertical
            // angle; only its roll is kept, converted to degrees like the others.
            orientationValues[0] = Math.toDegrees(tiltHeading.toDouble()).toFloat() // azimuth
            orientationValues[1] = Math.toDegrees(tiltMagnitude.toDouble()).toFloat() // vertical angle
            orientationValues[2] = Math.toDegrees(orientationValues[2].toDouble()).toFloat() // roll
            viewingAngles = smoothAngles(orientationValues, viewingAngles)
        }
    }

    protected fun getViewingAngles(): FloatArray {
        return viewingAngles
    }

    protected fun getScreenRotation(): Int {
        return screenRotation
    }

    protected fun setOverlayThread(overlayThread: OverlayRefreshThread?) {
        this.overlayThread = overlayThread
    }

    /**
     * Passes the camera's field of view from the preview to the overlay so it can map angles to
     * screen positions.
     */
    override fun onViewAngles(verticalViewingAngle: Float, horizontalViewingAngle: Float) {
        if (overlayView != null) {
            overlayView!!.setVerticalViewingAngle(verticalViewingAngle)
            overlayView!!.setHorizontalViewingAngle(horizontalViewingAngle)
        }
    }

    /**
     * Takes the criteria as given, with no VOW check, then refreshes the label, searches at the
     * current radius and clears old markers.
     */
    fun applyFilterCriteria(criteria: FilterCriteria) {
        filterCriteria = criteria
        updateFilterLabel(criteria.getOptionValues(PropertyField.PROPERTY_STATUS))
        updateSearch(searchRadius)

        if (overlayView != null) {
            overlayView!!.setAnnotations(null)
        }
    }

    protected fun openFilterDialog() {
        val selector: Bundle? = this.findPropertyStatusField
        this.showFilterDialog(selector)
    }

    /**
     * A camera failure shows the message and closes the screen through the host listener.
     */
    override fun onCameraError(error: String) {
        Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
        if (listener != null) {
            listener!!.onDismissed()
        }
    }

    override fun onPermissionDenied() {
        val permission: String = Manifest.permission.CAMERA

        // Asks again for the camera permission with request code 4 and an explanation string.
        PermissionHelper.requestPermissions(getActivity(), getString(R.string.permission_home_spotter_camera), 4, permission)
    }

    /**
     * Orders homes nearest first. Without a location both distances are null and compare as equal.
     */
    inner class DistanceAnnotationComparator : Comparator<HomeAnnotation> {
        override fun equals(obj: Any?): Boolean {
            return false
        }

        override fun compare(annotation1: HomeAnnotation, annotation2: HomeAnnotation): Int {
            val distance1: Double? = getLocation()?.let { annotation1.getCoordinate().distanceTo(it) }
            val distance2: Double? = getLocation()?.let { annotation2.getCoordinate().distanceTo(it) }

            return if (distance1 == distance2) 0 else if (distance1 != null && distance2 != null && distance1 > distance2) 1 else -1
        }
    }

    /**
     * Reverses the order used above, putting the farthest location first.
     */
    inner class CoordinateDistanceComparator : Comparator<AnnotationLocation> {
        override fun equals(obj: Any?): Boolean {
            return false
        }

        override fun compare(coordinate1: AnnotationLocation, coordinate2: AnnotationLocation): Int {
            val distance1: Double? = getLocation()?.let { coordinate1.getCoordinate().distanceTo(it) }
            val distance2: Double? = getLocation()?.let { coordinate2.getCoordinate().distanceTo(it) }

            return if (distance1 == distance2) 0 else if (distance1 != null && distance2 != null && distance1 > distance2) -1 else 1
        }
    }

    /**
     * Copies the current viewing angles and screen rotation to the overlay about every 16 ms until
     * stopped.
     */
    inner class OverlayRefreshThread : Thread() {
        private var running: Boolean = false
        fun startRefreshing() {
            running = true
            super.start()
        }

        /**
         * Clears running before interrupting, so a thread woken from sleep leaves its loop. It
         * also clears the fragment's reference so the next resume starts a new thread.
         */
        fun stopRefreshing() {
            running = false
            interrupt()
            setOverlayThread(null)
        }

        override fun run() {
            while (running) {
                try {
                    if (getOverlayView() != null) {
                        getOverlayView()!!.setOrientation(getViewingAngles(), getScreenRotation())
                    }
                    sleep(16)
                } catch (e: InterruptedException) {
                }
            }
        }
    }

    /**
     * Sorts the search results by distance off the main thread, then on the main thread shows them
     * or a no-results toast.
     */
    inner class AnnotationSortTask(rawAnnotations: List<HomeAnnotation>) : AsyncTask<Void?, Void?, Void?>() {
        /**
         * The list from onLoaded is sorted in place rather than copied.
         */
        private val annotations: MutableList<HomeAnnotation> = rawAnnotations as MutableList<HomeAnnotation>

        protected override fun doInBackground(vararg params: Void?): Void? {
            Collections.sort(annotations, DistanceAnnotationComparator())
            return null
        }

        override fun onPostExecute(result: Void?) {
            if (annotations.isEmpty()) {
                if (this@HomeSpotterFragment.activity != null) {
                    Toast.makeText(this@HomeSpotterFragment.activity, "No properties within 1 mile", Toast.LENGTH_LONG).show()
                }
            } else {
                this@HomeSpotterFragment.showAnnotations(this@HomeSpotterFragment.buildAnnotationItems(annotations))
            }
        }
    }

    companion object {
        var TAG: String = HomeSpotterFragment::class.java.getSimpleName()

        /**
         * Plain mean; an empty list gives NaN because 0 is divided by 0.
         */
        private fun average(list: List<Float>): Float {
            var total: Float = 0f

            for (value in list) {
                total += value
            }

            return total / list.size
        }

        /**
         * Averages each of the 9 entries across all matrices; the result need not be a true
         * rotation matrix, but computeHeading only needs its third column.
         */
        private fun averageMatrices(matrices: List<FloatArray>): FloatArray {
            val avgArray: FloatArray = FloatArray(9)
            val count: Int = matrices.size

            for (currentMatrix: FloatArray in matrices) {
                for (i in 0..8) {
                    avgArray[i] += currentMatrix[i]
                }
            }

            for (i in 0..8) {
                avgArray[i] /= count.toFloat()
            }

            return avgArray
        }

        /**
         * Brings an angle in degrees into the range -180 (inclusive) to 180 (exclusive): 190
         * becomes -170, -190 becomes 170 and 180 becomes -180.
         */
        private fun normalizeAngle(angle: Float): Float {
            var angle = angle
            while (angle >= 180) {
                angle -= 360.0f
            }

            while (angle < -180) {
                angle += 360.0f
            }

            return angle
        }

        /**
         * Subtracting prices sorts cheapest first.
         */
        private fun compareAnnotationPrice(a1: HomeAnnotation, a2: HomeAnnotation): Int {
            return a1.getPrice() - a2.getPrice()
        }
    }
}
