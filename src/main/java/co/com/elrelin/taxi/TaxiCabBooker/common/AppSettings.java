package co.com.elrelin.taxi.TaxiCabBooker.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserSessionResp;

import com.google.gson.Gson;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

/**
 * The application: it keeps the settings in the default shared preferences and owns the job
 * manager that queues the messages for the server. The defaults of the server addresses are the
 * ones the app ships with.
 */
public class AppSettings extends Application {

    private static AppSettings instance;
    private static JobManager jobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        jobManager = new JobManager(this, new Configuration.Builder(this)
                .networkUtil(new WifiNetworkUtil(this))
                .build());
        // A remembered user is taken back into the session, so the app starts signed in.
        if (isUserAuthenticated()) {
            Session.setCurrentUserData(new Gson().fromJson(getAuthenticatedUserSession(), UserSessionResp.class));
        }
    }

    private static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }

    private static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    private static void setString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public static JobManager GetJobManager() {
        return jobManager;
    }

    public static boolean shouldAutoSendOnWifiOnly() {
        return getPrefs().getBoolean("autosend_wifionly", false);
    }

    public static boolean shouldCreateCustomFile() {
        return getPrefs().getBoolean("new_file_custom_name", false);
    }

    public static boolean shouldPrefixSerialToFileName() {
        return getPrefs().getBoolean("new_file_prefix_serial", false);
    }

    public static boolean shouldDebugToFile() {
        return getPrefs().getBoolean("debugtofile", false);
    }

    /**
     * The user name (nickname or e-mail) of the next authentication.
     */
    public static String getUserSession() {
        return getString("user_session", "");
    }

    public static void setUserSession(String userSession) {
        setString("user_session", userSession);
    }

    /**
     * The password hash of the next authentication.
     */
    public static String getPasswordHash() {
        return getString("current_firts_status", "");
    }

    public static void setPasswordHash(String passwordHash) {
        setString("current_firts_status", passwordHash);
    }

    public static String getSID() {
        return getString("authenticated_sid", "");
    }

    public static void setAuthenticatedSID(String sid) {
        setString("authenticated_sid", sid);
    }

    /**
     * The user session of the last authentication as JSON, or "" when nobody is signed in.
     */
    public static String getAuthenticatedUserSession() {
        return getString("authenticated_user_session", "");
    }

    public static void setAuthenticatedUserSession(String jsonUserSession) {
        setString("authenticated_user_session", jsonUserSession);
    }

    public static boolean isUserAuthenticated() {
        return !Utilities.IsNullOrEmpty(getAuthenticatedUserSession());
    }

    /**
     * The trip left open as JSON; "" when there has been none.
     */
    public static String getTripOpen() {
        return getString("trip_open", "");
    }

    public static void setTripOpen(String jsonTrip) {
        setString("trip_open", jsonTrip);
    }

    public static void setPickUpLocation(String latLng) {
        setString("pick_up_location", latLng);
    }

    public static String getWebSocketProtocol() {
        return getString("websocket_protocol", "wss");
    }

    public static String getWebSocketServer() {
        return getString("websocket_server", "ws.rideservice.example");
    }

    public static String getWebSocketPort() {
        return getString("websocket_port", "");
    }

    public static String getWebSocketPath() {
        return getString("websocket_path", "Proxy/WebSocketServerEndPoint");
    }

    public static String getMapsBaseUrl() {
        return getString("maps_base_url", "https://maps.googleapis.com");
    }
}
