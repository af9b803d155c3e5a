package co.com.elrelin.taxi.TaxiCabBooker.common.events;

/**
 * Commands for the parts that run in the background.
 */
public class CommandEvents {

    /**
     * Starts (true) or stops (false) following the device's location.
     */
    public static class RequestStartStop {
        public final boolean start;

        public RequestStartStop(boolean start) {
            this.start = start;
        }
    }
}
