package co.com.elrelin.taxi.TaxiCabBooker.common.events;

import co.com.elrelin.taxi.TaxiCabBooker.common.TripState;

public class TripStateEvents {

    public static class ChangStateTrip {
        public final TripState state;

        public ChangStateTrip(TripState state) {
            this.state = state;
        }
    }

    /**
     * True gives the state panel as much room as the map; false collapses it.
     */
    public static class showCollapseTrip {
        public final boolean state;

        public showCollapseTrip(boolean state) {
            this.state = state;
        }
    }
}
