package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

/**
 * Asks for the live state of a trip.
 */
public class ClientGetLiveTripRqst extends AbstractSessionRqst {

    private long tripId;

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }
}
