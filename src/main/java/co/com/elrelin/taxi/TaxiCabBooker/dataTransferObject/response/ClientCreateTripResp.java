/*
 * Carries the reply to a trip creation: a message version and the Trip object itself, held by
 * reference through its getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Trip;

public class ClientCreateTripResp {
    private int msgVer;
    private Trip trip;

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public Trip getTrip() {
        return trip;
    }

    public void setTrip(Trip trip) {
        this.trip = trip;
    }
}
