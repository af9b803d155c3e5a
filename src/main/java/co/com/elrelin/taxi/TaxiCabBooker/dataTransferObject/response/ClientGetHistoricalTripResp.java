/*
 * Carries a list of past trips with a creation time stored as a long, each field read and written
 * through one getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.HistoricalTrip;

import java.util.List;

public class ClientGetHistoricalTripResp {

    private long creationTime;
    /**
     * Stays null until setHistoricalTrips is called, because no empty default list is created.
     */
    private List<HistoricalTrip> historicalTrips;

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public List<HistoricalTrip> getHistoricalTrips() {
        return historicalTrips;
    }

    public void setHistoricalTrips(List<HistoricalTrip> historicalTrips) {
        this.historicalTrips = historicalTrips;
    }
}
