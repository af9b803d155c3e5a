/*
 * Pairs a driver's sid string with a Location, so a position can be reported together with the
 * driver it belongs to.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

public class ServiceLocation {
    private String driverSid;
    private Location location;

    public String getDriverSid() {
        return driverSid;
    }

    public void setDriverSid(String driverSid) {
        this.driverSid = driverSid;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
