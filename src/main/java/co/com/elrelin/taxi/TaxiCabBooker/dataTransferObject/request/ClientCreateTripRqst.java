/*
 * A client's request to create a trip, built on the session base. It carries three Locations (the
 * client's real position, the pickup point and the destination), text addresses and destination,
 * notes, payment type, a tip and a ServiceFilter. Callers fill it through setters. Nothing here
 * checks the values or relates the Locations to each other.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Location;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.ServiceFilter;

public class ClientCreateTripRqst extends AbstractSessionRqst {

    /**
     * Kept apart from pickUpLocation, so the two positions can be set to different points.
     */
    private Location clientRealLocation;
    private String destination;
    /**
     * Held alongside the destination string, and neither one is derived from the other.
     */
    private Location destinationLocation;
    /**
     * Boxed, so the tip can be null; unboxing a null tip throws NullPointerException.
     */
    private Double driverTip;
    private ServiceFilter filter;
    private String notes;
    private String paymentType;
    private Location pickUpLocation;
    private String streetAddress1;
    private String streetAddress2;

    public ServiceFilter getFilter() {
        return filter;
    }

    public void setFilter(ServiceFilter filter) {
        this.filter = filter;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Location getClientRealLocation() {
        return clientRealLocation;
    }

    public void setClientRealLocation(Location clientRealLocation) {
        this.clientRealLocation = clientRealLocation;
    }

    public Location getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(Location pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    public String getStreetAddress1() {
        return streetAddress1;
    }

    public void setStreetAddress1(String streetAddress1) {
        this.streetAddress1 = streetAddress1;
    }

    public String getStreetAddress2() {
        return streetAddress2;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.streetAddress2 = streetAddress2;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Returns the boxed value unchanged, so callers that assign it to a primitive double must
     * first handle null.
     */
    public Double getDriverTip() {
        return driverTip;
    }

    public void setDriverTip(Double driverTip) {
        this.driverTip = driverTip;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public Location getDestinationLocation() {
        return destinationLocation;
    }

    public void setDestinationLocation(Location destinationLocation) {
        this.destinationLocation = destinationLocation;
    }


}
