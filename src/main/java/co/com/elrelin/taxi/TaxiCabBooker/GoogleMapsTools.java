/*
 * Wraps requests to the Google Maps geocode, distance matrix and directions web services and turns
 * their JSON into shared Session state and EventBus events. Each request runs in a SendHttpRqst
 * task, but the static methods block on its result, so they are meant to be called from a worker
 * thread. getMapDirection stores the pickup's region as the current city and posts the pickup
 * address. getMapMatrix stores duration and distance, then calls getDestination, which decodes the
 * route into points, posts them and stores them in Session. A parsing failure is printed, and the
 * request that failed posts no event.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.GoogleMapsEvents;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMapsTools {
    /**
     * Creates the single instance on first use. It serves as the outer object for the inner
     * SendHttpRqst and Getpicture tasks and for decodePolyline.
     */
    public static GoogleMapsTools getInstance() {
        if (mInstance == null)
            mInstance = new GoogleMapsTools();

        return mInstance;
    }

    private static GoogleMapsTools mInstance = null;


    /**
     * Reverse-geocodes Session's pickup location and does nothing when it is null. Only the first
     * result is read. Its administrative_area_level_1 component's long name becomes the current
     * city, and the text before the first comma of its formatted address is posted as
     * GetDirection.
     */
    public static void getMapDirection() {

        if (Session.getPickUpLocation() != null) {
            GoogleMapsTools.SendHttpRqst httpRqst = Objects.requireNonNull(getInstance()).new SendHttpRqst();
            String clientLocation = Session.getPickUpLocation().latitude + "," + Session.getPickUpLocation().longitude;
            String url = AppSettings.getMapsBaseUrl() + "/maps/api/geocode/json?latlng=" + clientLocation + "&key=YOUR_API_KEY";
            final AsyncTask<String, Void, String> execute = httpRqst.execute(url);
            try {
                // execute.get() blocks until doInBackground returns. A reply that is not a JSON
                // object, or an empty results array, throws here or at getJSONObject(0) and ends
                // in the catch without posting.
                JSONObject result =  new JSONObject(execute.get());
                final JSONArray resultList = result.optJSONArray("results");
                if (resultList != null ){
                    final String toFormat = resultList.getJSONObject(0).getString("formatted_address");
                    // For example, "Cl. 5 #38-45, Cali, Valle del Cauca" gives addressParts[0] =
                    // "Cl. 5 #38-45".
                    String addressParts[] = toFormat.split(",");
                    final JSONArray addressComponents = resultList.getJSONObject(0).getJSONArray("address_components");
                    if (addressComponents != null) {
                        for (int i = 0, length = addressComponents.length(); i < length; i++) {
                            JSONObject component = addressComponents.optJSONObject(i);
                            JSONArray types = component.optJSONArray("types");
                            if (types != null) {
                                for (int j = 0, typeCount = types.length(); j < typeCount; j++) {
                                    String type = types.optString(j);
                                    // If several components carry this type, the last one's name
                                    // is the one kept.
                                    if (type.equals("administrative_area_level_1")) {
                                        Session.setCurrentCity(component.optString("long_name"));
                                    }
                                }
                            }
                        }
                    }
                    // Both branches post addressParts[0]. Trimming at the first '-' is done by the
                    // subscriber.
                    if (toFormat.contains("-"))
                        EventBus.getDefault().post(new GoogleMapsEvents.GetDirection(addressParts[0]));
                    else
                        EventBus.getDefault().post(new GoogleMapsEvents.GetDirection(addressParts[0]));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads driving time and distance from the first row's first element and stores their display
     * texts in Session before getDestination runs. The SendDestRoute event posted there therefore
     * comes after they are set. getDestination runs even when this request fails.
     */
    public static void getMapMatrix(LatLng currentLocation , LatLng Destlocation) {
        GoogleMapsTools.SendHttpRqst httpRqst = getInstance().new SendHttpRqst();
        String url = AppSettings.getMapsBaseUrl() + "/maps/api/distancematrix/json?origins=" 
                +currentLocation.latitude+ "," 
                +currentLocation.longitude+ "&destinations="
                +Destlocation.latitude+ ","
                +Destlocation.longitude+"&key=YOUR_API_KEY";
        final AsyncTask<String, Void, String> execute = httpRqst.execute(url);
        try {
            JSONObject result =  new JSONObject(execute.get());
            final JSONArray resultList = result.optJSONArray("rows");
            if (resultList != null) {
                JSONObject object = resultList.optJSONObject(0);
                JSONArray elements = object.optJSONArray("elements");
                // A missing elements, duration or distance entry throws and is caught below.
                // Session then keeps its earlier values.
                JSONObject first_element = elements.getJSONObject(0);
                String duration = first_element.optJSONObject("duration").optString("text");
                String distance = first_element.optJSONObject("distance").optString("text");
                Session.setDuration(duration);
                Session.setDistance(distance);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        getDestination(currentLocation ,  Destlocation);
    }


    /**
     * Builds the route from the first route's first leg only, joining every step's decoded points
     * in order. The list is posted as SendDestRoute and then stored in Session.
     */
    public static void getDestination(LatLng origin, LatLng dest) {
        SendHttpRqst httpRqst = getInstance().new SendHttpRqst();
        String clientLocation = origin.latitude+","+origin.longitude;
        String destLocation = dest.latitude+","+dest.longitude;
        String url = AppSettings.getMapsBaseUrl() + "/maps/api/directions/json?origin=" + clientLocation + "&destination=" + destLocation + "&key=YOUR_API_KEY";

        final AsyncTask<String, Void, String> execute = httpRqst.execute(url);
        try {
            JSONObject result = new JSONObject(execute.get());
            try {
                JSONArray routes = result.getJSONArray("routes");
                JSONObject route = routes.getJSONObject(0);
                JSONArray legs = route.getJSONArray("legs");
                JSONObject _leg = legs.getJSONObject(0);
                JSONArray steps = _leg.getJSONArray("steps");
                List<LatLng> lines = new ArrayList<>();
                for(int i=0; i < steps.length(); i++){
                    JSONObject step = steps.getJSONObject(i);
                    //Traversing all steps
                    String polyline = step.getJSONObject("polyline").getString("points");
                    // Each step is decoded on its own, because decodePolyline starts its running
                    // latitude and longitude from zero for every string.
                    for(LatLng latLng : getInstance().decodePolyline(polyline)){
                        lines.add(latLng);
                    }
                }
                EventBus.getDefault().post(new GoogleMapsEvents.SendDestRoute(lines));
                Session.setLines(lines);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each value is read 5 bits per character (character code minus 63), low bits first, while the
     * 32 bit says more follows. The lowest bit of the result marks a negative delta. Deltas add to
     * the running latitude or longitude in units of 1e-5 degrees. Example "A@": 'A'-63=2 gives
     * dlat=1; '@'-63=1 is odd, so dlng=~0=-1; the point is (0.00001, -0.00001). An empty string
     * gives an empty list.
     */
    public List<LatLng> decodePolyline(String encoded) {

        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;
        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 31) << shift;
                shift += 5;
            } while (b >= 32);
            int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lng += dlng;
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }

    /**
     * Sends the URL in params[0] as a POST with a JSON content-type header and returns the body as
     * text, or null after an IOException. Callers read the result through get().
     */
    public class SendHttpRqst extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(params[0]);
            httpPost.setHeader("content-type", "application/json");
            String responseValue = null;
            try {
                responseValue = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return responseValue;
        }
    }


    /**
     * Delivers the image by posting a GetPicture event from the background thread instead of
     * returning it; the task's result is always null. The bitmap is null when the stream cannot be
     * decoded.
     */
    public class Getpicture extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            URL url = null;
            try {
                url = new URL(params[0]);
                InputStream picture = url.openConnection().getInputStream();
                EventBus.getDefault().post(new GoogleMapsEvents.GetPicture(BitmapFactory.decodeStream(picture)));
                picture.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the administrative area of the first Geocoder match. It returns "" when there is no
     * match or the lookup throws IOException, and null when the match has no area. getFromLocation
     * blocks while it looks the address up.
     */
    public static String getCityByLatLng (Context context, LatLng latLng){
        String cityName = "";
        Geocoder geocoder = new Geocoder(context);
        List<Address> lAddress;
        try {
            lAddress = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (lAddress != null && lAddress.size() >= 1) {
                cityName = lAddress.get(0).getAdminArea();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cityName;
    }
}
