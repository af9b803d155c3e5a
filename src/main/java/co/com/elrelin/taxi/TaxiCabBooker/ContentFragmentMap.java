/*
 * Runs the map screen of a taxi booking client and lays out its UI for each trip state: picking a
 * pickup point, waiting for a driver, assigned, arrived, on board, cancelling, cancelled by the
 * driver, and done. Event bus hooks receive websocket events, such as nearby vehicles, live trip
 * updates, trip creation, driver cancellation and chat messages, as well as device location
 * updates. They update the trip held in Session and call the static changeTripState, which toggles
 * buttons, swaps the fragment shown in the state panel, resizes the map and panel frames, and
 * draws markers and the route. Views, the map and the markers sit in static fields that
 * onCreateView and onMapReady fill in, so onCreateView must run before changeTripState is called.
 * Outgoing requests are DTOs that Gson serializes and the shared websocket sends, and a Handler
 * loop repeats the nearby vehicle search every five seconds while the screen waits for a trip.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabBooker.common.CancelationCause;
import co.com.elrelin.taxi.TaxiCabBooker.common.JsonWebSocketTranslator;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.TripState;
import co.com.elrelin.taxi.TaxiCabBooker.common.Utilities;
import co.com.elrelin.taxi.TaxiCabBooker.common.Utils;
import co.com.elrelin.taxi.TaxiCabBooker.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.CommandEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.ErrorEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.GoogleMapsEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.ServiceEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.TripStateEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Location;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.ServiceFilter;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.ServiceLocation;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.VehicleMarker;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.ClientCancelTripRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.ClientCreateTripRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.ClientGetLiveTripRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.ClientUpdateStateTripRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.NearbyServiceSearchRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.PredefinedMessage;
import co.com.elrelin.taxi.TaxiCabBooker.favorite.FavoriteActivity;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;
import co.com.elrelin.taxi.TaxiCabBooker.tripState.ContentFragmentCancelTrip;
import co.com.elrelin.taxi.TaxiCabBooker.tripState.ContentFragmentFilterTrip;
import co.com.elrelin.taxi.TaxiCabBooker.tripState.ContentFragmentRate;
import co.com.elrelin.taxi.TaxiCabBooker.tripState.ContentFragmentTripInfo;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragmento para mantener el mapa
 */
public class ContentFragmentMap extends Fragment implements OnMapReadyCallback {

    /**
     * Log
     */
    private static final Logger tracer = LoggerFactory.getLogger(ContentFragmentMap.class.getSimpleName());

    /** Declaración de linear layout*/
    private static LinearLayout cancelButtonContainer, arrivedButtonContent, requestLayout;
    /**
     * submitCancelButtonContainer is bound to R.id.cancelButtonContainer and cancelButtonContainer
     * to R.id.cancelButtonContent, so the field names and layout ids do not line up one to one;
     * check onCreateView before changing either.
     */
    private static LinearLayout stateContentButton, submitCancelButtonContainer;

    /**
     * Recreated at the start of each changeTripState run, because a committed transaction cannot
     * be committed again; each branch that swaps a fragment commits this one.
     */
    private static FragmentTransaction fragmentTransaction;
    /**
     * Bound to the request button again every time the default branch runs, so its click listener
     * always captures the activity of that run.
     */
    private static Button requestButton;
    private static ImageView clientMarkerIcon;
    /**
    * Declaración variables FrameLayout*/
    private static FrameLayout frameLayout, frameMap;
    /**
     * Holds the last state changeTripState applied, even when the map is not visible; onMapReady
     * compares it with REQUEST, so it has to be set before the map callback arrives, which the
     * call to changeTripState in onCreateView provides.
     */
    private static TripState currentTripState;
    /**
     * Null until onMapReady delivers the map and again after onDestroy; code that can run before
     * then checks it, while click handlers and the nearby vehicle handler assume it is ready.
     */
    private static GoogleMap mMap;
    private GoogleApiClient googleApiClient;
    private HashMap<String, Bundle> bufferForLocationDialog = new HashMap<>();
    /**
     * Progress view, visible only while the trip is in REQUESTED and hidden in every other state.
     */
    private static View mProgressView;
    /**
     * Clave para guardar en el Bundle el estado del código de verificación
     */
    private final static String KEY_VERIFIYING_CODE = "VerifiyingCode";
    /**
     * Request code for the CALL_PHONE permission; onRequestPermissionsResult matches it to retry
     * the call once the user grants the permission.
     */
    private static final int RC_CALL_PERMISSION = 2;
    /**
     * Estado de la máquina de estado para el código de verificación
     */
    private static boolean isVerifiyingCode = false;
    /**
     * Looked up as a child fragment under R.id.map; when the layout does not provide one,
     * onCreateView creates a new instance and places it in frame_map.
     */
    SupportMapFragment mapFragment;
    /**
     * Set to true by onCreateView and cleared by the first updateMap call that finds a ready map,
     * so the camera is recentred only once per view creation and later location updates leave the
     * user's panning alone. updateMap unboxes it, so it must be set before any location update
     * arrives.
     */
    private static Boolean setInitLocation;
    /**
     * Kept static so the static changeTripState can find btnOnBoard, btnNotHere and btnRequest in
     * the current layout.
     */
    private static View rootView;
    /**
     * Pickup marker. The pause, stop and destroy callbacks, and the default branch, set it to null
     * without removing it from the map, so the next state change creates a fresh one; mMap.clear()
     * removes whatever was drawn.
     */
    private static Marker mClientMarker;
    /**
     * Destination marker at the last point of the route; loadDestination sets it together with
     * routeDriver, and the two are removed together.
     */
    private static Marker mDestMarker;
    /**
     * Marker of the assigned driver; live trip updates move it, or create it when it is null.
     */
    private static Marker mVehicleMarker;
    /**
     * Route polyline built from Session.getLines() by loadDestination, drawn blue and 10 pixels
     * wide.
     */
    private static Polyline routeDriver;
    /**
     * Camera position for the initial recentring: zoom 17, tilt 0 and bearing 0, aimed at the
     * saved pickup point or at the device location.
     */
    private static CameraPosition mCameraPosition;
    /**
     * The chat button is tinted yellow when a message arrives and is visible only in ASSIGNED and
     * ARRIVED.
     */
    private static FloatingActionButton mFloatBtnOpenChat;
    /**
     * Each branch of changeTripState sets the visibility of this button and the three that follow,
     * and the click listeners are bound in onCreateView.
     */
    private static FloatingActionButton floatingActionFavorite;
    private static FloatingActionButton floatingActionCall;
    private static FloatingActionButton floatingActionShareTrip;
    //control en cache de conductores adyacentes
    private static Handler handler = new Handler();
    /**
     * Cache of nearby vehicle markers keyed by driver session id; each VehicleMarker carries an
     * active flag that the nearby search handler uses to sweep out vehicles missing from the
     * latest answer.
     */
    private static HashMap<String, VehicleMarker> ServiceLocationMap = new HashMap<>();
    /**
     * Each run sends one nearby vehicle search and then schedules itself again through
     * findAdjacentVehicles, so the search repeats every 5 seconds until handler.removeCallbacks
     * stops it; while the map is not ready it sends nothing but keeps rescheduling.
     */
    private static Runnable searchVehicles = new Runnable() {
        @Override
        public void run() {
            if (mMap != null) {
                NearbyServiceSearchRqst search = new NearbyServiceSearchRqst();
                search.setMsgVer(1);
                search.setClassName("co.com.elrelin.taxi.dto.tracking.NearbyServiceSearchRqst");
                search.setSid(Session.getCurrentUserData().getSessionId());
                search.setFilters(Session.getServiceFilter());
                // The search is centred on the camera target rather than on the device location,
                // so panning the map changes which vehicles are reported; the radius is 1000
                // metres.
                search.setLatitude(mMap.getCameraPosition().target.latitude);
                search.setLongitude(mMap.getCameraPosition().target.longitude);
                search.setRatioMts(1000);


                Gson gson = new Gson();
                String json = gson.toJson(search);
                WebSocketHelper.getWebSocketFactory().sendMessage(json);
            }
            // Rescheduling here keeps the loop going; REQUESTED and the default branch remove
            // pending callbacks before they start it, so two loops never run side by side.
            findAdjacentVehicles();
        }
    };


