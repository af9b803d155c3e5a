/*
 * Returns a message version and the list of Trip objects still live for the client; the getter
 * hands back the stored list, which stays null if none was set.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Trip;
import java.util.List;

/**
 * The live trips of the client.
 */
public class ClientGetLiveTripResp {

    private int msgVer;
    private List<Trip> liveTrips;

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public List<Trip> getLiveTrips() {
        return liveTrips;
    }

    public void setLiveTrips(List<Trip> liveTrips) {
        this.liveTrips = liveTrips;
    }
}
