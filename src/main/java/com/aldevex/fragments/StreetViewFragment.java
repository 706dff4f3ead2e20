/*
 * Opens a Street View panorama near an annotation's coordinate and turns the camera to face it.
 * The host activity must implement StreetViewListener, which onAttach enforces and which is told
 * when no panorama exists or the found viewpoint is over 150 metres away. onCreate requests the
 * panorama asynchronously and, on first creation only, sets its position and registers this
 * fragment as change listener. The first change callback with a location aims the camera and then
 * unregisters, so later changes do not re-aim it.
 */
package com.aldevex.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;

import logging.Logger;

/**
 * Show the street view for a HomeAnnotation
 */
public class StreetViewFragment extends SupportStreetViewPanoramaFragment implements StreetViewPanorama.OnStreetViewPanoramaChangeListener
{
    public static final String TAG = StreetViewFragment.class.getSimpleName();

    public interface StreetViewListener
    {
        void onStreetViewUnavailable();
        void onViewpointFar();
    }

    HomeAnnotation annotation;
    StreetViewPanorama streetViewPanorama;
    StreetViewListener listener;

    /**
     * Create a new instance of StreetViewFragment, initialized
     * to show the street view for HomeAnnotation
     */
    public static StreetViewFragment newInstance(HomeAnnotation annotation)
    {
        final StreetViewFragment fragment = new StreetViewFragment();

        final Bundle args = new Bundle();
        args.putParcelable("com.aldevex.ANNOTATION", annotation);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof StreetViewListener)
        {
            listener = (StreetViewListener) getActivity();
        } else
        {
            // Failing at attach time stops a host without the callbacks from using the fragment.
            throw new ClassCastException("Activity must implement " + StreetViewListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        annotation = getArguments().getParcelable("com.aldevex.ANNOTATION");
        getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback()
        {
            @Override
            public void onStreetViewPanoramaReady(StreetViewPanorama panorama)
            {
                streetViewPanorama = panorama;
                streetViewPanorama.setPanningGesturesEnabled(true);
                // Panning stays on but navigation is off, so the user can look around while the
                // viewpoint stays where setPosition put it.
                streetViewPanorama.setUserNavigationEnabled(false);
                streetViewPanorama.setStreetNamesEnabled(true);

                // On a restored instance neither the position nor the change listener is set.
                if (savedInstanceState == null)
                {
                    // initialize street view position
                    Coordinate coordinate = annotation.getCoordinate();
                    LatLng position = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());

                    streetViewPanorama.setOnStreetViewPanoramaChangeListener(StreetViewFragment.this);

                    // The radius is in metres: the nearest panorama within 2000 m of the property
                    // is used.
                    streetViewPanorama.setPosition(position, 2000);
                }
            }
        });
    }

    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation)
    {
        // Ignores callbacks that arrive after the view is gone or before the panorama is ready.
        if (getView() != null && streetViewPanorama != null)
        {
            // A null location means no panorama was found within the radius.
            if (streetViewPanoramaLocation == null)
            {
                // no street view at this location
                if (listener != null)
                {
                    listener.onStreetViewUnavailable();
                }
            } else
            {
                Location startLocation = new Location("startlocation");
                startLocation.setLatitude(streetViewPanoramaLocation.position.latitude);
                startLocation.setLongitude(streetViewPanoramaLocation.position.longitude);

                Location endLocation = new Location("endlocation");
                endLocation.setLatitude(annotation.getCoordinate().getLatitude());
                endLocation.setLongitude(annotation.getCoordinate().getLongitude());

                // The distance is in metres; a far viewpoint is reported, but the camera is still
                // aimed.
                if (startLocation.distanceTo(endLocation) > 150 && listener != null)
                {
                    listener.onViewpointFar();
                }

                Logger.log("Start: " + startLocation.toString());
                Logger.log("End: " + endLocation.toString());

                // bearingTo gives degrees east of true north from the panorama to the property,
                // e.g. about 90 when the property lies due east; tilt and zoom are reset to 0.
                float bearing = startLocation.bearingTo(endLocation);
                Logger.log("Bearing: " + bearing);

                final StreetViewPanoramaCamera cameraType = new StreetViewPanoramaCamera.Builder()
                        .bearing(bearing)
                        .tilt(0)
                        .zoom(0)
                        .build();

                Logger.log("Builder: " + cameraType.toString());

                // A zero duration turns the camera at once.
                streetViewPanorama.animateTo(cameraType, 0);
                // Unregistering here means only the first found location sets the camera, leaving
                // later movement to the user.
                streetViewPanorama.setOnStreetViewPanoramaChangeListener(null);
            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared on detach so callbacks arriving later are not forwarded to the old activity.
        listener = null;
    }
}
