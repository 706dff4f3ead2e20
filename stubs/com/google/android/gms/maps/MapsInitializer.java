// Stand-in for com.google.android.gms.maps.MapsInitializer (play-services-maps, not served here).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns ConnectionResult.SUCCESS (0): the stand-in needs no set-up. */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
