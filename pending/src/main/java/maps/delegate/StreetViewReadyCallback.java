package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback to execute when the StreetView is ready.
 */
public interface StreetViewReadyCallback extends IInterface {
    /**
     * The delegate argument is null when the sender passed no binder.
     */
    void onStreetViewPanoramaReady(
            StreetViewPanoramaDelegate streetViewPanoramaDelegate)
            throws RemoteException;
}
