/*
 * Shows the request-taxi form and sends a ClientCreateTripRqst over the websocket when the request
 * button is pressed. Building the view subscribes the fragment to the EventBus and starts a
 * background call to GoogleMapsTools.getMapDirection. Its GetDirection reply is trimmed and
 * written into the pick-up field. The request combines the session's pick-up coordinates, the
 * ServiceFilter filled by ContentFragmentFilterTrip and the form fields. The two favourite buttons
 * only swap visibility with each other.
 */
package co.com.elrelin.taxi.TaxiCabBooker.tripState;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import co.com.elrelin.taxi.TaxiCabBooker.GoogleMapsTools;
import co.com.elrelin.taxi.TaxiCabBooker.R;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.GoogleMapsEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Location;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.ClientCreateTripRqst;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * It shows the user a request taxi menu
 *
 */
public class ContentFragmentRequest extends Fragment {

    private View rootView;
    private EditText pickUpPoint;
    private EditText reference;
    private EditText destination;
    private EditText tip;
    private Button btnFavoriteFull;
    private Button btnFavorites;
    private static FragmentTransaction fragmentTransaction;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.content_fragment_request_taxi, container, false);
        pickUpPoint = (EditText) rootView.findViewById(R.id.pickUpPoint);
        reference = (EditText) rootView.findViewById(R.id.reference);
        btnFavorites = (Button) rootView.findViewById(R.id.favoriteEmpty);
        btnFavoriteFull = (Button) rootView.findViewById(R.id.favoriteFull);
        tip = (EditText) rootView.findViewById(R.id.tip);
        final Button requestBtn = (Button) rootView.findViewById(R.id.requestTaxibtn);

        // Only the empty-favourite button starts visible. Each favourite button hides itself and
        // shows the other, so exactly one of them is visible at a time.
        btnFavoriteFull.setVisibility(View.INVISIBLE);

        btnFavoriteFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFavoriteFull.setVisibility(View.INVISIBLE);
                btnFavorites.setVisibility(View.VISIBLE);
            }
        });

        btnFavorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFavoriteFull.setVisibility(View.VISIBLE);
                btnFavorites.setVisibility(View.INVISIBLE);
            }
        });

        requestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on the first tap so repeated taps cannot send duplicate requests.
                // Nothing in this class re-enables it, so it stays disabled for the life of this
                // view.
                requestBtn.setEnabled(false);

                ClientCreateTripRqst clientCreateTripRqst = new ClientCreateTripRqst();
                clientCreateTripRqst.setMsgVer(1);
                // Session.getCurrentUserData() and, below, Session.getPickUpLocation() must be
                // non-null, or the click throws before the request is sent.
                clientCreateTripRqst.setSid(Session.getCurrentUserData().getSessionId());
                clientCreateTripRqst.setClassName("co.com.elrelin.taxi.dto.trip.ClientCreateTripRqst");

                Location pickUpLocation = new Location();
                pickUpLocation.setPoint("Point");
                // Longitude goes first and latitude second, the order GeoJSON uses for a Point's
                // coordinates.
                List<Double> coordinates = new ArrayList<Double>();
                coordinates.add(0, Session.getPickUpLocation().longitude);
                coordinates.add(1, Session.getPickUpLocation().latitude);
                pickUpLocation.setCoordinates(coordinates);

                // The same Location object is used as both the client's real location and the
                // pick-up location.
                clientCreateTripRqst.setClientRealLocation(pickUpLocation);
                clientCreateTripRqst.setDestination(destination.getText().toString());
                // The tip is set only when the field is non-empty; a text that is not a number is
                // sent as 0.0.
                if(!tip.getText().toString().equals("")) {
                    try {
                        clientCreateTripRqst.setDriverTip(Double.parseDouble(tip.getText().toString()));
                    }
                    catch (NumberFormatException e){
                        clientCreateTripRqst.setDriverTip(0.0);
                    }
                }
                // Sends whatever ServiceFilter the session holds at tap time, including fields
                // left null for "no preference".
                clientCreateTripRqst.setFilter(Session.getServiceFilter());
                clientCreateTripRqst.setNotes("");
                clientCreateTripRqst.setPaymentType("CASH");
                clientCreateTripRqst.setPickUpLocation(pickUpLocation);
                clientCreateTripRqst.setStreetAddress1(pickUpPoint.getText().toString());
                clientCreateTripRqst.setStreetAddress2(reference.getText().toString());

                Gson gson = new Gson();
                String json = gson.toJson(clientCreateTripRqst);
                // The whole request goes as one Gson JSON text through the shared websocket
                // helper. No reply is handled in this class.
                WebSocketHelper.getWebSocketFactory().sendMessage(json);
            }
        });

        // Registers before calling getMapDirection, so its GetDirection reply reaches
        // onEventMainThread. The call waits for the server, so it runs off the main thread.
        EventBus.getDefault().register(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleMapsTools.getMapDirection();
            }
        }).start();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The view registered this fragment; it is released with it.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @EventBusHook
    public void onEventMainThread(GoogleMapsEvents.GetDirection event){
        String direction;
        // Keeps only the text before the first '-' and adds " -". For example, "A 12-34" becomes
        // "A 12 -". A route with no '-' is shown whole.
        if(event.route.contains("-")){
            direction = event.route.substring(0, event.route.indexOf("-"))+" -";
        }else{
             direction = event.route;
        }
        pickUpPoint.setText(direction);
        pickUpPoint.requestLayout();
    }
}
