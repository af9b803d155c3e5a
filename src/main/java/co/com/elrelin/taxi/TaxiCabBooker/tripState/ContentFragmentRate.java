/*
 * Lets the rider score a finished trip in four categories and then returns to the map. The four
 * rating bars are tinted one fixed colour. Pressing rateTrip sends a ClientRateTripEvt as Gson
 * JSON over the shared websocket, but only if the session still has a current trip. The event
 * carries the trip id, session id, a timestamp and the four scores keyed by category. Whether or
 * not it sends, the click then clears the current trip and swaps the frame container to
 * ContentFragmentMap.
 */
package co.com.elrelin.taxi.TaxiCabBooker.tripState;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;

import co.com.elrelin.taxi.TaxiCabBooker.ContentFragmentMap;
import co.com.elrelin.taxi.TaxiCabBooker.R;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.ClientRateTripEvt;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;

import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;

public class ContentFragmentRate extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.content_fragment_rate_trip, container, false);

        final RatingBar seriveRate = (RatingBar)rootView.findViewById(R.id.serviceQualityRate);
        final RatingBar appearanceRate = (RatingBar)rootView.findViewById(R.id.driverAppearanceRate);
        final RatingBar vehicleRate = (RatingBar)rootView.findViewById(R.id.vehicleStateRate);
        final RatingBar fareRate = (RatingBar)rootView.findViewById(R.id.fareRate);

        // The cast and getDrawable(2) require the progress drawable to be a LayerDrawable with at
        // least three layers. Otherwise this line throws ClassCastException or an index error.
        // Only layer 2 is tinted, with SRC_ATOP, and the same is done for the other three bars.
        LayerDrawable serviceRating = (LayerDrawable)seriveRate.getProgressDrawable();
        serviceRating.getDrawable(2)
                .setColorFilter(Color.parseColor("#ffc900"), PorterDuff.Mode.SRC_ATOP);

        LayerDrawable appearanceRating = (LayerDrawable)appearanceRate.getProgressDrawable();
        appearanceRating.getDrawable(2)
                .setColorFilter(Color.parseColor("#ffc900"), PorterDuff.Mode.SRC_ATOP);

        LayerDrawable vehicleStateRating = (LayerDrawable)vehicleRate.getProgressDrawable();
        vehicleStateRating.getDrawable(2)
                .setColorFilter(Color.parseColor("#ffc900"), PorterDuff.Mode.SRC_ATOP);

        LayerDrawable fareRating = (LayerDrawable)fareRate.getProgressDrawable();
        fareRating.getDrawable(2)
                .setColorFilter(Color.parseColor("#ffc900"), PorterDuff.Mode.SRC_ATOP);

        Button rateTrip = (Button) rootView.findViewById(R.id.rateTrip);
        rateTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Session.getCurrentTrip() != null){
                    ClientRateTripEvt clientRateTripEvt = new ClientRateTripEvt();
                    clientRateTripEvt.setMsgVer(2);
                    // Milliseconds since the Unix epoch, taken from the device clock when the
                    // button is pressed.
                    clientRateTripEvt.setDateTimeReference(new Date().getTime());
                    clientRateTripEvt.setNotes("");
                    clientRateTripEvt.setTripId(Session.getCurrentTrip().getId());
                    clientRateTripEvt.setClassName("co.com.elrelin.taxi.dto.trip.ClientRateTripEvt");
                    // Session.getCurrentUserData() must be non-null here, or the click throws
                    // before anything is sent.
                    clientRateTripEvt.setSid(Session.getCurrentUserData().getSessionId());

                    // The float ratings are widened to double under fixed category keys. A bar
                    // showing 3.5 stars is sent as "SERVICE" -> 3.5.
                    HashMap<String, Double> rateMap = new HashMap<>();
                    rateMap.put("SERVICE", (double) seriveRate.getRating());
                    rateMap.put("APPEARANCE", (double) appearanceRate.getRating());
                    rateMap.put("VEHICLE", (double) vehicleRate.getRating());
                    rateMap.put("FARE", (double) fareRate.getRating());
                    clientRateTripEvt.setRateMap(rateMap);

                    Gson gson = new Gson();
                    String json = gson.toJson(clientRateTripEvt);
                    WebSocketHelper.getWebSocketFactory().sendMessage(json);
                }
                // Cleared on every click, after any send, so the map screen always starts with no
                // current trip.
                Session.setCurrentTrip(null);
                Fragment fragments = new ContentFragmentMap();
                // getActivity() must be non-null, meaning the fragment is still attached when the
                // button is pressed.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragments).commit();
            }
        });
        return rootView;
    }

}
