/*
 * Asks for services around a point: latitude and longitude as doubles, a radius in whole metres as
 * ratioMts, and a ServiceFilter that is null until set, next to the inherited session fields.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.ServiceFilter;

/**
 * Looks for the services within ratioMts metres of a point that match the filters.
 */
public class NearbyServiceSearchRqst extends AbstractSessionRqst {

    private double latitude;
    private double longitude;
    /**
     * An int, so the radius is whole metres; e.g. setRatioMts(1500) asks for services within 1.5
     * km of the point.
     */
    private int ratioMts;
    private ServiceFilter filters;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRatioMts() {
        return ratioMts;
    }

    public void setRatioMts(int ratioMts) {
        this.ratioMts = ratioMts;
    }

    public ServiceFilter getFilters() {
        return filters;
    }

    public void setFilters(ServiceFilter filters) {
        this.filters = filters;
    }
}
