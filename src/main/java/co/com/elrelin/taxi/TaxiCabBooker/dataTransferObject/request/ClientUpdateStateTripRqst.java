/*
 * Sends a trip id and the wanted state string with the inherited session fields; the state is not
 * checked here and is stored exactly as set.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

/**
 * The client moves a trip to another state.
 */
public class ClientUpdateStateTripRqst extends AbstractSessionRqst {

    private long tripId;
    private String state;

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
