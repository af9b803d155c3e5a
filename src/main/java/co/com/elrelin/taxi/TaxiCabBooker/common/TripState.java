/*
 * Lists the states a taxi trip moves through, including how it was cancelled.
 */
package co.com.elrelin.taxi.TaxiCabBooker.common;

public enum TripState {
    REQUEST, REQUESTED, ASSIGNED, ARRIVED, ON_BOARD, DONE, CANCELLED_CLIENT, CANCELLED_DRIVER, CANCELLED
}
