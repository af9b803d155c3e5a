package co.com.elrelin.taxi.TaxiCabBooker;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Marker;
import java.util.List;

/**
 * The client details the app sends: its favourite pick-up points.
 */
public class ClientDetail {

    private List<Marker> markers;

    public List<Marker> getMarkers() {
        return markers;
    }

    public void setMarkers(List<Marker> markers) {
        this.markers = markers;
    }
}
