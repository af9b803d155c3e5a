/*
 * Bundles what is recorded about one trip: when it was created, where, who rode, who drove, what
 * was asked for and with which vehicle; each field is set and read through its own accessor pair
 * with no checks.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

/**
 * A finished trip of the client.
 */
public class HistoricalTrip {

    /**
     * A raw long whose unit and epoch are not fixed here; it reads 0 until set.
     */
    private long creationTime;
    private Location location;
    private Client client;
    private Driver driver;
    private SearchQuery searchQuery;
    private Vehicle vehicle;

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public SearchQuery getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(SearchQuery searchQuery) {
        this.searchQuery = searchQuery;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }
}
