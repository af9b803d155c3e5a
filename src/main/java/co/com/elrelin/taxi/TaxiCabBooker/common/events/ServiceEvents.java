package co.com.elrelin.taxi.TaxiCabBooker.common.events;

import android.location.Location;

/**
 * What the location part tells the screens.
 */
public class ServiceEvents {

    public static class LocationUpdate {
        public final Location location;

        public LocationUpdate(Location location) {
            this.location = location;
        }
    }
}
