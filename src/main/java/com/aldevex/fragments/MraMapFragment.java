/*
 * A provider subclass supplies the abstract drawing, camera and coordinate methods and reports
 * back through the notify methods, which this class turns into MapListener calls. Two flags decide
 * whether a camera move counts as the user's. A touch sets userInteracting, app-driven moves set
 * ignoreRegionChange, and notifyRegionChanged uses up the second once. Search polygons are kept in
 * a list and drawn as one named group, so a change to the list shows only after redrawPolygons.
 * onCreateView wraps the provider's map view in a frame together with the draw overlay, the draw
 * button and the map buttons.
 */
package com.aldevex.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.aldevex.R;
import com.aldevex.maps.PolygonDrawView;

import com.aldevex.maps.MapMarker;
import com.aldevex.search.Coordinate;
import com.aldevex.search.CoordinateRegion;
import com.aldevex.search.CoordinateRegionPolygon;
import com.aldevex.search.CoordinateRegionResponse;
import com.aldevex.search.HomeAnnotation;

import app.brand.BrandConfig;
import events.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map screen's fragment: holds the markers' selection, the drawn search polygons and the
 * listener, and leaves drawing on the map to the provider's subclass.
 */
public abstract class MraMapFragment extends BaseListFragment {
    public static final String tag = MraMapFragment.class.getSimpleName();

    /**
     * The name of the search-polygon group, so redrawPolygons and clearPolygonList can clear that
     * group alone and leave boundary and commute overlays in place.
     */
    private static final String POLYGON_GROUP = "mapPolygonRegions";
    private static final float POLYGON_STROKE_WIDTH = 4f;
    private static final int POLYGON_STROKE_COLOR = 0xFF1E88E5;
    /**
     * Same RGB as the stroke but with an alpha of 0x22 instead of 0xFF, so the filled area stays
     * mostly see-through.
     */
    private static final int POLYGON_FILL_COLOR = 0x221E88E5;

    /** What a button of the map screen asks for, posted as a {@link MapEvent}. */
    public enum EventType {
        CommuteTime, DrawTool, Spot, List, Map, Info, MyLocation
    }

    /** A map-screen button press: the pressed view, what it asks for and whether it was a long press. */
    public static class MapEvent {
        public final View view;
        public final EventType type;
        public final boolean isLongPress;

        public MapEvent(View sender, EventType type) {
            this(sender, type, false);
        }

        public MapEvent(View sender, EventType type, boolean longPress) {
            this.view = sender;
            this.type = type;
            this.isLongPress = longPress;
        }
    }

    /** Told of what happens on the map; the activity holding the fragment implements it. */
    public interface MapListener {
        void onFragmentAttached(MraMapFragment fragment);

        void onMarkerClicked(MapMarker<?> marker);

        void onMarkerSelected(MapMarker<?> marker);

        void onMapTouched();

        void onRegionChanged(CoordinateRegion visibleRegion, float zoom, boolean isUserAction);

        void onPolygonAdded(CoordinateRegionPolygon polygon);

        void onLocationChanged(double latitude, double longitude);

        /**
         * By default, a tap on the info window counts as selecting the marker, so implementers
         * need not override it.
         */
        default void onInfoWindowClicked(MapMarker<?> marker) {
            onMarkerSelected(marker);
        }
    }

    /**
     * Set only when the attaching Context implements MapListener and nulled in onDetach, which is
     * why every call below checks it first.
     */
    protected MapListener listener;

    /**
     * This class's own record of the selection; the provider is told separately through
     * setSelectedAnnotation.
     */
    private MapMarker<?> selectedMarker;
    /**
     * The balloon currently placed on the map content view, kept so hideMarkerInfoWindows can take
     * it off.
     */
    private View balloonView;
    /**
     * Final and changed only in place, so the list getPolygons returns stays the live one.
     */
    private final List<CoordinateRegionPolygon> polygons = new ArrayList<>();
    private List<HomeAnnotation> annotations;
    private boolean layoutReady;
    private boolean drawEnabled;
    private boolean drawToolsVisible;
    private boolean drawToolSelected;
    private boolean myLocationSelected;
    /**
     * Set by centerOn; cleared by a user camera move or by stopFollowingLocation.
     */
    private boolean followingLocation;
    /**
     * Set by a touch, a map tap or a marker tap, and changed otherwise only through
     * setMapInteractive.
     */
    private boolean userInteracting;
    /**
     * A one-shot flag: notifyRegionChanged reads it and clears it on the next region report.
     */
    private boolean ignoreRegionChange;
    private boolean searchPending;
    private boolean refreshButtonVisible;
    private boolean gettingAnnotations;
    private PolygonDrawView drawView;

