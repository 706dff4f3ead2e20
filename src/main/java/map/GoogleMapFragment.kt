/*
 * Hosts a Google Maps MapView and implements the map fragment base class with it. Marker, polygon,
 * camera and region requests become GoogleMap calls, and map clicks, camera changes and marker
 * taps go back through the base class's notify methods and listener. onCreate allocates the caches
 * and requests the map asynchronously; onMapReady stores the GoogleMap, and setupMap, also run
 * from onActivityCreated and onResume, registers callbacks once it exists. Markers are tracked in
 * a list and in maps keyed by Marker id, so selecting a marker swaps in a prebuilt icon. Drawing
 * and camera methods return early while the map is null.
 */
package map

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.aldevex.BaseApplication
import com.aldevex.R
import com.aldevex.exceptions.PermissionDeniedException
import com.aldevex.fragments.MraMapFragment
import com.aldevex.maps.MapMarker
import com.aldevex.search.Coordinate
import com.aldevex.search.CoordinateRegion
import com.aldevex.search.CoordinateRegionMinMax
import com.aldevex.search.CoordinateRegionPolygon
import com.aldevex.search.HomeAnnotation
import com.aldevex.util.PermissionHelper
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sin
import logging.Logger

/**
 * Implements the four GoogleMap listener interfaces and OnMapReadyCallback itself; setupMap
 * registers this instance for map taps, camera changes, marker taps and info-window taps.
 */
