/*
 * A single bus subscriber turns ServerError events with known codes into dedicated events. It is
 * registered with priority 1, so it runs before default-priority subscribers. For a recognised
 * code it cancels further delivery of the raw error and posts the specific event; other codes pass
 * through untouched. None of this happens until getInstance is first called.
 */
package co.com.elrelin.taxi.TaxiCabBooker.common;

import co.com.elrelin.taxi.TaxiCabBooker.common.events.ErrorEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.WebSocketEvents;

import de.greenrobot.event.EventBus;

/**
 * Turns the server errors that have a code of their own into their events. It hears each
 * ServerError before the screens do, and the screens get only the errors it does not know.
 */
public class ErrorHandler {

    public static final int INVALID_SESSION_ID = 1001;
    public static final int USER_INACTIVE = 2002;
    public static final int USER_PASSWORD_NOT_VALID = 2003;
    public static final int PASSWORD_BLOCKED_BY_ATTEMPTS = 2010;
    public static final int TRIP_NOT_FOUND = 3001;

    private static ErrorHandler instance = null;

    /**
     * The instance is created and registered once; synchronized so concurrent callers cannot
     * register two handlers.
     */
    public static synchronized ErrorHandler getInstance() {
        if (instance == null) {
            instance = new ErrorHandler();
            EventBus.getDefault().register(instance, 1);
        }
        return instance;
    }

    /**
     * This runs on the posting thread, which is what cancelEventDelivery requires.
     */
    public void onEvent(WebSocketEvents.ServerError event) {
        Object errorEvent;
        switch (event.obj.getCode()) {
            case INVALID_SESSION_ID:
                errorEvent = new ErrorEvents.InvalidSessionId();
                break;
            case USER_INACTIVE:
                errorEvent = new ErrorEvents.InactiveUser();
                break;
            case USER_PASSWORD_NOT_VALID:
                errorEvent = new WebSocketEvents.UserPasswordNotValid();
                break;
            case PASSWORD_BLOCKED_BY_ATTEMPTS:
                errorEvent = new ErrorEvents.PasswordBlockedByAttemps();
                break;
            case TRIP_NOT_FOUND:
                errorEvent = new ErrorEvents.TripNotFound();
                break;
            default:
                // Returning before the cancel lets the ServerError reach the remaining
                // subscribers.
                return;
        }
        // The cancel comes first so lower-priority subscribers do not also handle the raw error;
        // then the replacement is posted.
        EventBus.getDefault().cancelEventDelivery(event);
        EventBus.getDefault().post(errorEvent);
    }
}
