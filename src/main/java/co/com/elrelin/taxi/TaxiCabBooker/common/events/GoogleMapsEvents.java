package co.com.elrelin.taxi.TaxiCabBooker.common.events;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Replies of the Google Maps web services.
 */
public class GoogleMapsEvents {

    /**
     * The street address of the pick-up point.
     */
    public static class GetDirection {
        public final String route;

        public GetDirection(String route) {
            this.route = route;
        }
    }

    /**
     * The points of the route to the destination.
     */
    public static class SendDestRoute {
        public final List<LatLng> route;

        public SendDestRoute(List<LatLng> route) {
            this.route = route;
        }
    }

    /**
     * The driver's picture.
     */
    public static class GetPicture {
        public final Bitmap picture;

        public GetPicture(Bitmap picture) {
            this.picture = picture;
        }
    }

    /**
     * The current trip has a new time of arrival.
     */
    public static class GetEta {
    }
}
