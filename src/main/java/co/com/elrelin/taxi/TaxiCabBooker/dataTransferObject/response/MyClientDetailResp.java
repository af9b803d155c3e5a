/*
 * Wraps only a list of saved Marker points, returned as the stored list itself and null until set.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Marker;
import java.util.List;

/**
 * The client's details: its favourite pick-up points.
 */
public class MyClientDetailResp {

    private List<Marker> markers;

    public List<Marker> getMarkers() {
        return markers;
    }

    public void setMarkers(List<Marker> markers) {
        this.markers = markers;
    }
}
