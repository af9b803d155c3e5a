package co.com.elrelin.taxi.TaxiCabBooker;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabBooker.common.HashTools;
import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserSessionResp;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketFactory;
import co.com.elrelin.taxi.TaxiCabBooker.sync.websocket.WebSocketHelper;

import com.google.android.gms.maps.model.LatLng;
import com.neovisionaries.ws.client.WebSocketState;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.await;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's own socket and decoders, and its Maps calls, against the two stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInsTest {

    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIns.freshApp();
        // Registered only after freshApp, because freshApp clears the default EventBus;
        // registering first would subscribe to the discarded bus and hear nothing.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        StandIns.closeApp();
    }

    /**
     * EventBus finds this by its name; the response object is stored rather than the event, so
     * tests cast entries to UserSessionResp.
     */
    public void onEventMainThread(WebSocketEvents.ReceiveUserSession event) {
        events.add(event.obj);
    }

    public void onEventMainThread(WebSocketEvents.UserPasswordNotValid event) {
        events.add(event);
    }

    @Test
    public void signUpThenAuthenticationGivesASessionAndAWrongPasswordDoesNot() {
        String nick = StandIns.newAccount("secreto1");

        AppSettings.setUserSession(nick);
        AppSettings.setPasswordHash(HashTools.getHash("secreto1"));
        // The first reply must be a UserSessionResp with code 0 and the signed-up nickname, at
        // index 0.
        WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();
        await("the session arrives", () -> events.size() == 1);
        assertEquals(0, ((UserSessionResp) events.get(0)).getCode());
        assertEquals(nick, ((UserSessionResp) events.get(0)).getUserNickName());

        // Same nickname, hash of a different password: the second reply, at index 1, must be the
        // refusal event.
        AppSettings.setPasswordHash(HashTools.getHash("otraclave"));
        WebSocketHelper.getWebSocketFactory().sendAuthenticationMessage();
        await("the refusal arrives", () -> events.size() == 2);
        assertTrue(events.get(1) instanceof WebSocketEvents.UserPasswordNotValid);
    }

    @Test
    public void theQueuedSendReachesTheServer() {
        // The backend is shared by every test, so earlier sends are counted first and the check
        // waits for one more, up to 5000 ms.
        int before = backend.received("co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst").size();

        WebSocketHelper.sendMessage("{\"className\":\"co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst\",\"msgVer\":1}");

        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst", before + 1, 5000));
    }

    @Test
    public void aSendWhileTheServerIsUnreachableReachesItOnceTheSocketOpens() throws Exception {
        WebSocketFactory factory = WebSocketFactory.getInstance();
        int before = backend.received("co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst").size();
        // Reflection swaps the factory's private port for "1", so the closed socket cannot reach
        // the backend when the message is sent.
        Field port = WebSocketFactory.class.getDeclaredField("port");
        port.setAccessible(true);
        port.set(factory, "1");
        factory.getmWebSocketClient().disconnect();
        await("the socket closes", () -> factory.getmWebSocketClient().getState() == WebSocketState.CLOSED);

        // Sent while the socket is closed; only after the real port is restored and MakeConnection
        // runs can it arrive, which the count check waits for.
        factory.sendMessage("{\"className\":\"co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst\",\"msgVer\":1}");
        port.set(factory, String.valueOf(backend.getPort()));
        factory.MakeConnection();

        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.messenger.PredefinedMessageRqst", before + 1, 5000));
    }

    @Test
    public void theDirectionsPolylineRunsFromOriginToDestination() {
        LatLng origin = new LatLng(4.6561, -74.0586);
        LatLng destination = new LatLng(4.6766, -74.0483);

        GoogleMapsTools.getDestination(origin, destination);

        List<LatLng> lines = Session.getLines();
        // More than two points means the polyline has points between its ends, and each end must
        // match its input within 1e-5 degrees.
        assertTrue(lines.size() > 2);
        assertEquals(origin.latitude, lines.get(0).latitude, 1e-5);
        assertEquals(origin.longitude, lines.get(0).longitude, 1e-5);
        assertEquals(destination.latitude, lines.get(lines.size() - 1).latitude, 1e-5);
        assertEquals(destination.longitude, lines.get(lines.size() - 1).longitude, 1e-5);
    }
}
