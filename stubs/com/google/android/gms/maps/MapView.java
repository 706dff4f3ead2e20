// Stand-in for com.google.android.gms.maps.MapView (play-services-maps, not served here): an empty frame whose
// GoogleMap keeps its state in memory; getMapAsync answers on the main thread once the map has loaded, half a
// second (of the host's clock) after its first call, as a map takes a while to load on a phone. A drag scrolls the
// camera and a pinch zooms it (while the map's gestures are enabled); a tap goes to the marker under it, else to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final long LOAD_MILLIS = 500;
    private GoogleMap map;
    private long loadedAt;
    private GestureDetector gestures;
    private ScaleGestureDetector pinch;
    private boolean moved;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (map != null && !pinch.isInProgress() && map.getUiSettings().isScrollGesturesEnabled()) {
                    map.follow(CameraUpdateFactory.scrollBy(dx, dy));
                    moved = true;
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (map != null) {
                    map.tap(e.getX(), e.getY());
                }
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (map != null) {
                    // Pinch zoom runs whatever the settings say, unlike the real map, which obeys
                    // its zoom-gestures setting.
                    map.follow(CameraUpdateFactory.zoomBy((float) (Math.log(detector.getScaleFactor()) / Math.log(2))));
                    moved = true;
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && moved) {
            moved = false;
            map.cameraSettled();
        }
        return true;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(this);
            loadedAt = SystemClock.uptimeMillis() + LOAD_MILLIS;
        }
        new Handler(Looper.getMainLooper()).postAtTime(() -> {
            // the loaded map lays its view out again
            requestLayout();
            callback.onMapReady(map);
        }, loadedAt);
    }

    /**
     * Every lifecycle call is empty here, whereas the real MapView must receive each one to load,
     * run and release its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
