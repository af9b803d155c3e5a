/*
 * Holds one trip as a bean: client, driver and vehicle objects, a Location, the SearchQuery it
 * came from, and scalar fields such as state, eta, service id and cancellation cause. Each setter
 * stores its value as given, except that setId also logs a stack trace for an id of 0. Whether a
 * verification code is needed is computed from platform on each call, while verifiedCode is a
 * separate flag that callers set.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

public class Trip {

    private String cancellationCause;
    private Client client;
    private Driver driver;
    /**
     * Boxed, so an unset eta reads as null rather than 0.
     */
    private Long eta;
    private String gpNeighbourhoodName;
    private String gpZoneSName;
    private int id;
    private Location location;
    private int msgVer;
    private String platform;
    private SearchQuery searchQuery;
    private long serviceId;
    private String state;
    private Vehicle vehicle;
    private boolean neededVerificationCode = true;
    /**
     * Starts false, and only setVerifiedCode changes it.
     */
    private boolean verifiedCode = false;

    /**
     * Works this out from platform on every call, with exact, case-sensitive matches: "RF" gives
     * true, and any value other than "IVR", "RF" or "EMI" gives false. A null platform makes the
     * first equals call throw NullPointerException.
     */
    public boolean isNeededVerificationCode(){
        return getPlatform().equals("IVR") || getPlatform().equals("RF") || getPlatform().equals("EMI");
    }

    public boolean isVerifiedCode() {
        return verifiedCode;
    }

    public void setVerifiedCode(boolean verifiedCode) {
        this.verifiedCode = verifiedCode;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getGpNeighbourhoodName() {
        return gpNeighbourhoodName;
    }

    public void setGpNeighbourhoodName(String gpNeighbourhoodName) {
        this.gpNeighbourhoodName = gpNeighbourhoodName;
    }

    public String getGpZoneSName() {
        return gpZoneSName;
    }

    public void setGpZoneSName(String gpZoneSName) {
        this.gpZoneSName = gpZoneSName;
    }

    public SearchQuery getSearchQuery() {
        return searchQuery;
    }

    public void setSearchQuery(SearchQuery searchQuery) {
        this.searchQuery = searchQuery;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        // An id of 0 is still stored. It only prints a stack trace of the current call path to
        // standard error, and no exception reaches the caller.
        if(id == 0){
            try {
                throw new Throwable();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        this.id = id;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getCancellationCause() {
        return cancellationCause;
    }

    public void setCancellationCause(String cancellationCause) {
        this.cancellationCause = cancellationCause;
    }

    public Long getEta() {
        return eta;
    }

    public void setEta(Long eta) {
        this.eta = eta;
    }
}
