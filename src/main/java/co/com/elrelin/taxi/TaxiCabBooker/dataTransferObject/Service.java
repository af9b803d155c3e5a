/*
 * Ties a driver to a vehicle with an id, a state string and a position; the getters return the
 * very objects the setters stored, so changes made through them show up here.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

/**
 * A driver on duty with the vehicle and the place it is at.
 */
public class Service {

    private Driver driver;
    private long id;
    /**
     * A free String: no set of allowed states is checked here.
     */
    private String state;
    private Location location;
    private Vehicle vehicle;

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }
}
