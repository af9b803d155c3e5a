/*
 * Carries a rating of one trip on top of the inherited session fields: a time reference, notes and
 * a map of scores keyed by name.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

import java.util.HashMap;

/**
 * The client rates a finished trip.
 */
public class ClientRateTripEvt extends AbstractSessionRqst {

    private long tripId;
    private long dateTimeReference;
    private String notes;
    /**
     * Declared as HashMap rather than Map, so callers must pass a HashMap; the getter returns the
     * stored map itself, and an unset map stays null.
     */
    private HashMap<String, Double> rateMap;

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public long getDateTimeReference() {
        return dateTimeReference;
    }

    public void setDateTimeReference(long dateTimeReference) {
        this.dateTimeReference = dateTimeReference;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public HashMap<String, Double> getRateMap() {
        return rateMap;
    }

    public void setRateMap(HashMap<String, Double> rateMap) {
        this.rateMap = rateMap;
    }
}
