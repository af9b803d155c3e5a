// Stand-in for the taxi backend: the WebSocket server the app talks to with JSON messages that
// carry a "className". It keeps accounts, sessions, trips, favourites, ratings and chat in memory;
// drivers and predefined messages come from standin-data.json. Dispatch commands real taxis, so
// the driver's side (assign, move, arrive, board, finish, cancel, send a message) is a Java API.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Each text frame goes through handle, which parses it, records it for the test queries, strips
 * the DTO prefix from className and answers sign-in, sign-up and password reset without a session;
 * any other request needs a known sid, whose session then takes the sending connection as its own.
 * Trip state starts at REQUESTED and is stepped by client requests and the driver methods, and
 * each driver-side trip change is pushed to the open connections of the trip's account. Message
 * handling and the driver and test methods lock the server object, so awaitReceived can wait for
 * handle's notifyAll.
 */
public class BackendServer {
    private static final String DTO = "co.com.elrelin.taxi.dto.";
    private static final String EXC = "co.com.elrelin.taxi.exception.";
    /** Taxi speed used for every time estimate: 30 km/h, that is 500 m a minute. */
    static final double METRES_PER_MINUTE = 30000.0 / 60;
    /** A dispatcher does not send a taxi from farther than this. */
    private static final double MAX_ASSIGN_METRES = 10000;
    private static final int MAX_WRONG_PASSWORDS = 3;

    private final Server server;
    private final CountDownLatch started = new CountDownLatch(1);
    private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend-standin-flusher");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile Exception startError;
    private String picturesBaseUrl;

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final Map<Integer, Trip> trips = new LinkedHashMap<>();
    private final JsonArray predefinedMessages;
    private final JsonArray places;
    private final List<JsonObject> received = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public BackendServer(int port) {
        this(port, "");
    }

    /** picturesBaseUrl: where the driver pictures are served, e.g. the maps stand-in's /pictures/. */
    public BackendServer(int port, String picturesBaseUrl) {
        this.picturesBaseUrl = picturesBaseUrl;
        JsonObject data = loadData();
        predefinedMessages = data.getAsJsonArray("predefinedMessages");
        places = data.getAsJsonArray("places");
        for (JsonElement e : data.getAsJsonArray("drivers")) {
            drivers.add(new Driver(e.getAsJsonObject()));
        }
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        server.setReuseAddr(true);
    }

    // ---- life cycle --------------------------------------------------------------------------

    /** Starts listening and waits until the port is bound. */
    public BackendServer start() {
        server.start();
        // Java-WebSocket's selector can drop the write interest of a connection when a reply is
        // queued just as it finishes writing the previous one; the reply then waits for the next
        // write. Re-signalling every connection that still has output pending delivers it.
        flusher.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                for (WebSocket conn : server.getConnections()) {
                    if (conn instanceof WebSocketImpl && !((WebSocketImpl) conn).outQueue.isEmpty()) {
                        server.onWriteDemand(conn);
                    }
                }
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("backend stand-in did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        if (startError != null) {
            throw new IllegalStateException("backend stand-in did not start", startError);
        }
        return this;
    }

    public void stop() {
        flusher.shutdownNow();
        try {
            server.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return server.getPort();
    }

    /** ws://127.0.0.1:port/ (the server answers on any path). */
    public String getUrl() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    public synchronized void setPicturesBaseUrl(String picturesBaseUrl) {
        this.picturesBaseUrl = picturesBaseUrl;
    }

    private class Server extends WebSocketServer {
        Server(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            handle(conn, message);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null && started.getCount() > 0) {
                startError = ex;
                started.countDown();
            } else {
                System.err.println("backend stand-in: " + ex);
                ex.printStackTrace();
            }
        }
    }

    // ---- messages from the app ---------------------------------------------------------------

    private synchronized void handle(WebSocket conn, String text) {
        JsonObject msg;
        try {
            msg = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            conn.send(error(1000, "MessageValidationException", "El mensaje no es un objeto JSON").toString());
            return;
        }
        String className = str(msg, "className");
        received.add(msg);
        notifyAll();

        String name = className.startsWith(DTO) ? className.substring(DTO.length()) : className;
        JsonObject reply;
        if (name.equals("auth.UserAuthenticationRqst")) {
            reply = authenticate(conn, msg);
        } else if (name.equals("user.SignupRqst")) {
            reply = signUp(msg);
        } else if (name.equals("user.UserResetPasswordRqst")) {
            reply = resetPassword(msg);
        } else {
            Session session = sessions.get(str(msg, "sid"));
            if (session == null) {
                reply = error(1001, "InvalidSessionIdException", "Sesión inválida o cerrada");
            } else {
                session.conn = conn;
                reply = handleInSession(name, session, msg);
            }
        }
        if (reply != null) {
            conn.send(reply.toString());
        }
    }

