/*
 * Robolectric tests of the trip chat. setUp logs in and requests a trip at CALLE_72. It has the
 * backend assign the nearest driver and polls until Session's current trip reads ASSIGNED, so each
 * test starts with a driver to write to. One test opens ChatActivity, waits for the predefined
 * list, taps a row and checks both the SendMessageRqst the backend received and the row added to
 * the conversation. The other has the backend send messages and checks the notification, the chat
 * button tint, and the conversation before and while the chat is open.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.common.Session;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static co.com.elrelin.taxi.TaxiCabBooker.MainScreenTest.CALLE_72;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.await;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.backend;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.click;
import static co.com.elrelin.taxi.TaxiCabBooker.StandIns.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chatting with the driver of an assigned trip.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Main screen from setUp; the tests click its chat button and read its notification service.
     */
    private MainActivity main;
    /**
     * Id of the trip created in setUp, taken from backend.lastTripId(); the second test sends
     * driver messages on it.
     */
    private int trip;

    @Before
    public void setUp() throws Exception {
        StandIns.freshApp();
        main = StandIns.loggedInMainScreen();
        StandIns.requestTrip(main, CALLE_72, null);
        trip = backend.lastTripId();
        backend.assignNearestDriver(trip);
        // The assignment arrives asynchronously, so the state is polled; the tests read
        // getDriver() from this trip only after this point.
        await("the driver is assigned", () -> "ASSIGNED".equals(Session.getCurrentTrip().getState()));
    }

    @After
    public void tearDown() {
        StandIns.closeApp();
    }

    /**
     * Reads the TextView with the given id inside the row-th laid-out child of the list; children
     * exist only once rows are laid out, so callers await a child count first.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void theChatListsThePredefinedMessagesAndSendsTheTappedOne() throws Exception {
        // As on a first opening before the predefined messages arrived.
        StandIns.setStatic(Session.class, "mChat", new Chat());
        click(main, R.id.btn_open_chat);
        // The click on main must have started ChatActivity, otherwise this cast fails.
        ChatActivity chat = (ChatActivity) next(main);

        RecyclerView predefined = (RecyclerView) chat.findViewById(R.id.chat_msg_predefined_list);
        // Both conditions are needed: an adapter count of 6 shows all predefined messages arrived,
        // and more than one laid-out child means rows 0 and 1 exist for the read and the tap
        // below.
        await("the predefined messages are listed", () -> predefined.getAdapter().getItemCount() == 6 && predefined.getChildCount() > 1);
        assertEquals("Ya voy en camino", rowText(predefined, 0, R.id.msg_predefined));

        // Row 1 is the second predefined message, and the request below must carry
        // predefinedMessageId 2.
        StandIns.tap(predefined, 1);
        // Waits up to 5000 ms for the backend to have received a SendMessageRqst; the last one
        // received is then taken as this send.
        assertTrue(backend.awaitReceived("co.com.elrelin.taxi.dto.messenger.SendMessageRqst", 1, 5000));
        List<JsonObject> sent = backend.received("co.com.elrelin.taxi.dto.messenger.SendMessageRqst");
        JsonObject message = sent.get(sent.size() - 1);
        assertEquals(2, message.get("predefinedMessageId").getAsLong());
        // The message must be addressed to the driver that setUp got assigned, as held in
        // Session's current trip.
        assertEquals(Session.getCurrentTrip().getDriver().getId(), message.get("receiverUserId").getAsLong());
        RecyclerView conversation = (RecyclerView) chat.findViewById(R.id.chat_msg_received);
        await("the message is in the conversation", () -> conversation.getChildCount() == 1);
        assertEquals("Ya llegué, lo espero afuera", rowText(conversation, 0, R.id.tv_chat_message));
        // Only the timestamp's shape is checked: a four-digit year, two-digit month, day, hours,
        // minutes and seconds, with a space between date and time.
        assertTrue(rowText(conversation, 0, R.id.tv_chat_date_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void aMessageFromTheDriverLightsTheButtonNotifiesAndShowsInTheChat() {
        // Message 2 is the one the first test sends, so the same text is expected here in the
        // notification and in the chat.
        backend.sendPredefinedMessage(trip, 2);

        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // One driver message must post exactly one notification, titled with the driver's full
        // name.
        await("the notification is posted", () -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(Session.getCurrentTrip().getDriver().getFullName(), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ya llegué, lo espero afuera", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The chat button on the main screen is tinted colorYellow once a driver message has come
        // in.
        assertEquals(main.getResources().getColor(R.color.colorYellow),
                main.findViewById(R.id.btn_open_chat).getBackgroundTintList().getDefaultColor());

        click(main, R.id.btn_open_chat);
        ChatActivity chat = (ChatActivity) next(main);
        RecyclerView conversation = (RecyclerView) chat.findViewById(R.id.chat_msg_received);
        // The message received before the chat was opened must already be listed when it opens,
        // labelled as sent by Conductor.
        await("the message is shown", () -> conversation.getChildCount() == 1);
        assertEquals("Conductor", rowText(conversation, 0, R.id.tv_chat_sender));
        assertEquals("Ya llegué, lo espero afuera", rowText(conversation, 0, R.id.tv_chat_message));

        // Sent while ChatActivity is open, message 3 must be appended as a second row without
        // reopening the chat.
        backend.sendPredefinedMessage(trip, 3);
        await("a message to the open chat shows at once", () -> conversation.getChildCount() == 2);
        assertEquals("Hay mucho tráfico, llego en unos minutos", rowText(conversation, 1, R.id.tv_chat_message));
    }
}
