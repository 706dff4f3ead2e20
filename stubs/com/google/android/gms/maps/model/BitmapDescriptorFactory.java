// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps, not served here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }

    public static BitmapDescriptor defaultMarker() {
        // Holds no image here, unlike the real default red pin.
        return new BitmapDescriptor(null);
    }
}