    private JsonObject handleInSession(String name, Session session, JsonObject msg) {
        Account account = session.account;
        switch (name) {
            case "auth.UserLogoutRqst": {
                sessions.remove(session.id);
                JsonObject r = message("auth.UserLogoutResp");
                r.addProperty("success", true);
                r.addProperty("code", 0);
                return r;
            }
            case "user.MyClientDetailRqst": {
                JsonObject r = message("user.MyClientDetailResp");
                JsonObject detail = new JsonObject();
                detail.add("markers", account.markers.deepCopy());
                r.add("detail", detail);
                return r;
            }
            case "user.UpdateMyClientDetailRqst": {
                JsonObject detail = obj(msg, "clientDetail");
                JsonArray markers = detail != null && detail.get("markers") instanceof JsonArray
                        ? detail.getAsJsonArray("markers") : new JsonArray();
                account.markers = markers.deepCopy();
                return message("user.UpdateMyClientDetailResp");
            }
            case "tracking.NearbyServiceSearchRqst":
                return nearbySearch(msg);
            case "trip.ClientCreateTripRqst":
                return createTrip(account, msg);
            case "trip.ClientGetLiveTripRqst": {
                Trip trip = tripOf(account, msg);
                if (trip == null) {
                    return tripNotFound(msg);
                }
                JsonObject r = message("trip.ClientGetLiveTripResp");
                JsonArray list = new JsonArray();
                list.add(tripJson(trip));
                r.add("liveTrips", list);
                return r;
            }
            case "trip.ClientCancelTripRqst": {
                Trip trip = tripOf(account, msg);
                if (trip == null) {
                    return tripNotFound(msg);
                }
                boolean cancelled = trip.state.equals("REQUESTED") || trip.state.equals("ASSIGNED");
                if (cancelled) {
                    trip.state = "CANCELLED_CLIENT";
                    trip.cause = str(msg, "cause");
                    trip.notes = str(msg, "notes");
                    trip.freeDriver();
                }
                JsonObject r = message("trip.ClientCancelTripResp");
                r.addProperty("tripId", trip.id);
                r.addProperty("cancelled", cancelled);
                r.addProperty("code", 0);
                return r;
            }
            case "trip.ClientUpdateStateTripRqst": {
                Trip trip = tripOf(account, msg);
                if (trip == null) {
                    return tripNotFound(msg);
                }
                String wanted = str(msg, "state");
                boolean updated = trip.state.equals("ARRIVED")
                        && (wanted.equals("ON_BOARD") || wanted.equals("ASSIGNED"));
                if (updated) {
                    trip.state = wanted;
                }
                JsonObject r = message("trip.ClientUpdateStateTripResp");
                r.addProperty("tripId", trip.id);
                r.addProperty("currentState", trip.state);
                r.addProperty("updated", updated);
                return r;
            }
            case "trip.ClientRateTripEvt": {
                Trip trip = tripOf(account, msg);
                if (trip == null) {
                    return tripNotFound(msg);
                }
                JsonObject rates = obj(msg, "rateMap");
                Map<String, Double> ratings = new LinkedHashMap<>();
                if (rates != null) {
                    for (Map.Entry<String, JsonElement> e : rates.entrySet()) {
                        ratings.put(e.getKey(), e.getValue().getAsDouble());
                    }
                }
                trip.ratings = ratings;
                trip.ratingNotes = str(msg, "notes");
                return null;
            }
            case "messenger.PredefinedMessageRqst": {
                JsonObject r = message("messenger.PredefinedMessageResp");
                r.add("messages", predefinedMessages.deepCopy());
                return r;
            }
            case "messenger.SendMessageRqst":
                return sendMessage(account, msg);
            default:
                return error(1000, "MessageValidationException", "className desconocido: " + str(msg, "className"));
        }
    }

