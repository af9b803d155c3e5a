/*
 * Event types posted on the bus for decoded messages. Most of them wrap the response DTO in a
 * final obj field. The four empty classes carry no data and only signal an outcome. Subscribers
 * select events by class, so each class stands for one kind of reply.
 */
package co.com.elrelin.taxi.TaxiCabBooker.common.events;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ClientCancelTripResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ClientCreateTripResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ClientGetHistoricalTripResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ClientGetLiveTripResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.ErrorDto;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.MyClientDetailResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.NearbyServiceSearchResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.PredefinedMessageResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.SendMessageResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserInfoResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserLogoutResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserResetPasswordResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserSessionResp;

/**
 * Messages of the server, and the chat messages the app shows. Each event carries the decoded
 * message in obj.
 */
public class WebSocketEvents {

    public static class ReceiveUserSession {
        public final UserSessionResp obj;

        public ReceiveUserSession(UserSessionResp obj) {
            this.obj = obj;
        }
    }

    public static class SignUpResp {
    }

    public static class SignUpErrorEmailUsed {
    }

    public static class SignUpErrorNickNameUsed {
    }

    /**
     * ErrorHandler posts this in place of a ServerError with code 2003.
     */
    public static class UserPasswordNotValid {
    }

    /**
     * When ErrorHandler is registered it sees this first; for codes 1001, 2002, 2003, 2010 and
     * 3001 it cancels delivery and posts a specific event, so only other codes reach the remaining
     * subscribers.
     */
    public static class ServerError {
        public final ErrorDto obj;

        public ServerError(ErrorDto obj) {
            this.obj = obj;
        }
    }

    /**
     * RestorePasswordActivity reads getEmail from this to show where the reset token was sent.
     */
    public static class UserInfo {
        public final UserInfoResp obj;

        public UserInfo(UserInfoResp obj) {
            this.obj = obj;
        }
    }

    /**
     * isChanged tells RestorePasswordActivity whether the password was replaced or the token
     * should be marked.
     */
    public static class UserResetPassword {
        public final UserResetPasswordResp obj;

        public UserResetPassword(UserResetPasswordResp obj) {
            this.obj = obj;
        }
    }

    /**
     * MainActivity clears the stored sign-in and returns to login only when isSuccess is true.
     */
    public static class UserLogout {
        public final UserLogoutResp obj;

        public UserLogout(UserLogoutResp obj) {
            this.obj = obj;
        }
    }

    /**
     * MainActivity stores obj in Session as the client detail.
     */
    public static class ClientDetail {
        public final MyClientDetailResp obj;

        public ClientDetail(MyClientDetailResp obj) {
            this.obj = obj;
        }
    }

    public static class ClientCreateTrip {
        public final ClientCreateTripResp obj;

        public ClientCreateTrip(ClientCreateTripResp obj) {
            this.obj = obj;
        }
    }

    public static class clientFindOpenTrip {
        public final ClientGetLiveTripResp obj;

        public clientFindOpenTrip(ClientGetLiveTripResp obj) {
            this.obj = obj;
        }
    }

    public static class LiveTripUpdatedEvt {
        /**
         * The type is fully qualified because this wrapper shares its simple name with the DTO.
         */
        public final co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event.LiveTripUpdatedEvt obj;

        public LiveTripUpdatedEvt(co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event.LiveTripUpdatedEvt obj) {
            this.obj = obj;
        }
    }

    public static class driverCancelTrip {
        public final ClientCancelTripResp obj;

        public driverCancelTrip(ClientCancelTripResp obj) {
            this.obj = obj;
        }
    }

    public static class nearbyServiceSearch {
        public final NearbyServiceSearchResp obj;

        public nearbyServiceSearch(NearbyServiceSearchResp obj) {
            this.obj = obj;
        }
    }

    public static class HistoricalTrip {
        public final ClientGetHistoricalTripResp obj;

        public HistoricalTrip(ClientGetHistoricalTripResp obj) {
            this.obj = obj;
        }
    }

    /**
     * MainActivity keeps these messages in the chat session only when none are cached yet.
     */
    public static class PredefinedMessagesEvent {
        public final PredefinedMessageResp obj;

        public PredefinedMessagesEvent(PredefinedMessageResp obj) {
            this.obj = obj;
        }
    }

    public static class SendMessageRespEvent {
        public final SendMessageResp obj;

        public SendMessageRespEvent(SendMessageResp obj) {
            this.obj = obj;
        }
    }

    public static class MessageReceivedEvt {
        public final MessageEvt obj;

        public MessageReceivedEvt(MessageEvt obj) {
            this.obj = obj;
        }
    }

    /**
     * It carries the same payload type as MessageReceivedEvt; a separate class lets subscribers
     * tell the two apart by type.
     */
    public static class LocalMessageReceivedEvt {
        public final MessageEvt obj;

        public LocalMessageReceivedEvt(MessageEvt obj) {
            this.obj = obj;
        }
    }
}