    /**
     * Metodo para cambiar el estado del viaje.
     * @param tripState
     */
    public static void changeTripState(final TripState tripState) {
    // The activity comes from the context of frameMap, so onCreateView must already have bound the
    // views; this lookup runs on the calling thread before the work is posted.
    final FragmentActivity activity = (FragmentActivity) frameMap.getContext();
        // onEvent(ChangStateTrip) can be delivered on the posting thread, so all view work is
        // moved to the UI thread; when the caller is already on it, runOnUiThread runs the block
        // at once, which makes nested calls below synchronous.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Muestra el boton de favorito solo si no tiene marcadores guardados
                if (Session.getClientDetail() != null && Session.getClientDetail().getMarkers() != null && !Session.getClientDetail().getMarkers().isEmpty()) {
                    floatingActionFavorite.setVisibility(View.INVISIBLE);
                    floatingActionFavorite.requestLayout();
                } else {
                    floatingActionFavorite.setVisibility(View.VISIBLE);
                    floatingActionFavorite.requestLayout();
                }
                // While REQUESTED the spinner shows and all map gestures are off, so the camera
                // stays on the pickup point while the client waits for a driver.
                mProgressView.setVisibility(TripState.REQUESTED.equals(tripState) ? View.VISIBLE : View.GONE);
                fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
                if(mMap !=null) {
                    mMap.getUiSettings().setAllGesturesEnabled(!TripState.REQUESTED.equals(tripState));
                }
                // The state is recorded before the visibility check, so a change received while
                // paused is remembered even though the layout below is skipped; onResume applies
                // the trip's state again.
                currentTripState = tripState;
                if (Session.isFragmentMapVisible()) {
                    // CANCELLED is never written to the trip, because it only opens the local
                    // cancel form; the trip keeps its real state, which the btnCancel listener
                    // later posts back to leave the form.
                    if( (Session.getCurrentTrip() != null) && (!tripState.equals(TripState.CANCELLED)) ) {
                        Session.getCurrentTrip().setState(tripState.toString());
                    }
                // REQUEST, ON_BOARD and any other state without a case fall through to default.
                switch (tripState){
                    // Waiting for a driver: chat, call, favourite and share are hidden, the chat
                    // list and the cancel flag are reset, the vehicle search restarts, only the
                    // cancel container shows, and the map takes the whole height with the state
                    // panel hidden.
                    case REQUESTED:
                        EventBus.getDefault().post(new TripStateEvents.showCollapseTrip(false));
                        floatingActionCall.setVisibility(View.INVISIBLE);
                        mFloatBtnOpenChat.setVisibility(View.INVISIBLE);
                        floatingActionFavorite.setVisibility(View.INVISIBLE);
                        floatingActionShareTrip.setVisibility(View.INVISIBLE);
                        floatingActionFavorite.requestLayout();
                        mFloatBtnOpenChat.requestLayout();
                        Session.getMessageClientList().clear();
                        Session.setTabLayout(0);
                        Session.setOnCancelled(false);
                        ServiceLocationMap.clear();
                        handler.removeCallbacks(searchVehicles);
                        findAdjacentVehicles();
                        arrivedButtonContent.setVisibility(View.INVISIBLE);
                        requestLayout.setVisibility(View.INVISIBLE);
                        cancelButtonContainer.setVisibility(View.VISIBLE);
                        clientMarkerIcon.setVisibility(View.INVISIBLE);
                        submitCancelButtonContainer.setVisibility(View.INVISIBLE);
                        // The cancel container is fixed at 50 dp, converted to pixels for the
                        // current screen density.
                        cancelButtonContainer.getLayoutParams().height = Utils.dpToPixels(50, activity.getResources());
                        cancelButtonContainer.requestLayout();

                        // Weight 0 with MATCH_PARENT lets the map frame fill the space while the
                        // state panel below it is invisible.
                        frameMap.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
                        frameMap.setVisibility(View.VISIBLE);
                        frameMap.requestLayout();
                        frameLayout.setVisibility(View.INVISIBLE);
                        frameLayout.requestLayout();
                        // Driver chat stays disabled in every state except ASSIGNED with the
                        // matching platform string.
                        Session.getChat().setIsDriverChatEnabled(false);
                        if (mMap != null) {
                            loadDestination();
                        }
                        break;
                    // Driver assigned: the map is cleared and redrawn from the trip data, with the
                    // pickup marker, the driver marker and the route, and trip info is shown in
                    // the state panel.
                    case ASSIGNED:
                        floatingActionCall.setVisibility(View.VISIBLE);
                        floatingActionShareTrip.setVisibility(View.INVISIBLE);
                        mFloatBtnOpenChat.setVisibility(View.VISIBLE);
                        floatingActionFavorite.setVisibility(View.INVISIBLE);
                        floatingActionFavorite.requestLayout();
                        mFloatBtnOpenChat.requestLayout();
                        Session.setOnCancelled(false);
                        if (mMap != null) {
                            // clear() removes every marker and polyline, nearby vehicles included,
                            // which is why the pickup and driver markers are rebuilt below and
                            // loadDestination redraws the route at the end of this case.
                            mMap.clear();
                            // When the trip in Session has no pickup location but a saved trip
                            // JSON exists, the saved copy replaces it so the pickup marker can
                            // still be drawn.
                            if (  (Session.getCurrentTrip() != null)&&
                                (Session.getCurrentTrip().getClient().getPickUpLocation() == null) &&
                                (AppSettings.getTripOpen() != null) &&
                                (!AppSettings.getTripOpen().equals("")) ){

                                System.out.println("se recupera viaje 1: " + AppSettings.getTripOpen());
                                try {
                                    // The saved JSON is decoded by class name; a parse failure is
                                    // only printed and leaves the Session trip unchanged.
                                    Trip savedTrip = (Trip) JsonWebSocketTranslator.decodeJson("co.com.elrelin.taxi.dto.persistent.Trip", new JSONObject(AppSettings.getTripOpen()));
                                    Session.setCurrentTrip(savedTrip);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Coordinate lists are longitude first and latitude second, so index 1
                            // is latitude; for [-76.5, 3.4] the marker goes to LatLng(3.4, -76.5).
                            if( (Session.getCurrentTrip().getClient().getPickUpLocation() != null)
                                    &&(Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates() != null)
                                    &&(!Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates().isEmpty())) {
                                List<Double> clientCoordinates = Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates();
                                mClientMarker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(clientCoordinates.get(1),
                                                clientCoordinates.get(0))));
                                mClientMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.user_marker));
                                mClientMarker.setVisible(true);
                            }
                            // The driver position comes from the trip location, in the same
                            // longitude, latitude order.
                            if( (Session.getCurrentTrip().getLocation() != null)
                                    &&(Session.getCurrentTrip().getLocation().getCoordinates() != null)
                                    &&(!Session.getCurrentTrip().getLocation().getCoordinates().isEmpty()) ) {
                                List<Double> driverCoordinates = Session.getCurrentTrip().getLocation().getCoordinates();
                                mVehicleMarker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(driverCoordinates.get(1),
                                                driverCoordinates.get(0))));
                                mVehicleMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.available_vehicle_marker));
                                mVehicleMarker.setVisible(true);
                            }
                        }
                        requestLayout.setVisibility(View.INVISIBLE);
                        arrivedButtonContent.setVisibility(View.INVISIBLE);
                        cancelButtonContainer.setVisibility(View.VISIBLE);
                        clientMarkerIcon.setVisibility(View.INVISIBLE);
                        submitCancelButtonContainer.setVisibility(View.INVISIBLE);
                        cancelButtonContainer.getLayoutParams().height = Utils.dpToPixels(50, activity.getResources());
                        cancelButtonContainer.requestLayout();

                        // Trip info goes into frame_state, and the map and the panel both get
                        // weight 1 so they split the height.
                        Fragment fragment = new ContentFragmentTripInfo();
                        fragmentTransaction.replace(R.id.frame_state, fragment).commit();
                        frameMap.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                        frameMap.setVisibility(View.VISIBLE);
                        frameMap.requestLayout();
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                        frameLayout.requestLayout();
                        clientMarkerIcon.setVisibility(View.INVISIBLE);
                        handler.removeCallbacks(searchVehicles);
                        // Driver chat opens only when the trip's platform equals this exact
                        // string; the driver history is emptied first so the new trip starts with
                        // an empty conversation.
                        if(Session.getCurrentTrip().getPlatform().equals("INSTA-CAR-BOOKER - 2.2.2")) {
                            Session.getChat().setIsDriverChatEnabled(true);
                            Session.getChat().getChatHistoryByChatType(PredefinedMessage.SenderType.DRIVER.ordinal()).clear();
                        }
                        loadDestination();
                        break;
                    // Driver has arrived: unlike ASSIGNED, the map is not cleared and markers are
                    // added only when missing. This path expects pickup and driver coordinates to
                    // be present in the trip.
                    case ARRIVED:
                        floatingActionCall.setVisibility(View.VISIBLE);
                        floatingActionShareTrip.setVisibility(View.INVISIBLE);
                        mFloatBtnOpenChat.setVisibility(View.VISIBLE);
                        floatingActionFavorite.setVisibility(View.INVISIBLE);
                        floatingActionFavorite.requestLayout();
                        mFloatBtnOpenChat.requestLayout();
                        Session.setOnCancelled(false);
                        if (mMap != null) {
                            if( mClientMarker == null ){
                                List<Double> clientCoordinates = Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates();
                                mClientMarker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(clientCoordinates.get(1),
                                                clientCoordinates.get(0))));
                                mClientMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.user_marker));
                                mClientMarker.setVisible(true);
                            }
                            if( mVehicleMarker == null ){
                                List<Double> driverCoordinates = Session.getCurrentTrip().getLocation().getCoordinates();
                                mVehicleMarker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(driverCoordinates.get(1),
                                                driverCoordinates.get(0))));
                                mVehicleMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.available_vehicle_marker));
                                mVehicleMarker.setVisible(true);
                            }
                            loadDestination();
                        }

                        // The listener is bound again every time ARRIVED is applied and only sends
                        // an ON_BOARD update; the screen itself changes later, when a live trip
                        // update with a different state comes in.
                        Button btnOnBoard = (Button) rootView.findViewById(R.id.btnOnBoard);
                        btnOnBoard.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClientUpdateStateTripRqst clientUpdateStateTripRqst = new ClientUpdateStateTripRqst();
                                clientUpdateStateTripRqst.setState(TripState.ON_BOARD.name());
                                clientUpdateStateTripRqst.setMsgVer(1);
                                clientUpdateStateTripRqst.setTripId(Session.getCurrentTrip().getId());
                                clientUpdateStateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                                clientUpdateStateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.ClientUpdateStateTripRqst");

                                Gson gson = new Gson();
                                String json = gson.toJson(clientUpdateStateTripRqst);
                                WebSocketHelper.getWebSocketFactory().sendMessage(json);
                            }
                        });

                        // Sends ASSIGNED back for the trip, using the same message shape as the
                        // on-board button but with the other state.
                        Button btnNotHere = (Button) rootView.findViewById(R.id.btnNotHere);
                        btnNotHere.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClientUpdateStateTripRqst clientUpdateStateTripRqst = new ClientUpdateStateTripRqst();
                                clientUpdateStateTripRqst.setState(TripState.ASSIGNED.name());
                                clientUpdateStateTripRqst.setMsgVer(1);
                                clientUpdateStateTripRqst.setTripId(Session.getCurrentTrip().getId());
                                clientUpdateStateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                                clientUpdateStateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.ClientUpdateStateTripRqst");

                                Gson gson = new Gson();
                                String json = gson.toJson(clientUpdateStateTripRqst);
                                WebSocketHelper.getWebSocketFactory().sendMessage(json);
                            }
                        });
                        // The vehicle loop stays stopped while the driver is at the pickup, and
                        // the arrived buttons replace the cancel button.
                        handler.removeCallbacks(searchVehicles);
                        arrivedButtonContent.setVisibility(View.VISIBLE);
                        requestLayout.setVisibility(View.INVISIBLE);
                        cancelButtonContainer.setVisibility(View.INVISIBLE);
                        clientMarkerIcon.setVisibility(View.INVISIBLE);
                        submitCancelButtonContainer.setVisibility(View.INVISIBLE);
                        cancelButtonContainer.getLayoutParams().height = Utils.dpToPixels(50, activity.getResources());
                        cancelButtonContainer.requestLayout();
                        frameMap.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
                        frameMap.setVisibility(View.VISIBLE);
                        frameMap.requestLayout();

                        Session.getChat().setIsDriverChatEnabled(false);
                        break;
                    // The client opens the cancel form: ContentFragmentCancelTrip goes into
                    // frame_state and the accept container is shown. After the layout calls that
                    // follow, the map frame ends up invisible and the state panel visible with
                    // weight 0.
                    case CANCELLED:
                        mFloatBtnOpenChat.setVisibility(View.INVISIBLE);
                        floatingActionFavorite.setVisibility(View.INVISIBLE);
                        floatingActionCall.setVisibility(View.INVISIBLE);
                        handler.removeCallbacks(searchVehicles);
                        arrivedButtonContent.setVisibility(View.INVISIBLE);
                        requestLayout.setVisibility(View.INVISIBLE);
                        cancelButtonContainer.setVisibility(View.INVISIBLE);
                        submitCancelButtonContainer.setVisibility(View.VISIBLE);
                        fragment = new ContentFragmentCancelTrip();
                        fragmentTransaction.replace(R.id.frame_state, fragment).commit();
                        frameParams.height = Utils.dpToPixels(509, activity.getResources());
                        frameMap.setVisibility(View.VISIBLE);
                        frameMap.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                        frameMap.requestLayout();
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                        frameLayout.requestLayout();
                        frameMap.setVisibility(View.INVISIBLE);
                        frameMap.requestLayout();
                        frameLayout.setVisibility(View.VISIBLE);
                        frameLayout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f));
                        frameLayout.requestLayout();
                        Session.getChat().setIsDriverChatEnabled(false);
                        break;
                    // Trip finished: route lines and chat are reset and the rating fragment
                    // replaces the whole frame_container, not only the state panel, so a fresh
                    // transaction is started for it.
                    case DONE:
                        Session.getLines().clear();
                        floatingActionCall.setVisibility(View.INVISIBLE);
                        floatingActionShareTrip.setVisibility(View.INVISIBLE);
                        mFloatBtnOpenChat.setVisibility(View.INVISIBLE);
                        floatingActionFavorite.setVisibility(View.INVISIBLE);
                        Session.getMessageClientList().clear();
                        Session.setTabLayout(0);
                        Session.setOnCancelled(false);
                        final ContentFragmentRate rateFragment = new ContentFragmentRate();
                        fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frame_container, rateFragment).commit();
                        break;
                    // The driver cancelled: the route and destination marker are removed, and the
                    // cause dialog is shown only while Session.isOnCancelled() is true, which the
                    // live trip update sets for this state.
                    case CANCELLED_DRIVER:
                        if (routeDriver != null) {
                            routeDriver.remove();
                            // mDestMarker is created together with routeDriver in loadDestination,
                            // so a non-null route means a destination marker exists too.
                            mDestMarker.remove();
                        }
                        Session.getLines().clear();
                        floatingActionCall.setVisibility(View.INVISIBLE);
                        floatingActionShareTrip.setVisibility(View.INVISIBLE);
                        mFloatBtnOpenChat.setVisibility(View.INVISIBLE);
                        floatingActionFavorite.setVisibility(View.INVISIBLE);
                        Session.getMessageClientList().clear();
                        Session.setTabLayout(0);
                        // The flag is cleared at the end of this block, so the dialog is shown
                        // once per cancellation and not again when onResume applies the state a
                        // second time.
                        if(Session.isOnCancelled() == true) {
                            CancelationCause cancelationCause;
                            if ((Session.getCurrentTrip().getCancellationCause() != null) &&
                                    (!Session.getCurrentTrip().getCancellationCause().equals(" ")) &&
                                    (!Session.getCurrentTrip().getCancellationCause().equals(""))) {
                                // The stored cause is taken as a CancelationCause constant name;
                                // null, empty or a single space falls back to
                                // CONGESTION_ON_THE_ROAD, and a name that is not a constant makes
                                // valueOf throw.
                                cancelationCause = CancelationCause.valueOf(Session.getCurrentTrip().getCancellationCause());
                            } else {
                                cancelationCause = CancelationCause.CONGESTION_ON_THE_ROAD;
                            }
                            String cancelationValue;

                            // Maps each cause to a localized string; a constant with no case here
                            // is shown as the fixed text in default.
                            switch (cancelationCause) {
                                case MECHANICAL_FAILURE:
                                    cancelationValue = activity.getString(R.string.MECHANICAL_FAILURE);
                                    break;
                                case INVALID_ADDRESS:
                                    cancelationValue = activity.getString(R.string.INVALID_ADDRESS);
                                    break;
                                case USER_DOESNT_ANSWER:
                                    cancelationValue = activity.getString(R.string.USER_DOESNT_ANSWER);
                                    break;
                                case CONGESTION_ON_THE_ROAD:
                                    cancelationValue = activity.getString(R.string.CONGESTION_ON_THE_ROAD);
                                    break;
                                case DRUNK_USER:
                                    cancelationValue = activity.getString(R.string.DRUNK_USER);
                                    break;
                                case BRING_PET:
                                    cancelationValue = activity.getString(R.string.BRING_PET);
                                    break;
                                case USER_IS_NOT_HERE:
                                    cancelationValue = activity.getString(R.string.USER_IS_NOT_HERE);
                                    break;
                                case VEHICLE_FROM_OTHER_COMPANY:
                                    cancelationValue = activity.getString(R.string.VEHICLE_FROM_OTHER_COMPANY);
                                    break;
                                case ASSIGNED_TIMEOUT:
                                    cancelationValue = activity.getString(R.string.ASSIGNED_TIMEOUT);
                                    break;
                                default:
                                    cancelationValue = "Desconocida";
                                    break;
                            }
                            // When the trip carries a search query with a street address, the
                            // dialog offers to request again with the same data; otherwise it only
                            // informs the user.
                            if( (Session.getCurrentTrip() != null)&&
                                (Session.getCurrentTrip().getSearchQuery() != null) &&
                                (Session.getCurrentTrip().getSearchQuery().getStreetAddress1() != null) ) {
                                new AlertDialog.Builder(activity)
                                        .setMessage(activity.getString(R.string.driver_cancel_cause) + ":\n" +
                                                cancelationValue + ".\n" +
                                                activity.getString(R.string.new_rqst_question) + "?")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Rebuilds a request from the previous trip: pickup
                                                // from Session.getPickUpLocation(), stored when the
                                                // request button was pressed, destination and
                                                // addresses from the old search query, an empty
                                                // filter, no notes and cash payment.
                                                ClientCreateTripRqst clientCreate = new ClientCreateTripRqst();

                                                clientCreate.setMsgVer(1);
                                                clientCreate.setSid(Session.getCurrentUserData().getSessionId());
                                                clientCreate.setClassName("co.com.elrelin.taxi.dto.trip.ClientCreateTripRqst");

                                                Location clientLocation = new Location();
                                                clientLocation.setPoint("Point");
                                                List<Double> coord = new ArrayList<>();
                                                // Longitude goes first at index 0 and latitude at
                                                // index 1, the same order the markers read.
                                                coord.add(0, Session.getPickUpLocation().longitude);
                                                coord.add(1, Session.getPickUpLocation().latitude);
                                                clientLocation.setCoordinates(coord);
                                                // The same Location object serves as both the real
                                                // location and the pickup location of the request.
                                                clientCreate.setClientRealLocation(clientLocation);

                                                clientCreate.setDestination(Session.getCurrentTrip().getSearchQuery().getDestination());
                                                clientCreate.setFilter(new ServiceFilter());
                                                clientCreate.setNotes("");
                                                clientCreate.setPaymentType("CASH");
                                                clientCreate.setPickUpLocation(clientLocation);
                                                clientCreate.setStreetAddress1(Session.getCurrentTrip().getSearchQuery().getStreetAddress1());
                                                clientCreate.setStreetAddress2(Session.getCurrentTrip().getSearchQuery().getStreetAddress2());
                                                Gson gson = new Gson();
                                                String json = gson.toJson(clientCreate);

                                                WebSocketHelper.getWebSocketFactory().sendMessage(json);
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Declining sends the screen back to choosing a
                                                // pickup point.
                                                ContentFragmentMap.changeTripState(TripState.REQUEST);

                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }else{
                                new AlertDialog.Builder(activity)
                                        .setMessage(activity.getString(R.string.driver_cancel_cause)+":\n" +
                                                cancelationValue)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                                // This code already runs on the UI thread, so the nested call
                                // applies REQUEST at once, before the dialog is dismissed and
                                // before the two lines below it run.
                                ContentFragmentMap.changeTripState(TripState.REQUEST);
                            }
                            Session.setOnCancelled(false);
                            Session.getChat().setIsDriverChatEnabled(false);
                        }
                        break;
                    // Covers REQUEST, ON_BOARD and any other state without a case: it shows the
                    // request UI and the filter fragment and restarts the nearby vehicle loop.
                    default:
                        if (tripState.equals(TripState.REQUEST)) {
                            // In portrait the panel collapses to a fixed 100 dp, passed as false;
                            // in landscape the map and panel share the space, passed as true.
                            int display_mode = activity.getResources().getConfiguration().orientation;
                            if (display_mode == Configuration.ORIENTATION_PORTRAIT) {
                                EventBus.getDefault().post(new TripStateEvents.showCollapseTrip(false));
                            } else {
                                EventBus.getDefault().post(new TripStateEvents.showCollapseTrip(true));
                            }

                        }
                        floatingActionCall.setVisibility(View.INVISIBLE);
                        floatingActionShareTrip.setVisibility(View.INVISIBLE);
                        mFloatBtnOpenChat.setVisibility(View.INVISIBLE);
                        floatingActionFavorite.setVisibility(View.VISIBLE);
                        Session.getMessageClientList().clear();
                        Session.setTabLayout(0);
                        Session.setOnCancelled(false);

                        // ON_BOARD keeps the markers and redraws the route; every other state here
                        // wipes the map and the marker references and shows the centre pin, so the
                        // user picks the pickup point by panning.
                        if (tripState.equals(TripState.ON_BOARD)) {
                            loadDestination();
                        } else {
                            Session.getLines().clear();
                            if (routeDriver != null) {
                                routeDriver.remove();
                                mDestMarker.remove();
                            }
                            if (mMap != null) {
                                mMap.clear();
                            }
                            mClientMarker = null;
                            mVehicleMarker = null;
                            clientMarkerIcon.setVisibility(View.VISIBLE);
                        }

                        ServiceLocationMap.clear();
                        requestLayout.setVisibility(View.VISIBLE);
                        arrivedButtonContent.setVisibility(View.INVISIBLE);
                        cancelButtonContainer.setVisibility(View.INVISIBLE);
                        submitCancelButtonContainer.setVisibility(View.INVISIBLE);
                        frameMap.setVisibility(View.VISIBLE);
                        fragment = new ContentFragmentFilterTrip();
                        fragmentTransaction.replace(R.id.frame_state, fragment).commit();
                        frameLayout.setVisibility(View.VISIBLE);

                        frameLayout.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
                        // Right after the weight 1 params are set, the panel height is forced to
                        // 100 dp.
                        frameLayout.getLayoutParams().height = Utils.dpToPixels(100, activity.getResources());

                        frameMap.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

                        frameLayout.requestLayout();
                        frameMap.requestLayout();
                        frameLayout.requestLayout();
                        frameMap.requestLayout();
                        requestButton = (Button) rootView.findViewById(R.id.btnRequest);
                        requestButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The pickup point is the camera target at the moment of the
                                // click, so the map must be ready by then; it is stored in Session
                                // for RequestTripActivity and the re-request dialog.
                                Session.setPickUpLocation(new LatLng(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude));
                                Intent i = new Intent(activity.getApplicationContext(), RequestTripActivity.class);
                                activity.startActivity(i);
                            }
                        });


                        // Restarts the vehicle loop after clearing the cache, so markers for the
                        // new area arrive within 5 seconds.
                        handler.removeCallbacks(searchVehicles);
                        findAdjacentVehicles();
                        Session.getChat().setIsDriverChatEnabled(false);
                        break;
                }
                }
            }
        });
    }

    /**
     * The server reported that the trip no longer exists, so the screen returns to choosing a
     * pickup point.
     */
    @EventBusHook
    public void onEventMainThread(ErrorEvents.TripNotFound event) {
            changeTripState(TripState.REQUEST);
    }

    /**
     * true gives the map and the state panel equal weight; false fixes the panel at 100 dp. It
     * calls the fragment's getResources, so the fragment must be attached.
     */
    @EventBusHook
    public void onEventMainThread(TripStateEvents.showCollapseTrip event) {
        if(event.state) {
            frameMap.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            frameLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
            frameLayout.requestLayout();
            frameMap.requestLayout();
        }else{
            frameLayout.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
            frameLayout.getLayoutParams().height = Utils.dpToPixels(100, getResources());
            frameMap.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            frameLayout.requestLayout();
            frameMap.requestLayout();
        }
    }
    /**
     * Metodo para actualizar el mapa en la ubicación del usuario.
     *
     * @param location LatLng
     */
    private static void updateMap(LatLng location) {
        if (mMap != null) {
            if (setInitLocation == true) {
                setInitLocation = false;
                if( (Session.getCurrentTrip() != null) && (Session.getCurrentTrip().getState().equals("REQUESTED")) )
                    mCameraPosition = new CameraPosition(Session.getPickUpLocation(), 17L, 0.0F, 0.0F);
                else
                    mCameraPosition = new CameraPosition(location, 17L, 0.0F, 0.0F);
                CameraUpdate cu = CameraUpdateFactory.newCameraPosition(mCameraPosition);
                System.out.println("posicion: " + Session.getPickUpLocation() + "," + Session.getPickUpLocation());
                mMap.moveCamera(cu);

            }
        }
        tracer.debug("updateMap", location.latitude);
    }

    
    /**
     * Binds the views and registers on the bus before asking for the map. Then it restores a saved
     * trip by asking the server for its live state, and finally applies the current trip's state,
     * or REQUEST when there is none.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks the chat as not on screen while the map view is being built.
        Session.setOnChatView(false);
        rootView = inflater.inflate(R.layout.content_fragment_map, container, false);

        // The next usable location update recentres the camera once.
        setInitLocation = true;
        frameLayout = (FrameLayout) rootView.findViewById(R.id.frame_state);
        mapFragment = ((SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map));

        //inicialización del filter
        Session.setServiceFilter(new ServiceFilter());
        // The flag must be true before changeTripState runs below, or the state would be recorded
        // without any layout.
        Session.setFragmentMapVisible(true);

        //Registra su interes por el bus de eventos
        RegisterEventBus();


        // Without a map fragment in the layout, a new one is added to frame_map through the
        // parent's manager; the commit is asynchronous, but getMapAsync still works on the new
        // instance.
        if (mapFragment == null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            mapFragment = SupportMapFragment.newInstance();
            fragmentTransaction.replace(R.id.frame_map, mapFragment).commit();
        }

        cancelButtonContainer = (LinearLayout) rootView.findViewById(R.id.cancelButtonContent);
        submitCancelButtonContainer = (LinearLayout) rootView.findViewById(R.id.cancelButtonContainer);

        frameMap = (FrameLayout) rootView.findViewById(R.id.frame_map);
        requestLayout = (LinearLayout) rootView.findViewById(R.id.requestButtonContent);
        clientMarkerIcon = (ImageView) rootView.findViewById(R.id.client_marker_icon);

        arrivedButtonContent = (LinearLayout) rootView.findViewById(R.id.arrivedButtonContent);

        // Progress bar de la solicitud
        mProgressView = rootView.findViewById(R.id.request_progress);
        //solicitamos notificacion de carga del mapa
        mapFragment.getMapAsync(this);

        // The chat button opens ChatActivity; the Session chat object holds the messages.
        mFloatBtnOpenChat = (FloatingActionButton) rootView.findViewById(R.id.btn_open_chat);
        mFloatBtnOpenChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChatActivity.class);
                startActivity(intent);
            }
        });

        floatingActionFavorite = (FloatingActionButton) rootView.findViewById(R.id.btn_open_favorite);
        floatingActionFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FavoriteActivity.class);
                startActivity(intent);
            }
        });

        //Muestra el boton de favorito solo si no tiene marcadores guardados
        if(Session.getClientDetail() != null && Session.getClientDetail().getMarkers()!= null && !Session.getClientDetail().getMarkers().isEmpty()){
            floatingActionFavorite.setVisibility(View.INVISIBLE);
            floatingActionFavorite.requestLayout();
        }else{
            floatingActionFavorite.setVisibility(View.VISIBLE);
            floatingActionFavorite.requestLayout();
        }

        // Sends a fixed subject and HTML text through the system chooser, with no trip data
        // attached.
        floatingActionShareTrip = (FloatingActionButton) rootView.findViewById(R.id.btn_share_trip);
        floatingActionShareTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/html");
                sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Recorrido insta car");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "<![CDATA[via <a href=\"http://google.com\">Jimmy's News App</a>]]>");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        // The call goes through the permission check, which either dials or asks for CALL_PHONE.
        floatingActionCall = (FloatingActionButton) rootView.findViewById(R.id.btn_call);
        floatingActionCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCallPermmissions();
            }
        });

        // Posts RequestStartStop(true) to the other bus subscribers when the map screen is
        // created.
        EventBus.getDefault().post(new CommandEvents.RequestStartStop(true));

        // Stays null when no trip is saved or its JSON fails to parse, and then no live trip
        // request is sent.
        Trip existingTrip = null;
        try {
            if( (AppSettings.getTripOpen() != null) && (!AppSettings.getTripOpen().equals("")) ) {
                existingTrip = (Trip) JsonWebSocketTranslator.decodeJson("co.com.elrelin.taxi.dto.persistent.Trip", new JSONObject(AppSettings.getTripOpen()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Button cancelTripButton = (Button) rootView.findViewById(R.id.btnCancel);
        Button mCancelSubmitButton = (Button) rootView.findViewById(R.id.btnAccept);
        cancelTripButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the cancel form by posting the trip's real state, which CANCELLED never
                // overwrote; it needs a current trip, and valueOf needs the stored state to be a
                // TripState name.
                EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.valueOf(Session.getCurrentTrip().getState())));
            }
        });
        // Sends the cancellation only when a cause is selected and a trip exists; the answer
        // arrives as a driverCancelTrip event.
        mCancelSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((ContentFragmentCancelTrip.SelectedOption != null) &&
                        (Session.getCurrentTrip() !=null) &&
                        (!ContentFragmentCancelTrip.SelectedOption.equals(""))) {
                    ClientCancelTripRqst cancelTripRqst = new ClientCancelTripRqst();
                    cancelTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.ClientCancelTripRqst");
                    cancelTripRqst.setMsgVer(1);
                    cancelTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                    cancelTripRqst.setTripId(Session.getCurrentTrip().getId());

                    cancelTripRqst.setCause(ContentFragmentCancelTrip.SelectedOption);
                    cancelTripRqst.setNotes("");
                    Gson gson = new Gson();
                    String json = gson.toJson(cancelTripRqst);
                    WebSocketHelper.getWebSocketFactory().sendMessage(json);
                }
            }
        });
        // Asks the server for the live state of the saved trip by its id, so a trip left open by
        // an earlier run can be resumed.
        if( existingTrip != null ) {
            ClientGetLiveTripRqst getLiveTripRqst = new ClientGetLiveTripRqst();
            getLiveTripRqst.setMsgVer(1);
            getLiveTripRqst.setSid(Session.getCurrentUserData().getSessionId());
            getLiveTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.ClientGetLiveTripRqst");
            getLiveTripRqst.setTripId(existingTrip.getId());

            Gson gson = new Gson();
            String json = gson.toJson(getLiveTripRqst);
            WebSocketHelper.getWebSocketFactory().sendMessage(json);
        }
        // The first state applied: the current trip's state name, or REQUEST when there is no
        // trip.
        changeTripState(  (Session.getCurrentTrip() != null) ? TripState.valueOf(Session.getCurrentTrip().getState()) : TripState.REQUEST);
        Button cancelButton = (Button) rootView.findViewById(R.id.btnCancelTrip);
        // Clears the last selected cause before opening the cancel form, so the accept button
        // sends nothing until a new cause is chosen.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentFragmentCancelTrip.SelectedOption = "";
                EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.CANCELLED));

            }
        });
        return rootView;
    }

    /**
     * Schedules a single search 5000 ms from now; the runnable itself keeps the cycle going.
     */
    private static void findAdjacentVehicles() {
        handler.postDelayed(searchVehicles, 5000);


    }


    private void requestCallPermmissions() {
        // Without the permission it is asked for; the call follows once it is granted.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, RC_CALL_PERMISSION);
            return;
        }
        String phoneNumber;
        // The number depends on whether Session.getCurrentCity() equals this region name; any
        // other or null city uses the second number.
        if ((Session.getCurrentCity() != null) && (Session.getCurrentCity().equals("Valle del Cauca"))) {
            phoneNumber = "0320000000";
        } else {
            phoneNumber = "0310000000";
        }
        // ACTION_CALL dials at once without a confirmation screen, which is why CALL_PHONE has to
        // be granted first.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is requested, so the first result decides; after a grant the call is
        // retried, and a denial does nothing.
        if (requestCode == RC_CALL_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestCallPermmissions();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The verifying code flag is saved only when Session reports a valid location.
        if (Session.hasValidLocation()) {
            outState.putBoolean(KEY_VERIFIYING_CODE, isVerifiyingCode);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause hid the map; it is shown again.
        Session.setFragmentMapVisible(true);
        //Muestra el boton de favorito solo si no tiene marcadores guardados
        if(Session.getClientDetail() != null && Session.getClientDetail().getMarkers()!= null && !Session.getClientDetail().getMarkers().isEmpty()){
            floatingActionFavorite.setVisibility(View.INVISIBLE);
            floatingActionFavorite.requestLayout();
        }else{
            floatingActionFavorite.setVisibility(View.VISIBLE);
            floatingActionFavorite.requestLayout();
        }
        // Transitions that arrive while paused are only recorded, so the current trip's state is
        // applied in full on return; the flag was just set to true, so this always runs.
        if(Session.isFragmentMapVisible())
            changeTripState(  (Session.getCurrentTrip() != null) ? TripState.valueOf(Session.getCurrentTrip().getState()) : TripState.REQUEST);
    }

    /**
     * Unregisters from the bus first so no handler runs against a map that is about to be dropped,
     * then drops the map and marker references and stops the vehicle loop.
     */
    @Override
    public void onDestroy() {
        Session.setFragmentMapVisible(false);
        UnregisterEventBus();
        super.onDestroy();
        mVehicleMarker = null;
        mClientMarker = null;
        mMap = null;
        handler.removeCallbacks(searchVehicles);
    }

    @Override
    public void onPause() {
        // With the flag false, changeTripState only records the state until onResume. Nulling the
        // markers makes the next state application create new ones instead of reusing these.
        Session.setFragmentMapVisible(false);
        mVehicleMarker = null;
        mClientMarker = null;
        super.onPause();
    }

    @Override
    public void onStop() {
        // Same marker reset as onPause, so no stale marker reference outlives the visible
        // fragment.
        mVehicleMarker = null;
        mClientMarker = null;
        super.onStop();
    }

    /**
     * Mark and sweep: each vehicle in the answer is created or moved and marked active; then
     * active entries are reset and inactive ones removed. For cache {A, B} and answer {A, C}, A
     * moves, C is added and B is removed from the map and the cache. The map must be ready.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.nearbyServiceSearch event) {
        for (ServiceLocation e : event.obj.getServiceLocations()) {

            VehicleMarker m = ServiceLocationMap.get(e.getDriverSid());
            if (m == null) {
                LatLng location = new LatLng(e.getLocation().getCoordinates().get(1), e.getLocation().getCoordinates().get(0));
                // A new driver gets a marker at its longitude, latitude pair and is stored as
                // active under its session id.
                Marker marker = mMap.addMarker(new MarkerOptions().position(location));


                marker.setVisible(true);
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.available_vehicle_marker));
                VehicleMarker vm = new VehicleMarker();
                vm.setActive(true);
                vm.setVehicle(marker);
                ServiceLocationMap.put(e.getDriverSid(), vm);

            } else {
                //marcador existente
                LatLng location = new LatLng(e.getLocation().getCoordinates().get(1), e.getLocation().getCoordinates().get(0));
                m.getVehicle().setPosition(location);
                m.setActive(true);
                ServiceLocationMap.put(e.getDriverSid(), m);
            }

        }

        // An entry still inactive here was missing from this answer, so its marker is removed;
        // entries that were present go back to inactive for the next round.
        Iterator<HashMap.Entry<String, VehicleMarker>> it = ServiceLocationMap.entrySet().iterator();

        while (it.hasNext()) {
            HashMap.Entry<String, VehicleMarker> pair = it.next();
            VehicleMarker vehicleMarker = pair.getValue();
            if (vehicleMarker.getActive()) {
                vehicleMarker.setActive(false);
            } else {
                vehicleMarker.getVehicle().remove();
                it.remove();
            }
        }
    }

    /**
     * When the server reports at least one live trip, the saved trip is decoded, given the state
     * of the first live trip and applied; if the saved JSON fails to parse, an empty Trip takes
     * that state instead.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.clientFindOpenTrip event) {
        if ( (!event.obj.getLiveTrips().isEmpty())  && (event.obj.getLiveTrips().get(0) != null)) {
            Trip existingTrip = new Trip();
            System.out.println("viaje guardado: " + AppSettings.getTripOpen());
            try {
                existingTrip = (Trip) JsonWebSocketTranslator.decodeJson("co.com.elrelin.taxi.dto.persistent.Trip", new JSONObject(AppSettings.getTripOpen()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            existingTrip.setState(event.obj.getLiveTrips().get(0).getState());
            Session.setCurrentTrip(existingTrip);
            changeTripState(TripState.valueOf(existingTrip.getState()));
        }

    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.ClientCreateTrip event) {
        // The requested trip becomes the current one and the map waits for its driver.
        Session.setCurrentTrip(event.obj.getTrip());
        changeTripState(TripState.REQUESTED);
    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.driverCancelTrip event) {
        // A confirmed cancellation clears the trip and returns to REQUEST through the bus; a
        // refusal posts a long toast with enlarged text instead.
        boolean isCancelled = event.obj.isCancelled();
        if(isCancelled){
            Session.setCurrentTrip(null);
            EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.REQUEST));
        }else{
            try {
                //toast con mensaje de no se puede cancelar carrera
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // getActivity() must still be attached when the posted runnable runs.
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.msg_trip_cancel_not_possible, Toast.LENGTH_LONG);
                        TextView view = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
                        view.setTextSize(28);
                        toast.show();
                    }
                });

            } catch (Exception e) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), R.string.msg_trip_cancel_not_possible, Toast.LENGTH_LONG);
                        toast.show();
                    }
                });

            }
        }
    }

    /**
     * Plain onEvent is delivered on the posting thread; changeTripState moves its own work to the
     * UI thread.
     */
    @EventBusHook
    public void onEvent(TripStateEvents.ChangStateTrip event) {
        changeTripState(event.state);

    }

    /**
     * Stores the latest location in Session; updateMap recentres the camera only on the first
     * update after the view was created.
     */
    @EventBusHook
    public void onEventMainThread(ServiceEvents.LocationUpdate e) {
        LatLng location = new LatLng(e.location.getLatitude(), e.location.getLongitude());
        updateMap(location);
        Session.setCurrentLocation(location);


    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.LiveTripUpdatedEvt e) {
        // After a confirmed cancellation there is no trip left to update.
        if (Session.getCurrentTrip() == null) {
            return;
        }
        // The comparison is made before the trip's state is overwritten below, so it reflects the
        // change this update brings.
        boolean changeState = false;


        //validamos si el estado es diferente
        if (!e.obj.getTripUpdated().getState().equals(Session.getCurrentTrip().getState())) {
            changeState = true;
        }

        // Driver and vehicle are copied only for ASSIGNED updates whose driver and vehicle ids are
        // both nonzero.
        if (e.obj.getTripUpdated().getState().equals(TripState.ASSIGNED.name()) && e.obj.getTripUpdated().getDriver().getId() != 0 && e.obj.getTripUpdated().getVehicle().getId() != 0) {

            Session.getCurrentTrip().setDriver(e.obj.getTripUpdated().getDriver());
            Session.getCurrentTrip().setVehicle(e.obj.getTripUpdated().getVehicle());
        }

        // A nonzero ETA is stored and GetEta is posted so other subscribers can show it.
        if ((e.obj.getTripUpdated().getEta() != null) && (e.obj.getTripUpdated().getEta() != 0)) {
            Session.getCurrentTrip().setEta(e.obj.getTripUpdated().getEta());
            EventBus.getDefault().post(new GoogleMapsEvents.GetEta());
        }

        // This also runs before the state is overwritten, so the sound plays only when the state
        // actually changes.
        if (!Session.getCurrentTrip().getState().equals(e.obj.getTripUpdated().getState()))
            Utilities.PlayInstaCarNotification(getContext());


        // CANCELLED_DRIVER raises the flag that makes changeTripState show the cancellation dialog
        // once.
        Session.setOnCancelled(TripState.valueOf(e.obj.getTripUpdated().getState()).equals(TripState.CANCELLED_DRIVER) ? true : false);
        Session.getCurrentTrip().setCancellationCause(e.obj.getTripUpdated().getCancellationCause());
        Session.getCurrentTrip().setState(e.obj.getTripUpdated().getState());
        Session.getCurrentTrip().setLocation(e.obj.getTripUpdated().getLocation());
        if (mMap != null) {
            // Creates the driver marker if an earlier pause or state change dropped it, otherwise
            // moves it to the new longitude, latitude pair.
            if( mVehicleMarker == null ){
                List<Double> driverCoordinates = Session.getCurrentTrip().getLocation().getCoordinates();
                mVehicleMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(driverCoordinates.get(1),
                                driverCoordinates.get(0))));
                mVehicleMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.available_vehicle_marker));
                mVehicleMarker.setVisible(true);
            }else {
                mVehicleMarker.setPosition(new LatLng( e.obj.getTripUpdated().getLocation().getCoordinates().get(1),
                        e.obj.getTripUpdated().getLocation().getCoordinates().get(0)));
            }
        }

        // Once the Session trip has a driver name and a plate, the whole updated trip replaces it;
        // before that, only the fields copied above are merged.
        if ((Session.getCurrentTrip().getDriver() != null) && (Session.getCurrentTrip().getDriver().getFullName() != null) && (!Session.getCurrentTrip().getDriver().getFullName().equals("")) &&
                (Session.getCurrentTrip().getVehicle() != null) && (!Session.getCurrentTrip().getVehicle().getPlate().equals(""))) {
            System.out.println("se recupera viaje 3 : " + AppSettings.getTripOpen());
            Session.setCurrentTrip(e.obj.getTripUpdated());
        }
        // A new layout is applied only when the state differs, so position-only updates just move
        // the marker.
        if (changeState) {

            changeTripState(TripState.valueOf(e.obj.getTripUpdated().getState()));
        }


    }

    @EventBusHook
    public void onEventMainThread(WebSocketEvents.MessageReceivedEvt e) {
        // The chat button turns yellow to signal an unread message.
        mFloatBtnOpenChat.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorYellow)));
        Session.getChat().addMessage(e.obj);

        Intent notificationIntent = new Intent(getContext(), ChatActivity.class);
        // FLAG_UPDATE_CURRENT reuses one PendingIntent for every message, each opening
        // ChatActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getContext())
                        .setSmallIcon(R.drawable.icon_taxi)
                        .setContentTitle(e.obj.getSenderName())
                        .setContentText(e.obj.getMessage())
                        .setContentIntent(contentIntent);

        Notification n = mBuilder.build();
        n.defaults |= NotificationCompat.DEFAULT_VIBRATE;
        n.defaults |= NotificationCompat.DEFAULT_SOUND;
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.tickerText = e.obj.getSenderName() + "\n" + e.obj.getMessage();
        NotificationManager mNotificationManager =
                (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id makes each new message replace the previous notification instead of
        // stacking them; auto-cancel removes it when tapped.
        int notificationId = 12;
        mNotificationManager.notify(notificationId, n);
    }


    /**
     * Registra el fragmento como receptor de eventos del bus
     */
    private void RegisterEventBus() {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Desregistra el fragmento como receptor de eventos del bus
     */
    private void UnregisterEventBus() {
        // Failures are logged instead of thrown, so onDestroy always reaches super.onDestroy().
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Throwable t) {
            tracer.error("ContentFragmentMap.UnregisterEventBus", t);
        }
    }

    /**
      Callback que se obtiene de forma asíncrona cuando el mapa esta listo*/
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(googleMap != null)
        {
            mMap = googleMap;

            mMap.getUiSettings().setAllGesturesEnabled(true);
            // si estamos listos con los permisos...
            if (ActivityCompat.checkSelfPermission(this.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(true);

            // The camera is recentred only after the session has started and the last known
            // latitude is nonzero.
            if ( (Session.isStarted())
                    && (Session.getPreviousLocationInfo() != null)
                    && (Session.getPreviousLocationInfo().getLatitude() != 0) )
                updateMap(new LatLng(Session.getPreviousLocationInfo().getLatitude(), Session.getPreviousLocationInfo().getLongitude()));

            mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    // Either branch stores the new zoom; the zoom is stored on the first camera
                    // change and whenever it differs.
                    if (Session.getCurrentZoom() == null) {
                        Session.setCurrentZoom(position.zoom);
                    }else if(position.zoom != Session.getCurrentZoom()){
                        Session.setCurrentZoom(position.zoom);
                    }

                }
            });
            if( Session.getCurrentTrip() != null ){
                // While waiting for a driver the map is locked and only the pickup marker is
                // drawn; this path expects pickup coordinates in the trip.
                if( Session.getCurrentTrip().getState().equals("REQUESTED")){
                    mMap.getUiSettings().setAllGesturesEnabled(false);
                    List<Double> clientCoordinates = Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates();
                    mClientMarker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(clientCoordinates.get(1),
                                    clientCoordinates.get(0))));
                    mClientMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.user_marker));
                    mClientMarker.setVisible(true);
                }else if( (Session.getCurrentTrip().getState().equals(TripState.ASSIGNED.name()))
                        ||(Session.getCurrentTrip().getState().equals(TripState.ARRIVED.name()))) {
                    // For ASSIGNED and ARRIVED, markers are drawn only when missing and when the
                    // coordinate lists are non-empty.
                    if (mClientMarker == null) {
                        List<Double> clientCoordinates = Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates();
                        if ((clientCoordinates != null) && (!clientCoordinates.isEmpty())) {
                            mClientMarker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(clientCoordinates.get(1),
                                            clientCoordinates.get(0))));
                            mClientMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.user_marker));
                            mClientMarker.setVisible(true);
                        }
                    }
                    if (mVehicleMarker == null) {
                        List<Double> driverCoordinates = Session.getCurrentTrip().getLocation().getCoordinates();
                        if ((driverCoordinates != null) && (!driverCoordinates.isEmpty())) {
                            mVehicleMarker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(driverCoordinates.get(1),
                                            driverCoordinates.get(0))));
                            mVehicleMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.available_vehicle_marker));
                            mVehicleMarker.setVisible(true);
                        }
                    }
                }
                loadDestination();
            }

        }
        // Reached only when the map is null or a location permission is granted; currentTripState
        // must already be set by changeTripState.
        if (currentTripState.equals(TripState.REQUEST)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                EventBus.getDefault().post(new TripStateEvents.showCollapseTrip(false));
            } else {
                EventBus.getDefault().post(new TripStateEvents.showCollapseTrip(true));
            }

        }

    }


    /**
     * Draws the route only with a ready map, a trip, non-empty route points and a state of
     * REQUESTED, ASSIGNED, ARRIVED or ON_BOARD; it then redraws the pickup marker, hides the
     * centre pin and fits the camera to the whole route.
     */
    private static void loadDestination() {
        if( (mMap != null)&&(Session.getCurrentTrip()!= null)&&(Session.getLines() != null)&&(!Session.getLines().isEmpty())&&
                ((Session.getCurrentTrip().getState().equals(TripState.REQUESTED.name())) ||
                        (Session.getCurrentTrip().getState().equals(TripState.ASSIGNED.name())) ||
                        (Session.getCurrentTrip().getState().equals(TripState.ARRIVED.name())) ||
                        (Session.getCurrentTrip().getState().equals(TripState.ON_BOARD.name())) ) ) {
            PolylineOptions rectOptions = new PolylineOptions();
            rectOptions.addAll(Session.getLines());
            routeDriver = mMap.addPolyline(rectOptions);
            routeDriver.setColor(Color.BLUE);
            routeDriver.setWidth(10);
            mDestMarker = mMap.addMarker(new MarkerOptions()
                    .position(Session.getLines().get(Session.getLines().size() - 1)));
            mDestMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.arrived_user_marker));
            mDestMarker.setVisible(true);

            List<Double> clientCoordinates = Session.getCurrentTrip().getClient().getPickUpLocation().getCoordinates();
            if ((clientCoordinates != null) && (!clientCoordinates.isEmpty())) {
                // The old pickup marker is removed before a new one is added, so repeated calls do
                // not stack pickup markers.
                if( mClientMarker != null ){
                    mClientMarker.remove();
                }
                mClientMarker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(clientCoordinates.get(1),
                                clientCoordinates.get(0))));
                mClientMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.user_marker));
                mClientMarker.setVisible(true);
            }
            clientMarkerIcon.setVisibility(View.INVISIBLE);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng latLng : Session.getLines()) {
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            // Padding is 10% of the map frame width; a width of 1080 px gives 108. Before the
            // frame is laid out the width is 0, so padding is 0 and the camera is left where it
            // is.
            int padding = frameMap.getWidth() * 10 / 100;
            if (padding > 0) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                mMap.animateCamera(cu);
            }
        }

        }
}
