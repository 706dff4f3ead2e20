/*
 * Receiving side of the panorama-change listener: it unpacks incoming calls and forwards the
 * location to onStreetViewPanoramaChange, which subclasses implement.
 */
package maps.delegate;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

/**
 * Stub for StreetViewChangeListener
 */
public abstract class StreetViewChangeListenerStub extends com.google.android.gms.internal.maps.r_2 implements StreetViewChangeListener  {
    public StreetViewChangeListenerStub() {
        super("com.google.android.gms.maps.internal.IOnStreetViewPanoramaChangeListener");
    }

    @Override
    protected final boolean A(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // Only code 1 is handled, and other codes return false. The location is rebuilt
                // with its Parcelable creator. The reply is marked exception-free only after the
                // callback returns, so a RemoteException thrown by the callback propagates
                // instead.
                StreetViewPanoramaLocation location = (StreetViewPanoramaLocation) com.google.android.gms.internal.maps.v_2.a(data,
                        StreetViewPanoramaLocation.CREATOR);
                com.google.android.gms.internal.maps.v_2.b(data);
                onStreetViewPanoramaChange(location);
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
