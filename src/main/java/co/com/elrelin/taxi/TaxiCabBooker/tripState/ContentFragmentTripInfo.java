/*
 * Shows the driver, vehicle plate and ETA for the session's current trip, and loads the driver's
 * picture in the background. If the current trip has no plate, the trip is rebuilt from the JSON
 * saved in AppSettings.getTripOpen() before the fields are filled. The fragment is subscribed to
 * the EventBus from onCreateView until onDestroyView. While subscribed, GetPicture events supply
 * the photo once, and GetEta events refresh the duration line from Session.
 */
package co.com.elrelin.taxi.TaxiCabBooker.tripState;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.GoogleMapsTools;
import co.com.elrelin.taxi.TaxiCabBooker.R;
import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabBooker.common.JsonWebSocketTranslator;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.annotations.EventBusHook;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.GoogleMapsEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Trip;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It shows the travel information (estimated time arrival, taxi driver information, etc)
 *
 */
public class ContentFragmentTripInfo extends Fragment {

    private TextView fullName;
    private TextView contactNumber;
    private TextView vehiclePlate;
    private TextView duration;
    private View rootView;
    private ImageView imageView;
    /**
     * First picture received, kept so a recreated view can show it without downloading again.
     */
    private Bitmap bitmap;
    private AsyncTask<String,Void,Bitmap> execute;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registered before any request starts, so the GetPicture and GetEta handlers below can
        // receive events while this view exists.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.content_fragment_trip_info, container, false);
        fullName = (TextView) rootView.findViewById(R.id.fullName);
        contactNumber = (TextView) rootView.findViewById(R.id.contactNumber);
        vehiclePlate = (TextView) rootView.findViewById(R.id.vehiclePlate);
        duration = (TextView) rootView.findViewById(R.id.duration);
        imageView = (ImageView) rootView.findViewById(R.id.driver_icon);

        // Built on each view creation as an inner object of the GoogleMapsTools instance, but it
        // is executed only while execute is still null.
        final GoogleMapsTools.Getpicture httpRqst = GoogleMapsTools.getInstance().new Getpicture();

        // A trip with no plate is reloaded from the saved JSON, when that text is non-empty. If
        // the JSON fails to parse, the stack trace is printed and the trip is left as it was.
        // getVehicle() must be non-null for this check.
        if(Session.getCurrentTrip() != null && Session.getCurrentTrip().getVehicle().getPlate() == null){

            if(AppSettings.getTripOpen() != null && !AppSettings.getTripOpen().equals("") ){
                System.out.println("se recupera viaje 2 : "+AppSettings.getTripOpen());
                try {
                    Session.setCurrentTrip( (Trip) JsonWebSocketTranslator.decodeJson("co.com.elrelin.taxi.dto.persistent.Trip", new JSONObject(AppSettings.getTripOpen())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if(Session.getCurrentTrip() != null){
            String url = Session.getCurrentTrip().getDriver().getPicture();
            // A null or empty picture URL is replaced with a fixed default image URL, so the
            // download always receives an address.
            if(url == null || url.equals("")){
                url = "http://www.readingfc.co.uk/images/common/bg_player_profile_default_big.png" ;
            }

            // An AsyncTask can execute only once. Keeping it in a field means that if the view is
            // recreated on the same fragment, the picture is fetched only once and shown again.
            if(execute == null){
                execute = httpRqst.execute(url);
            } else if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }

            // Shown as the localized label, then the trip's ETA value, then " min".
            duration.setText(getString(R.string.estimated_time)+": "+Session.getCurrentTrip().getEta() + " min");
            fullName.setText(Session.getCurrentTrip().getDriver().getFullName());
            contactNumber.setText(getString(R.string.phone)+": "+Session.getCurrentTrip().getDriver().getContactNumber());
            vehiclePlate.setText(getString(R.string.plate)+": "+Session.getCurrentTrip().getVehicle().getPlate());
            fullName.requestLayout();
            contactNumber.requestLayout();
            vehiclePlate.requestLayout();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The view registered this fragment; it is released with it.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @EventBusHook
    public void onEventMainThread(GoogleMapsEvents.GetPicture event){
        // Only the first picture is kept and displayed. Later GetPicture events are ignored while
        // the bitmap is set.
        if(bitmap == null) {
            bitmap=event.picture;
            imageView.setImageBitmap(event.picture);
        }
    }

    @EventBusHook
    public void onEventMainThread(GoogleMapsEvents.GetEta event){

        // Skipped when the fragment is detached. The text is rebuilt from Session's current trip,
        // not from the event, so Session must already hold the new ETA and a non-null trip.
        if(getActivity() != null){

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    duration.setText(getString(R.string.estimated_time)+": "+Session.getCurrentTrip().getEta() + " min");
                    duration.requestLayout();
                }
            });
        }
    }
}
