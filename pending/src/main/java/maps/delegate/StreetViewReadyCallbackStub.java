/*
 * Receiving side of the panorama-ready callback: it turns the incoming binder into a
 * StreetViewPanoramaDelegate and passes it to onStreetViewPanoramaReady, which subclasses
 * implement.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub for {@link StreetViewReadyCallback}.
 */
public abstract class StreetViewReadyCallbackStub
        extends com.google.android.gms.internal.maps.r_2 implements StreetViewReadyCallback {
    public StreetViewReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaReadyCallback");
    }

    @Override
    protected final boolean A(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                IBinder binder = data.readStrongBinder();
                StreetViewPanoramaDelegate streetViewPanorama;
                // A null binder yields a null delegate, which is still passed on to the callback
                // rather than rejected.
                if (binder == null) {
                    streetViewPanorama = null;
                } else {
                    // queryLocalInterface returns the object itself when it lives in this process,
                    // so that object is used directly. Otherwise the binder is wrapped in a
                    // StreetViewPanoramaProxy that forwards calls across the process boundary.
                    IInterface iInterfacein = binder.queryLocalInterface("com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate");
                    if (iInterfacein instanceof StreetViewPanoramaDelegate) {
                        streetViewPanorama = (StreetViewPanoramaDelegate) iInterfacein;
                    } else {
                        streetViewPanorama = new StreetViewPanoramaProxy(binder);
                    }
                }
                com.google.android.gms.internal.maps.v_2.b(data);
                onStreetViewPanoramaReady(streetViewPanorama);
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
