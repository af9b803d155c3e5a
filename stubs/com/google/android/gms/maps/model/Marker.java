// Stand-in for the Google Maps Android API's Marker: a marker drawn on a GoogleMap, kept in memory
// in the map's list of markers until it is removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> shownOn;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;

    /**
     * Made by GoogleMap.addMarker; shownOn is the map's collection of markers, which remove() takes
     * this marker out of.
     */
    public Marker(MarkerOptions options, Collection<Marker> shownOn) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        this.position = options.getPosition();
        this.shownOn = shownOn;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void remove() {
        shownOn.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{position=" + position + ", icon=" + icon + ", visible=" + visible + "}";
    }
}
