package com.aldevex.commute

import android.widget.Toast
import app.brand.BrandConfig
import events.EventBus
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.commute.constants.CommuteType
import com.aldevex.commute.http.combinedTravelTimeTask
import com.aldevex.commute.http.executeDriveTimePolygonRequest
import com.aldevex.commute.http.executeDriveTimeRouteRequest
import com.aldevex.commute.http.executeGalmeViaPolygonRequest
import com.aldevex.commute.http.executeGalmeViaRouteRequest
import com.aldevex.commute.models.CommuteTime
import com.aldevex.db.network.NetworkService
import com.aldevex.events.CommuteTimeEvent
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.CoordinateRegionMinMax
import com.aldevex.search.CoordinateRegionPolygon
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CommuteTimeManager private constructor(): CommutePolygonListener {

    @Inject
    lateinit var networkService: NetworkService

    /**
     * Tracks the current state of all commute times.
     * If any of the commute times are dirty, then hasDirtyTime will be true
     */
    var hasDirtyTime = false
        private set

    /**
     * The list is loaded from preferences on first use, and later changes are written back through
     * CommuteTimePreferences.
     */
    private val commuteTimes by lazy  { CommuteTimePreferences.getInstance().getCommuteTimes().toMutableList() }

    private val inrixEnabled by lazy { BrandConfig.getInstance().getBoolean("mraEnableCommuteTimeInrix") }

    private val galmeViaEnabled by lazy { BrandConfig.getInstance().getBoolean("mraEnableCommuteTimeGalmeVia") }
    private val galmeViaApiKey by lazy {if (galmeViaEnabled) BaseApplication.getAppContext().getString(R.string.galmevia_api_key)  else null }

    // track the number of in-progress requests
    private var pendingCount = 0

    private val isLoading: Boolean
        get() = pendingCount > 0

    init {
        // networkService is injected here, so it is usable as soon as getInstance returns.
        BaseApplication.getInstance().appComponent.inject(this)
    }

    private fun updatePendingCount(increment: Boolean) {
        if (increment) pendingCount++ else pendingCount--
    }

    //region Commute Times API Requests
    /**
     * Requests the polygons for the specified commute time, from Inrix if it is enabled and
     * matches the commute type, otherwise from Walk Score if it is enabled and matches the type.
     */
    private fun sendPolygonRequest(commuteTime: CommuteTime, scope:CoroutineScope): Job? {
        // The toast appears only when the first of several concurrent requests starts.
        if (!isLoading) Toast.makeText(BaseApplication.getInstance(), "Loading commute data now...", Toast.LENGTH_SHORT).show()
        val type = commuteTime.commuteType

        // The count is decremented by onRequestFailed or onPolygonsReceived.
        updatePendingCount(true)
        val job =
                if (inrixEnabled && CommuteType.isInrixType(type))
                    scope.launch { executeDriveTimePolygonRequest(networkService, commuteTime, this@CommuteTimeManager) }
                else if (galmeViaEnabled && CommuteType.isGalmeViaType(type))
                    scope.launch {
                        galmeViaApiKey?.let {
                            executeGalmeViaPolygonRequest(commuteTime, it, this@CommuteTimeManager)
                        }
                    }
                else null
        if (job == null) updatePendingCount(false)
        return job
    }


    @JvmOverloads
    fun sendCommuteTimeRequest(commuteTime: CommuteTime, coordinate: Coordinate, listener: CommuteTimeListener, scope:CoroutineScope = GlobalScope): Job {

        // Without a Walk Score key the coroutine returns without doing any work or notifying the
        // listener.
        return scope.launch { combinedTravelTimeTask(networkService, commuteTime, galmeViaApiKey ?: return@launch, coordinate, listener)
        }
    }

    @JvmOverloads
    fun sendTravelTimeRequest(commuteTime: CommuteTime, point: Coordinate?, listener: CommuteTimeListener?, scope: CoroutineScope = GlobalScope): Job? {

        val type = commuteTime.commuteType
        val job =
                if (inrixEnabled && CommuteType.isInrixType(type) && type != null)
                    // A null point ends the coroutine without a request.
                    scope.launch { executeDriveTimeRouteRequest(networkService, commuteTime, type, point ?: return@launch, listener) }
                else if (galmeViaEnabled && CommuteType.isGalmeViaType(type) && type != null)
                    scope.launch { executeGalmeViaRouteRequest(commuteTime, galmeViaApiKey ?: return@launch, type, point ?: return@launch, listener) }
                else
                    null
        return job
    }

    /**
     * Cancels requests for all commute times except the user location.
     */
    fun cancelAllRequests() {
        // Position 0 is the user location and is always kept.
        for (i in commuteTimes.indices.reversed()) {
            if (i > 0) commuteTimes[i].reset() // dont remove user location
        }
    }

    //endregion

    //region Update Listener
    override fun onRequestFailed(commuteTime: CommuteTime) {
        updatePendingCount(false)
    }

    override fun onPolygonsReceived(commuteTime: CommuteTime, polygons: List<CoordinateRegionPolygon>) {
        updatePendingCount(false)
        commuteTime.polygons = polygons
        addCommuteTime(commuteTime)
        CommuteTimePreferences.getInstance().saveCommuteTime(commuteTime)
        // The apply event is posted before setApplied(true), so postApplyEvent still sees the time
        // as unapplied and can request an invalidate.
        postApplyEvent(commuteTime)
        commuteTime.hasLoaded = true
    }
    //endregion

    //region Commute Times
    fun addCommuteTime(commuteTime: CommuteTime): Boolean {
        val index = commuteTime.position
        // Only indices 0 to 2 are accepted, and a time already in the list by equals is not added
        // twice.
        if (index > -1 && index < 3 && !commuteTimes.contains(commuteTime)) {
            commuteTimes.add(commuteTime)
            CommuteTimePreferences.getInstance().saveCommuteTime(commuteTime)
            // a new time has no polygons yet, so it is fetched when the places are applied
            updateDirtyState()
            return true
        }
        return false
    }

    fun removeCommuteTime(commuteTime: CommuteTime?) {
        if (commuteTime == null) return
        // update the index on all of the other time's (so they have a unique index and can be used
        // for things like colors)
        for (i in commuteTime.position + 1 until commuteTimes.size) {
            val time = commuteTimes[i]
            time.position = time.position - 1
        }
        commuteTimes.remove(commuteTime)
        postClearEvent(commuteTime)
        updateDirtyState()
        CommuteTimePreferences.getInstance().setCommuteTimes(commuteTimes)
    }

    fun getCommuteTimesList(): List<CommuteTime> {
        return commuteTimes
    }

    fun computeBoundingRegion(): CoordinateRegion {
        // 181 and -181 lie outside every latitude and longitude, so any real region replaces them.
        // With no regions the result stays inverted, with min 181 and max -181.
        var minX = 181.0
        var minY = 181.0
        var maxX = -181.0
        var maxY = -181.0

        for (time in commuteTimes) {
            val r = time.polygonBounds ?: continue
            if (minX > r.minLatitude) minX = r.minLatitude
            if (maxX < r.maxLatitude) maxX = r.maxLatitude
            if (minY > r.minLongitude) minY = r.minLongitude
            if (maxY < r.maxLongitude) maxY = r.maxLongitude
        }
        return CoordinateRegionMinMax(minX, minY, maxX, maxY)
    }

    fun updateDirtyState() {
        for (time in commuteTimes) {
            // This stops at the first dirty time. The event below is posted only when nothing is
            // dirty.
            if (time.isDirty) {
                hasDirtyTime = true
                return
            }
        }
        hasDirtyTime = false
        EventBus.post(CommuteTimeEvent(null, false))
    }

    // updates local variables and finds the event to replace
    fun replaceCommuteTime(commuteTime: CommuteTime?) {

            if (commuteTime != null) {
                // The index must already be a valid position; otherwise nothing is replaced or
                // saved.
                if (commuteTimes.size > commuteTime.position) {
                    commuteTimes[commuteTime.position] = commuteTime
                    // clear it's dirty status
                    commuteTime.reset()
                    CommuteTimePreferences.getInstance().saveCommuteTime(commuteTime)
                }
            }
        }

    fun refreshAllTimes(scope: CoroutineScope) {
        if (hasDirtyTime) {
            for (commuteTime in commuteTimes) {
                refreshCommuteTime(commuteTime, scope)
            }
        }
    }

    /**
     * request all polygons from the server
     */
    fun refreshCommuteTime(commuteTime: CommuteTime?, scope: CoroutineScope) {
        // Nothing is dirty, so any drawn polygons are cleared instead of refetched.
        if (commuteTime == null || !commuteTime.isDirty || !hasDirtyTime) {
            postClearEvent(commuteTime)
        } else if (commuteTimes.contains(commuteTime) && commuteTime.hasPolygons()) {
            postApplyEvent(commuteTime)
        } else {
            sendPolygonRequest(commuteTime, scope)
       }
    }

    /**
     * called when the commute time is going to go away (i.e. deleted)
     */
    private fun postClearEvent(commuteTime: CommuteTime?) {
        EventBus.post(
                CommuteTimeEvent(CommuteTimeEvent.State.Clear, false, commuteTime))
    }

    /**
     * called to apply a commute time to the map
     */
    private fun postApplyEvent(commuteTime: CommuteTime) {
        // The map is invalidated only the first time a time is applied and only once no polygon
        // requests remain, so it does not redraw after every response.
        val postInvalidate = !commuteTime.hasLoaded && !isLoading
        EventBus.post(
                CommuteTimeEvent(CommuteTimeEvent.State.Apply, postInvalidate, commuteTime))
    }
    //endregion

    // region Mass Delete
    /**
     * Removes all commute times except the user location.
     */
    fun removeAllCommuteTimes() {
        // Walking backwards keeps the earlier indices valid while removeCommuteTime shrinks the
        // list.
        for (i in commuteTimes.indices.reversed()) {
            if (i > 0) removeCommuteTime(commuteTimes[i]) // don't remove the user location (location 0)
        }
    }
    // endregion

    //region Singleton
    companion object {

        @JvmStatic
        fun getInstance(): CommuteTimeManager {
            return instanceHolder.value
        }

        fun formatTimeIso(commuteTime: CommuteTime): String {
            // set the date to the coming Tuesday
            val today = Calendar.getInstance()
            // This expects at least "H:mm"; with no colon, parts[1] throws, and non-digits make
            // parseInt throw.
            val parts = CommuteTimeHelper.formatTimeOfDay(commuteTime.arrivalTime).split(":").toTypedArray()
            val hour = Integer.parseInt(parts[0])
            val minute = Integer.parseInt(parts[1])
            today[Calendar.HOUR_OF_DAY] = hour
            today[Calendar.MINUTE] = minute
            today[Calendar.SECOND] = 0
            // Calendar counts SUNDAY=1 to SATURDAY=7, so 10 minus the weekday always lands on a
            // Tuesday 3 to 9 days ahead and never today. A Tuesday gives 7, a Saturday gives 3,
            // and a Sunday gives 9.
            val nextTuesday = 10 - today[Calendar.DAY_OF_WEEK]
            today.add(Calendar.DATE, nextTuesday)
            val time = today.time
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault())
            // The hour and minute were set in the device zone, and the UTC formatter shifts them.
            // For example, 08:00 at UTC-5 prints as 13:00:00Z.
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            return simpleDateFormat.format(time)
        }

        /**
         * Kotlin's lazy is synchronized by default, so only one instance is created across
         * threads.
         */
        private val instanceHolder = lazy { CommuteTimeManager() }
    }
    //endregion
}
