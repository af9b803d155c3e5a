/*
 * Screen where the client confirms a pickup and an optional destination, then sends a trip request
 * over the WebSocket. On create it either fills the pickup fields from a favorite chosen earlier
 * or reverse-geocodes the pickup on a worker thread, so that GetDirection fills the address and
 * sets the search bias. Choosing a place stores the destination and starts the matrix and route
 * lookups. Their time and distance are shown by the SendDestRoute handler or by onResume, which
 * both clear them from Session. Pressing request builds ClientCreateTripRqst from Session and the
 * fields and can save the pickup as a favorite. The screen closes when ClientCreateTrip arrives.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.GoogleMapsEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Location;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Marker;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.ClientCreateTripRqst;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.UpdateMyClientDetailRqst;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RequestTripActivity extends AppCompatActivity implements PlaceSelectionListener {
    private EditText pickUpPoint;
    private EditText namePickUpPoint;
    private EditText reference;
    private TextView duration;
    private TextView distance;
    private EditText tip;
    private Button btnFavorites;
    private Button btnFavoriteFull;
    private FrameLayout namePickUpPointContent;
    private PlaceAutocompleteFragment autocompleteFragment;
    /**
     * True only while the favorite name field is shown; the request button saves a favorite marker
     * only when it is true.
     */
    private Boolean isFavoritePickUpLocation;
    /**
     * Bias areas for the destination search. The GetDirection handler picks one of them from the
     * current city.
     */
    private LatLngBounds latLngBoundsCali  = new LatLngBounds(
            new LatLng(3.201105, -76.556048), new LatLng(3.637784, -76.521326));
    private LatLngBounds latLngBoundsBogota = new LatLngBounds(
            new LatLng(4.406654, -74.145581), new LatLng(5.047880, -74.012120));
    /**
     * Set together with destination in onPlaceSelected. destination stays "" until a place is
     * chosen, so the request adds a destination location only after that.
     */
    private LatLng DestLocation;
    private String destination = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFavoritePickUpLocation = false;

        setContentView(R.layout.content_fragment_request_taxi);


        // onEventMainThread uses pickUpPoint and autocompleteFragment. getMapDirection is called
        // only at the end of onCreate, after both are assigned.
        RegisterEventBus();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.request_taxi));

        // The fragment is looked up from the layout, so this works only after setContentView has
        // run.
        autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        autocompleteFragment.setHint(getString(R.string.request_destination));

        autocompleteFragment.setOnPlaceSelectedListener(this);




        namePickUpPointContent = (FrameLayout) findViewById(R.id.namePickUpPointContent);
        namePickUpPoint = (EditText) findViewById(R.id.namePickUpPoint);
        pickUpPoint = (EditText) findViewById(R.id.pickUpPoint);
        reference = (EditText) findViewById(R.id.reference);
        btnFavorites = (Button) findViewById(R.id.favoriteEmpty);


        duration = (TextView) findViewById(R.id.duration);
        distance = (TextView) findViewById(R.id.distance);
        btnFavoriteFull = (Button) findViewById(R.id.favoriteFull);

        tip = (EditText) findViewById(R.id.tip);






        final Button requestBtn = (Button) findViewById(R.id.requestTaxibtn);

        // Both favorite buttons swap visibility, and the name field is shown only in the favorite
        // state. The screen starts in the non-favorite state.
        namePickUpPointContent.setVisibility(View.INVISIBLE);
        btnFavoriteFull.setVisibility(View.INVISIBLE);
        btnFavoriteFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFavoritePickUpLocation = false;
                namePickUpPointContent.setVisibility(View.INVISIBLE);
                btnFavoriteFull.setVisibility(View.INVISIBLE);
                btnFavorites.setVisibility(View.VISIBLE);
            }
        });

        btnFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFavoritePickUpLocation = true;
                namePickUpPointContent.setVisibility(View.VISIBLE);
                btnFavoriteFull.setVisibility(View.VISIBLE);
                btnFavorites.setVisibility(View.INVISIBLE);
            }
        });




        // findViewById returns null when the layout lacks this id; no request can be sent then.
        if(requestBtn != null){
            requestBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Disabled so a second tap cannot send a second trip. It is not enabled again
                    // here; the screen closes when the ClientCreateTrip event arrives.
                    requestBtn.setEnabled(false);
                    ClientCreateTripRqst clientCreateTripRqst = new ClientCreateTripRqst();
                    clientCreateTripRqst.setMsgVer(1);
                    clientCreateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                    clientCreateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.ClientCreateTripRqst");

                    Location pickUpLocation = new Location();
                    pickUpLocation.setPoint("Point");

                    // Coordinates go longitude first: a pickup at latitude 3.45, longitude -76.53
                    // is sent as [-76.53, 3.45].
                    List<Double> coordinates = new ArrayList<>();
                    coordinates.add(0 ,Session.getPickUpLocation().longitude );
                    coordinates.add(1 ,Session.getPickUpLocation().latitude );
                    pickUpLocation.setCoordinates(coordinates);
                    clientCreateTripRqst.setClientRealLocation(pickUpLocation);

                    clientCreateTripRqst.setDestination(destination);
                    // destination is non-empty only after onPlaceSelected, which also set
                    // DestLocation, so DestLocation is not null inside this block.
                    if (destination != null && !destination.equals("")) {
                        Location destinationLocation = new Location();
                        destinationLocation.setPoint("Point");

                        List<Double> coordinatesDestination = new ArrayList<>();
                        coordinatesDestination.add(0 ,DestLocation.longitude );
                        coordinatesDestination.add(1 ,DestLocation.latitude );
                        destinationLocation.setCoordinates(coordinatesDestination);

                        clientCreateTripRqst.setDestinationLocation(destinationLocation);
                    }



                    clientCreateTripRqst.setFilter(Session.getServiceFilter());
                    clientCreateTripRqst.setNotes("");
                    clientCreateTripRqst.setPaymentType("CASH");
                    // The same Location object is sent as both the real client location and the
                    // pickup location.
                    clientCreateTripRqst.setPickUpLocation(pickUpLocation);
                    try {
                        // Empty or non-numeric tip text, such as "" or "abc", falls back to 0.0;
                        // "2000" gives 2000.0.
                        clientCreateTripRqst.setDriverTip(Double.parseDouble(tip.getText().toString()));
                    }
                    catch (NumberFormatException e){
                        clientCreateTripRqst.setDriverTip(0.0);
                    }
                    clientCreateTripRqst.setStreetAddress1(pickUpPoint.getText().toString());
                    clientCreateTripRqst.setStreetAddress2(reference.getText().toString());

                    System.out.println("se envia inicio de viaje: "+ new Gson().toJson(clientCreateTripRqst));
                    String json = new Gson().toJson(clientCreateTripRqst);
                    WebSocketHelper.getWebSocketFactory().sendMessage(json);

                    // The marker is first appended to Session's marker list, so the update sends
                    // every known marker. They travel in a new ClientDetail that holds only the
                    // markers.
                    if (Session.getClientDetail()!=null && isFavoritePickUpLocation) {
                        Marker marker = new Marker();
                        marker.setPhone(Session.getCurrentUserData().getMobileContactNumber());
                        marker.setName(namePickUpPoint.getText().toString());
                        marker.setAddressLine1(pickUpPoint.getText().toString());
                        marker.setAddressLine2(reference.getText().toString());
                        marker.setLatitude(Session.getPickUpLocation().latitude);
                        marker.setLongitude(Session.getPickUpLocation().longitude);
                        Session.getClientDetail().getMarkers().add(marker);

                        ClientDetail clientDetail = new ClientDetail();
                        clientDetail.setMarkers(Session.getClientDetail().getMarkers());
                        UpdateMyClientDetailRqst updateMyClientDetailRqst = new UpdateMyClientDetailRqst();
                        updateMyClientDetailRqst.setMsgVer(1);
                        updateMyClientDetailRqst.setSid(Session.getCurrentUserData().getSessionId());
                        updateMyClientDetailRqst.setClassName("co.com.elrelin.taxi.dto.user.UpdateMyClientDetailRqst");
                        updateMyClientDetailRqst.setClientDetail(clientDetail);
                        String jsonClientDetail = new Gson().toJson(updateMyClientDetailRqst);
                        WebSocketHelper.getWebSocketFactory().sendMessage(jsonClientDetail);
                    }
                }
            });
        }

        /*
            verificar si hay un favorito seleccionado
         */
        if (Session.getSelectedMarker()!= null) {
            // A favorite chosen before this screen fills the address fields instead of the reverse
            // geocode. It is cleared so it is used only once, and all favorite buttons are hidden
            // because it is already saved.
            Marker marker = Session.getSelectedMarker();
            pickUpPoint.setText(marker.getAddressLine1());
            reference.setText(marker.getAddressLine2());
            isFavoritePickUpLocation = false;
            namePickUpPointContent.setVisibility(View.INVISIBLE);
            btnFavoriteFull.setVisibility(View.INVISIBLE);
            btnFavorites.setVisibility(View.INVISIBLE);
            Session.setSelectedMarker(null);
        }else {
            // Waits for the geocode reply off the main thread; GetDirection then reaches
            // onEventMainThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    GoogleMapsTools.getMapDirection();
                }
            }).start();
        }

    }

    @Override
    public void onError(Status status) {
        // Shown when the autocomplete fragment reports a failed place selection, with the status
        // message from that fragment.
        Toast.makeText(this,"Place selection failed: " + status.getStatusMessage(),Toast.LENGTH_SHORT).show();
    }

    /**
     * Place Selected from the AutocompleteFragment.
     */
    @Override
    public void onPlaceSelected(final Place place) {
        // The place's name is the destination text sent with the trip request.
        destination = place.getName().toString();
        DestLocation = place.getLatLng();
        // The origin is the current location, not the pickup location. This call waits for two
        // HTTP requests, so it runs off the main thread; its route event tells that it is done.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleMapsTools.getMapMatrix(Session.getCurrentLocation(),place.getLatLng());
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the place picker, it hears the server again.
        RegisterEventBus();
        // A non-null duration means the matrix lookup finished while this screen was paused. Both
        // values are cleared after display, so each pair is shown once.
        if (Session.getDuration()!=null) {
            duration.setText("Tiempo aproximado: "+Session.getDuration());
            duration.setTextSize(21);
            duration.requestLayout();

            distance.setText("Distancia: "+Session.getDistance());
            distance.setTextSize(21);
            distance.requestLayout();
            Session.setDistance(null);
            Session.setDuration(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While another screen is in front, this one receives no events.
        UnregisterEventBus();
    }

    /**
     * REgister the {@value EventBus}
     */
    private void RegisterEventBus() {
        // The check lets onCreate and onResume both call this, because EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregister the {@value EventBus}
     */
    private void UnregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Throwable t) {
            //this may crash if registration did not go through. just be safe
        }
    }

    /**
     * EventBus delivers methods named onEventMainThread on the main thread, so these handlers can
     * touch views.
     */
    @EventBusHook
    public void onEventMainThread(WebSocketEvents.ClientCreateTrip event){
        // The trip exists now; the map shows it.
        finish();
    }

    @EventBusHook
    public void onEventMainThread(GoogleMapsEvents.SendDestRoute event){
        // The time and distance came after onResume: they are shown as it shows them.
        if (Session.getDuration()!=null) {
            duration.setText("Tiempo aproximado: "+Session.getDuration());
            duration.setTextSize(21);
            duration.requestLayout();

            distance.setText("Distancia: "+Session.getDistance());
            distance.setTextSize(21);
            distance.requestLayout();
            Session.setDistance(null);
            Session.setDuration(null);
        }
    }

    /**
     * Cuts the address after the first '-' and keeps a trailing " -", so "Cl. 5 #38-45" becomes
     * "Cl. 5 #38 -". A current city of exactly "Valle del Cauca" picks the Cali bounds. Any other
     * value, or no city yet, picks the Bogota bounds.
     */
    @EventBusHook
    public void onEventMainThread(GoogleMapsEvents.GetDirection event){
        String direction ="";
        if (event.route.contains("-"))
            direction = event.route.substring(0,event.route.indexOf("-")).concat(" -");
        else
            direction = event.route;
        pickUpPoint.setText(direction);
        if (Session.getCurrentCity()!= null &&
                Session.getCurrentCity().equals("Valle del Cauca"))
            autocompleteFragment.setBoundsBias(latLngBoundsCali);
        else
            autocompleteFragment.setBoundsBias(latLngBoundsBogota);


        pickUpPoint.requestLayout();
    }
}
