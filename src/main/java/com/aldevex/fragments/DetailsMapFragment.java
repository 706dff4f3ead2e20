/*
 * Shows a listing's location on a Google map: a custom home marker for the annotation from the
 * arguments, optional boundary lines, and amenity markers with per-category icons. onCreate loads
 * the annotation and marker font and then requests the map. onMapReady configures the map, draws
 * the home marker and boundaries, and centres on the home at zoom 19. showAmenityMarkers clears
 * the map and redraws everything, and onMapLoaded replays it for amenities supplied before the map
 * existed. Tapping a marker toggles its info window.
 */
package com.aldevex.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import app.brand.BrandConfig;
import com.aldevex.BaseApplication;
import com.aldevex.R;
import com.aldevex.listingdetails.models.AmenityData;
import com.aldevex.maps.MapMarkerUtil;
import com.aldevex.search.Coordinate;
import com.aldevex.search.CoordinateRegionPolygon;
import com.aldevex.search.HomeAnnotation;

import java.util.ArrayList;
import java.util.List;

public class DetailsMapFragment extends SupportMapFragment implements
                                            OnMapReadyCallback,
                                            GoogleMap.OnMapLoadedCallback,
                                            GoogleMap.OnMarkerClickListener {
    public final static String TAG = DetailsMapFragment.class.getSimpleName();
    private static final String EXTRA_ANNOTATION = "com.aldevex.ANNOTATION";

    /**
     * annotation, amenities and boundaries survive configuration changes because newInstance
     * retains the instance. map is null before onMapReady and after onDestroy.
     */
    HomeAnnotation annotation;
    GoogleMap map;
    Marker home, currentMarker;
    List<Marker> amenityMarkers;
    List<AmenityData> amenities;
    List<CoordinateRegionPolygon> boundaries;
    /**
     * Caches one icon per amenity category, so each category's bitmap is drawn only once per
     * fragment instance.
     */
    SparseArray<BitmapDescriptor> markerIcons;
    Typeface typeface;
    /**
     * Boundaries use the brand color only for MAP_TYPE_NORMAL and white for every other type.
     */
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;

    /**
     * Draw boundaries
     */
    void drawBoundaries() {
        // Runs only from onMapReady and showAmenityMarkers, so boundaries set later appear on the
        // next showAmenityMarkers. Each non-null polygon becomes a polyline through its points,
        // all sharing one color and width.
        if (boundaries != null && boundaries.size() > 0) {
            int mapColor = R.color.primary_color;

            // set border color based on map type setting
            if (mapType != GoogleMap.MAP_TYPE_NORMAL) {
                mapColor = android.R.color.white;
            }

            int strokeColor = ContextCompat.getColor(BaseApplication.getInstance(), mapColor);
            int strokeWidth = BaseApplication.getAppResources().getDimensionPixelSize(R.dimen.details_map_boundary_width);

            for (CoordinateRegionPolygon boundary : boundaries) {
                if (boundary != null) {
                    PolylineOptions options = new PolylineOptions();

                    options.addAll(boundary.toLatLngs());
                    options.color(strokeColor);
                    options.width(strokeWidth);

                    // add boundary to map
                    map.addPolyline(options);
                }
            }
        }
    }

    /**
     * Add marker to map representing the home annotation
     */
    void addHomeMarker() {
        // The icon is built by MapMarkerUtil from the annotation with the font loaded in onCreate.
        // The marker is kept in home so showAmenityMarkers can include it when fitting the camera.
        Coordinate location = annotation.getCoordinate();
        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());

        Bitmap bitmap = MapMarkerUtil.createMarkerIcon(annotation, typeface, getResources());

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

        MarkerOptions options = new MarkerOptions();
        options.position(center);
        options.icon(descriptor);

        home = map.addMarker(options);
    }

    /**
     * Fits the camera to every entry in amenityMarkers, home included, padded by one marker width.
     * LatLngBounds.Builder.build throws when nothing was included, so showAmenityMarkers calls
     * this only with more than one marker.
     */
    void zoomToMarkers() {
        if (map != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (Marker marker : amenityMarkers) {
                builder.include(marker.getPosition());
            }

            LatLngBounds bounds = builder.build();
            int padding = getResources().getDimensionPixelSize(R.dimen.details_map_marker_width);

            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
        }
    }

    @Override
    public void onMapLoaded() {
        // Amenities stored by showAmenityMarkers while map was still null are drawn once the map
        // finishes loading.
        if (amenities != null && amenities.size() > 0) {
            showAmenityMarkers(amenities, true);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        annotation = getArguments().getParcelable(EXTRA_ANNOTATION);

        amenityMarkers = new ArrayList<>();
        markerIcons = new SparseArray<>();

        String fontName = BrandConfig.getInstance().getString("mraCustomFont");

        // An empty mraCustomFont brand setting falls back to Montserrat-Regular.ttf; the file is
        // read from the assets fonts folder.
        if (TextUtils.isEmpty(fontName)) {
            fontName = "Montserrat-Regular.ttf";
        }

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + fontName);
        // onMapReady arrives asynchronously, and map stays null until it does.
        getMapAsync(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        map = null;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;
        this.map.setMapType(mapType);
        this.map.setOnMapLoadedCallback(this);
        this.map.setOnMarkerClickListener(this);

        addHomeMarker();
        drawBoundaries();

        Coordinate location = annotation.getCoordinate();
        LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
        // The camera starts at zoom 19 on the home; a later showAmenityMarkers call with
        // moveCamera may refit it to the amenities.
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 19.0f));
    }

    /**
     * Draws an opaque white circle (fillColor -1 is 0xFFFFFFFF) with a soft shadow, then the
     * category's drawable on top, in a bitmap enlarged by the shadow radius. With width 40, height
     * 48 and radius 4, the bitmap is 44 by 52. The circle is centred at (20, 24) with radius (48 -
     * 4) / 2 = 22, and the drawable fills 40 by 48 from the top-left corner.
     */
    Bitmap createAmenityIcon(Context context, AmenityData data) {
        int iconResId = 0;

        switch (data.getCategory()) {
            case 1:
                iconResId = R.drawable.icv_details_map_food;
                break;

            case 4:
                iconResId = R.drawable.icv_details_map_shopping;
                break;

            case 2:
                iconResId = R.drawable.icv_details_map_fun;
                break;

            case 3:
                iconResId = R.drawable.icv_details_map_schools;
                break;

            case 0:
                iconResId = R.drawable.icv_details_map_coffee;
                break;
        }

        int mapShadowRadius = getResources().getDimensionPixelSize(R.dimen.details_map_marker_shadow_radius);
        int width = getResources().getDimensionPixelSize(R.dimen.details_map_marker_width);
        int height = getResources().getDimensionPixelSize(R.dimen.details_map_marker_height);

        final int shadowOffset = 1;
        final int shadowColor = 0xAA000000;
        final int fillColor = -1;

        Bitmap bitmap = Bitmap.createBitmap(width + mapShadowRadius, height + mapShadowRadius, Bitmap.Config.ARGB_8888);
        Drawable drawable = AppCompatResources.getDrawable(context, iconResId);

        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);

            Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(fillColor);
            circlePaint.setShadowLayer(mapShadowRadius, 0, shadowOffset, shadowColor);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawCircle(width / 2, height / 2, (Math.max(width, height) - mapShadowRadius) /  2, circlePaint);

            drawable.draw(canvas);
        }

        return bitmap;
    }

    public int getMapType() {
        return mapType;
    }

    public void setBoundaries(List<CoordinateRegionPolygon> boundaries) {
        this.boundaries = boundaries;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        if (currentMarker != null) {
            currentMarker.hideInfoWindow();

            if (currentMarker.equals(marker)) {
                currentMarker = null;
                return true;
            }
        }

        marker.showInfoWindow();
        currentMarker = marker;

        return true;
    }

    public void setMapType(int mapType) {
        // Stored for boundary colors and for onMapReady, and applied at once if the map exists.
        // Boundaries already drawn keep their color until the next redraw.
        this.mapType = mapType;

        if (map != null) {
            map.setMapType(mapType);
        }
    }

    public void showAmenityMarkers(List<AmenityData> amenities, boolean moveCamera) {
        this.amenities = amenities;

        if (map == null) {
            return;
        }

        // clear also removes the home marker and boundary lines, so both are redrawn before the
        // amenities.
        map.clear();
        amenityMarkers.clear();

        addHomeMarker();
        drawBoundaries();

        for (AmenityData amenity : amenities) {
            int category = amenity.getCategory();
            BitmapDescriptor icon = markerIcons.get(category);

            if (icon == null) {
                icon = BitmapDescriptorFactory.fromBitmap(createAmenityIcon(getActivity(), amenity));
                markerIcons.put(category, icon);
            }

            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(amenity.getLat(), amenity.getLon()))
                    .icon(icon)
                    .title(amenity.getName());

            amenityMarkers.add(map.addMarker(options));
        }

        // home is added to the list only so its position counts in the camera bounds; it is
        // already on the map.
        if (home != null) {
            amenityMarkers.add(home);
        }

        if (moveCamera) {
            // Zooming needs more than one marker, so home alone, or a single amenity with no home,
            // leaves the camera where it is.
            if (amenityMarkers.size() > 1) {
                zoomToMarkers();
            }
        }
    }

    public static DetailsMapFragment newInstance(HomeAnnotation annotation) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_ANNOTATION, annotation);

        DetailsMapFragment fragment = new DetailsMapFragment();
        fragment.setArguments(arguments);
        fragment.setRetainInstance(true);

        return fragment;
    }
}
