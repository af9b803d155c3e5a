/*
 * Robolectric tests of the main screen and the trip request flow. Each test starts from
 * StandIns.freshApp() and logs in to MainActivity. It drives the screen with clicks, camera moves
 * and device fixes, then checks the requests the backend received, plus what the map, Session and
 * the views show. Before an action, a test counts the requests of a class so far, and the wait
 * then looks for one more. The cases cover the location permission, camera following, nearby-taxi
 * searches and filters, requesting with a held Maps server, cancelling, resuming an open trip, and
 * which trip states draw the route.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.Manifest;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabBooker.common.JsonWebSocketTranslator;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.TripState;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.GoogleMapsEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabBooker.tripState.ContentFragmentCancelTrip;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.await;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.backend;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.click;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.map;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.next;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.shown;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: map, location, nearby taxis, filters, requesting, cancelling, resuming.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Pick-up point shared with ChatTest; in the created trip it is checked as a GeoJSON point,
     * longitude first.
     */
    static final LatLng CALLE_72 = new LatLng(4.6561, -74.0586);
    /**
     * Class name of the create-trip request, used for counting and reading what the backend
     * received.
     */
    static final String CREATE = "co.com.elrelin.taxi.dto.trip.ClientCreateTripRqst";

    @Before
    public void setUp() throws Exception {
        StandIns.freshApp();
    }

    @After
    public void tearDown() {
        StandIns.closeApp();
    }

    /**
     * Most recent request of that class; with none received the get fails, so callers wait for it
     * first.
     */
    private static JsonObject last(String className) {
        List<JsonObject> received = backend.received(className);
        return received.get(received.size() - 1);
    }

    /**
     * Counts the searches so far, moves the camera to target at zoom 17, and advances the main
     * looper by 5 s so a search posted after the move can run. It then waits up to 5000 ms for one
     * more search.
     */
    private static void searchAround(MainActivity main, LatLng target) {
        int searches = backend.received("co.com.elrelin.taxi.dto.tracking.NearbyServiceSearchRqst").size();
        map(main).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target, 17, 0, 0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.tracking.NearbyServiceSearchRqst", searches + 1, 5000));
    }

    @Test
    public void theMainScreenHoldsTheMapAndAsksForTheLocationPermission() {
        MainActivity main = StandIns.loggedInMainScreenAsIs();

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ContentFragmentMap);
        // The fine-location permission must be among those the activity last requested.
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void theFirstFixMovesTheCameraAndTheSessionFollowsTheDevice() {
        MainActivity main = StandIns.loggedInMainScreen();
        GoogleMap map = map(main);

        // The first fix centres the camera on it, latitude 4.6540, at zoom 17.
        StandIns.deviceAt(main, new LatLng(4.6540, -74.0600));
        assertEquals(4.6540, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);

        // A later fix updates Session's location but leaves the camera at the first fix's
        // latitude.
        StandIns.deviceAt(main, new LatLng(4.6600, -74.0550));
        assertEquals(new LatLng(4.6600, -74.0550), Session.getCurrentLocation());
        assertEquals(4.6540, map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void nearbyTaxisAreSearchedAroundTheMapCentreAndFollowTheReplies() {
        MainActivity main = StandIns.loggedInMainScreen();
        GoogleMap map = map(main);

        searchAround(main, CALLE_72);
        JsonObject search = last("co.com.elrelin.taxi.dto.tracking.NearbyServiceSearchRqst");
        assertEquals(CALLE_72.latitude, search.get("latitude").getAsDouble(), 1e-9);
        // The search sends the map centre and a radius of 1000 metres.
        assertEquals(1000, search.get("ratioMts").getAsInt());
        // The backend's reply for Calle 72 is drawn as 4 markers.
        await("the taxis near the Calle 72 are drawn", () -> map.getMarkers().size() == 4);

        // A search around Cali must replace the markers rather than add to them: 2 remain, the
        // first below latitude 4.
        searchAround(main, new LatLng(3.4530, -76.5330));
        await("the ones in Cali replace them", () -> map.getMarkers().size() == 2
                && map.getMarkers().get(0).getPosition().latitude < 4);
    }

    @Test
    public void theFiltersSetWhatTheSearchSendsAndTheHeaderFoldsThePanel() {
        MainActivity main = StandIns.loggedInMainScreen();
        ((Spinner) main.findViewById(R.id.genderSpinner)).setSelection(2);
        ((Spinner) main.findViewById(R.id.languageSpinner)).setSelection(2);
        for (int box : new int[]{R.id.radioAirConditioner, R.id.radioVehicleVip, R.id.radioTrunk, R.id.radioGrill}) {
            click(main, box);
        }
        // The grill box is clicked a second time after all four were ticked, so it ends unticked
        // while the other three stay ticked.
        click(main, R.id.radioGrill);
        // Advances the looper 100 ms so the spinner and box changes are applied before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        searchAround(main, CALLE_72);
        JsonObject filters = last("co.com.elrelin.taxi.dto.tracking.NearbyServiceSearchRqst").getAsJsonObject("filters");
        // Selection 2 in the gender and language spinners is sent as F and en.
        assertEquals("F", filters.get("driverGender").getAsString());
        assertEquals("en", filters.get("driverLanguage").getAsString());
        assertTrue(filters.get("vehicleAirConditioning").getAsBoolean());
        assertTrue(filters.get("vehicleVip").getAsBoolean());
        assertTrue(filters.get("vehicleLargeTrunk").getAsBoolean());
        // An unticked box is left out of the filters instead of being sent as false.
        assertFalse(filters.has("vehicleLuggageCarrier"));

        // The panel starts with a fixed positive height; one header click sets it to MATCH_PARENT
        // and a second brings back a positive height.
        LinearLayout.LayoutParams panel = (LinearLayout.LayoutParams) main.findViewById(R.id.frame_state).getLayoutParams();
        assertTrue(panel.height > 0);
        click(main, R.id.tittlePn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LinearLayout.LayoutParams.MATCH_PARENT, main.findViewById(R.id.frame_state).getLayoutParams().height);
        click(main, R.id.tittlePn);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.frame_state).getLayoutParams().height > 0);
    }

    @Test
    public void requestingSendsThePickUpDestinationTipReferenceFilterAndTheNewFavourite() throws Exception {
        MainActivity main = StandIns.loggedInMainScreen();
        StandIns.deviceAt(main, CALLE_72);
        map(main).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(CALLE_72, 17, 0, 0)));
        // The Maps answers wait until the screen is seen not to wait for them.
        CountDownLatch answer = new CountDownLatch(1);
        // A server on a free loopback port forwards each request path to the Maps base URL.
        // Non-place requests block on the latch for up to 5 s.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.setExecutor(Executors.newCachedThreadPool());
        held.createContext("/", exchange -> {
            try {
                // Place requests pass straight through, so pickPlace can finish while the latch is
                // still closed.
                if (!exchange.getRequestURI().getPath().contains("/place/")) {
                    answer.await(5, TimeUnit.SECONDS);
                }
                byte[] body = new URL(StandIns.maps.getBaseUrl() + exchange.getRequestURI()).openStream().readAllBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (InterruptedException e) {
                // Wraps the interruption in IOException, the only checked exception the handler
                // may throw.
                throw new IOException(e);
            }
            exchange.close();
        });
        held.start();
        // The maps_base_url preference points the app at the held server; commit writes it at
        // once, before the request screen opens.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("maps_base_url", "http://127.0.0.1:" + held.getAddress().getPort()).commit();
        click(main, R.id.btnRequest);
        RequestTripActivity request = (RequestTripActivity) next(main);
        // When the request screen opens, Session's pick-up location is CALLE_72 and the address
        // field is still empty.
        assertEquals(CALLE_72, Session.getPickUpLocation());
        EditText pickUp = (EditText) request.findViewById(R.id.pickUpPoint);
        TextView duration = (TextView) request.findViewById(R.id.duration);
        assertEquals("", pickUp.getText().toString());

        StandIns.pickPlace(request, "Parque de la 93");
        // While the directions answer is held, no duration is shown yet.
        assertEquals("", duration.getText().toString());
        // Releasing the latch lets the held Maps answers through, after which address, duration
        // and distance appear.
        answer.countDown();
        await("the address is found", () -> "Cl. 72 #10 -".equals(pickUp.getText().toString()));
        await("the time is shown", () -> duration.getText().toString().startsWith("Tiempo aproximado: "));
        assertTrue(((TextView) request.findViewById(R.id.distance)).getText().toString().startsWith("Distancia: "));
        // The held server is stopped once its answers have been used.
        held.stop(0);
        type(request, R.id.reference, "Portería norte");
        type(request, R.id.tip, "2500");
        // Tapping the empty favourite toggle lets the pick-up point be named, so it is saved as
        // favourite "Oficina" with the request.
        click(request, R.id.favoriteEmpty);
        type(request, R.id.namePickUpPoint, "Oficina");
        // Both counts are taken before the request so the waits below expect exactly one more of
        // each.
        int favourites = backend.received("co.com.elrelin.taxi.dto.user.UpdateMyClientDetailRqst").size();
        int created = backend.received(CREATE).size();
        click(request, R.id.requestTaxibtn);

        assertTrue(backend.awaitReceived(CREATE, created + 1, 5000));
        JsonObject trip = last(CREATE);
        // GeoJSON coordinates put longitude before latitude, hence the order of CALLE_72's fields
        // here.
        assertEquals(Arrays.asList(CALLE_72.longitude, CALLE_72.latitude), Arrays.asList(
                trip.getAsJsonObject("pickUpLocation").getAsJsonArray("coordinates").get(0).getAsDouble(),
                trip.getAsJsonObject("pickUpLocation").getAsJsonArray("coordinates").get(1).getAsDouble()));
        assertEquals("Parque de la 93", trip.get("destination").getAsString());
        assertTrue(trip.has("destinationLocation"));
        // The typed tip "2500" is sent as the number 2500.0 in driverTip.
        assertEquals(2500.0, trip.get("driverTip").getAsDouble(), 0);
        assertEquals("Portería norte", trip.get("streetAddress2").getAsString());
        assertTrue(trip.getAsJsonObject("filter").get("serviceAvailable").getAsBoolean());
        // The new favourite goes out as a separate UpdateMyClientDetailRqst whose first marker is
        // named Oficina.
        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.user.UpdateMyClientDetailRqst", favourites + 1, 5000));
        assertEquals("Oficina", last("co.com.elrelin.taxi.dto.user.UpdateMyClientDetailRqst")
                .getAsJsonObject("clientDetail").getAsJsonArray("markers").get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void theCreatedTripClosesTheRequestAndTheMapWaitsForItsDriver() {
        MainActivity main = StandIns.loggedInMainScreen();

        StandIns.requestTrip(main, CALLE_72, "Parque de la 93");

        GoogleMap map = map(main);
        // Session now holds the backend's newest trip, in REQUESTED state.
        assertEquals(backend.lastTripId(), Session.getCurrentTrip().getId());
        assertEquals("REQUESTED", Session.getCurrentTrip().getState());
        assertTrue(shown(main.findViewById(R.id.request_progress)));
        assertTrue(shown(main.findViewById(R.id.cancelButtonContent)));
        // While waiting, the map stops scrolling, draws one route polyline and puts its first
        // marker at the route's last point.
        assertFalse(map.getUiSettings().isScrollGesturesEnabled());
        assertEquals(1, map.getPolylines().size());
        assertEquals(Session.getLines().get(Session.getLines().size() - 1), map.getMarkers().get(0).getPosition());
    }

    @Test
    public void theClientCancelsWithAReasonAndARefusalIsShown() {
        MainActivity main = StandIns.loggedInMainScreen();
        StandIns.requestTrip(main, CALLE_72, null);
        int trip = backend.lastTripId();

        // The first cancel tap only opens the confirm container; btnCancel closes it and the
        // cancel button returns.
        click(main, R.id.btnCancelTrip);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main.findViewById(R.id.cancelButtonContainer)));
        click(main, R.id.btnCancel);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main.findViewById(R.id.cancelButtonContent)));

        click(main, R.id.btnCancelTrip);
        shadowOf(Looper.getMainLooper()).idle();
        int cancels = backend.received("co.com.elrelin.taxi.dto.trip.ClientCancelTripRqst").size();
        // Accept before any reason is chosen; the exact count checked below shows that only the
        // Accept after a reason sends a ClientCancelTripRqst.
        click(main, R.id.btnAccept);
        click(main, R.id.radioItTakesTooMuchTime);
        // Choosing the radio stores its reason name in the static SelectedOption.
        assertEquals("IT_TAKES_TOO_MUCH_TIME", ContentFragmentCancelTrip.SelectedOption);
        click(main, R.id.btnAccept);
        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.trip.ClientCancelTripRqst", cancels + 1, 5000));
        assertEquals(cancels + 1, backend.received("co.com.elrelin.taxi.dto.trip.ClientCancelTripRqst").size());
        await("the map returns to REQUEST", () -> shown(main.findViewById(R.id.requestButtonContent)));
        // The backend records the trip as cancelled by the client, and Session's current trip is
        // cleared.
        assertEquals("CANCELLED_CLIENT", backend.tripState(trip));
        assertNull(Session.getCurrentTrip());

        StandIns.requestTrip(main, CALLE_72, null);
        int arrived = backend.lastTripId();
        backend.assignNearestDriver(arrived);
        // Once the driver has arrived, a cancel with a reason is refused and the
        // msg_trip_cancel_not_possible toast appears.
        backend.arrive(arrived);
        await("the driver arrives", () -> "ARRIVED".equals(Session.getCurrentTrip().getState()));
        click(main, R.id.btnCancelTrip);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.radioPlateDoesntMatch);
        click(main, R.id.btnAccept);
        await("the refusal is shown", () -> main.getString(R.string.msg_trip_cancel_not_possible).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTripLeftOpenIsAskedForAndShownWhenTheMapOpens() throws Exception {
        MainActivity main = StandIns.loggedInMainScreen();
        StandIns.requestTrip(main, CALLE_72, null);
        int trip = backend.lastTripId();
        backend.assignNearestDriver(trip);
        await("the driver is taken into the trip", () -> "ASSIGNED".equals(Session.getCurrentTrip().getState()));
        StandIns.closeApp();
        // Session's currentTrip is cleared by reflection, so the new MainActivity has to ask the
        // backend for the live trip, sending this trip's id.
        StandIns.setStatic(Session.class, "currentTrip", null);
        int asked = backend.received("co.com.elrelin.taxi.dto.trip.ClientGetLiveTripRqst").size();

        MainActivity again = StandIns.start(MainActivity.class);

        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.trip.ClientGetLiveTripRqst", asked + 1, 5000));
        assertEquals(trip, last("co.com.elrelin.taxi.dto.trip.ClientGetLiveTripRqst").get("tripId").getAsInt());
        // The view shows the assigned trip once its fullName field exists and holds text.
        await("the assigned trip is shown", () -> again.findViewById(R.id.fullName) != null
                && ((TextView) again.findViewById(R.id.fullName)).getText().length() > 0);
    }

    @Test
    public void anEmptyOrWrongTipIsSentAsZeroAndAnAddressWithoutHyphenStaysWhole() {
        StandIns.loggedInMainScreen();
        Session.setPickUpLocation(CALLE_72);
        // Each pair is the typed tip and the driverTip expected: empty and non-numeric text both
        // go out as 0.0, and 1500.5 stays as typed.
        for (String[] tip : new String[][]{{"", "0.0"}, {"diez", "0.0"}, {"1500.5", "1500.5"}}) {
            // A new request screen each round, with the pick-up location set in Session above.
            RequestTripActivity request = StandIns.start(RequestTripActivity.class);
            type(request, R.id.tip, tip[0]);
            int created = backend.received(CREATE).size();
            click(request, R.id.requestTaxibtn);
            assertTrue(backend.awaitReceived(CREATE, created + 1, 5000));
            assertEquals(tip[1], last(CREATE).get("driverTip").getAsString());
        }

        RequestTripActivity request = StandIns.start(RequestTripActivity.class);
        // A GetDirection event on the default EventBus fills the pick-up field, and an address
        // with no hyphen is shown in full.
        EventBus.getDefault().post(new GoogleMapsEvents.GetDirection("Avenida Jiménez"));
        assertEquals("Avenida Jiménez", ((EditText) request.findViewById(R.id.pickUpPoint)).getText().toString());
    }

    @Test
    public void theRouteIsDrawnOnlyInItsFourStates() throws Exception {
        StandIns.loggedInMainScreen();
        // Only these four states are expected to draw the route.
        List<TripState> drawn = Arrays.asList(TripState.REQUESTED, TripState.ASSIGNED, TripState.ARRIVED, TripState.ON_BOARD);
        for (TripState state : TripState.values()) {
            if (state == TripState.DONE) {
                continue; // the rating screen takes the map's place
            }
            // Each round closes the app first, so MainActivity starts again with this state's trip
            // in Session.
            StandIns.closeApp();
            // The trip is decoded from JSON with the pick-up and driver locations as GeoJSON
            // points and a driver picture under the Maps pictures URL.
            Session.setCurrentTrip((Trip) JsonWebSocketTranslator.decodeJson("co.com.elrelin.taxi.dto.persistent.Trip", new JSONObject(
                    "{\"id\":5,\"state\":\"" + state + "\",\"platform\":\"APP\",\"driver\":{\"picture\":\"" + StandIns.maps.getPicturesBaseUrl() + "driver101.png\"},\"client\":{\"pickUpLocation\":{\"type\":\"Point\",\"coordinates\":[-74.0586,4.6561]}},"
                            + "\"location\":{\"type\":\"Point\",\"coordinates\":[-74.0592,4.6565]}}")));
            AppSettings.setTripOpen("");
            // The route is two points, from CALLE_72 to the Calle 93 area.
            Session.setLines(new ArrayList<>(Arrays.asList(CALLE_72, new LatLng(4.6766, -74.0483))));

            GoogleMap map = map(StandIns.start(MainActivity.class));

            // The state name is the failure message: one polyline for the four listed states, none
            // for the others.
            assertEquals(state.name(), drawn.contains(state) ? 1 : 0, map.getPolylines().size());
        }
    }
}