    private JsonObject authenticate(WebSocket conn, JsonObject msg) {
        String userName = str(msg, "userName");
        Account account = null;
        for (Account a : accounts) {
            if (a.nickName.equalsIgnoreCase(userName) || a.email.equalsIgnoreCase(userName)) {
                account = a;
            }
        }
        if (account == null) {
            return error(2001, "UserNotFoundException", "No existe el usuario " + userName);
        }
        if (!account.active) {
            return error(2002, "UserInactiveException", "El usuario " + account.nickName + " está inactivo");
        }
        if (account.blocked) {
            return error(2010, "PasswordBlockedByAttemptsException", "Contraseña bloqueada por intentos fallidos");
        }
        if (!account.passwordHash.equals(str(msg, "userPassword"))) {
            account.wrongPasswords++;
            if (account.wrongPasswords >= MAX_WRONG_PASSWORDS) {
                account.blocked = true;
                return error(2010, "PasswordBlockedByAttemptsException", "Contraseña bloqueada por intentos fallidos");
            }
            return error(2003, "UserPasswordNotValidException", "Contraseña no válida");
        }
        account.wrongPasswords = 0;
        Session session = new Session(UUID.randomUUID().toString(), account, conn);
        sessions.put(session.id, session);

        JsonObject r = message("persistent.UserSession");
        r.addProperty("code", 0);
        r.addProperty("sessionId", session.id);
        r.addProperty("userId", account.id);
        r.addProperty("userName", account.firstName + " " + account.lastName);
        r.addProperty("userNickName", account.nickName);
        r.addProperty("userEmail", account.email);
        r.addProperty("mobileContactNumber", account.mobile);
        r.addProperty("clientPlatform", str(msg, "clientPlatform"));
        r.addProperty("userPicture", "");
        return r;
    }

