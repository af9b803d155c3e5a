package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject;

import com.google.android.gms.maps.model.Marker;

/**
 * The map marker of a nearby vehicle, with the mark used to sweep the ones that left.
 */
public class VehicleMarker {

    private Boolean active;
    private Marker vehicle;

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Marker getVehicle() {
        return vehicle;
    }

    public void setVehicle(Marker vehicle) {
        this.vehicle = vehicle;
    }
}