    // ---- drawing on the map, done by the provider's fragment ----

    protected abstract boolean addMarker(double latitude, double longitude, Object annotation, Drawable markerIcon, boolean favorite);

    public abstract void clearAnnotations();

    public abstract void removeAnnotations(List<HomeAnnotation> annotations);

    public abstract void clearPolygons();

    public abstract void clearMarkers();

    public abstract void animateToRegion(double latitude, double longitude, double latitudeSpan, double longitudeSpan, boolean animated, boolean fullExtent);

    public abstract void addPolygon(CoordinateRegionPolygon polygon, float strokeWidth, int strokeColor, int fillColor);

    public abstract void addPolygonGroup(List<CoordinateRegionPolygon> polygons, float strokeWidth, int strokeColor, int fillColor, String name);

    public abstract void clearPolygonGroup(String name);

    protected abstract void setMapType(boolean isSatellite);

    /**
     * May return null, in which case onPolygonDrawn skips that point.
     */
    protected abstract Coordinate screenToCoordinate(Point point);

    public abstract void setupMapView();

    public abstract void scrollMap(int x, int y, boolean animate);

    protected abstract View getMapContentView();

    protected abstract View getMapContainer();

    public abstract MapMarker<?> findMarkerFor(Object markerData);

    /**
     * The marker icon's rectangle on screen, which showBalloon uses to place the balloon above it.
     */
    protected abstract Rect getInfoWindowBounds(MapMarker<?> markerData);

    public abstract void setSelectedAnnotation(MapMarker<?> marker);

    public abstract void setScrollGesturesEnabled(boolean enabled);

    public abstract CoordinateRegion getCoordinateRegion();

    public abstract int getMapLayoutId();

    public abstract void setMyLocationEnabled(boolean enabled);

    // ---- fragment ----

    /** The map's own container, on phones and tablets alike, so the screens shown over it leave it. */
    @Override
    public int getMapContainerId() {
        return R.id.map_fragment_container;
    }

