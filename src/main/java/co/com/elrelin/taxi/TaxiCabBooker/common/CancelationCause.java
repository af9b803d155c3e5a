package co.com.elrelin.taxi.TaxiCabBooker.common;

/**
 * Why a trip was cancelled: the driver's causes first, then the client's.
 */
public enum CancelationCause {
    MECHANICAL_FAILURE, INVALID_ADDRESS, USER_DOESNT_ANSWER, CONGESTION_ON_THE_ROAD, DRUNK_USER, BRING_PET,
    USER_IS_NOT_HERE, VEHICLE_FROM_OTHER_COMPANY, ASSIGNED_TIMEOUT,
    PLATE_DOESNT_MATCH, ITS_NOT_THE_DRIVER, IT_TAKES_TOO_MUCH_TIME, USER_DOESNT_REQUIRE_VEHICLE
}
