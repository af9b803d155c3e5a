/*
 * Robolectric tests of favourite pick-up points and of two card providers. The first test stores
 * two markers for a new account by sending an UpdateMyClientDetailRqst through WebSocketFactory.
 * It then logs in again so they load into Session, lists them in the favourites screen, and picks
 * the first into the request screen. It deletes that same row through a confirm dialog and checks
 * that the next login sees only the other. The second test inflates each provider's layout and
 * checks that render copies its fields into the views. Each test starts with StandIns.freshApp()
 * and ends with closeApp().
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketFactory;

import com.dexafree.materialList.card.Card;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.await;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.backend;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.click;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.next;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Favourite pick-up points, and the two card providers.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Before
    public void setUp() throws Exception {
        StandIns.freshApp();
    }

    @After
    public void tearDown() {
        StandIns.closeApp();
    }

    /**
     * Builds one marker in the JSON shape the update carries: addressLine1 is the address shown in
     * the list and in the pick-up field, and addressLine2 is the reference.
     */
    private static JsonObject marker(String name, String address, String reference, double lat, double lng) {
        JsonObject marker = new JsonObject();
        marker.addProperty("name", name);
        marker.addProperty("addressLine1", address);
        marker.addProperty("addressLine2", reference);
        marker.addProperty("latitude", lat);
        marker.addProperty("longitude", lng);
        return marker;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theFavouritesAreListedChosenAndRemovedAndTheNextLoginKeepsThat() {
        String nick = StandIns.newAccount("secreto1");
        StandIns.loggedInMainScreen(nick);
        JsonArray markers = new JsonArray();
        markers.add(marker("Casa", "Cl. 93A #13-24", "Torre 2", 4.6766, -74.0483));
        markers.add(marker("Oficina", "Cra. 11 #82-71", "Piso 4", 4.6668, -74.0527));
        JsonObject update = new JsonObject();
        update.addProperty("className", "co.com.elrelin.taxi.dto.user.UpdateMyClientDetailRqst");
        update.addProperty("msgVer", 1);
        // The update is built by hand and sent through the socket with the logged-in session id,
        // not through a screen.
        update.addProperty("sid", Session.getCurrentUserData().getSessionId());
        update.add("clientDetail", new JsonObject());
        update.getAsJsonObject("clientDetail").add("markers", markers);
        WebSocketFactory.getInstance().sendMessage(update.toString());
        // Waits up to 5000 ms for this first update to reach the backend, so the markers are
        // stored before the next login reads them.
        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.user.UpdateMyClientDetailRqst", 1, 5000));
        StandIns.closeApp();

        MainActivity main = StandIns.loggedInMainScreen(nick);
        // Markers load asynchronously after login; both must be in Session before the favourites
        // screen is opened.
        await("the favourites are loaded", () -> Session.getClientDetail() != null && Session.getClientDetail().getMarkers().size() == 2);
        click(main, R.id.btn_open_favorite);
        Activity favorites = next(main);
        RecyclerView list = (RecyclerView) favorites.findViewById(R.id.favorite_list);
        await("the favourites are listed", () -> list.getChildCount() == 2);
        assertEquals("Casa", text(list.getChildAt(0), R.id.nameFavorite));
        assertEquals("Cra. 11 #82-71", text(list.getChildAt(1), R.id.address));

        // Clicking row 0, "Casa", opens the request screen with its addressLine1 as pick-up point
        // and its addressLine2 as reference.
        assertTrue(list.getChildAt(0).performClick());
        Activity request = next(favorites);
        assertEquals("Cl. 93A #13-24", ((EditText) request.findViewById(R.id.pickUpPoint)).getText().toString());
        assertEquals("Torre 2", ((EditText) request.findViewById(R.id.reference)).getText().toString());
        // With a favourite chosen, neither favourite toggle, empty or full, is shown.
        assertFalse(shown(request.findViewById(R.id.favoriteEmpty)));
        assertFalse(shown(request.findViewById(R.id.favoriteFull)));
        // The request screen is finished and back is pressed on the request screen, so the
        // favourites list is in front again for the delete.
        request.finish();
        StandIns.back(favorites);

        // The delete also targets row 0, so "Oficina" must be the marker left.
        list.getChildAt(0).findViewById(R.id.btn_trash).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm message is the remove_marker_msg string followed by a question mark.
        assertEquals(favorites.getString(R.string.remove_marker_msg) + "?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper so the confirm handler's update goes out before
        // the wait below.
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 2 covers the update the test sent itself plus the one from the delete.
        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.user.UpdateMyClientDetailRqst", 2, 5000));
        assertEquals("Oficina", backend.markersOf(nick).get(0).getAsJsonObject().get("name").getAsString());
        // The backend's stored markers for this account must hold only the remaining one.
        assertEquals(1, backend.markersOf(nick).size());
        StandIns.closeApp();

        StandIns.loggedInMainScreen(nick);
        // A third login must load the single remaining marker into Session.
        await("the next login lists the rest", () -> Session.getClientDetail() != null && Session.getClientDetail().getMarkers().size() == 1);
        assertEquals("Oficina", Session.getClientDetail().getMarkers().get(0).getName());
    }

    @Test
    public void theCardProvidersRenderTheirFields() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        // Each setter returns the provider, so the fields are set in one chain before rendering.
        CardProviderClientHistory history = new CardProviderClientHistory()
                .setPickUpTime("08:15").setPickUpAddress("Cl. 72 #10-34").setDriverName("Carlos").setVehiclePlate("SXT412");
        View card = inflater.inflate(history.getLayout(), null);
        // render fills the inflated view with the values set above.
        history.render(card, new Card());
        assertEquals("08:15", text(card, R.id.pickup_time));
        assertEquals("Cl. 72 #10-34", text(card, R.id.pickup_address));
        assertEquals("Carlos", text(card, R.id.driverName));
        assertEquals("SXT412", text(card, R.id.vehiclePlate));
        // After render, calling a setter alone updates the shown view, with no second render.
        history.setDriverName("María");
        assertEquals("María", text(card, R.id.driverName));

        ChatMsgPredefinedCardProvider predefined = new ChatMsgPredefinedCardProvider().setmPredefinedMsg("Ya salgo");
        View message = inflater.inflate(predefined.getLayout(), null);
        predefined.render(message, new Card());
        // The predefined-message provider renders its one text into msg_predefined.
        assertEquals("Ya salgo", text(message, R.id.msg_predefined));
    }
}
