/*
 * Binder callback interface that receives the Street View panorama location after it changes.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

/**
 * Listener for change in StreetView location.
 */
public interface StreetViewChangeListener extends IInterface {
    void onStreetViewPanoramaChange(StreetViewPanoramaLocation location)
            throws RemoteException;
}
