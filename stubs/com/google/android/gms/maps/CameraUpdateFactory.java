// Stand-in for the Google Maps Android API's CameraUpdateFactory: makes camera moves to a given
// position, or to a rectangle fitted into the map view (Web Mercator, 256 dp world tiles).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, mapView) -> position);
    }

    /**
     * Centers the rectangle and picks the largest zoom at which it fits inside the map view less
     * the padding (in pixels) on each side. While the view has no size the zoom is kept.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, mapView) -> {
            double north = mercatorY(bounds.northeast.latitude);
            double south = mercatorY(bounds.southwest.latitude);
            LatLng center = new LatLng(inverseMercatorY((north + south) / 2.0),
                    bounds.getCenter().longitude);
            float zoom = current.zoom;
            int width = mapView == null ? 0 : mapView.getWidth() - 2 * padding;
            int height = mapView == null ? 0 : mapView.getHeight() - 2 * padding;
            if (width > 0 && height > 0) {
                double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
                if (lngSpan < 0) {
                    lngSpan += 360.0;
                }
                double worldPx = 256.0 * mapView.getResources().getDisplayMetrics().density;
                double fitX = width / (worldPx * lngSpan / 360.0);
                double fitY = height / (worldPx * (north - south));
                double fit = Math.min(fitX, fitY);
                zoom = Double.isInfinite(fit) ? MAX_ZOOM
                        : (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
            }
            return new CameraPosition(center, zoom, current.tilt, current.bearing);
        });
    }

    /** Latitude to Web Mercator y, as a fraction of the world's height. */
    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }

    private static double inverseMercatorY(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(y * 2 * Math.PI)) - Math.PI / 2);
    }
}
