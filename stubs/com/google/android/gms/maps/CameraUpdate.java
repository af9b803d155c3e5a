// Stand-in for the Google Maps Android API's CameraUpdate: a camera move, applied by
// GoogleMap.moveCamera or animateCamera to the map's current camera position.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition from(CameraPosition current, View mapView);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition applyTo(CameraPosition current, View mapView) {
        return move.from(current, mapView);
    }
}