class GoogleMapFragment : MraMapFragment(),
    GoogleMap.OnMapClickListener,
    GoogleMap.OnCameraChangeListener,
    GoogleMap.OnMarkerClickListener,
    GoogleMap.OnInfoWindowClickListener,
    OnMapReadyCallback {
    /**
     * Null until onMapReady delivers it; map operations check it before touching the map.
     */
    private var map: GoogleMap? = null
    /**
     * Read from the map in setupMap; setScrollGesturesEnabled and setMyLocationEnabled write
     * through it and do nothing while it is null.
     */
    private var uiSettings: UiSettings? = null
    /**
     * Currently highlighted marker; setSelectedMarker gives it back its unselected icon before
     * highlighting another one.
     */
    private var selectedMarker: Marker? = null
    /**
     * Markers created by findOrAddMarker, in creation order; scanned for duplicates, for
     * annotation lookups and for counting visible markers.
     */
    private var markers: ArrayList<Marker>? = null
    /**
     * Annotation per Marker id, linking a map marker back to its data for findOrAddMarker,
     * findMarkerFor and the click handlers.
     */
    private var markerAnnotations: HashMap<String, Any?>? = null
    /**
     * Favorite flag per Marker id; setSelectedMarker reads it to choose between the favorite and
     * plain icon sets, treating a missing entry as not favorite.
     */
    private var markerFavorites: HashMap<String, Boolean>? = null
    /**
     * Intrinsic drawable size per Marker id, used by getInfoWindowBounds to build the marker's
     * on-screen rectangle.
     */
    private var markerSizes: HashMap<String, IconSize>? = null
    /**
     * Polygons drawn by addPolygon, so clearPolygons can remove them; grouped polygons are kept in
     * polygonGroups instead.
     */
    private var polygons: ArrayList<Polygon>? = null
    /**
     * Polygons per group name; adding a group under an existing name first removes the old group's
     * polygons from the map.
     */
    private var polygonGroups: HashMap<String?, List<Polygon>>? = null

    /**
     * We cache the icons specifically for this fragment, keyed by marker id.
     */
    private var normalIcons: HashMap<String?, BitmapDescriptor?>? = null

    /**
     * Selected icon variants for markers added as non-favorites, stored by addMarker.
     */
    private var selectedIcons: HashMap<String?, BitmapDescriptor?>? = null
    /**
     * Filled by putMarkerState for favorites with the same descriptor it stores as the normal
     * icon.
     */
    private var favoriteIcons: HashMap<String?, BitmapDescriptor?>? = null
    /**
     * Selected icon variants for markers added as favorites, stored by addMarker.
     */
    private var selectedFavoriteIcons: HashMap<String?, BitmapDescriptor?>? = null

    /**
     * Optional remap from a Marker id to a number whose string form then serves as the icon-cache
     * key in applyMarkerIcon.
     */
    private var markerIndices: HashMap<String?, Int>? = null
    /**
     * Created in onCreate; each lifecycle callback of this fragment is forwarded to it, as a
     * hosted MapView requires.
     */
    lateinit var mMapView: MapView

    /**
     * Immutable pixel width and height taken from a marker drawable's intrinsic size.
     */
    private class IconSize(private var _width: Int, private var _height: Int) {
        val width: Int
            get() = _width

        val height: Int
            get() = _height
    }

    companion object {
        private val TAG = GoogleMapFragment::class.java.simpleName

        /**
         * Renders a marker drawable for one selected/favorite combination. A plain BitmapDrawable
         * is returned unchanged, since it has no states to switch. Otherwise the state set is set
         * so that a state-list drawable picks the matching child; a bitmap child is used directly,
         * anything else is drawn onto a new ARGB_8888 bitmap of the drawable's intrinsic size.
         * That size must be positive, as createBitmap rejects zero or negative dimensions.
         */
        protected fun drawableToBitmap(
            drawable: Drawable,
            selected: Boolean,
            favorite: Boolean
        ): Bitmap {
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
            // Both states together pick the child declared for selected favorites; an empty array
            // selects the default child.
            if (selected && favorite) {
                drawable.state = intArrayOf(android.R.attr.state_selected,
                    R.attr.state_favorite)
            } else if (selected) {
                drawable.state = intArrayOf(android.R.attr.state_selected)
            } else if (favorite) {
                drawable.state = intArrayOf(R.attr.state_favorite)
            } else {
                drawable.state = intArrayOf()
            }
            // current reflects the state just assigned, so for a selector it is the child matching
            // selected and favorite.
            val current = drawable.current
            val bitmap: Bitmap
            if (current is BitmapDrawable) {
                bitmap = current.bitmap
            } else {
                bitmap = Bitmap.createBitmap(
                    drawable.intrinsicWidth, drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                // Bounds must be set before draw, otherwise the drawable paints into an empty
                // rectangle.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }
            return bitmap
        }
    }

    /**
     * Configures the map once it exists: scroll gestures and zoom controls off, the custom info
     * window adapter when an activity is attached, this fragment as the callback target, and a
     * wait for the MapView's next layout. Because it runs from onMapReady, onActivityCreated and
     * onResume, it can run several times; the listener setters replace earlier registrations, and
     * each run adds one more one-shot layout listener.
     */
    private fun setupMap() {
        if (map != null) {
            map?.let { map ->
                uiSettings = map.uiSettings
                if (uiSettings != null) {
                    uiSettings?.isScrollGesturesEnabled = false
                }
                if (uiSettings != null) {
                    uiSettings?.setZoomControlsEnabled(false)
                }
                val activity = activity
                if (activity != null) {
                    map.setInfoWindowAdapter(InfoWindowAdapter(activity))
                }
                map.setOnMarkerClickListener(this)
                map.setOnCameraChangeListener(this)
                map.setOnMapClickListener(this)
                map.setOnInfoWindowClickListener(this)
                // Camera moves sized to the view need a measured MapView, so readiness is reported
                // only after a layout pass.
                val observer = mMapView.viewTreeObserver
                if (observer != null && observer.isAlive) {
                    observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        @SuppressLint("NewApi")
                        override fun onGlobalLayout() {
                            val observer = mMapView.viewTreeObserver
                            if (observer != null) {
                                // Removing itself on the first callback makes the readiness
                                // notification fire once per registration.
                                observer.removeGlobalOnLayoutListener(this)
                            }
                            // Tells the base class that layout is ready, then tells the listener
                            // that this fragment is attached.
                            notifyLayoutReady(true)
                            listener?.onFragmentAttached(this@GoogleMapFragment)
                        }
                    })
                }
            }
        }
    }

    /**
     * Records a marker's icon, annotation and favorite flag under its id; a null icon leaves all
     * caches untouched. For a favorite the same descriptor also goes into favoriteIcons. addMarker
     * renders that icon with the favorite state, so both entries show the favorite look.
     */
    private fun putMarkerState(
        marker: Marker,
        annotation: Any?,
        icon: BitmapDescriptor?,
        favorite: Boolean
    ) {
        if (icon == null) {
            return
        }
        if (normalIcons != null) {
            normalIcons!![marker.id] = icon
        }
        if (markerAnnotations != null) {
            markerAnnotations!![marker.id] = annotation
        }
        if (markerFavorites != null) {
            markerFavorites!![marker.id] = favorite
        }
        if (favorite && favoriteIcons != null) {
            favoriteIcons!![marker.id] = icon
        }
    }

    /**
     * Ten percent of the shorter side, e.g. a 1080 by 1920 view gets 108 pixels of padding around
     * the fitted bounds.
     */
    private fun computePadding(width: Int, height: Int): Int {
        return (min(width, height) * .10).toInt()
    }

    /**
     * Gives the previously selected marker its unselected icon, then gives the new one its
     * selected icon, each in the favorite or plain variant taken from markerFavorites. With null,
     * only the previous marker changes.
     */
    protected fun setSelectedMarker(marker: Marker?) {
        if (selectedMarker != null) {
            var favorite: Boolean? = null
            if (markerFavorites != null) {
                favorite = markerFavorites!![selectedMarker!!.getId()]
            }
            applyMarkerIcon(selectedMarker, false, favorite != null && favorite)
        }
        if (marker != null) {
            var favorite: Boolean? = null
            if (markerFavorites != null) {
                favorite = markerFavorites!![marker.id]
            }
            applyMarkerIcon(marker, true, favorite != null && favorite)
            selectedMarker = marker
        }
    }

    /**
     * Sets the cached icon for the selected/favorite combination on the marker. A missing cache
     * entry leaves the current icon in place, and an exception from setIcon is logged, not thrown.
     */
    protected fun applyMarkerIcon(
        marker: Marker?,
        selected: Boolean,
        favorite: Boolean
    ) {
        if (marker == null) {
            return
        }
        var indices = marker.id
        // Example: if markerIndices maps the id "m3" to 7, the icon is looked up under "7"; ids
        // without an entry are used as they are.
        if (indices != null && markerIndices != null && markerIndices!!.containsKey(indices)) {
            indices = markerIndices!![indices]?.toString()
        }
        if (indices == null) {
            return
        }
        var icon: BitmapDescriptor? = null
        if (selected && favorite) {
            icon = selectedFavoriteIcons?.get(indices)
        } else if (selected) {
            icon = selectedIcons?.get(indices)
        } else if (favorite) {
            icon = favoriteIcons?.get(indices)
        } else {
            icon = normalIcons?.get(indices)
        }
        if (icon != null) {
            try {
                marker.setIcon(icon)
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    /**
     * Renders the drawable twice, unselected and selected, both with the favorite state, and
     * passes the unselected one to findOrAddMarker. That call reuses the marker already holding
     * this annotation or creates one. The selected variant and the drawable size are then cached
     * under the marker id: favorites in selectedFavoriteIcons, others in selectedIcons. Returns
     * false when there is no map or no marker came back.
     */
    protected override fun addMarker(
        latitude: Double,
        longitude: Double,
        annotation: Any,
        markerIcon: Drawable,
        favorite: Boolean
    ): Boolean {
        if (map == null) {
            return false
        }
        val icon =
            BitmapDescriptorFactory.fromBitmap(drawableToBitmap(markerIcon, false, favorite))
        val selectedMarkerIcon =
            BitmapDescriptorFactory.fromBitmap(drawableToBitmap(markerIcon, true, favorite))
        // avoid duplicates
        val marker = findOrAddMarker(latitude, longitude, annotation, icon, favorite)
        if (marker != null) {
            if (markerSizes != null) {
                markerSizes!![marker.id] =
                    IconSize(markerIcon.intrinsicWidth, markerIcon.intrinsicHeight)
            }
            if (favorite) {
                if (selectedFavoriteIcons != null) {
                    selectedFavoriteIcons!![marker.id] = selectedMarkerIcon
                }
            } else {
                if (selectedIcons != null) {
                    selectedIcons!![marker.id] = selectedMarkerIcon
                }
            }
        }
        return marker != null
    }

    /**
     * Removes every tracked marker from the map and empties the icon, annotation and index caches;
     * favorite flags and sizes stay, and clearMarkers clears those too.
     */
    override fun clearAnnotations() {
        if (markers != null) {
            for (marker in markers!!) {
                marker.remove()
            }
            markers?.clear()
        }
        normalIcons?.clear()
        favoriteIcons?.clear()
        selectedIcons?.clear()
        selectedFavoriteIcons?.clear()
        markerAnnotations?.clear()
        markerIndices?.clear()
    }

    /**
     * Walks the marker list with an explicit iterator so matches can be dropped during the walk. A
     * marker goes only if its stored annotation is a HomeAnnotation that the given list contains
     * by equals. Its normal and selected icons, annotation, favorite flag and size are removed
     * with it.
     */
    override fun removeAnnotations(annotations: List<HomeAnnotation>) {
        val i = markers?.iterator()
        if (i != null) {
            while (i.hasNext()) {
                val marker = i.next()
                val id = marker.id
                val annotation = markerAnnotations?.get(id)
                if (annotation is HomeAnnotation &&
                    annotations.contains(annotation)
                ) {
                    normalIcons?.remove(id)
                    selectedIcons?.remove(id)
                    markerAnnotations?.remove(id)
                    markerFavorites?.remove(id)
                    markerSizes?.remove(id)
                    marker.remove()
                    // Iterator.remove keeps the list and the ongoing iteration consistent, where
                    // removing from the list directly would throw ConcurrentModificationException.
                    i.remove()
                }
            }
        }
    }

    /**
     * Removes only polygons from addPolygon; grouped polygons stay until clearPolygonGroup removes
     * them.
     */
    override fun clearPolygons() {
        if (polygons != null) {
            for (polygon in polygons!!) {
                polygon.remove()
            }
            polygons?.clear()
        }
    }

    override fun clearMarkers() {
        // Every marker is removed from the map, and the marker caches are emptied.
        clearAnnotations()
        markerFavorites?.clear()
        markerSizes?.clear()
    }

    /**
     * Moves the camera to a region given as a center and full spans. With both spans non-zero,
     * bounds reach half a span each way and are fitted with ten percent padding, or none for
     * fullExtent. Example: center 40.0, -74.0 with spans 0.2 and 0.4 gives south-west 39.9, -74.2
     * and north-east 40.1, -73.8. A zero span on either axis only recenters, keeping the zoom.
     * Animated moves take 1350 ms.
     */
    override fun animateToRegion(
        latitude: Double,
        longitude: Double,
        latitudeSpan: Double,
        longitudeSpan: Double,
        animated: Boolean,
        fullExtent: Boolean
    ) {
        if (map == null) {
            return
        }
        val update: CameraUpdate
        if (latitudeSpan != 0.0 && longitudeSpan != 0.0) {
            val latMax = latitude + latitudeSpan / 2
            val latMin = latitude - latitudeSpan / 2
            val lngMax = longitude + longitudeSpan / 2
            val lngMin = longitude - longitudeSpan / 2
            val max = LatLng(latMax, lngMax)
            val min = LatLng(latMin, lngMin)
            val bounds = LatLngBounds(min, max)
            val width = mMapView.width
            val height = mMapView.height
            // Bounds fitting without an explicit size needs a laid-out map, so an unmeasured
            // MapView falls back to the parent's size and then to the display size.
            if (width > 0 && height > 0) {
                update = CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    if (fullExtent) 0 else computePadding(width, height)
                )
            } else {
                var layoutWidth = (requireView().parent as ViewGroup).width
                var layoutHeight = (requireView().parent as ViewGroup).height
                if (layoutWidth == 0 || layoutHeight == 0) {
                    val metrics = DisplayMetrics()
                    // Display pixels are used only when the parent has no size either.
                    requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
                    layoutWidth = metrics.widthPixels
                    layoutHeight = metrics.heightPixels
                }
                update = CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    layoutWidth,
                    layoutHeight,
                    if (fullExtent) 0 else computePadding(layoutWidth, layoutHeight)
                )
            }
        } else {
            val coordinate = LatLng(latitude, longitude)
            update = CameraUpdateFactory.newLatLng(coordinate)
        }
        if (animated) {
            map?.animateCamera(update, 1350, null)
        } else {
            map?.moveCamera(update)
        }
    }

    /**
     * Builds one polygon from the region's outer points, adds each pocket as a hole when
     * hasPockets is true, styles it, and tracks it in polygons for clearPolygons. Without a map
     * nothing is drawn or tracked.
     */
    override fun addPolygon(
        polygon: CoordinateRegionPolygon,
        strokeWidth: Float,
        strokeColor: Int,
        fillColor: Int
    ) {
        val options = PolygonOptions()
        // Iterating the polygon yields its points, destructured into latitude and longitude.
        for ((latitude, longitude) in polygon) {
            options.add(LatLng(latitude, longitude))
        }
        if (polygon.hasPockets() == true) {
            polygon.pocketPoints?.let { holes ->
                for (hole in holes) {
                    val holePoints: MutableList<LatLng> = ArrayList()
                    for ((holeLatitude, holeLongitude) in hole) {
                        holePoints.add(LatLng(holeLatitude, holeLongitude))
                    }
                    options.addHole(holePoints)
                }
            }
        }
        options.strokeColor(strokeColor)
        options.fillColor(fillColor)
        options.strokeWidth(strokeWidth)
        val poly = map?.addPolygon(options)
        if (poly != null && polygons != null) {
            polygons!!.add(poly)
        }
    }

    /**
     * Draws a named set of polygons, replacing any group already stored under that name. Unlike
     * addPolygon, a pocket becomes a hole only when region.contains accepts every one of its
     * points; other pockets are dropped without notice. The list is stored even without a map, and
     * is then empty.
     */
    override fun addPolygonGroup(
        coordinateRegionPolygons: List<CoordinateRegionPolygon>,
        strokeWidth: Float,
        strokeColor: Int,
        fillColor: Int,
        name: String
    ) {
        // toss out any existing group
        if (polygonGroups?.get(name) != null) {
            clearPolygonGroup(name)
        }
        // This local list shadows the polygons field, so grouped polygons never appear in
        // clearPolygons.
        val polygons = ArrayList<Polygon>()
        for (region in coordinateRegionPolygons) {
            val options = PolygonOptions()
            options.strokeColor(strokeColor)
            options.fillColor(fillColor)
            options.strokeWidth(strokeWidth)
            for ((latitude, longitude) in region.points) {
                options.add(LatLng(latitude, longitude))
            }
            region.pocketPoints?.let { holes ->
                for (i in holes.indices) {
                    var valid = true
                    // A null pocket from getPocketAt is skipped.
                    val hole = region.getPocketAt(i)?.let {
                        toLatLngList(it)
                    }
                    // only holes lying inside the polygon are added
                    if (hole != null) {
                        for (point in hole) {
                            if (!region.contains(point.latitude, point.longitude)) {
                                valid = false
                                break
                            }
                        }
                    }
                    if (hole != null && valid) {
                        options.addHole(hole)
                    }
                }
            }
            if (map != null) {
                val poly = map?.addPolygon(options)
                if (poly != null) {
                    polygons.add(poly)
                }
            }
        }
        if (polygonGroups != null) {
            polygonGroups!![name] = polygons
        }
    }

    /**
     * Satellite mode uses the hybrid type, imagery with road and place labels; otherwise the
     * normal road map.
     */
    protected override fun setMapType(isSatellite: Boolean) {
        val map = map
        if (map != null) {
            map.mapType = if (isSatellite) GoogleMap.MAP_TYPE_HYBRID else GoogleMap.MAP_TYPE_NORMAL
        }
    }

    /**
     * Converts a screen pixel to latitude and longitude through the map's current projection; null
     * without a map.
     */
    protected override fun screenToCoordinate(point: Point): Coordinate? {
        val map = map
        if (map != null) {
            val latLng = map.projection?.fromScreenLocation(point)
            return if (latLng != null) {
                Coordinate(latLng.latitude, latLng.longitude)
            } else {
                null
            }
        }
        return null
    }

    /**
     * Removes a group's polygons from the map and forgets the name; an unknown name changes
     * nothing.
     */
    override fun clearPolygonGroup(name: String) {
        val polygons = polygonGroups?.get(name)
        if (polygons != null) {
            for (polygon in polygons) {
                polygon.remove()
            }
            polygonGroups?.remove(name)
        }
    }

    /**
     * Left empty; the MapView is created and started in onCreate.
     */
    override fun setupMapView() {
    }

    /**
     * Pans the camera by x and y screen pixels, optionally animated; nothing happens before the
     * map is ready.
     */
    override fun scrollMap(x: Int, y: Int, animate: Boolean) {
        if (map != null) {
            val update = CameraUpdateFactory.scrollBy(x.toFloat(), y.toFloat())
            if (animate) {
                map!!.animateCamera(update)
            } else {
                map!!.moveCamera(update)
            }
        }
    }

    /**
     * Content view and container are both the MapView itself.
     */
    protected override fun getMapContentView(): View? {
        return mMapView
    }

    protected override fun getMapContainer(): View {
        return mMapView
    }

    /**
     * Matches a HomeAnnotation first, then each of its related listings, against every marker's
     * stored annotation with isEqualTo(..., true). The first match is returned, wrapped with the
     * queried data rather than the stored annotation. Data of any other type, or no match, gives
     * null.
     */
    override fun findMarkerFor(markerData: Any): MapMarker<*>? {
        if (markerData is HomeAnnotation) {
            if (markers != null) {
                for (marker in markers!!) {
                    val annotation = markerAnnotations?.get(marker.id)
                    if (annotation != null) {
                        if (markerData.isEqualTo(annotation as HomeAnnotation, true)) {
                            return MarkerData(markerData, marker)
                        }
                        for (related in markerData.getRelatedListings()) {
                            if (related.isEqualTo(annotation, true)) {
                                return MarkerData(markerData, marker)
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Estimates the screen rectangle of a marker's icon: centered on the anchor point horizontally
     * and extending its full height above it. Example: a 40 by 60 icon anchored at (200, 750)
     * gives left 180, right 220, top 690, bottom 750. The top is then raised by a tilt correction
     * scaled by the rectangle height.
     */
    protected override fun getInfoWindowBounds(markerData: MapMarker<*>): Rect {
        val bounds = Rect()
        if (markerData is MarkerData) {
            markerData.marker?.let { nnmarker ->
                val size = markerSizes?.get(nnmarker.getId())
                if (size != null) {
                    val position: Point? = map?.projection?.toScreenLocation(nnmarker.position)
                    if (position != null) {
                        bounds.left = position.x - size.width / 2
                        // (width + 1) / 2 rounds up, so an odd width such as 41 still spans 41
                        // pixels, from 180 to 221 around x = 200.
                        bounds.right = position.x + (size.width + 1) / 2
                        bounds.top = position.y - size.height
                        bounds.bottom = position.y
                    }
                    val cameraPosition = map?.cameraPosition
                    var pixelOffset = 0.0
                    var tiltAdjust: Double? = null
                    // shift the bounds by the marker's distance from the map center, scaled by the camera tilt
                    if (cameraPosition != null) {
                        val mapCenter = (mMapView.height / 2).toDouble()
                        if (position != null) {
                            // Distance of the anchor from the view's vertical middle as a fraction
                            // of half the height: -1 at the top edge, 0 in the middle, 1 at the
                            // bottom.
                            pixelOffset = (position.y - mapCenter) / mapCenter
                            tiltAdjust =
                                pixelOffset * 0.7 * sin(
                                    Math.toRadians(cameraPosition.tilt.toDouble())
                                )
                        }
                    }
                    // Example: anchor at y 750 in a 1000-pixel view, tilt 30 degrees: offset 0.5,
                    // factor 0.5 × 0.7 × 0.5 = 0.175, so a 60-pixel rectangle's top rises 10
                    // pixels, from 690 to 680.
                    bounds.top = bounds.top - (bounds.height() * tiltAdjust!!).toInt()
                }
            }
        }
        return bounds
    }

    /**
     * Null or anything other than MarkerData clears the highlight through setSelectedMarker(null).
     */
    override fun setSelectedAnnotation(marker: MapMarker<*>?) {
        if (marker != null && marker is MarkerData) {
            setSelectedMarker(marker.marker)
        } else {
            setSelectedMarker(null)
        }
    }

    /**
     * Has no effect before setupMap has read the UI settings.
     */
    override fun setScrollGesturesEnabled(enabled: Boolean) {
        if (uiSettings != null) {
            uiSettings?.setScrollGesturesEnabled(enabled)
        }
    }

    /**
     * Returns the visible area as south-west and north-east corners, or null without a map or when
     * either span is zero.
     */
    override fun getCoordinateRegion(): CoordinateRegion? {
        if (map != null) {
            val bounds = map!!.projection?.visibleRegion?.latLngBounds
            val swLatLng = bounds?.southwest
            val neLatLng = bounds?.northeast
            val latSpan = abs(neLatLng!!.latitude - swLatLng!!.latitude)
            val lngSpan = abs(neLatLng.longitude - swLatLng.longitude)
            if (latSpan > 0 && lngSpan > 0) {
                return CoordinateRegionMinMax(
                    swLatLng.latitude, swLatLng.longitude,
                    neLatLng.latitude, neLatLng.longitude
                )
            }
        }
        return null
    }

    /**
     * Counts tracked markers whose position lies inside the visible region; 0 when no region is
     * available.
     */
    override fun getMapLayoutId(): Int {
        val region = getCoordinateRegion()
        var count = 0
        if (markers != null) {
            for (marker in markers!!) {
                val latLng = marker.position
                if (region != null &&
                    region.contains(
                        latLng.latitude,
                        latLng.longitude
                    )
                ) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Forwards the tapped coordinates to the base class.
     */
    override fun onMapClick(point: LatLng) {
        notifyMapClicked(point.latitude, point.longitude)
    }

    /**
     * On each camera change, reports the visible bounds and the new zoom, but only while a
     * listener is registered.
     */
    override fun onCameraChange(position: CameraPosition) {
        if (listener != null && map != null) {
            var coordinateRegion: CoordinateRegionMinMax? = null
            val bounds = map!!.projection?.visibleRegion?.latLngBounds
            val swLatLng = bounds?.southwest
            if (bounds != null && swLatLng != null) {
                val neLatLng = bounds.northeast
                coordinateRegion = CoordinateRegionMinMax(
                    swLatLng.latitude, swLatLng.longitude,
                    neLatLng.latitude, neLatLng.longitude
                )
            }
            if (coordinateRegion != null) {
                notifyRegionChanged(coordinateRegion, position.zoom)
            }
        }
    }

    /**
     * Hands the tapped marker and its stored annotation to the listener; a marker with no
     * annotation is ignored.
     */
    override fun onInfoWindowClick(marker: Marker) {
        if (listener != null) {
            val annotation = markerAnnotations?.get(marker.id)
            if (annotation != null) {
                listener?.onInfoWindowClicked(MarkerData(annotation, marker))
            }
        }
    }

    /**
     * Notifies the base class even when no annotation is stored, highlights the marker and opens
     * its info window itself. Returning true marks the event as consumed, so GoogleMap skips its
     * default centering and info window handling.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        val annotation = markerAnnotations?.get(marker.id)
        notifyMarkerClicked(MarkerData(annotation, marker))
        setSelectedMarker(marker)
        marker.showInfoWindow()
        return true
    }

    /**
     * Copies coordinates to LatLng in order, skipping null entries.
     */
    protected fun toLatLngList(coordinates: List<Coordinate>): List<LatLng> {
        val list: MutableList<LatLng> = ArrayList()
        var i = 0
        val size = coordinates.size
        while (i < size) {
            val coordinate = coordinates[i]
            if (coordinate != null) list.add(LatLng(coordinate.latitude, coordinate.longitude))
            i++
        }
        return list
    }

    /**
     * Turns the my-location layer on or off once PermissionHelper accepts the coarse and fine
     * location permissions. A PermissionDeniedException is logged and leaves the layer unchanged.
     * The built-in my-location button is hidden either way.
     */
    override fun setMyLocationEnabled(enabled: Boolean) {
        if (map != null) {
            try {
                PermissionHelper.checkPermissions(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                map?.isMyLocationEnabled = enabled
            } catch (e: PermissionDeniedException) {
                Logger.warn(e, "Unable to set MyLocationEnabled: ")
            }
            uiSettings?.setMyLocationButtonEnabled(false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs setupMap again; it has no effect until onMapReady has stored the map.
        setupMap()
    }

    /**
     * Allocates every cache before anything can add markers. It then initializes the Maps SDK,
     * builds the MapView from the activity, forwards onCreate with the saved state, and requests
     * the map asynchronously; onMapReady finishes the setup. Initializing first lets
     * BitmapDescriptorFactory be used before the map arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        markers = ArrayList()
        polygons = ArrayList()
        polygonGroups = HashMap()
        markerAnnotations = HashMap()
        markerFavorites = HashMap()
        markerIndices = HashMap()
        normalIcons = HashMap()
        selectedIcons = HashMap()
        favoriteIcons = HashMap()
        selectedFavoriteIcons = HashMap()
        markerSizes = HashMap()

        activity?.let { activity ->
            MapsInitializer.initialize(activity)
            mMapView = MapView(activity)
            mMapView.onCreate(savedInstanceState)
            mMapView.getMapAsync(this)
        }
    }

    override fun onDestroy() {
        // The MapView is destroyed before the fragment, mirroring onPause, where it pauses first.
        mMapView.onDestroy()
        super.onDestroy()
    }

    /**
     * Detaches the MapView from its old parent so the same instance can be added to a recreated
     * view; a view can have only one parent.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val parent = mMapView.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(mMapView)
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView.onLowMemory()
    }

    override fun onPause() {
        // The MapView pauses before the fragment and, in onResume, resumes after it.
        mMapView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mMapView.onResume()
        // Re-runs setupMap so listeners and UI settings are in place after resuming.
        setupMap()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the MapView save its own state into the bundle that onCreate passes back to it.
        mMapView.onSaveInstanceState(outState)
    }

    /**
     * Stores the map and configures it. In night mode on Android 10 or later it also applies the
     * application's dark map style and logs when setMapStyle reports that the style could not be
     * applied.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        setupMap()

        with(context) {
            if (this != null) {
                // Masking uiMode leaves only the night bits, one of the three values matched
                // below.
                val currentNightMode = resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK

                when (currentNightMode) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        // Light theme / Day mode is on
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        // Dark theme / Night mode is on
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            !googleMap.setMapStyle(BaseApplication.getInstance().mapDarkModeStyle)
                        ) {
                            Logger.debug("Failed to set dark mode map style")
                        }
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        // Night mode is not known / not set
                    }
                }
            }
        }
    }

    /**
     * Returns the marker whose stored annotation equals userData, or adds one at the given
     * position. The scan is linear in the number of markers. A reused marker keeps its position
     * and displayed icon; only its cached state is refreshed. A null map, userData or icon means
     * no new marker and a null result.
     */
    protected fun findOrAddMarker(
        latitude: Double,
        longitude: Double,
        userData: Any?,
        icon: BitmapDescriptor?,
        favorite: Boolean
    ): Marker? {
        if (markers != null &&
            markers!!.isNotEmpty()
        ) {
            val i: Iterator<*> = markers!!.iterator()
            while (i.hasNext()) {
                val item = i.next() as Marker
                val annotation = markerAnnotations?.get(item.id) as HomeAnnotation?
                if (annotation != null && annotation == userData) {
                    putMarkerState(item, userData, icon, favorite)
                    return item
                }
            }
        }
        if (map != null && userData != null && icon != null) {
            val markerOptions = MarkerOptions()
            markerOptions.position(LatLng(latitude, longitude))
            markerOptions.icon(icon)
            val marker = map?.addMarker(markerOptions)
            if (marker != null) {
                markers?.add(marker)
                // Cached right after creation so that selection can later swap this marker's icon.
                putMarkerState(marker, userData, icon, favorite)
            }
            return marker
        }
        return null
    }

    /**
     * InfoWindow Adapter for the google map, supplied to the GoogleMap instance.
     */
    inner class InfoWindowAdapter
    /**
     * Constructor
     *
     * @param context The parent activity context
     */
    (
        /**
         * A reference to the supplied context used to construct the view
         */
        private val context: Context
    ) : GoogleMap.InfoWindowAdapter {
        /**
         * A local reference to the custom window view
         */
        private var infoView: View? = null


        /**
         * Callback invoked to obtain the custom view for the information window.
         *
         * @param marker the currently selected marker
         *
         * @return the inflated info window view, created once and reused.
         *
         * @see GoogleMap.InfoWindowAdapter
         */
        override fun getInfoContents(marker: Marker): View? {
            // Inflated on first use and reused for every marker; nothing in it is filled from the
            // marker passed in.
            if (infoView == null) {
                infoView =
                    LayoutInflater.from(context).inflate(R.layout.gmaps_v2_info_window, null)
            }
            return infoView
        }

        /**
         * `NOTE`: Always returns null.
         *
         *
         * Callback invoked to obtain the custom window frame.
         *
         * @param marker the currently selected marker
         *
         * @return null
         *
         * @see GoogleMap.InfoWindowAdapter.getInfoContents
         */
        override fun getInfoWindow(marker: Marker): View? {
            // Returning null makes GoogleMap draw its default frame around the view from
            // getInfoContents.
            return null
        }
    }
}
