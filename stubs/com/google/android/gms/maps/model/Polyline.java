// Stand-in for the Google Maps Android API's Polyline: a line drawn on a GoogleMap, kept in memory
// in the map's list of polylines until it is removed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final Collection<Polyline> shownOn;
    private final List<LatLng> points;
    private int color = 0xff000000;
    private float width = 10.0f;

    /**
     * Made by GoogleMap.addPolyline; shownOn is the map's collection of polylines, which remove()
     * takes this polyline out of.
     */
    public Polyline(PolylineOptions options, Collection<Polyline> shownOn) {
        this.points = new ArrayList<>(options.getPoints());
        this.shownOn = shownOn;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        shownOn.remove(this);
    }

    @Override
    public String toString() {
        return "Polyline{points=" + points.size() + ", color=#" + Integer.toHexString(color)
                + ", width=" + width + "}";
    }
}
