/*
 * Adds a trip id, a cause and free notes to the session fields inherited from AbstractSessionRqst,
 * each stored as given by its setter.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

/**
 * The client cancels a trip, with the cause.
 */
public class ClientCancelTripRqst extends AbstractSessionRqst {

    /**
     * Reads 0 until setTripId is called.
     */
    private long tripId;
    private String cause;
    private String notes;

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
