/*
 * Wraps a single Trip so that an updated trip can be passed on as one event object.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Trip;

public class LiveTripUpdatedEvt {

    private Trip tripUpdated;

    public Trip getTripUpdated() {
        return tripUpdated;
    }

    public void setTripUpdated(Trip tripUpdated) {
        this.tripUpdated = tripUpdated;
    }
}
