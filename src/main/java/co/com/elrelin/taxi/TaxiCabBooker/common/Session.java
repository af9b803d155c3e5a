/*
 * Keeps process-wide app state in static fields that screens, services and location code read and
 * write through paired getters and setters, so a value set in one place is seen everywhere in the
 * process. Most setters only store the value, but a few do more. setStarted stamps the start time,
 * and setTotalTravelled counts legs. setCurrentTrip and setPickUpLocation also write to
 * AppSettings. getCurrentFileName may rewrite the stored file name. The location accessors return
 * 0 instead of failing when no Location is held.
 */
package co.com.elrelin.taxi.TaxiCabBooker.common;

import android.app.Activity;
import android.app.Application;
import android.location.Location;

import co.com.elrelin.taxi.TaxiCabBooker.Chat;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Marker;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.ServiceFilter;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.MyClientDetailResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserSessionResp;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Session extends Application {
    private static long latestTimeStamp;
    private static double totalTravelled;
    private static boolean addNewTrackSegment = true;
    private static int satellites;
    private static int numLegs;
    private static Location previousLocationInfo;
    private static Location currentLocationInfo;
    private static long startTimeStamp;
    private static boolean isStarted;
    private static boolean isUsingGps;
    private static boolean isBound;
    private static boolean towerEnabled;
    private static boolean gpsEnabled;
    private static float autoSendDelay;
    private static String currentFileName;
    private static boolean isSinglePointMode = false;
    private static String description = "";
    private static boolean fragmentMapVisible = false;
    private static long serviceId;
    private static int retryTimeout = 0;
    private static boolean annotationMarked;
    private static long userStillSinceTimeStamp;
    private static String currentFormattedFileName;
    private static UserSessionResp mUserSessionResp;
    /**
     * Returned directly by getRejectedTripMaps, so callers add and remove entries on this shared
     * map rather than on a copy.
     */
    private static HashMap<Integer, Long> rejectedTripMaps = new HashMap<>();
    private static Trip currentTrip;
    private static LatLng pickUpLocation;
    private static String currentCity;
    private static String CurrentCity;
    private static String currentVersion;
    private static boolean onChatView;

    /**
     * mChat is created once when the class loads, so this returns the same Chat instance on every
     * call.
     */
    public static Chat getChat() {
        return mChat;
    }

    private static Chat mChat = new Chat();

    public static String getCurrentCity() {
        return currentCity;
    }

    public static void setCurrentCity(String currentCity) {
        Session.currentCity = currentCity;
    }

    public static HashMap<Integer, Long> getRejectedTripMaps() {
        return rejectedTripMaps;
    }


    private static GoogleApiClient mGoogleApiClient;

    public static DriverState getCurrentDriverState() {
        return currentDriverState;
    }

    public static void setCurrentDriverState(DriverState currentDriverState) {
        Session.currentDriverState = currentDriverState;
    }

    private static DriverState currentDriverState;

    public static Float getCurrentZoom() {
        return currentZoom;
    }

    public static void setCurrentZoom(Float currentZoom) {
        Session.currentZoom = currentZoom;
    }

    private static Float currentZoom;

    public static LatLng getCurrentLocation() {
        return currentLocation;
    }

    public static void setCurrentLocation(LatLng currentLocation) {
        Session.currentLocation = currentLocation;
    }

    private static LatLng currentLocation;

    public static boolean isFragmentMapVisible() {
        return fragmentMapVisible;
    }

    public static void setFragmentMapVisible(boolean fragmentMapVisible) {
        Session.fragmentMapVisible = fragmentMapVisible;
    }

    public static long getServiceId() {
        return serviceId;
    }

    public static void setServiceId(long serviceId) {
        Session.serviceId = serviceId;
    }


    public static boolean isSinglePointMode() {
        return isSinglePointMode;
    }

    public static void setSinglePointMode(boolean singlePointMode) {
        isSinglePointMode = singlePointMode;
    }

    public static boolean isTowerEnabled() {
        return towerEnabled;
    }

    public static void setTowerEnabled(boolean towerEnabled) {
        Session.towerEnabled = towerEnabled;
    }

    public static boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public static void setGpsEnabled(boolean gpsEnabled) {
        Session.gpsEnabled = gpsEnabled;
    }

    public static boolean isStarted() {
        return isStarted;
    }

    /**
     * Only a true value records the start time. Setting false keeps the earlier startTimeStamp,
     * which getStartTimeStamp still returns.
     */
    public static void setStarted(boolean isStarted) {
        Session.isStarted = isStarted;

        if (isStarted)
            startTimeStamp = System.currentTimeMillis();
    }

    public static boolean isUsingGps() {
        return isUsingGps;
    }

    public static void setUsingGps(boolean isUsingGps) {
        Session.isUsingGps = isUsingGps;
    }

    /**
     * A custom file name, when that setting is on and a name is set, is formatted and returned
     * without touching the stored name. Otherwise, if serial prefixing is on, the stored name
     * itself is rewritten. For example, "track" with serial S1 becomes "S1_track". The contains
     * check then stops a second call from giving "S1_S1_track". A null or empty name skips both
     * branches and is returned as is.
     */
    public static String getCurrentFileName() {
        if (AppSettings.shouldCreateCustomFile() && !Utilities.IsNullOrEmpty(currentFileName))
            return Utilities.GetFormattedCustomFileName(currentFileName);

        if (!Utilities.IsNullOrEmpty(currentFileName) && AppSettings.shouldPrefixSerialToFileName() && !currentFileName.contains(Utilities.GetBuildSerial()))
            currentFileName = Utilities.GetBuildSerial() + "_" + currentFileName;

        return currentFileName;
    }

    public static void setCurrentFileName(String currentFileName) {
        Session.currentFileName = currentFileName;
    }

    public static int getSatelliteCount() {
        return satellites;
    }

    public static void setSatelliteCount(int satellites) {
        Session.satellites = satellites;
    }

    /**
     * Gives 0 when no current Location is held, so callers cannot tell "no fix" from a real zero
     * latitude except through hasValidLocation.
     */
    public static double getCurrentLatitude() {
        return (getCurrentLocationInfo() != null) ? getCurrentLocationInfo().getLatitude() : 0;
    }

    public static double getPreviousLatitude() {
        Location loc = getPreviousLocationInfo();
        return (loc != null) ? loc.getLatitude() : 0;
    }

    public static double getPreviousLongitude() {
        Location loc = getPreviousLocationInfo();
        return (loc != null) ? loc.getLongitude() : 0;
    }

    public static double getTotalTravelled() {
        return totalTravelled;
    }

    /**
     * Zero resets the leg count, and any other value adds one leg, even if it equals the previous
     * total. For example, calls with 0, 120.5 and 250 leave numLegs at 0, then 1, then 2.
     */
    public static void setTotalTravelled(double totalTravelled) {
        if (totalTravelled == 0)
            numLegs = 0;
        else
            numLegs++;

        Session.totalTravelled = totalTravelled;
    }

    public static int getNumLegs() {
        return numLegs;
    }

    public static Location getPreviousLocationInfo() {
        return previousLocationInfo;
    }

    public static void setPreviousLocationInfo(Location previousLocationInfo) {
        Session.previousLocationInfo = previousLocationInfo;
    }

    /**
     * A fix at exactly 0 latitude or 0 longitude counts as invalid, just like a missing Location.
     */
    public static boolean hasValidLocation() {
        return getCurrentLocationInfo() != null && getCurrentLatitude() != 0 && getCurrentLongitude() != 0;
    }

    public static double getCurrentLongitude() {
        return (getCurrentLocationInfo() != null) ? getCurrentLocationInfo().getLongitude() : 0;
    }

    public static long getLatestTimeStamp() {
        return latestTimeStamp;
    }

    public static void setLatestTimeStamp(long latestTimeStamp) {
        Session.latestTimeStamp = latestTimeStamp;
    }

    public static long getStartTimeStamp() {
        return startTimeStamp;
    }

    public static boolean shouldAddNewTrackSegment() {
        return addNewTrackSegment;
    }

    public static void setAddNewTrackSegment(boolean addNewTrackSegment) {
        Session.addNewTrackSegment = addNewTrackSegment;
    }

    public static float getAutoSendDelay() {
        return autoSendDelay;
    }

    public static void setAutoSendDelay(float autoSendDelay) {
        Session.autoSendDelay = autoSendDelay;
    }

    public static Location getCurrentLocationInfo() {
        return currentLocationInfo;
    }

    public static void setCurrentLocationInfo(Location l) {
        // The given location is ignored; nothing is stored.
    }

    /**
     * Reads the same field as getCurrentLocationInfo, so both getters return the same object.
     */
    public static Location getLastLocationInfo() {
        return currentLocationInfo;
    }

    public static void setLastLocationInfo(Location l) {
        // The given location is ignored; nothing is stored.
    }

    public static boolean isBoundToService() {
        return isBound;
    }

    public static void setBoundToService(boolean isBound) {
        Session.isBound = isBound;
    }

    /**
     * Tests length, so description must be non-null. It starts as "" and clearDescription puts it
     * back to "".
     */
    public static boolean hasDescription() {
        return description.length() != 0;
    }

    public static String getDescription() {
        return description;
    }

    public static void setDescription(String newDescription) {
        description = newDescription;
    }

    public static void clearDescription() {
        description = "";
    }

    public static boolean isWaitingForLocation() {
        return waitingForLocation;
    }

    public static void setWaitingForLocation(boolean waitingForLocation) {
        Session.waitingForLocation = waitingForLocation;
    }

    private static boolean waitingForLocation;

    public static boolean isAnnotationMarked() {
        return annotationMarked;
    }

    public static void setAnnotationMarked(boolean annotationMarked) {
        Session.annotationMarked = annotationMarked;
    }

    public static String getCurrentFormattedFileName() {
        return currentFormattedFileName;
    }

    public static void setCurrentFormattedFileName(String currentFormattedFileName) {
        Session.currentFormattedFileName = currentFormattedFileName;
    }

    public static long getUserStillSinceTimeStamp() {
        return userStillSinceTimeStamp;
    }

    public static void setUserStillSinceTimeStamp(long lastUserStillTimeStamp) {
        userStillSinceTimeStamp = lastUserStillTimeStamp;
    }

    public static UserSessionResp getCurrentUserData() {
        return mUserSessionResp;
    }

    public static void setCurrentUserData(UserSessionResp data) {
        mUserSessionResp = data;
    }

    public static Trip getCurrentTrip() {
        return currentTrip;
    }

    /**
     * Only a null trip, or a trip whose vehicle has a non-null, non-empty plate, is serialised
     * with Gson and saved through AppSettings.setTripOpen. A trip with no vehicle, or with a null
     * or empty plate, is kept in memory only. Both branches set the in-memory trip, so
     * getCurrentTrip returns the argument either way.
     */
    public static void setCurrentTrip(Trip currentTrip) {
        if(currentTrip == null || (currentTrip.getVehicle() != null && currentTrip.getVehicle().getPlate() != null && !currentTrip.getVehicle().getPlate().equals(""))) {
            Gson gson = new Gson();
            String jsonTrip = gson.toJson(currentTrip);
            AppSettings.setTripOpen(jsonTrip);
            Session.currentTrip = currentTrip;
        }else{
            Session.currentTrip = currentTrip;
        }
    }

    public static String getCurrentVersion() {
        return currentVersion;
    }

    public static void setCurrentVersion(String currentVersion) {
        Session.currentVersion = currentVersion;
    }

    public static LatLng getPickUpLocation() {
        return pickUpLocation;
    }

    /**
     * pickUpLocation must be non-null, because its coordinates are read before the field is set.
     * They are saved as "latitude,longitude" text, so (4.6, -74.08) is stored as "4.6,-74.08".
     */
    public static void setPickUpLocation(LatLng pickUpLocation) {
        AppSettings.setPickUpLocation(String.valueOf(pickUpLocation.latitude) + "," + String.valueOf(pickUpLocation.longitude));
        Session.pickUpLocation = pickUpLocation;
    }



    public static GoogleSignInAccount getGoogleSignInAccount() {
        return mGoogleSignInAccount;
    }

    public static void setGoogleSignInAccount(GoogleSignInAccount mGoogleSignInAccount) {
        Session.mGoogleSignInAccount = mGoogleSignInAccount;
    }

    public static GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public static void setGoogleApiClient(GoogleApiClient mGoogleApiClient) {
        Session.mGoogleApiClient = mGoogleApiClient;
    }

    static private GoogleSignInAccount mGoogleSignInAccount = null;

    public static ServiceFilter getServiceFilter() {
        return serviceFilter;
    }

    public static void setServiceFilter(ServiceFilter serviceFilter) {
        Session.serviceFilter = serviceFilter;
    }

    private static ServiceFilter serviceFilter;

    public static boolean isOnCancelled() {
        return onCancelled;
    }

    public static void setOnCancelled(boolean onCancelled) {
        Session.onCancelled = onCancelled;
    }

    private static boolean onCancelled;

    public static LoginPlatform getLoginPlatform() {
        return loginPlatform;
    }

    public static void setLoginPlatform(LoginPlatform loginPlatform) {
        Session.loginPlatform = loginPlatform;
    }

    private static LoginPlatform loginPlatform;

    public static List<MessageEvt> getMessageClientList() {
        return messageClientList;
    }

    public static void setMessageClientList(List<MessageEvt> messageClientList) {
        Session.messageClientList = messageClientList;
    }

    /**
     * Starts as an empty list. The setter replaces the reference, and the getter returns the live
     * list, so callers share and change it in place.
     */
    private static List<MessageEvt> messageClientList = new ArrayList<>();

    public static int getTabLayout() {
        return tabLayout;
    }

    public static void setTabLayout(int tabLayout) {
        Session.tabLayout = tabLayout;
    }

    private static int tabLayout;

    public static boolean isOnChatView() {
        return onChatView;
    }

    public static void setOnChatView(boolean onChatView) {
        Session.onChatView = onChatView;
    }


    public static MyClientDetailResp getClientDetail() {
        return clientDetail;
    }

    public static void setClientDetail(MyClientDetailResp clientDetail) {
        Session.clientDetail = clientDetail;
    }

    private static MyClientDetailResp clientDetail;

    public static Marker getSelectedMarker() {
        return selectedMarker;
    }

    public static void setSelectedMarker(Marker selectedMarker) {
        Session.selectedMarker = selectedMarker;
    }

    private static Marker selectedMarker;


    public static String getDuration() {
        return duration;
    }

    public static void setDuration(String duration) {
        Session.duration = duration;
    }

    private static String duration;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        Session.currentActivity = currentActivity;
    }

    private static Activity currentActivity;

    public static String getDistance() {
        return distance;
    }

    public static void setDistance(String distance) {
        Session.distance = distance;
    }

    private static String distance;

    public static boolean isFromLogout() {
        return fromLogout;
    }

    public static void setFromLogout(boolean fromLogout) {
        Session.fromLogout = fromLogout;
    }

    private static boolean fromLogout = false;

    public static List<LatLng> getLines() {
        return lines;
    }

    public static void setLines(List<LatLng> lines) {
        Session.lines = lines;
    }

    /**
     * Starts as an empty list that getLines hands out directly. setLines swaps in another list
     * instead of copying it.
     */
    private static List<LatLng> lines = new ArrayList<>();

    public static LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public static void setDestinationLatLng(LatLng destinationLatLng) {
        Session.destinationLatLng = destinationLatLng;
    }

    private static LatLng destinationLatLng;

}