    private JsonObject signUp(JsonObject msg) {
        String email = str(msg, "email").trim();
        String nickName = str(msg, "nickName").trim();
        if (nickName.isEmpty() || nickName.contains(" ")) {
            return error(1000, "MessageValidationException", "nickName invalid");
        }
        if (!email.contains("@")) {
            return error(1000, "MessageValidationException", "email invalid");
        }
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email)) {
                return error(2004, "UserEmailAlreadyUsedException", "El correo " + email + " ya está registrado");
            }
        }
        for (Account a : accounts) {
            if (a.nickName.equalsIgnoreCase(nickName)) {
                return error(2005, "UserNickNameAlreadyUsedException", "El usuario " + nickName + " ya existe");
            }
        }
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.firstName = str(msg, "fisrtName");
        a.lastName = str(msg, "lastName");
        a.email = email;
        a.nickName = nickName;
        a.mobile = msg.has("mobileNumber") ? msg.get("mobileNumber").getAsLong() : 0;
        a.gender = str(msg, "gender");
        a.passwordHash = str(msg, "userPassword");
        accounts.add(a);
        return message("user.SignupResp");
    }

    private JsonObject resetPassword(JsonObject msg) {
        String email = str(msg, "email");
        String token = str(msg, "passwordResetToken");
        if (token.isEmpty()) {
            Account account = accountByEmail(email);
            if (account == null) {
                return error(2001, "UserNotFoundException", "No existe un usuario con el correo " + email);
            }
            account.resetToken = String.format("%06d", random.nextInt(1000000));
            JsonObject r = message("user.UserInfoResp");
            r.addProperty("email", account.email);
            r.addProperty("phoneNumber", String.valueOf(account.mobile));
            return r;
        }
        Account account = email.isEmpty() ? accountByNickName(str(msg, "nickName")) : accountByEmail(email);
        String newHash = str(msg, "newUserPassword");
        boolean changed = account != null && token.equals(account.resetToken) && !newHash.isEmpty();
        if (changed) {
            account.passwordHash = newHash;
            account.blocked = false;
            account.wrongPasswords = 0;
            account.resetToken = null;
        }
        JsonObject r = message("user.UserResetPasswordResp");
        r.addProperty("changed", changed);
        r.addProperty("nickName", account != null ? account.nickName : str(msg, "nickName"));
        return r;
    }

    private JsonObject nearbySearch(JsonObject msg) {
        double lat = num(msg, "latitude");
        double lng = num(msg, "longitude");
        double radius = num(msg, "ratioMts");
        JsonObject filter = obj(msg, "filters");
        boolean onlyFree = filter != null && bool(filter, "serviceAvailable");
        JsonArray found = new JsonArray();
        for (Driver d : drivers) {
            if (metres(lat, lng, d.lat, d.lng) <= radius && d.matches(filter) && !(onlyFree && d.trip != null)) {
                JsonObject s = new JsonObject();
                s.addProperty("driverSid", d.sid);
                s.add("location", point(d.lat, d.lng));
                found.add(s);
            }
        }
        JsonObject r = message("tracking.NearbyServiceSearchResp");
        r.add("serviceLocations", found);
        return r;
    }

    private JsonObject createTrip(Account account, JsonObject msg) {
        double[] pickUp = latLng(obj(msg, "pickUpLocation"));
        if (pickUp == null) {
            pickUp = latLng(obj(msg, "clientRealLocation"));
        }
        if (pickUp == null) {
            return error(1000, "MessageValidationException", "pickUpLocation invalid");
        }
        Trip t = new Trip();
        t.id = trips.size() + 1;
        t.account = account;
        t.state = "REQUESTED";
        t.pickUpLat = pickUp[0];
        t.pickUpLng = pickUp[1];
        t.destination = latLng(obj(msg, "destinationLocation"));
        t.destinationText = str(msg, "destination");
        t.streetAddress1 = str(msg, "streetAddress1");
        t.streetAddress2 = str(msg, "streetAddress2");
        t.driverTip = num(msg, "driverTip");
        t.notes = str(msg, "notes");
        t.paymentType = str(msg, "paymentType");
        t.filter = obj(msg, "filter");
        JsonObject place = nearestPlace(places, t.pickUpLat, t.pickUpLng);
        if (place != null) {
            t.zone = str(place, "zone");
            t.neighbourhood = str(place, "neighbourhood");
        }
        trips.put(t.id, t);
        JsonObject r = message("trip.ClientCreateTripResp");
        r.add("trip", tripJson(t));
        return r;
    }

    private JsonObject sendMessage(Account account, JsonObject msg) {
        Trip trip = null;
        for (Trip t : trips.values()) {
            if (t.account == account && t.isLive()) {
                trip = t;
            }
        }
        if (trip == null) {
            return error(3001, "TripNotFoundException", "El cliente no tiene un viaje en curso");
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("senderType", msg.has("senderType") ? msg.get("senderType").getAsInt() : 1);
        entry.addProperty("senderUserId", account.id);
        entry.add("receiverUserId", msg.get("receiverUserId"));
        entry.add("predefinedMessageId", msg.get("predefinedMessageId"));
        entry.addProperty("text", str(msg, "text"));
        entry.add("consecutive", msg.get("consecutive"));
        entry.addProperty("time", System.currentTimeMillis());
        trip.chat.add(entry);

        JsonObject r = message("messenger.SendMessageResp");
        r.add("consecutive", msg.get("consecutive"));
        r.add("predefinedMessageId", msg.get("predefinedMessageId"));
        r.add("receiverUserId", msg.get("receiverUserId"));
        return r;
    }

    private Trip tripOf(Account account, JsonObject msg) {
        Trip trip = msg.has("tripId") ? trips.get((int) msg.get("tripId").getAsLong()) : null;
        return trip != null && trip.account == account ? trip : null;
    }

    private JsonObject tripNotFound(JsonObject msg) {
        return error(3001, "TripNotFoundException", "No existe el viaje " + str(msg, "tripId"));
    }

    // ---- the driver's side of dispatch (Java API) --------------------------------------------

    /** Assigns the nearest free driver that matches the trip's filter; false when none is near. */
    public synchronized boolean assignNearestDriver(int tripId) {
        Trip t = trips.get(tripId);
        if (t == null || !t.state.equals("REQUESTED")) {
            return false;
        }
        Driver best = null;
        double bestMetres = MAX_ASSIGN_METRES;
        for (Driver d : drivers) {
            double m = metres(t.pickUpLat, t.pickUpLng, d.lat, d.lng);
            if (d.trip == null && d.matches(t.filter) && m <= bestMetres) {
                best = d;
                bestMetres = m;
            }
        }
        if (best == null) {
            return false;
        }
        t.driver = best;
        best.trip = t;
        t.state = "ASSIGNED";
        t.eta = etaMinutes(bestMetres);
        pushTrip(t);
        return true;
    }

    /** Moves the trip's driver; the eta counts to the pick-up, or to the destination once on board. */
    public synchronized boolean moveDriver(int tripId, double lat, double lng) {
        Trip t = trips.get(tripId);
        if (t == null || t.driver == null || !t.isLive()) {
            return false;
        }
        t.driver.lat = lat;
        t.driver.lng = lng;
        if (t.state.equals("ON_BOARD")) {
            t.eta = t.destination == null ? 0 : etaMinutes(metres(lat, lng, t.destination[0], t.destination[1]));
        } else {
            t.eta = etaMinutes(metres(lat, lng, t.pickUpLat, t.pickUpLng));
        }
        pushTrip(t);
        return true;
    }

    public synchronized boolean arrive(int tripId) {
        return driverStep(tripId, "ASSIGNED", "ARRIVED");
    }

    public synchronized boolean board(int tripId) {
        return driverStep(tripId, "ARRIVED", "ON_BOARD");
    }

    public synchronized boolean finish(int tripId) {
        return driverStep(tripId, "ON_BOARD", "DONE");
    }

    /** The driver cancels an assigned trip (before the client is on board) with one of the causes. */
    public synchronized boolean cancelByDriver(int tripId, String cause) {
        Trip t = trips.get(tripId);
        if (t == null || !(t.state.equals("ASSIGNED") || t.state.equals("ARRIVED"))) {
            return false;
        }
        t.cause = cause;
        return driverStep(tripId, t.state, "CANCELLED_DRIVER");
    }

    private boolean driverStep(int tripId, String from, String to) {
        Trip t = trips.get(tripId);
        if (t == null || !t.state.equals(from)) {
            return false;
        }
        t.state = to;
        if (to.equals("ON_BOARD") && t.destination != null) {
            t.eta = etaMinutes(metres(t.driver.lat, t.driver.lng, t.destination[0], t.destination[1]));
        } else {
            t.eta = 0;
        }
        if (!t.isLive()) {
            t.freeDriver();
        }
        pushTrip(t);
        return true;
    }

    /** The trip's driver sends one of the predefined messages to the client. */
    public synchronized boolean sendPredefinedMessage(int tripId, long messageId) {
        Trip t = trips.get(tripId);
        if (t == null || t.driver == null || !t.isLive()) {
            return false;
        }
        JsonObject evt = message("messenger.MessageEvt");
        evt.addProperty("predefinedMessageId", messageId);
        evt.addProperty("senderUserId", t.driver.id);
        evt.addProperty("senderName", t.driver.name);
        evt.addProperty("senderType", 2);
        evt.addProperty("text", "");
        JsonObject entry = evt.deepCopy();
        entry.remove("className");
        entry.remove("msgVer");
        entry.addProperty("receiverUserId", t.account.id);
        entry.addProperty("time", System.currentTimeMillis());
        t.chat.add(entry);
        push(t.account, evt);
        return true;
    }

    private void pushTrip(Trip t) {
        JsonObject evt = message("trip.LiveTripUpdatedEvt");
        evt.add("trip", tripJson(t));
        push(t.account, evt);
    }

    /** Sends to every open connection of the account's sessions. */
    private void push(Account account, JsonObject msg) {
        List<WebSocket> sent = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.account == account && s.conn.isOpen() && !sent.contains(s.conn)) {
                try {
                    s.conn.send(msg.toString());
                } catch (WebsocketNotConnectedException closedMeanwhile) {
                    continue;
                }
                sent.add(s.conn);
            }
        }
    }

    // ---- read access for tests ---------------------------------------------------------------

    /** The password reset token last created for the account with that e-mail, or null. */
    public synchronized String resetTokenOf(String email) {
        Account a = accountByEmail(email);
        return a == null ? null : a.resetToken;
    }

    public synchronized boolean deactivate(String nickName) {
        Account a = accountByNickName(nickName);
        if (a != null) {
            a.active = false;
        }
        return a != null;
    }

    /** The account's favourite markers, or null for an unknown nickname. */
    public synchronized JsonArray markersOf(String nickName) {
        Account a = accountByNickName(nickName);
        return a == null ? null : a.markers.deepCopy();
    }

    /** SERVICE, APPEARANCE, VEHICLE, FARE as rated by the client; empty before a rating. */
    public synchronized Map<String, Double> ratingsOf(int tripId) {
        Trip t = trips.get(tripId);
        return t == null || t.ratings == null ? new LinkedHashMap<String, Double>() : new LinkedHashMap<>(t.ratings);
    }

    /** The trip's chat in order: senderType (1 client, 2 driver), senderUserId, predefinedMessageId... */
    public synchronized List<JsonObject> chatOf(int tripId) {
        List<JsonObject> chat = new ArrayList<>();
        Trip t = trips.get(tripId);
        if (t != null) {
            for (JsonObject o : t.chat) {
                chat.add(o.deepCopy());
            }
        }
        return chat;
    }

    public synchronized String tripState(int tripId) {
        Trip t = trips.get(tripId);
        return t == null ? null : t.state;
    }

    /** The id of the last trip created, 0 before any. */
    public synchronized int lastTripId() {
        return trips.size();
    }

    /** The messages received with that className, in order. */
    public synchronized List<JsonObject> received(String className) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : received) {
            if (str(o, "className").equals(className)) {
                list.add(o.deepCopy());
            }
        }
        return list;
    }

    private int countReceived(String className) {
        int n = 0;
        for (JsonObject o : received) {
            if (str(o, "className").equals(className)) {
                n++;
            }
        }
        return n;
    }

    /** Waits until at least count messages with that className arrived; false on timeout. */
    public synchronized boolean awaitReceived(String className, int count, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (countReceived(className) < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    // ---- JSON building -----------------------------------------------------------------------

    private JsonObject tripJson(Trip t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("msgVer", 1);
        o.addProperty("state", t.state);
        o.addProperty("serviceId", t.driver == null ? 0 : t.driver.id);
        o.addProperty("platform", "APP");
        o.addProperty("eta", t.eta);
        o.addProperty("cancellationCause", t.cause == null ? "" : t.cause);
        o.addProperty("gpZoneSName", t.zone);
        o.addProperty("gpNeighbourhoodName", t.neighbourhood);

        JsonObject client = new JsonObject();
        client.addProperty("id", t.account.id);
        client.addProperty("fullName", t.account.firstName + " " + t.account.lastName);
        client.addProperty("nickName", t.account.nickName);
        client.addProperty("contactNumber", String.valueOf(t.account.mobile));
        client.add("pickUpLocation", point(t.pickUpLat, t.pickUpLng));
        o.add("client", client);

        JsonObject driver = new JsonObject();
        JsonObject vehicle = new JsonObject();
        if (t.driver != null) {
            Driver d = t.driver;
            driver.addProperty("id", d.id);
            driver.addProperty("sid", d.sid);
            driver.addProperty("fullName", d.name);
            driver.addProperty("nickName", d.nickName);
            driver.addProperty("contactNumber", d.phone);
            driver.addProperty("picture", pictureUrl(d.picture));
            driver.addProperty("rating", rating(d));
            JsonArray languages = new JsonArray();
            for (String l : d.languages) {
                languages.add(l);
            }
            driver.add("languages", languages);
            vehicle = d.vehicle.deepCopy();
            vehicle.addProperty("active", true);
            o.add("location", point(d.lat, d.lng));
        }
        o.add("driver", driver);
        o.add("vehicle", vehicle);

        JsonObject query = new JsonObject();
        query.addProperty("destination", t.destinationText);
        query.addProperty("driverTip", t.driverTip);
        query.addProperty("streetAddress1", t.streetAddress1);
        query.addProperty("streetAddress2", t.streetAddress2);
        o.add("searchQuery", query);
        return o;
    }

    /** The driver's rating in the data file, averaged with every rating the driver's trips got. */
    private int rating(Driver d) {
        double sum = d.rating;
        int count = 1;
        for (Trip t : trips.values()) {
            if (t.driver == d && t.ratings != null) {
                for (double r : t.ratings.values()) {
                    sum += r;
                    count++;
                }
            }
        }
        return (int) Math.round(sum / count);
    }

    private String pictureUrl(String file) {
        String base = picturesBaseUrl == null ? "" : picturesBaseUrl;
        return base.isEmpty() || base.endsWith("/") ? base + file : base + "/" + file;
    }

    private static JsonObject message(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("className", DTO + name);
        o.addProperty("msgVer", 1);
        return o;
    }

    private static JsonObject error(int code, String exception, String text) {
        JsonObject o = message("ErrorDTO");
        o.addProperty("code", code);
        o.addProperty("exceptionType", EXC + exception);
        o.addProperty("exceptionMessage", text);
        return o;
    }

    static JsonObject point(double lat, double lng) {
        JsonObject p = new JsonObject();
        p.addProperty("type", "Point");
        JsonArray c = new JsonArray();
        c.add(lng);
        c.add(lat);
        p.add("coordinates", c);
        return p;
    }

    /** {lat, lng} of a GeoJSON point, or null. */
    private static double[] latLng(JsonObject point) {
        if (point == null || !(point.get("coordinates") instanceof JsonArray)) {
            return null;
        }
        JsonArray c = point.getAsJsonArray("coordinates");
        return c.size() < 2 ? null : new double[] {c.get(1).getAsDouble(), c.get(0).getAsDouble()};
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e instanceof JsonObject ? (JsonObject) e : null;
    }

    // ---- shared with MapsWebServer -----------------------------------------------------------

    static JsonObject loadData() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/standin/standin-data.json")) {
            if (in == null) {
                throw new IllegalStateException("/standin/standin-data.json is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static JsonObject nearestPlace(JsonArray places, double lat, double lng) {
        JsonObject best = null;
        double bestMetres = Double.MAX_VALUE;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            double m = metres(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (m < bestMetres) {
                best = p;
                bestMetres = m;
            }
        }
        return best;
    }

    private static long etaMinutes(double metres) {
        return Math.max(1, (long) Math.ceil(metres / METRES_PER_MINUTE));
    }

    private Account accountByEmail(String email) {
        for (Account a : accounts) {
            if (a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private Account accountByNickName(String nickName) {
        for (Account a : accounts) {
            if (a.nickName.equalsIgnoreCase(nickName)) {
                return a;
            }
        }
        return null;
    }

    // ---- state -------------------------------------------------------------------------------

    private static class Account {
        long id;
        String firstName, lastName, email, nickName, gender, passwordHash;
        long mobile;
        boolean active = true;
        boolean blocked;
        int wrongPasswords;
        String resetToken;
        JsonArray markers = new JsonArray();
    }

    private static class Session {
        final String id;
        final Account account;
        WebSocket conn;

        Session(String id, Account account, WebSocket conn) {
            this.id = id;
            this.account = account;
            this.conn = conn;
        }
    }

    private static class Driver {
        final long id;
        final String sid, name, nickName, phone, picture, gender;
        final List<String> languages = new ArrayList<>();
        final int rating;
        final JsonObject vehicle;
        double lat, lng;
        Trip trip;

        Driver(JsonObject o) {
            id = o.get("id").getAsLong();
            sid = str(o, "sid");
            name = str(o, "name");
            nickName = str(o, "nickName");
            phone = str(o, "phone");
            picture = str(o, "picture");
            gender = str(o, "gender");
            for (JsonElement l : o.getAsJsonArray("languages")) {
                languages.add(l.getAsString());
            }
            rating = o.get("rating").getAsInt();
            lat = o.get("latitude").getAsDouble();
            lng = o.get("longitude").getAsDouble();
            vehicle = o.getAsJsonObject("vehicle");
        }

        /** Null or absent criteria match anything; a true flag requires the feature. */
        boolean matches(JsonObject filter) {
            if (filter == null) {
                return true;
            }
            String g = str(filter, "driverGender");
            String l = str(filter, "driverLanguage");
            return (g.isEmpty() || g.equalsIgnoreCase(gender))
                    && (l.isEmpty() || languages.contains(l.toLowerCase()))
                    && (!bool(filter, "vehicleAirConditioning") || bool(vehicle, "airConditioning"))
                    && (!bool(filter, "vehicleLargeTrunk") || bool(vehicle, "largeTrunk"))
                    && (!bool(filter, "vehicleLuggageCarrier") || bool(vehicle, "luggageCarrier"))
                    && (!bool(filter, "vehicleVip") || bool(vehicle, "vip"));
        }
    }

    private static class Trip {
        int id;
        Account account;
        String state;
        Driver driver;
        JsonObject filter;
        double pickUpLat, pickUpLng;
        double[] destination;
        String destinationText, streetAddress1, streetAddress2, notes, paymentType;
        double driverTip;
        String zone = "", neighbourhood = "";
        String cause;
        long eta;
        Map<String, Double> ratings;
        String ratingNotes;
        final List<JsonObject> chat = new ArrayList<>();

        boolean isLive() {
            return state.equals("REQUESTED") || state.equals("ASSIGNED") || state.equals("ARRIVED")
                    || state.equals("ON_BOARD");
        }

        void freeDriver() {
            if (driver != null && driver.trip == this) {
                driver.trip = null;
            }
        }
    }
}
