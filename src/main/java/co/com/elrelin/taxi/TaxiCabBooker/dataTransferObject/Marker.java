/*
 * Describes one saved pick-up point by address lines, place ids, coordinates, a name and a phone
 * number; each field is read and replaced only through its own getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

/**
 * A favourite pick-up point of the client.
 */
public class Marker {

    private String addressLine1;
    private String addressLine2;
    private long gpCityId;
    private long gpNeighbourhoodId;
    private long gpZoneId;
    /**
     * Boxed Double, unlike the primitive ids, so an unset latitude or longitude reads null rather
     * than 0 and must be checked before it is unboxed into a double.
     */
    private Double latitude;
    private Double longitude;
    private String name;
    /**
     * Stored as a long, so leading zeros, a plus sign or spaces of a phone number are not kept,
     * and an unset phone reads 0.
     */
    private long phone;

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public long getGpCityId() {
        return gpCityId;
    }

    public void setGpCityId(long gpCityId) {
        this.gpCityId = gpCityId;
    }

    public long getGpNeighbourhoodId() {
        return gpNeighbourhoodId;
    }

    public void setGpNeighbourhoodId(long gpNeighbourhoodId) {
        this.gpNeighbourhoodId = gpNeighbourhoodId;
    }

    public long getGpZoneId() {
        return gpZoneId;
    }

    public void setGpZoneId(long gpZoneId) {
        this.gpZoneId = gpZoneId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPhone() {
        return phone;
    }

    public void setPhone(long phone) {
        this.phone = phone;
    }
}
