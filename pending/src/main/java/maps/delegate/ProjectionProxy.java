/*
 * Binder proxy that converts between screen positions and map coordinates, and fetches the visible
 * region, through a remote projection object. Each call packs its argument into a parcel and sends
 * it with a method-specific code. The reply is decoded into a LatLng, a wrapped point or a
 * VisibleRegion, then recycled.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

import dynamic.ObjectWrapper;

/**
 * Proxy for ProjectionDelegate
 */
public final class ProjectionProxy extends com.google.android.gms.internal.maps.a_2 implements ProjectionDelegate {
    ProjectionProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final LatLng fromScreenLocation(ObjectWrapper point) throws RemoteException {
        Parcel p = F();
        // The screen point travels as a wrapped object rather than as raw coordinates, so it is
        // written through v_2.d instead of the v_2.c used for LatLng arguments.
        com.google.android.gms.internal.maps.v_2.d(p, point);
        Parcel result = A(1, p);
        LatLng location = (LatLng) com.google.android.gms.internal.maps.v_2.a(result, LatLng.CREATOR);
        result.recycle();
        return location;
    }

    @Override
    public final ObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException {
        Parcel p = F();
        com.google.android.gms.internal.maps.v_2.c(p, latLng);
        Parcel result = A(2, p);
        ObjectWrapper wrappedPoint = ObjectWrapper.Stub.asInterface(result.readStrongBinder());
        result.recycle();
        return wrappedPoint;
    }

    @Override
    public final VisibleRegion getVisibleRegion() throws RemoteException {
        Parcel result = A(3, F());
        VisibleRegion region = (VisibleRegion) com.google.android.gms.internal.maps.v_2.a(result, VisibleRegion.CREATOR);
        result.recycle();
        return region;
    }
}
