/*
 * Holds a client's identity, contact data and pick-up place as a plain bean: each private field
 * has one getter and one setter that read or replace it with no checks, so any object field may be
 * null and the two long ids read 0 until set.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

/**
 * The client of a trip and where to pick it up.
 */
public class Client {

    private String state;
    private String contactNumber;
    private String fullName;
    private long id;
    private String nickName;
    private Location pickUpLocation;
    /**
     * Kept apart from pickUpLocation: that one is a single point, this one a shape whose
     * coordinates nest rings of points, and a client may carry either, both or neither.
     */
    private LocationArea pickUpLocationArea;
    private long serviceId;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Location getPickUpLocation() {
        return pickUpLocation;
    }

    public void setPickUpLocation(Location pickUpLocation) {
        this.pickUpLocation = pickUpLocation;
    }

    public LocationArea getPickUpLocationArea() {
        return pickUpLocationArea;
    }

    public void setPickUpLocationArea(LocationArea pickUpLocationArea) {
        this.pickUpLocationArea = pickUpLocationArea;
    }

    public long getServiceId() {
        return serviceId;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }
}
