/*
 * Client-side binder proxy that turns camera-update requests into parcel calls on a remote object.
 * Each method fills a parcel from F() with its arguments in a fixed order and passes it to A with
 * a per-method integer code. It then reads one strong binder from the reply, wraps it as an
 * ObjectWrapper and recycles the reply. The methods keep no state of their own and can be called
 * in any order.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dynamic.ObjectWrapper;

/**
 * Proxy for {@link CameraUpdateFactoryDelegate}.
 */
public final class CameraUpdateFactoryProxy extends com.google.android.gms.internal.maps.a_2
        implements CameraUpdateFactoryDelegate {
    /**
     * Package-private, so only code inside maps.delegate can create these proxies.
     */
    CameraUpdateFactoryProxy(IBinder binder) {
        super(binder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
    }

    @Override
    public final ObjectWrapper newLatLngBoundsWithSize(LatLngBounds bounds, int width, int height, int padding)
            throws RemoteException {
        // Parcel values are read back strictly in the order they were written. Bounds, width,
        // height and padding must keep this order, or every field would shift on the receiving
        // end.
        Parcel p = F();
        com.google.android.gms.internal.maps.v_2.c(p, bounds);
        p.writeInt(width);
        p.writeInt(height);
        p.writeInt(padding);
        Parcel result = A(11, p);
        ObjectWrapper returnCameraUpdate = ObjectWrapper.Stub.asInterface(result.readStrongBinder());
        // The wrapper is taken from the reply before recycling, because a recycled parcel may be
        // reused and must not be read again.
        result.recycle();
        return returnCameraUpdate;
    }

    @Override
    public final ObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) throws RemoteException {
        Parcel p = F();
        com.google.android.gms.internal.maps.v_2.c(p, bounds);
        p.writeInt(padding);
        Parcel result = A(10, p);
        ObjectWrapper returnCameraUpdate = ObjectWrapper.Stub.asInterface(result.readStrongBinder());
        result.recycle();
        return returnCameraUpdate;
    }

    @Override
    public final ObjectWrapper newLatLng(LatLng latLng) throws RemoteException {
        Parcel p = F();
        com.google.android.gms.internal.maps.v_2.c(p, latLng);
        Parcel result = A(8, p);
        ObjectWrapper returnCameraUpdate = ObjectWrapper.Stub.asInterface(result.readStrongBinder());
        result.recycle();
        return returnCameraUpdate;
    }

    @Override
    public final ObjectWrapper newLatLngZoom(LatLng latLng, float zoom) throws RemoteException {
        Parcel p = F();
        com.google.android.gms.internal.maps.v_2.c(p, latLng);
        p.writeFloat(zoom);
        Parcel result = A(9, p);
        ObjectWrapper returnCameraUpdate = ObjectWrapper.Stub.asInterface(result.readStrongBinder());
        result.recycle();
        return returnCameraUpdate;
    }

    @Override
    public final ObjectWrapper scrollBy(float xPixel, float yPixel)
            throws RemoteException {
        Parcel p = F();
        p.writeFloat(xPixel);
        p.writeFloat(yPixel);
        Parcel result = A(3, p);
        ObjectWrapper returnCameraUpdate = ObjectWrapper.Stub.asInterface(result.readStrongBinder());
        result.recycle();
        return returnCameraUpdate;
    }
}
