package com.aldevex.homespotter;

import android.location.Location;

import com.aldevex.search.Coordinate;
import com.aldevex.search.HomeAnnotation;

/**
 * This class reveals the pitch and bearing of the annotation relative to the
 * location provided. The annotation belongs to this class as well as its 
 * bearing from the given location.
 */
public class AnnotationLocation
{
    private double pitch;
    private double bearing;
    
    private double groundDistance;
    
    private HomeAnnotation annotation;
    
    private double distance;
    
    // Whether this location is selected.
    private boolean selected;
    
    private Coordinate coordinate;
    
    public AnnotationLocation(HomeAnnotation annotation, Location location)
    {
        this.annotation = annotation;
        coordinate = annotation.getCoordinate();
        // Ground distance is set once here. update() leaves it unchanged.
        groundDistance = annotation.getCoordinate().distanceTo(location); 
        update(location);
    }
    
    /**
     * This computes the bearing from the given location to the given coordinate. By bearing, I mean the direction 
     * to travel to get to the coordinate from the given location.
     * @param location The location from which to start.
     * @param coordinate The coordinate to reach.
     * @return The radian value.
     */
    public static double computeBearing(Location location, Coordinate coordinate)
    {
        double longitude = Math.toRadians(coordinate.getLongitude() - location.getLongitude());
        double srcLat = Math.toRadians(location.getLatitude());
        double destLat = Math.toRadians(coordinate.getLatitude());
        
        double y = Math.sin(longitude) * Math.cos(destLat);
        double x = Math.cos(srcLat) * Math.sin(destLat) - Math.sin(srcLat) * Math.cos(destLat) * Math.cos(longitude);
        // The result is in radians in -π..π, where 0 is north and positive values turn east.
        return Math.atan2(y, x);
    }
    
    /**
     * Updates the distance, pitch and bearing from the given location.
     * @param location The location from which to measure.
     */
    public void update(Location location)
    {
        if (coordinate == null) return;
        // The straight-line distance combines the altitude difference with the surface distance.
        // When both are zero, the next line divides 0 by 0 and gives NaN.
        distance = Math.sqrt(Math.pow(location.getAltitude() - coordinate.getAltitude(), 2) + Math.pow(coordinate.distanceTo(location), 2));
        double p = Math.sin(Math.abs(location.getAltitude() - coordinate.getAltitude()) / distance);
        
        // The pitch is negative when the location is above the coordinate.
        if (location.getAltitude() > coordinate.getAltitude())
        {
            p = -p;
        }
        
        pitch = p;
        
        bearing = computeBearing(location, coordinate);
    }
    
    public boolean isSameAnnotation(AnnotationLocation other)
    {
        // This dereferences the annotation, so it requires a non-null annotation.
        return other == this ? true : annotation.equals(other.annotation);
    }
    
    public double getBearing()
    {
        return bearing;
    }
    
    public Coordinate getCoordinate()
    {
        return coordinate;
    }
    
    @Override
    public boolean equals(Object other)
    {
        if (other == this) return true;
        else
        {
            if (other == null) return false;
            else if (other instanceof AnnotationLocation) return isSameAnnotation((AnnotationLocation)other);
            else return false;
        }
    }

    public HomeAnnotation getAnnotation()
    {
        return annotation;
    }

    public double getDistance()
    {
        return distance;
    }

    public double getGroundDistance()
    {
        return groundDistance;
    }

    @Override
    public int hashCode()
    {
        return annotation.hashCode();
    }

    public int getAnnotationId()
    {
        // This returns the annotation's cluster size, or -1 when there is no annotation.
        return annotation != null ? annotation.getClusterSize() : -1;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public boolean isSelected()
    {
        return selected;
    }
}
