/*
 * Lists the driver and vehicle conditions a trip request can ask for: driver gender and language,
 * plus vehicle flags for air conditioning, large trunk, luggage carrier and VIP. SearchQuery and
 * ClientCreateTripRqst each carry one as their filter. The setters store values as given, with no
 * checks.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

public class ServiceFilter {

    private String driverGender;
    private String driverLanguage;
    /**
     * Each vehicle flag is a boxed Boolean, so it can be null as well as true or false; all four
     * start as null.
     */
    private Boolean vehicleAirConditioning;
    private Boolean vehicleLargeTrunk;
    private Boolean vehicleLuggageCarrier;
    private Boolean vehicleVip;
    /**
     * The only field with a starting value: a new filter reads true here until setServiceAvailable
     * replaces it, and that setter also accepts null.
     */
    private Boolean serviceAvailable = true;

    public Boolean getVehicleAirConditioning() {
        return vehicleAirConditioning;
    }

    public void setVehicleAirConditioning(Boolean vehicleAirConditioning) {
        this.vehicleAirConditioning = vehicleAirConditioning;
    }

    public Boolean getVehicleLargeTrunk() {
        return vehicleLargeTrunk;
    }

    public void setVehicleLargeTrunk(Boolean vehicleLargeTrunk) {
        this.vehicleLargeTrunk = vehicleLargeTrunk;
    }

    public Boolean getVehicleVip() {
        return vehicleVip;
    }

    public void setVehicleVip(Boolean vehicleVip) {
        this.vehicleVip = vehicleVip;
    }

    public Boolean getVehicleLuggageCarrier() {
        return vehicleLuggageCarrier;
    }

    public void setVehicleLuggageCarrier(Boolean vehicleLuggageCarrier) {
        this.vehicleLuggageCarrier = vehicleLuggageCarrier;
    }

    public String getDriverLanguage() {
        return driverLanguage;
    }

    public void setDriverLanguage(String driverLanguage) {
        this.driverLanguage = driverLanguage;
    }

    public String getDriverGender() {
        return driverGender;
    }

    public void setDriverGender(String driverGender) {
        this.driverGender = driverGender;
    }

    public Boolean getServiceAvailable() {
        return serviceAvailable;
    }

    public void setServiceAvailable(Boolean serviceAvailable) {
        this.serviceAvailable = serviceAvailable;
    }
}
