package com.aldevex.fragments;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;

import logging.Logger;
import z4.e_2;
import z4.g_2;
import z4.i_2;

/**
 * Show the street view for a HomeAnnotation
 */
public class StreetViewFragment extends i_2 implements g_2.a_2
{
    public static final String TAG = StreetViewFragment.class.getSimpleName();

    public interface StreetViewListener
    {
        void onStreetViewUnavailable();
        void onViewpointFar();
    }

    HomeAnnotation annotation;
    g_2 streetViewPanorama;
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
        // The host must implement StreetViewListener or attaching fails.
        if (activity instanceof StreetViewListener)
        {
            listener = (StreetViewListener) getActivity();
        } else
        {
            throw new ClassCastException("Activity must implement " + StreetViewListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        annotation = getArguments().getParcelable("com.aldevex.ANNOTATION");
        t0(new e_2()
        {
            @Override
            public void a(g_2 panorama)
            {
                streetViewPanorama = panorama;
                streetViewPanorama.c(true);
                streetViewPanorama.f(false);
                streetViewPanorama.e(true);

                // After a restore the panorama keeps its own state, so the start position and the
                // location callback are set only on the first creation.
                if (savedInstanceState == null)
                {
                    // initialize street view position
                    Coordinate coordinate = annotation.getCoordinate();
                    LatLng position = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());

                    streetViewPanorama.b(StreetViewFragment.this);

                    // The panorama is searched for within a 2000-meter radius of the listing.
                    streetViewPanorama.d(position, 2000);
                }
            }
        });
    }

    @Override
    public void h(StreetViewPanoramaLocation streetViewPanoramaLocation)
    {
        // Callbacks arriving after the view is gone are ignored.
        if (getView() != null && streetViewPanorama != null)
        {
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
                startLocation.setLatitude(streetViewPanoramaLocation.b.a);
                startLocation.setLongitude(streetViewPanoramaLocation.b.b);

                Location endLocation = new Location("endlocation");
                endLocation.setLatitude(annotation.getCoordinate().getLatitude());
                endLocation.setLongitude(annotation.getCoordinate().getLongitude());

                // A panorama more than 150 meters from the listing is still shown, but the
                // listener is warned.
                if (startLocation.distanceTo(endLocation) > 150 && listener != null)
                {
                    listener.onViewpointFar();
                }

                Logger.log("Start: " + startLocation.toString());
                Logger.log("End: " + endLocation.toString());

                // The camera is pointed from the panorama toward the listing, level, with zero
                // tilt and zoom.
                float bearing = startLocation.bearingTo(endLocation);
                Logger.log("Bearing: " + bearing);

                final StreetViewPanoramaCamera cameraType = new StreetViewPanoramaCamera.Builder()
                        .a(bearing)
                        .c(0)
                        .d(0)
                        .b();

                Logger.log("Builder: " + cameraType.toString());

                streetViewPanorama.a(cameraType, 0);
                // The callback is removed after the first location, so a user moving around does
                // not reset the camera.
                streetViewPanorama.b(null);
            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }
}
