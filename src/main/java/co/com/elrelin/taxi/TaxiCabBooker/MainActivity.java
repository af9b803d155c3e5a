/*
 * Hosts the map fragment and drives device location tracking. A RequestStartStop event records
 * whether to follow and calls followLocation. followLocation registers GPS and network updates
 * only when following is asked and fine location is granted, and records the outcome in Session.
 * Each fix is stored in Session and reposted as a LocationUpdate. On creation the activity asks
 * the server over the websocket for the client details and, unless they are cached, the predefined
 * chat messages, and stores the replies in Session. A successful logout reply clears the stored
 * sign-in and returns to the login screen.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.CommandEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.ServiceEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.AbstractSessionRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.MyClientDetailRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.PredefinedMessageRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.UserLogoutRqst;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

/**
 * Pantalla principal: contiene el mapa, sigue la ubicación del dispositivo y permite cerrar la
 * sesión.
 */
public class MainActivity extends AppCompatActivity implements LocationListener {

    private static final int RC_LOCATION_PERMISSION = 1;

    private LocationManager mLocationManager;
    /**
     * This is the latest start/stop request and is false until one arrives, so no updates start
     * before it.
     */
    private boolean mFollowLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Registered before the map is created, so its RequestStartStop reaches this activity.
        EventBus.getDefault().register(this);

        // The prompt appears only when fine location is missing. The answer arrives in
        // onRequestPermissionsResult, which reapplies followLocation.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, RC_LOCATION_PERMISSION);
        }

        // The favourites and the chat's predefined messages, which the map and its chat read.
        sendRequest(new MyClientDetailRqst(), "co.com.elrelin.taxi.dto.user.MyClientDetailRqst");
        // The request is skipped when Session already holds messages.
        if (Session.getChat().getPredefinedMessages() == null) {
            sendRequest(new PredefinedMessageRqst(), "co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst");
        }

        // On recreation the fragment manager restores the existing map fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new ContentFragmentMap()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Both are undone here so the destroyed activity receives neither bus events nor location
        // fixes.
        EventBus.getDefault().unregister(this);
        mLocationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Fills the fields every session request shares: message version 1, the server class name and
     * the current session id. It then serializes the request with Gson and sends the JSON over the
     * shared websocket. Session.getCurrentUserData must be non-null when this runs.
     */
    private void sendRequest(AbstractSessionRqst request, String className) {
        request.setMsgVer(1);
        request.setClassName(className);
        request.setSid(Session.getCurrentUserData().getSessionId());
        WebSocketHelper.getWebSocketFactory().sendMessage(new Gson().toJson(request));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This only sends the request; the sign-out itself happens when the UserLogout reply
        // arrives.
        if (item.getItemId() == R.id.action_logout) {
            sendRequest(new UserLogoutRqst(), "co.com.elrelin.taxi.dto.auth.UserLogoutRqst");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Tracking is reapplied with whatever was granted; after a denial followLocation records
        // stopped.
        followLocation();
    }

    /**
     * Starts or stops the location updates as the map asked, once the permission is there.
     */
    private void followLocation() {
        // Removing first keeps repeated calls from stacking listeners and lets a stop request take
        // effect.
        mLocationManager.removeUpdates(this);
        boolean granted = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // For example, start=true with the permission denied stores false, and no provider is
        // registered.
        Session.setStarted(mFollowLocation && granted);
        if (Session.isStarted()) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Each enabled provider gets its own request, so both GPS and network fixes may
                // arrive; disabled providers are skipped.
                if (mLocationManager.isProviderEnabled(provider)) {
                    // Updates come at most every 1000 ms, with a minimum distance of 0.
                    mLocationManager.requestLocationUpdates(provider, 1000, 0, this);
                }
            }
        }
    }

    @EventBusHook
    public void onEventMainThread(CommandEvents.RequestStartStop event) {
        // Only the latest request counts; followLocation checks it against the current permission.
        mFollowLocation = event.start;
        followLocation();
    }

    @Override
    public void onLocationChanged(Location location) {
        // The fix is stored first so Session already holds it when LocationUpdate subscribers run.
        Session.setPreviousLocationInfo(location);
        EventBus.getDefault().post(new ServiceEvents.LocationUpdate(location));
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.ClientDetail event) {
        Session.setClientDetail(event.obj);
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.PredefinedMessagesEvent event) {
        // The first list received is kept; later replies are ignored while one is cached.
        if (Session.getChat().getPredefinedMessages() == null) {
            Session.getChat().setPredefinedMessages(event.obj.getMessages());
        }
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.UserLogout event) {
        // On a failed logout nothing changes and the user stays signed in.
        if (event.obj.isSuccess()) {
            // With an empty stored session, AppSettings.isUserAuthenticated returns false, so the
            // next start does not restore the user.
            AppSettings.setAuthenticatedSID("");
            AppSettings.setAuthenticatedUserSession("");
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back cannot
            // return to the signed-in screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
