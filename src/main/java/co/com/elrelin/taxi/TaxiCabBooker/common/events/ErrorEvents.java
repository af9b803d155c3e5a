package co.com.elrelin.taxi.TaxiCabBooker.common.events;

/**
 * Errors of the server, each one its own event.
 */
public class ErrorEvents {

    public static class UserNotFound {
    }

    public static class InvalidUser {
    }

    public static class InactiveUser {
    }

    public static class PasswordBlockedByAttemps {
    }

    public static class TripNotFound {
    }

    public static class InvalidSessionId {
    }
}
