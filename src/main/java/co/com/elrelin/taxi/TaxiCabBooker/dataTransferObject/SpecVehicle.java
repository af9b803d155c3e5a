/*
 * Lists a vehicle's build data (codes, maker, model, year, colour, fuel, engine size) and its
 * comfort features as a plain bean; boolean features use is-getters, the rest get-getters, and
 * each setter stores its value unchanged.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

/**
 * Features of a vehicle that a service filter can ask for.
 */
public class SpecVehicle {

    /**
     * The boolean flags start false, so a spec built without calling their setters says the
     * vehicle lacks air conditioning, a large trunk, a luggage carrier and VIP status.
     */
    private boolean airConditioning;
    /**
     * chassisCode, engineCode and serialCode are separate strings with no format check, and any of
     * them may be null.
     */
    private String chassisCode;
    private String color;
    /**
     * An int whose unit is not fixed here; it reads 0 until set.
     */
    private int cylinderCapacity;
    private String engineCode;
    private String fuelType;
    private boolean largeTrunk;
    private boolean luggageCarrier;
    private String manufacturer;
    private String model;
    /**
     * Reads 0 until set and nothing here rejects zero or negative counts, so 0 can mean either
     * unset or a stored zero.
     */
    private int passengerCapacity;
    private String serialCode;
    private boolean vip;
    /**
     * A plain int with no range check; 0 until set.
     */
    private int year;

    public boolean isAirConditioning() {
        return airConditioning;
    }

    public void setAirConditioning(boolean airConditioning) {
        this.airConditioning = airConditioning;
    }

    public String getChassisCode() {
        return chassisCode;
    }

    public void setChassisCode(String chassisCode) {
        this.chassisCode = chassisCode;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getCylinderCapacity() {
        return cylinderCapacity;
    }

    public void setCylinderCapacity(int cylinderCapacity) {
        this.cylinderCapacity = cylinderCapacity;
    }

    public String getEngineCode() {
        return engineCode;
    }

    public void setEngineCode(String engineCode) {
        this.engineCode = engineCode;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public boolean isLargeTrunk() {
        return largeTrunk;
    }

    public void setLargeTrunk(boolean largeTrunk) {
        this.largeTrunk = largeTrunk;
    }

    public boolean isLuggageCarrier() {
        return luggageCarrier;
    }

    public void setLuggageCarrier(boolean luggageCarrier) {
        this.luggageCarrier = luggageCarrier;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getPassengerCapacity() {
        return passengerCapacity;
    }

    public void setPassengerCapacity(int passengerCapacity) {
        this.passengerCapacity = passengerCapacity;
    }

    public String getSerialCode() {
        return serialCode;
    }

    public void setSerialCode(String serialCode) {
        this.serialCode = serialCode;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
