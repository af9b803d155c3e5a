/*
 * Answers a nearby search with a message version and the ServiceLocation entries found; msgVer
 * reads 0 and serviceLocations null until set, so an unset list is null rather than empty.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.ServiceLocation;
import java.util.List;

/**
 * The services found near a point.
 */
public class NearbyServiceSearchResp {

    private int msgVer;
    private List<ServiceLocation> serviceLocations;

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public List<ServiceLocation> getServiceLocations() {
        return serviceLocations;
    }

    public void setServiceLocations(List<ServiceLocation> serviceLocations) {
        this.serviceLocations = serviceLocations;
    }
}
