/*
 * Shows a listing's location in an embedded MapView, with buttons for driving directions, street
 * view and nearby places that open the full map screen with matching options. loadFromJson, called
 * from the base constructor, reads the amenities and boundaries URLs. createView wires the map
 * through MapDirectionsWidget$MapReadyCallback, whose helpers draw the boundaries and store them
 * back in boundaries. openMap passes the annotation, amenitiesUrl and those boundaries to
 * ListingDetailsMapActivity. The Parcel carries both URLs, the annotation and the boundaries after
 * the base fields.
 */
package com.aldevex.listingdetails.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.gson.JsonObject;
import com.aldevex.R;
import com.aldevex.activities.ListingDetailsMapActivity;
import com.aldevex.analytics.HsAnalytics;
import com.aldevex.listingdetails.WidgetType;
import com.aldevex.search.CoordinateRegionPolygon;
import com.aldevex.search.HomeAnnotation;
import com.aldevex.util.ListingUtils;

import java.util.ArrayList;

public class MapDirectionsWidget extends ListingDetailsWidget {
    String amenitiesUrl;
    String boundariesUrl;
    HomeAnnotation annotation;
    /**
     * Filled only when a boundaries download finishes; until then openMap sends an empty list.
     */
    ArrayList<CoordinateRegionPolygon> boundaries;

    public MapDirectionsWidget(JsonObject json, HomeAnnotation annotation) {
        super(json, annotation);
        // The annotation is set again after super because loadFromJson is skipped when json is
        // null. The list is created after the base constructor, so it starts empty whether or not
        // loadFromJson ran.
        this.annotation = annotation;
        boundaries = new ArrayList<>();
    }

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.view_detail_widget_map_directions, null, false);

        applyTitle(view.findViewById(R.id.widget_title));

        MapView mapView = view.findViewById(R.id.map_view);
        // MapView only draws after its lifecycle calls are forwarded; onCreate and onResume are
        // invoked at once here, with no saved state.
        mapView.onCreate(null);
        mapView.onResume();
        // The callback runs later, once the map is ready.
        mapView.getMapAsync(new MapDirectionsWidget$MapReadyCallback(this, mapView));

        View directions = view.findViewById(R.id.btn_directions);

        // Without directions support, both the button and its separator are hidden.
        if (annotation.canShowDirections()) {
            directions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ListingUtils.createNavigationIntent(v.getContext(), annotation);
                    v.getContext().startActivity(intent);
                    HsAnalytics.trackEventFull("ldp", "open directions", "from ldp", null, null, annotation);
                }
            });
        } else {
            view.findViewById(R.id.directions_separator).setVisibility(View.GONE);
            directions.setVisibility(View.GONE);
        }

        view.findViewById(R.id.btn_street_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MAP_TYPE_NORMAL is treated as street view by openMap's analytics action.
                openMap(v.getContext(), GoogleMap.MAP_TYPE_NORMAL, false, true);
            }
        });

        view.findViewById(R.id.btn_nearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nearby opens a hybrid map with default amenities on and street view off.
                openMap(v.getContext(), GoogleMap.MAP_TYPE_HYBRID, true, false);
            }
        });

        return view;
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.MapDirections;
    }

    @Override
    public boolean hasContent() {
        return true;
    }

    @Override
    public void loadFromJson(JsonObject json, HomeAnnotation annotation) {
        amenitiesUrl = extractString(json, "amenities_url");
        boundariesUrl = extractString(json, "boundaries_url");
        this.annotation = annotation;
    }

    /**
     * Passes the annotation, amenities URL and any loaded boundaries to the map screen. Analytics
     * records "street view" only for MAP_TYPE_NORMAL and "map view" for any other type.
     */
    void openMap(Context c, int mapTypeNum, boolean showDefaultAmenities, boolean showStreetView) {
        Intent intent = new Intent(c, ListingDetailsMapActivity.class);
        intent.putExtra("com.aldevex.ANNOTATION", annotation);
        intent.putExtra("amenitiesUrl", amenitiesUrl);
        intent.putExtra("mapType", mapTypeNum);
        intent.putExtra("showStreetView", showStreetView);
        intent.putExtra("showDefaultAmenities", showDefaultAmenities);
        // This list stays empty until the download completes, so a tap before then sends no
        // boundary data.
        intent.putParcelableArrayListExtra("propertyBoundaries", boundaries);
        c.startActivity(intent);

        String action = mapTypeNum == GoogleMap.MAP_TYPE_NORMAL ? "street view" : "map view";
        HsAnalytics.trackEventFull("ldp", action, null, null, null, annotation);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(amenitiesUrl);
        dest.writeString(boundariesUrl);
        // The annotation is written before the boundaries, and the Parcel constructor reads them
        // in this same order.
        dest.writeParcelable(annotation, flags);
        dest.writeTypedList(boundaries);
    }

    protected MapDirectionsWidget(Parcel in) {
        super(in);
        amenitiesUrl = in.readString();
        boundariesUrl = in.readString();
        annotation = in.readParcelable(HomeAnnotation.class.getClassLoader());
        boundaries = new ArrayList<>();
        // readTypedList fills the given list using CoordinateRegionPolygon's CREATOR.
        in.readTypedList(boundaries, CoordinateRegionPolygon.CREATOR);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public MapDirectionsWidget createFromParcel(Parcel in) {
            return new MapDirectionsWidget(in);
        }

        @Override
        public MapDirectionsWidget[] newArray(int size) {
            return new MapDirectionsWidget[size];
        }
    };
}