    @Override
    public int getListContainerId() {
        return R.id.map_fragment_container;
    }

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        // Any other host leaves listener null, and every callback is then skipped.
        if (context instanceof MapListener) {
            listener = (MapListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so no callback reaches the activity after detaching.
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the provider's map view may still sit in its old parent; a
        // view can have only one parent, so it is taken out before being added to the new frame.
        View map = getMapContainer();
        if (map != null && map.getParent() instanceof ViewGroup) {
            ((ViewGroup) map.getParent()).removeView(map);
        }
        if (map != null) {
            // A finger on the map makes the camera moves that follow (drag, pinch) the user's own.
            map.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    userInteracting = true;
                }
                // Returns false so the touch still reaches the map for its own drag and pinch
                // handling.
                return false;
            });
        }
        // Runs even when there is no map view, before the null return below.
        setupMapView();
        if (map == null) {
            // Without a map view the fragment has no view at all, and no draw tools or buttons are
            // built.
            return null;
        }
        FrameLayout screen = addDrawTools(map);
        // The map screen's buttons lie over the map; the commute button opens the commute places
        // when the brand has a commute vendor.
        View commute = inflater.inflate(R.layout.view_map_buttons, screen, false);
        BrandConfig brand = BrandConfig.getInstance();
        // Visible when either commute brand flag is on; otherwise GONE, so it takes no space.
        commute.setVisibility(brand.getBoolean("mraEnableCommuteTimeInrix") || brand.getBoolean("mraEnableCommuteTimeGalmeVia") ? View.VISIBLE : View.GONE);
        commute.setOnClickListener(v -> EventBus.post(new MapEvent(v, EventType.CommuteTime)));
        screen.addView(commute);
        return screen;
    }

    /**
     * Lays the draw tool over the map: a button that picks or drops the tool (posted as a
     * {@link MapEvent} of type DrawTool, with the button selected while the tool is picked) and the
     * {@link PolygonDrawView} that a finger draws the search area on while drawing is enabled.
     */
    private FrameLayout addDrawTools(View map) {
        FrameLayout frame = new FrameLayout(map.getContext());
        // The map is added first, so the draw view and button added after it lie on top of it in
        // the frame.
        frame.addView(map, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drawView = new PolygonDrawView(map.getContext(), null);
        // Follows drawEnabled as it stands at creation, so a recreated view keeps the current draw
        // mode.
        drawView.setVisibility(drawEnabled ? View.VISIBLE : View.GONE);
        drawView.setOnPolygonDrawnListener(this::onPolygonDrawn);
        frame.addView(drawView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton drawButton = new ImageButton(map.getContext());
        drawButton.setId(R.id.map_draw_tool_button);
        drawButton.setImageResource(R.drawable.ic_list_area_search);
        drawButton.setOnClickListener(button -> {
            // Toggled before posting, so anyone reading the button's selected state sees the new
            // value.
            button.setSelected(!button.isSelected());
            EventBus.post(new MapEvent(button, EventType.DrawTool));
        });
        frame.addView(drawButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return frame;
    }

    /** A shape drawn on the map, in the map's screen points, becomes a search polygon. */
    private void onPolygonDrawn(List<Point> drawnPath) {
        List<Coordinate> points = new ArrayList<>();
        for (Point point : drawnPath) {
            Coordinate coordinate = screenToCoordinate(point);
            // Points the provider cannot convert are skipped, so the polygon may hold fewer points
            // than were drawn.
            if (coordinate != null) {
                points.add(coordinate);
            }
        }
        // Unless the draw view allows several shapes, a new drawing replaces every polygon already
        // in the list.
        if (!drawView.getAllowMultiplePolygons()) {
            polygons.clear();
        }
        CoordinateRegionPolygon polygon = new CoordinateRegionPolygon(points.size());
        polygon.addPoints(points);
        addDrawnPolygon(polygon);
    }

    // ---- told by the provider's fragment ----

    protected void notifyLayoutReady(boolean ready) {
        layoutReady = ready;
    }

    protected void notifyMapClicked(double latitude, double longitude) {
        // A map tap counts as user interaction, so the next camera move is reported as the user's.
        userInteracting = true;
        hideMarkerInfoWindows();
        clearMarkerSelection();
        if (listener != null) {
            listener.onMapTouched();
        }
    }

    protected void notifyRegionChanged(CoordinateRegion region, float zoom) {
        // A move the app made itself is not reported as the user's.
        boolean userAction = userInteracting && !ignoreRegionChange;
        // Cleared after one use. Example: zoomToRegion sets it, so the next report gives
        // userAction false even after a touch, and the drag after that gives true.
        ignoreRegionChange = false;
        if (userAction) {
            // A move by the user ends location following and unselects my-location.
            followingLocation = false;
            myLocationSelected = false;
        }
        if (listener != null) {
            listener.onRegionChanged(region, zoom, userAction);
        }
    }

    protected void notifyMarkerClicked(MapMarker<?> marker) {
        userInteracting = true;
        // Stored before the listener call, so the listener can already read getSelectedMarker.
        selectedMarker = marker;
        if (listener != null) {
            listener.onMarkerClicked(marker);
        }
    }

    // ---- markers ----

    public boolean addMarker(HomeAnnotation annotation, String price, int color, boolean firstLoad, boolean current) {
        Coordinate c = annotation.getCoordinate();
        // An annotation without a coordinate cannot be placed, so no marker is added.
        if (c == null) {
            return false;
        }
        // The short form draws white price text on the given color and never marks the marker as a
        // favorite.
        return addMarker(c.getLatitude(), c.getLongitude(), annotation, price, color, 0xFFFFFFFF, color, false, false, firstLoad, current);
    }

    /**
     * Adds a price-label marker, or updates the one the annotation has: the label is filled with
     * color and its text drawn in textColor.
     */
    public boolean addMarker(double latitude, double longitude, HomeAnnotation annotation, String price, int color, int textColor,
                             int markerColor, boolean favorite, boolean filterChanged, boolean firstLoad, boolean current) {
        // A Context is needed for the resources used to draw the price label; without one, no
        // marker is added.
        if (getContext() == null) {
            return false;
        }
        return addMarker(latitude, longitude, annotation, createPriceLabel(price, color, textColor), favorite);
    }

    private Drawable createPriceLabel(String price, int color, int textColor) {
        // Sizes scale with density. Example: at density 2 the text is 24 px and the padding 12 px,
        // so a price 60 px wide gives a bitmap of 84 by 48 px.
        float density = getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(12 * density);
        textPaint.setFakeBoldText(true);
        // A null price draws an empty label rather than failing.
        String text = price != null ? price : "";
        int padding = (int) (6 * density);
        Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The max keeps the bitmap at least two paddings wide even for empty text, since
        // Bitmap.createBitmap needs a positive width.
        int width = Math.max(textBounds.width() + padding * 2, padding * 2);
        int height = (int) (textPaint.getTextSize() + padding * 2);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, width, height), 4 * density, 4 * density, fill);
        // The baseline sits at half the height minus half of descent plus ascent; ascent is
        // negative, so this centres the text vertically.
        canvas.drawText(text, padding, height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        return new BitmapDrawable(getResources(), bitmap);
    }

    public MapMarker<?> findMarker(Object annotation) {
        // A null annotation gives null without asking the provider.
        return annotation != null ? findMarkerFor(annotation) : null;
    }

    public MapMarker<?> getMarker(Object annotation) {
        return findMarker(annotation);
    }

    /**
     * Unlike getMarker(Object), this looks nothing up and returns the selected marker.
     */
    public MapMarker<?> getMarker() {
        return selectedMarker;
    }

    public MapMarker<?> getSelectedMarker() {
        return selectedMarker;
    }

    public boolean hasMarkerSelected() {
        return selectedMarker != null;
    }

    public void selectMarker(MapMarker<?> marker) {
        selectedMarker = marker;
        // Stored first, then passed to the provider to draw the selected look.
        setSelectedAnnotation(marker);
    }

    public void deselectMarker() {
        clearMarkerSelection();
    }

    public void clearMarkerSelection() {
        clearMarkerSelection(true);
    }

    public void clearMarkerSelection(boolean hideBalloon) {
        selectedMarker = null;
        setSelectedAnnotation(null);
        if (hideBalloon) {
            hideMarkerInfoWindows();
        }
    }

    public void clearSelection() {
        clearSelection(true);
    }

    public void clearSelection(boolean hideBalloon) {
        clearMarkerSelection(hideBalloon);
    }

    public void closeSelectedMarker() {
        clearMarkerSelection(true);
    }

    /** Shows view as the balloon of marker, placed above the marker's icon; a tap on it selects the marker's listing. */
    public void showBalloon(MapMarker<?> marker, View view) {
        // Any earlier balloon is removed first, so at most one is shown; it is removed even when
        // the checks below then return.
        hideMarkerInfoWindows();
        View container = getMapContentView();
        if (marker == null || view == null || !(container instanceof ViewGroup)) {
            return;
        }
        Rect bounds = getInfoWindowBounds(marker);
        ViewGroup parent = (ViewGroup) container;
        // A view reused from an earlier balloon may still have a parent; it is detached before
        // being added again.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measured without limits, so its natural size can be used to position it.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Example: a marker with centerX 200 and top 500 and a balloon of 120 by 80 gives x 140
        // and y 420, so the balloon's bottom edge meets the icon's top.
        view.setX(bounds.centerX() - view.getMeasuredWidth() / 2f);
        view.setY(bounds.top - view.getMeasuredHeight());
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMarkerSelected(marker);
            }
        });
        balloonView = view;
    }

    public void hideMarkerInfoWindows() {
        if (balloonView != null && balloonView.getParent() instanceof ViewGroup) {
            ((ViewGroup) balloonView.getParent()).removeView(balloonView);
        }
        // Cleared even when the view had no parent.
        balloonView = null;
    }

    public void setAnnotations(List<HomeAnnotation> annotations) {
        this.annotations = annotations;
    }

    /** Drops every marker, the selection with them, so they are added again on the next results. */
    public void resetMarkers() {
        clearMarkerSelection(true);
        clearAnnotations();
    }

    /** Draws the markers as they now stand, the selected one in its selected look; the markers stay. */
    public void refreshMarkers() {
        setSelectedAnnotation(selectedMarker);
    }

    public void showStandardMap() {
        setMapType(false);
    }

    public void stopGettingAnnotations() {
        gettingAnnotations = false;
    }

    public void zoomToAvailableAnnotations() {
        if (annotations == null || annotations.isEmpty()) {
            return;
        }
        // Each bound starts at its opposite extreme, so the first coordinate sets all four.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (HomeAnnotation annotation : annotations) {
            Coordinate c = annotation.getCoordinate();
            if (c == null) {
                continue;
            }
            minLat = Math.min(minLat, c.getLatitude());
            maxLat = Math.max(maxLat, c.getLatitude());
            minLng = Math.min(minLng, c.getLongitude());
            maxLng = Math.max(maxLng, c.getLongitude());
        }
        // False only when no annotation had a coordinate. Example: points (10, 20) and (12, 24)
        // centre at (11, 22) with spans 2 and 4.
        if (minLat <= maxLat) {
            zoomToRegion((minLat + maxLat) / 2, (minLng + maxLng) / 2, maxLat - minLat, maxLng - minLng);
        }
    }

    // ---- camera ----

    public void zoomToRegion(double latitude, double longitude, double latitudeSpan, double longitudeSpan) {
        // Set before the move, so the region report it causes is not taken as the user's.
        ignoreRegionChange = true;
        animateToRegion(latitude, longitude, latitudeSpan, longitudeSpan, true, false);
    }

    public void moveToRegion(double latitude, double longitude, double latitudeSpan, double longitudeSpan) {
        // Leaves ignoreRegionChange alone, so after a touch this move is reported as the user's;
        // setMapRegion sets the flag first.
        animateToRegion(latitude, longitude, latitudeSpan, longitudeSpan, false, false);
    }

    public void setMapRegion(double latitude, double longitude, double latitudeSpan, double longitudeSpan) {
        ignoreRegionChange = true;
        moveToRegion(latitude, longitude, latitudeSpan, longitudeSpan);
    }

    public void centerOn(double latitude, double longitude, double latitudeSpan, double longitudeSpan) {
        // Both are set before the move, and the move itself is ignored, so its own region report
        // does not clear them again.
        myLocationSelected = true;
        followingLocation = true;
        zoomToRegion(latitude, longitude, latitudeSpan, longitudeSpan);
    }

    /** Recenters on the location at the current zoom, and tells the listener while following it. */
    public void moveToLocation(double latitude, double longitude) {
        ignoreRegionChange = true;
        animateToRegion(latitude, longitude, 0, 0, true, false);
        if (listener != null) {
            listener.onLocationChanged(latitude, longitude);
        }
    }

    public void stopFollowingLocation() {
        followingLocation = false;
        myLocationSelected = false;
    }

    public void resetScrollPosition(int x, int y) {
        scrollMap(x, y, false);
    }

    public void setIgnoreRegionChange(boolean ignore) {
        ignoreRegionChange = ignore;
    }

    /**
     * A map that is not interactive takes the next camera moves as the app's, until the user touches it;
     * its scroll gestures follow the draw mode.
     */
    public void setMapInteractive(boolean interactive) {
        userInteracting = interactive;
        // updateMapView ties scroll gestures to the draw mode alone, so passing false here does
        // not turn scrolling off.
        updateMapView();
    }

    public void updateMapView() {
        setScrollGesturesEnabled(!drawEnabled);
    }

    public boolean isMyLocationSelected() {
        return myLocationSelected;
    }

    /** Whether the map is laid out and takes the user's gestures, so that it can be placed. */
    public boolean isLayoutReady() {
        return layoutReady;
    }

    // ---- drawn polygons and overlays ----

    public List<CoordinateRegionPolygon> getPolygons() {
        // The live list; changes made through it show on the map only after redrawPolygons.
        return polygons;
    }

    public void setPolygons(List<CoordinateRegionPolygon> regions) {
        // Replaces the contents rather than the list, so references from getPolygons stay current;
        // nothing is redrawn here.
        polygons.clear();
        polygons.addAll(regions);
    }

    public void setPolygonRegions(List<CoordinateRegionPolygon> regions) {
        setPolygons(regions);
    }

    public void showPolygons(List<CoordinateRegionPolygon> regions) {
        setPolygons(regions);
    }

    public void redrawPolygons() {
        // The group is cleared first, so a redraw never adds a second copy; an empty list leaves
        // the group off the map.
        clearPolygonGroup(POLYGON_GROUP);
        if (!polygons.isEmpty()) {
            // A copy is passed, so the provider never gets the live list.
            addPolygonGroup(new ArrayList<>(polygons), POLYGON_STROKE_WIDTH, POLYGON_STROKE_COLOR, POLYGON_FILL_COLOR, POLYGON_GROUP);
        }
    }

    public void clearPolygonList() {
        polygons.clear();
        clearPolygonGroup(POLYGON_GROUP);
        // Clears the list, then the named group, then whatever clearPolygons removes in the
        // provider.
        clearPolygons();
    }

    public void zoomToRegions() {
        if (polygons.isEmpty()) {
            return;
        }
        // Uses each polygon's own bounds, starting each bound from its opposite extreme as
        // zoomToAvailableAnnotations does.
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (CoordinateRegionPolygon polygon : polygons) {
            minLat = Math.min(minLat, polygon.getMinLatitude());
            maxLat = Math.max(maxLat, polygon.getMaxLatitude());
            minLng = Math.min(minLng, polygon.getMinLongitude());
            maxLng = Math.max(maxLng, polygon.getMaxLongitude());
        }
        zoomToRegion((minLat + maxLat) / 2, (minLng + maxLng) / 2, maxLat - minLat, maxLng - minLng);
    }

    /** Adds a drawn polygon to the search area and tells the listener. */
    protected void addDrawnPolygon(CoordinateRegionPolygon polygon) {
        polygons.add(polygon);
        redrawPolygons();
        if (listener != null) {
            listener.onPolygonAdded(polygon);
        }
    }

    public void showBoundaries(CoordinateRegionResponse response, int width, int strokeColor, int fillColor, String id) {
        // A null response or a null polygon list still adds a group under id, just an empty one.
        List<CoordinateRegionPolygon> boundaries = response != null ? response.getPolygons() : null;
        addPolygonGroup(boundaries != null ? boundaries : Collections.<CoordinateRegionPolygon>emptyList(), width, strokeColor, fillColor, id);
    }

    public void addCommutePolygon(List<Coordinate> points, float strokeWidth, int strokeColor, int fillColor, String id) {
        // The polygon is sized to the number of points before they are added.
        CoordinateRegionPolygon polygon = new CoordinateRegionPolygon(points.size());
        polygon.addPoints(points);
        addPolygonGroup(Collections.singletonList(polygon), strokeWidth, strokeColor, fillColor, id);
    }

    public void removeOverlay(String id) {
        // Removes the group added under the same id by showBoundaries or addCommutePolygon.
        clearPolygonGroup(id);
    }

    public void setDrawEnabled(boolean enabled) {
        drawEnabled = enabled;
        // Turning drawing off also drops the tool selection; turning it on leaves drawToolSelected
        // as it was.
        if (!enabled) {
            drawToolSelected = false;
        }
        if (drawView != null) {
            // A shape left on the draw view is wiped whether drawing is turned on or off.
            drawView.clearPolygons();
            drawView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
        // Scrolling is off while drawing, so a finger on the map draws instead of panning.
        setScrollGesturesEnabled(!enabled);
    }

    public boolean isDrawToolSelected() {
        return drawToolSelected;
    }

    /** Showing the draw tools picks the tool, so that a finger on the map draws; hiding them drops it. */
    public void setDrawToolsVisible(boolean visible) {
        drawToolsVisible = visible;
        if (visible) {
            setDrawEnabled(true);
            // Set after setDrawEnabled(true), which leaves this flag as it is.
            drawToolSelected = true;
        } else {
            cancelDrawing();
        }
    }

    public void cancelDrawing() {
        drawToolSelected = false;
        // setDrawEnabled(false) also clears drawToolSelected, so the tool ends up unselected
        // either way.
        setDrawEnabled(false);
    }

    public void hideDrawOverlay() {
        cancelDrawing();
    }

    public void setSearchPending(boolean pending) {
        searchPending = pending;
    }

    public void setRefreshButtonVisible(boolean visible) {
        refreshButtonVisible = visible;
    }
}
