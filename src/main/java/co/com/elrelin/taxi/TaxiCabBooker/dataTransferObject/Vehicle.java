/*
 * Pairs a vehicle's id, plate and active flag with its SpecVehicle; getSpecs returns the stored
 * object itself, so edits to it change this vehicle's specs.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

/**
 * A vehicle with its plate and its features.
 */
public class Vehicle {

    private long id;
    /**
     * Starts false, so a vehicle is inactive until setActive(true) is called.
     */
    private boolean active;
    private String plate;
    private SpecVehicle specs;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public SpecVehicle getSpecs() {
        return specs;
    }

    public void setSpecs(SpecVehicle specs) {
        this.specs = specs;
    }
}
