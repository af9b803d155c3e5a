/*
 * Holds an area as a type string plus three nested lists, rings then points then numbers; e.g.
 * coordinates.get(0).get(1) is the second point of the first ring.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

import java.util.List;

/**
 * A GeoJSON area: its type and its rings of points.
 */
public class LocationArea {

    private String type;
    private List<List<List<Double>>> coordinates;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<List<List<Double>>> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(List<List<List<Double>>> coordinates) {
        this.coordinates = coordinates;
    }
}
