package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

import java.util.List;

/**
 * A GeoJSON point: its type ("Point") and its coordinates, longitude first.
 */
public class Location {

    private String type;
    private List<Double> coordinates;

    public String getPoint() {
        return type;
    }

    public void setPoint(String type) {
        this.type = type;
    }

    public List<Double> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<Double> coordinates) {
        this.coordinates = coordinates;
    }
}
