// Stand-in for the Google Maps Android API's BitmapDescriptorFactory: makes marker images from
// drawable resources (the resource id is kept, nothing is decoded).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
