package co.com.elrelin.taxi.TaxiCabBooker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.common.ErrorHandler;
import co.com.elrelin.taxi.TaxiCabBooker.common.HashTools;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketFactory;

import com.facebook.AccessToken;
import com.google.android.gms.location.places.ui.PlacePickerStandInActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.BackendServer;
import standin.MapsWebServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two server stand-ins, started once for all tests, and what each test needs to start the
 * app against them as a fresh process would.
 */
public class StandIns {

    public static final MapsWebServer maps;
    public static final BackendServer backend;

    static {
        try {
            maps = new MapsWebServer(0).start();
            backend = new BackendServer(0, maps.getPicturesBaseUrl()).start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final ArrayList<ActivityController<?>> started = new ArrayList<>();
    private static int accounts = 0;

    /**
     * Points the app's settings at the stand-ins and forgets the state of the last test's app.
     */
    public static void freshApp() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("websocket_protocol", "ws")
                .putString("websocket_server", "127.0.0.1")
                .putString("websocket_port", String.valueOf(backend.getPort()))
                .putString("websocket_path", "")
                .putString("maps_base_url", maps.getBaseUrl())
                .commit();
        Field factory = WebSocketFactory.class.getDeclaredField("ourInstance");
        factory.setAccessible(true);
        if (factory.get(null) != null) {
            ((WebSocketFactory) factory.get(null)).getmWebSocketClient().disconnect();
        }
        factory.set(null, null);
        // The drivers of the last test's trips go back on duty.
        for (int trip = 1; trip <= backend.lastTripId(); trip++) {
            if (!backend.cancelByDriver(trip, "CONGESTION_ON_THE_ROAD")) {
                backend.finish(trip);
            }
        }
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(ErrorHandler.class, "instance", null);
        setStatic(Session.class, "mChat", new Chat());
        Session.setCurrentUserData(null);
        Session.setClientDetail(null);
        Session.setSelectedMarker(null);
        Session.setCurrentLocation(null);
        Session.setPreviousLocationInfo(null);
        Session.setStarted(false);
        Session.setLines(new ArrayList<>());
        setStatic(Session.class, "currentTrip", null);
        AccessToken.setCurrentAccessToken(null);
        await("the socket opens", () -> WebSocketFactory.getInstance().getmWebSocketClient().isOpen());
    }

    /**
     * Destroys what the test started, so nothing of it hears the next test's events.
     */
    public static void closeApp() {
        for (ActivityController<?> controller : started) {
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException alreadyThere) {
                    // the activity was already past this step
                }
            }
        }
        started.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /**
     * Starts the activity that the given one started last, as the system would.
     */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("an activity was started", intent != null);
        ActivityController<?> previous = controllerOf(from);
        if (previous != null && !from.isFinishing()) {
            previous.pause().stop();
        }
        return start(screenClass(intent), intent);
    }

    private static ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Brings a stopped activity back to the front, as when the one above it finished.
     */
    public static void back(Activity activity) {
        controllerOf(activity).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the screen that the activity started for a result be used, then hands its result back
     * as the system would: the activity is stopped meanwhile and gets the result before it
     * resumes.
     */
    public static void answer(Activity from, Consumer<Activity> use) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("a screen was opened for a result", request != null);
        shadowOf(from).getNextStartedActivity();
        ActivityController<?> controller = controllerOf(from);
        if (controller != null) {
            controller.pause().stop();
        }
        Activity screen = Robolectric.buildActivity(screenClass(request.intent), request.intent).setup().get();
        use.accept(screen);
        shadowOf(from).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        if (controller != null) {
            controller.restart().resume();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The map of the main screen, once it is ready.
     */
    public static GoogleMap map(FragmentActivity main) {
        SupportMapFragment fragment = (SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        await("the map is ready", () -> map[0] != null);
        return map[0];
    }

    /**
     * The device reports this location, as a fix some time after the last one.
     */
    public static void deviceAt(Activity activity, LatLng position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(position.latitude);
        location.setLongitude(position.longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the row of the list at that position, as a finger would.
     */
    public static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Picks the first place that the autocomplete's picker finds for the query.
     */
    public static void pickPlace(Activity requestTrip, String query) {
        click(requestTrip, R.id.autocomplete_fragment);
        answer(requestTrip, picker -> {
            type(picker, PlacePickerStandInActivity.QUERY_INPUT_ID, query);
            click(picker, PlacePickerStandInActivity.SEARCH_BUTTON_ID);
            ListView results = (ListView) picker.findViewById(PlacePickerStandInActivity.RESULTS_LIST_ID);
            await("the places are found", () -> results.getAdapter().getCount() > 0);
            results.performItemClick(null, 0, 0);
        });
    }

    /**
     * Requests a trip from the main screen, with the map centred on the pick-up point and the
     * destination found by the query (none when null); returns the request screen.
     */
    public static RequestTripActivity requestTrip(MainActivity main, LatLng pickUp, String destination) {
        deviceAt(main, pickUp);
        map(main).moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(pickUp, 17, 0, 0)));
        click(main, R.id.btnRequest);
        final RequestTripActivity request = (RequestTripActivity) next(main);
        await("the pick-up address is found", () -> ((EditText) request.findViewById(R.id.pickUpPoint)).length() > 0);
        if (destination != null) {
            pickPlace(request, destination);
            await("the route is known", () -> !Session.getLines().isEmpty()
                    && ((TextView) request.findViewById(R.id.duration)).length() > 0);
        }
        click(request, R.id.requestTaxibtn);
        await("the trip is created", request::isFinishing);
        back(main);
        return request;
    }

    /**
     * Runs the main looper until the condition holds, while the servers and sockets work.
     */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * A new account on the backend, signed up as the sign-up screen does; returns its nickname.
     */
    public static String newAccount(String password) {
        String nick = "CLIENTE" + (++accounts) + System.nanoTime() % 100000;
        JsonObject signUp = new JsonObject();
        signUp.addProperty("className", "co.com.elrelin.taxi.dto.user.SignupRqst");
        signUp.addProperty("msgVer", 1);
        signUp.addProperty("fisrtName", "Ana");
        signUp.addProperty("lastName", "Pérez");
        signUp.addProperty("email", nick.toLowerCase() + "@correo.co");
        signUp.addProperty("mobileNumber", 573001234567L);
        signUp.addProperty("nickName", nick);
        signUp.addProperty("userPassword", HashTools.getHash(password));
        signUp.addProperty("gender", "F");
        int before = backend.received("co.com.elrelin.taxi.dto.user.SignupRqst").size();
        WebSocketFactory.getInstance().sendMessage(signUp.toString());
        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.user.SignupRqst", before + 1, 5000));
        return nick;
    }

    /**
     * Logs a new account in through the login screen and starts the main screen it opens, with
     * the location permission granted.
     */
    public static MainActivity loggedInMainScreen() {
        return loggedInMainScreen(newAccount("secreto1"));
    }

    public static MainActivity loggedInMainScreen(String nick) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        return logIn(nick);
    }

    /**
     * The same, with the location permission as the test left it.
     */
    public static MainActivity loggedInMainScreenAsIs() {
        return logIn(newAccount("secreto1"));
    }

    private static MainActivity logIn(String nick) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.email, nick);
        type(login, R.id.password, "secreto1");
        click(login, R.id.sign_in_email);
        await("the login opens the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return (MainActivity) next(login);
    }
}
