package co.com.elrelin.taxi.TaxiCabBooker.sync.websocket;

import co.com.elrelin.taxi.TaxiCabBooker.common.AppSettings;
import co.com.elrelin.taxi.TaxiCabBooker.common.ErrorHandler;
import co.com.elrelin.taxi.TaxiCabBooker.common.JsonWebSocketTranslator;
import co.com.elrelin.taxi.TaxiCabBooker.common.TripState;
import co.com.elrelin.taxi.TaxiCabBooker.common.Utilities;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.ErrorEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.TripStateEvents;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event.LiveTripUpdatedEvt;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ClientCancelTripResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ClientCreateTripResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ClientGetHistoricalTripResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ClientGetLiveTripResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ClientUpdateStateTripResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ErrorDto;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.MyClientDetailResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.NearbyServiceSearchResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.PredefinedMessageResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.SendMessageResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserInfoResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserLogoutResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserResetPasswordResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserSessionResp;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebSocketFactory {
    private static final Logger tracer = LoggerFactory.getLogger(WebSocketJob.class.getSimpleName());
    private static volatile WebSocketFactory ourInstance = null;
    URI uri = null;
    String serverName = "ws.rideservice.example";
    String port = "";
    String pathToWS = "Proxy/WebSocketServerEndPoint";
    String mProtocol = "wss";
    private WebSocket mWebSocketClient;
    // Messages sent while the socket was not open; onConnected sends them in order.
    private final List<String> pendingMessages = new ArrayList<>();
    private HttpURLConnection conn;

    public WebSocketFactory() {
        RegisterEventBus();
        ErrorHandler.getInstance();
    }


    public static WebSocketFactory getInstance() {
        if (ourInstance == null) {
            synchronized (WebSocketFactory.class) {
                if (ourInstance == null) {
                    WebSocketFactory instance = new WebSocketFactory();
                    instance.MakeConnection(AppSettings.getWebSocketServer(), AppSettings.getWebSocketPort(), AppSettings.getWebSocketPath(), AppSettings.getWebSocketProtocol());
                    ourInstance = instance;
                    tracer.debug("InstaCar.WebSocketFactory.getInstance");
                }
            }

        }
        return ourInstance;
    }

    private void MakeConnection(String serverName, String port, String path, String protocol) {
        this.serverName = serverName;
        this.port = port;
        pathToWS = path;
        mProtocol = protocol;
        MakeConnection();
    }

    public void MakeConnection() {
        try {
            uri = new URI(mProtocol + "://" + serverName + (port.trim().isEmpty() ? "" : ":") + port + (pathToWS.isEmpty() ? "" : "/" + pathToWS));
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        try {
            com.neovisionaries.ws.client.WebSocketFactory factory = new com.neovisionaries.ws.client.WebSocketFactory();
            setmWebSocketClient(factory.createSocket(uri));
            getmWebSocketClient().addExtension("permessage-deflate");
            getmWebSocketClient().addListener(new WebSocketAdapter() {

                @Override
                public void onTextMessage(WebSocket websocket, String message) throws Exception {
                    super.onTextMessage(websocket, message);
                    tracer.debug("InstaCar.MakeConnection.WebSocketResponse: " + message);
                    processMessage(message);
                }

                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                    super.onConnected(websocket, headers);
                    tracer.debug("InstaCar.MakeConnection.onOpen");
                    synchronized (pendingMessages) {
                        for (String pending : pendingMessages) {
                            websocket.sendText(pending);
                        }
                        pendingMessages.clear();
                    }
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                    tracer.debug("InstaCar.WSocketFactory.onClosed: " + closedByServer);
                }

                @Override
                public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
                    super.onError(websocket, cause);
                    tracer.error("InstaCar.WSocketFactory.onError: " + cause.getMessage());
                }

                @Override
                public void onMessageError(WebSocket websocket, WebSocketException cause, List<WebSocketFrame> frames) throws Exception {
                    super.onMessageError(websocket, cause, frames);
                    tracer.error("InstaCar.WSocketFactory.onMessageError: " + cause.getMessage());
                }

                @Override
                public void onUnexpectedError(WebSocket websocket, WebSocketException cause) throws Exception {
                    super.onUnexpectedError(websocket, cause);
                    tracer.error("InstaCar.WSocketFactory.onUnexpectedError: " + cause.getMessage());
                }
            });
            getmWebSocketClient().connectAsynchronously();

        } catch (Throwable ex) {
            tracer.error("InstaCar.RuntimeException", ex);
        }
    }

    public void sendMessage(String message) {
        try {
            validateConnectionStatus();
            synchronized (pendingMessages) {
                if (getmWebSocketClient().getState() == WebSocketState.OPEN && pendingMessages.isEmpty()) {
                    tracer.debug("InstaCar.sendMessage: " + message);
                    getmWebSocketClient().sendText(message);
                    System.out.println("se envia mensaje: " + message);
                } else {
                    pendingMessages.add(message);
                }
            }
        } catch (NotYetConnectedException nyc_exc) {
            tracer.error("InstaCar.sendMessage.NotYetConnectedException", nyc_exc);
        }
    }

    public void sendAuthenticationMessage() {
        try {
            validateConnectionStatus();
            synchronized (pendingMessages) {
                if (getmWebSocketClient().getState() == WebSocketState.OPEN && pendingMessages.isEmpty()) {
                    getmWebSocketClient().sendText(Utilities.getAuthenticationObject().toString());
                } else {
                    pendingMessages.add(Utilities.getAuthenticationObject().toString());
                }
            }
        } catch (NotYetConnectedException nyc_exc) {
            tracer.error("InstaCar.sendAuthenticationMessageNotYetConnectedException", nyc_exc);
        }
    }

    private synchronized void validateConnectionStatus() {
        if (getmWebSocketClient().getState() != WebSocketState.OPEN) {
            if (getmWebSocketClient().getState() == WebSocketState.CLOSED) {
                MakeConnection();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                if (getmWebSocketClient().getState() == WebSocketState.CONNECTING) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (getmWebSocketClient().getState() == WebSocketState.CLOSING) {
                    try {
                        Thread.sleep(1000);
                        MakeConnection();

                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void processMessage(String message) {
        try {
            ErrorDto currentError;
            JSONObject jsonObject = null;
            String className = "";

            try {
                jsonObject = new JSONObject(message);
                className = jsonObject.getString("className");
            } catch (JSONException e) {
                tracer.error("InstaCar.processMessage", e);
            }
            Object generalObject = JsonWebSocketTranslator.decodeJson(className, jsonObject);
            System.out.println("llega mensaje: " + message);
            switch (className) {
                case "co.com.elrelin.taxi.dto.trip.ClientCancelTripResp":
                    EventBus.getDefault().post(new WebSocketEvents.driverCancelTrip((ClientCancelTripResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.trip.ClientGetLiveTripResp":
                    EventBus.getDefault().post(new WebSocketEvents.clientFindOpenTrip((ClientGetLiveTripResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.user.MyClientDetailResp":
                    EventBus.getDefault().post(new WebSocketEvents.ClientDetail((MyClientDetailResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.user.UserInfoResp":
                    EventBus.getDefault().post(new WebSocketEvents.UserInfo((UserInfoResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.user.UserResetPasswordResp":
                    EventBus.getDefault().post(new WebSocketEvents.UserResetPassword((UserResetPasswordResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.user.UpdateMyClientDetailResp":
                    System.out.println("llega clientDetail: " + message);
                    break;
                case "co.com.elrelin.taxi.dto.auth.UserLogoutResp":
                    EventBus.getDefault().post(new WebSocketEvents.UserLogout((UserLogoutResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.persistent.UserSession":
                    EventBus.getDefault().post(new WebSocketEvents.ReceiveUserSession((UserSessionResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.trip.LiveTripUpdatedEvt":
                    EventBus.getDefault().post(new WebSocketEvents.LiveTripUpdatedEvt((LiveTripUpdatedEvt) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.tracking.NearbyServiceSearchResp":
                    EventBus.getDefault().post(new WebSocketEvents.nearbyServiceSearch((NearbyServiceSearchResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.trip.ClientCreateTripResp":
                    EventBus.getDefault().post(new WebSocketEvents.ClientCreateTrip((ClientCreateTripResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.trip.ClientUpdateStateTripResp":
                    EventBus.getDefault().post(new TripStateEvents.ChangStateTrip(TripState.valueOf(((ClientUpdateStateTripResp) generalObject).getCurrentState())));
                    break;
                case "co.com.elrelin.taxi.dto.trip.ClientGetHistoricalTripResp":
                    EventBus.getDefault().post(new WebSocketEvents.HistoricalTrip((ClientGetHistoricalTripResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.user.SignupResp":
                    EventBus.getDefault().post(new WebSocketEvents.SignUpResp());
                    break;
                case "co.com.elrelin.taxi.dto.messenger.PredefinedMessageResp":
                    EventBus.getDefault().post(new WebSocketEvents.PredefinedMessagesEvent((PredefinedMessageResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.messenger.MessageEvt":
                    EventBus.getDefault().post(new WebSocketEvents.MessageReceivedEvt((MessageEvt) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.messenger.SendMessageResp":
                    EventBus.getDefault().post(new WebSocketEvents.SendMessageRespEvent((SendMessageResp) generalObject));
                    break;
                case "co.com.elrelin.taxi.dto.ErrorDTO":
                    currentError = ((ErrorDto) generalObject);

                    switch (currentError.getExceptiontype()) {
                        case "co.com.elrelin.taxi.exception.UserEmailAlreadyUsedException":
                            EventBus.getDefault().post(new WebSocketEvents.SignUpErrorEmailUsed());
                            break;
                        case "co.com.elrelin.taxi.exception.UserNickNameAlreadyUsedException":
                            EventBus.getDefault().post(new WebSocketEvents.SignUpErrorNickNameUsed());
                            break;
                        case "co.com.elrelin.taxi.exception.UserNotFoundException":
                            EventBus.getDefault().post(new ErrorEvents.UserNotFound());
                            break;
                        case "co.com.elrelin.taxi.exception.MessageValidationException":
                            if (currentError.getExceptionMessage().contains("nickName") &&
                                    currentError.getExceptionMessage().contains("invalid")) {
                                EventBus.getDefault().post(new ErrorEvents.InvalidUser());
                            }
                            break;
                        default:
                            EventBus.getDefault().post(new WebSocketEvents.ServerError(currentError));
                            break;
                    }
                    tracer.error("InstaCar.ErrorDto: {}", ((ErrorDto) generalObject).getExceptionMessage());
                    break;
            }
        } catch (JSONException e) {
            tracer.error("InstaCar.WebSocket.OnMessage", e);
        }
    }

    // Aqui comienza a registrar un Bus de eventos para comunicar los otros módulos
    private void RegisterEventBus() {
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(ErrorEvents.InvalidSessionId event) {
    }

    public WebSocket getmWebSocketClient() {
        return mWebSocketClient;
    }

    public void setmWebSocketClient(WebSocket mWebSocketClient) {
        this.mWebSocketClient = mWebSocketClient;
    }

}
