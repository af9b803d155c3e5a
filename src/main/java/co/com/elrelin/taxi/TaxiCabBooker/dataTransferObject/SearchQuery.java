/*
 * Holds the parameters a trip was searched or booked with: destination and two street-address
 * lines, notes, payment type, a driver tip and a nested ServiceFilter of driver and vehicle
 * preferences. Trip keeps one of these as its searchQuery, and the fields mirror those of
 * ClientCreateTripRqst.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

public class SearchQuery {

    private String destination;
    /**
     * A primitive long, so an unset tip reads as 0 rather than null, unlike the boxed Double tip
     * in ClientCreateTripRqst.
     */
    private long driverTip;
    /**
     * Stored by reference, so changes made to the ServiceFilter after setFilter show through
     * getFilter.
     */
    private ServiceFilter filter;
    private String notes;
    private String paymentType;
    private String streetAddress1;
    private String streetAddress2;

    public long getDriverTip() {
        return driverTip;
    }

    public void setDriverTip(long driverTip) {
        this.driverTip = driverTip;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getStreetAddress1() {
        return streetAddress1;
    }

    public void setStreetAddress1(String streetAddress1) {
        this.streetAddress1 = streetAddress1;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getStreetAddress2() {
        return streetAddress2;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.streetAddress2 = streetAddress2;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public ServiceFilter getFilter() {
        return filter;
    }

    public void setFilter(ServiceFilter filter) {
        this.filter = filter;
    }


}
