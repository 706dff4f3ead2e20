/*
 * Binder callback interface that is handed a marker event and returns a boolean to its caller.
 */
package maps.delegate;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener for marker events.
 */
public interface MarkerEventListener extends IInterface {
    boolean onEvent(com.google.android.gms.internal.maps.d_2 event) throws RemoteException;
}
