package map

import com.aldevex.maps.MapMarker
import com.google.android.gms.maps.model.Marker

/**
 * A marker of the Google map: the annotation it shows and the map's marker.
 */
class MarkerData(data: Any?, val marker: Marker?) : MapMarker<Any?>(data)
