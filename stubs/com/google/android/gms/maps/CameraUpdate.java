// Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps, not served here): a camera move
// that the stand-in GoogleMap applies to its in-memory camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, int width, int height);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
