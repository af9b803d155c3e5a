/*
 * Enumerates a driver's three possible states.
 */
package co.com.elrelin.taxi.TaxiCabBooker.common;

public enum DriverState {
    AVAILABLE, BUSY, OFF_DUTY
}
