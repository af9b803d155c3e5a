package co.com.elrelin.taxi.TaxiCabBooker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.TripState;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.SearchQuery;
import co.com.elrelin.taxi.TaxiCabBooker.tripState.ContentFragmentRate;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static co.com.elrelin.taxi.TaxiCabBooker.MainScreenTest.CALLE_72;
import static co.com.elrelin.taxi.TaxiCabBooker.MainScreenTest.CREATE;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.await;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.backend;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.click;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.map;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Following a trip while the backend stand-in acts as the driver.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    private MainActivity main;
    /**
     * Id of the trip requested in setUp. The tests drive the backend with it, and a request made
     * again is expected to get trip + 1.
     */
    private int trip;

    @Before
    public void setUp() throws Exception {
        StandIns.freshApp();
        main = StandIns.loggedInMainScreen();
        StandIns.requestTrip(main, CALLE_72, "Parque de la 93");
        // Read right after the request, so it names this test's trip.
        trip = backend.lastTripId();
    }

    @After
    public void tearDown() {
        StandIns.closeApp();
    }

    /**
     * Reads a TextView of the main activity as a String. A missing view throws
     * NullPointerException, so where the view may not exist yet, callers wait for it first, as the
     * driver-panel test does.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * When the Session has no current trip, the condition compares the state with null and is
     * simply false, so the wait goes on instead of throwing.
     */
    private void awaitState(String state) {
        await("the trip is " + state, () -> state.equals(Session.getCurrentTrip() == null ? null : Session.getCurrentTrip().getState()));
    }

    @Test
    public void theAssignedDriverIsShownAndFollowed() {
        backend.assignNearestDriver(trip);
        awaitState("ASSIGNED");
        await("the panel shows the driver", () -> main.findViewById(R.id.fullName) != null && text(R.id.fullName).length() > 0);

        assertEquals("Carlos Andrés Rodríguez", text(R.id.fullName));
        assertEquals(main.getString(R.string.phone) + ": 3104567812", text(R.id.contactNumber));
        assertEquals(main.getString(R.string.plate) + ": SXT412", text(R.id.vehiclePlate));
        // Only the shape of the text is checked, because the time of arrival is computed. Any
        // prefix followed by ": ", digits and " min" passes.
        assertTrue(text(R.id.duration).matches(".*: \\d+ min"));
        assertTrue(shown(main.findViewById(R.id.btn_call)));
        assertTrue(shown(main.findViewById(R.id.btn_open_chat)));
        await("the driver's picture is shown", () -> ((ImageView) main.findViewById(R.id.driver_icon)).getDrawable() != null);
        GoogleMap map = map(main);
        List<com.google.android.gms.maps.model.Marker> markers = map.getMarkers();
        // Two markers are expected: the pickup at CALLE_72 and the vehicle at its starting
        // position.
        assertTrue(markers.stream().anyMatch(m -> m.getPosition().equals(CALLE_72)));
        assertTrue(markers.stream().anyMatch(m -> m.getPosition().equals(new LatLng(4.6565, -74.0592))));

        // The current text is kept, so the refresh after the move is detected as any change to it.
        String eta = text(R.id.duration);
        backend.moveDriver(trip, 4.6700, -74.0400);
        await("the vehicle marker moves", () -> map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(new LatLng(4.6700, -74.0400))));
        await("the time of arrival is refreshed", () -> !text(R.id.duration).equals(eta));
        // Back where the other tests expect the driver.
        backend.moveDriver(trip, 4.6565, -74.0592);
    }

    @Test
    public void theCallButtonCallsTheNumberOfTheCity() {
        backend.assignNearestDriver(trip);
        awaitState("ASSIGNED");

        click(main, R.id.btn_call);
        // The first click only asks for CALL_PHONE; until that permission is granted, the click
        // must not start an ACTION_CALL.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(main).getNextStartedActivity().getAction()));
        shadowOf(main).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting is done in two steps, as on a device: Robolectric records the grant, then the
        // activity gets the result with the same request code it asked with.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialled comes from the city in Session, not from the driver's number shown in
        // the panel (3104567812).
        assertEquals("tel:0310000000", call.getDataString());

        // With another city the number changes. The permission is already granted, so this second
        // click starts the call at once.
        Session.setCurrentCity("Valle del Cauca");
        click(main, R.id.btn_call);
        assertEquals("tel:0320000000", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void onArrivalTheClientSaysNotHereOrOnBoardAndTheScreenFollowsTheServer() {
        backend.assignNearestDriver(trip);
        backend.arrive(trip);
        awaitState("ARRIVED");
        assertTrue(shown(main.findViewById(R.id.arrivedButtonContent)));
        // Kept so the test can check later that leaving ARRIVED unregisters this panel from
        // EventBus.
        Fragment assignedPanel = main.getSupportFragmentManager().findFragmentById(R.id.frame_state);

        click(main, R.id.btnNotHere);
        awaitState("ASSIGNED");
        // Runs the work posted to the main looper, such as fragment changes, before checking the
        // EventBus registration.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EventBus.getDefault().isRegistered(assignedPanel));
        assertEquals("ASSIGNED", backend.tripState(trip));
        assertFalse(shown(main.findViewById(R.id.arrivedButtonContent)));

        backend.arrive(trip);
        awaitState("ARRIVED");
        click(main, R.id.btnOnBoard);
        awaitState("ON_BOARD");
        assertEquals("ON_BOARD", backend.tripState(trip));
        // The ON_BOARD update is expected to be the second ClientUpdateStateTripRqst, after the
        // one sent when Not here was clicked.
        JsonObject update = backend.received("co.com.elrelin.taxi.dto.trip.ClientUpdateStateTripRqst").get(1);
        assertEquals(trip, update.get("tripId").getAsInt());
    }

    @Test
    public void aFinishedTripIsRatedAndTheMapComesBackWithNoTrip() {
        // The backend runs through every state without waiting; only the final result, the rating
        // screen, is awaited.
        backend.assignNearestDriver(trip);
        backend.arrive(trip);
        backend.board(trip);
        backend.finish(trip);
        await("the rating screen replaces the map", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ContentFragmentRate);

        // Bar i gets rating i + 2, so the four categories get 2, 3, 4 and 5. Distinct values catch
        // ratings sent under the wrong name.
        int[] bars = {R.id.serviceQualityRate, R.id.driverAppearanceRate, R.id.vehicleStateRate, R.id.fareRate};
        for (int i = 0; i < bars.length; i++) {
            ((RatingBar) main.findViewById(bars[i])).setRating(i + 2);
        }
        click(main, R.id.rateTrip);
        // Lets the rating click's posted work run before the backend is polled.
        shadowOf(Looper.getMainLooper()).idle();

        await("the ratings arrive", () -> !backend.ratingsOf(trip).isEmpty());
        Map<String, Double> ratings = backend.ratingsOf(trip);
        assertEquals(2.0, ratings.get("SERVICE"), 0);
        assertEquals(3.0, ratings.get("APPEARANCE"), 0);
        assertEquals(4.0, ratings.get("VEHICLE"), 0);
        assertEquals(5.0, ratings.get("FARE"), 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ContentFragmentMap);
        assertNull(Session.getCurrentTrip());
    }

    /**
     * Brings tripId to ASSIGNED, has the backend cancel it with the given cause, and returns the
     * dialog once it is showing.
     */
    private AlertDialog cancelledByDriver(int tripId, String cause) {
        backend.assignNearestDriver(tripId);
        awaitState("ASSIGNED");
        backend.cancelByDriver(tripId, cause);
        await("the driver's cancellation is told", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void whenTheDriverCancelsTheClientMayRequestAgainOrNot() {
        AlertDialog dialog = cancelledByDriver(trip, "MECHANICAL_FAILURE");
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.contains(main.getString(R.string.MECHANICAL_FAILURE)));
        assertTrue(message.contains(main.getString(R.string.new_rqst_question)));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer requests again with the same addresses, and the new trip's id is
        // expected to be one more.
        await("the new trip is requested", () -> backend.lastTripId() == trip + 1);
        // The index ties list position to trip id: the create request at position k is expected to
        // have made trip k + 1.
        JsonObject again = backend.received(CREATE).get(backend.lastTripId() - 1);
        assertEquals("Parque de la 93", again.get("destination").getAsString());
        assertEquals("Cl. 72 #10 -", again.get("streetAddress1").getAsString());
        await("the map waits for the new trip", () -> Session.getCurrentTrip().getId() == trip + 1
                && shown(main.findViewById(R.id.request_progress)));

        // Cleared so that cancelledByDriver cannot pick up the first dialog, which is still
        // recorded, as the latest one.
        ShadowAlertDialog.reset();
        dialog = cancelledByDriver(trip + 1, "ASSIGNED_TIMEOUT");
        assertTrue(shadowOf(dialog).getMessage().toString().contains(main.getString(R.string.ASSIGNED_TIMEOUT)));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await("the map returns to REQUEST", () -> shown(main.findViewById(R.id.requestButtonContent)));
    }

    @Test
    public void aCancelledTripWithNoStreetAddressGetsThePlainNotice() {
        backend.assignNearestDriver(trip);
        awaitState("ASSIGNED");
        // An empty SearchQuery leaves the trip with no street address, which is the case that
        // gives the plain notice.
        Session.getCurrentTrip().setSearchQuery(new SearchQuery());
        Session.setOnCancelled(true);

        // The state change is pushed straight into the map fragment instead of going through the
        // backend. The looper is then idled so the dialog gets built.
        ContentFragmentMap.changeTripState(TripState.CANCELLED_DRIVER);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(notice).getMessage().toString().contains(main.getString(R.string.new_rqst_question)));
        assertTrue(shown(main.findViewById(R.id.requestButtonContent)));
    }
}
