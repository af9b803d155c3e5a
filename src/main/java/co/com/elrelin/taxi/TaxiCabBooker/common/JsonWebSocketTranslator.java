/*
 * Turns JSON payloads that arrive over a web socket into this app's data-transfer objects.
 * decodeJson is the entry point: it picks a top-level decoder from the server-side class name sent
 * with the payload. The decoder then builds nested objects through shared helpers for trips,
 * clients, drivers, vehicles, locations and search queries. Most fields are read with org.json's
 * opt getters, so a missing key becomes an empty string, zero, false or NaN rather than an error.
 * The chat decoders and the historical-trip path use throwing getters instead, and each handles
 * the failure differently. No decoder keeps state between calls, so all of them are static and
 * independent.
 */
package co.com.elrelin.taxi.TaxiCabBooker.common;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Client;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Driver;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.HistoricalTrip;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Location;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.LocationArea;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Marker;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.SearchQuery;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Service;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.ServiceLocation;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.SpecVehicle;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Trip;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.Vehicle;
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
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.PredefinedMessage;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.PredefinedMessageResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.SendMessageResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UpdateStateTripResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserInfoResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserLogoutResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserResetPasswordResp;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.UserSessionResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static JSON-to-DTO conversion methods; the class is never instantiated by
 * its own code.
 */
public class JsonWebSocketTranslator {

    /**
     * Strips every backslash-quote pair from the raw text, leaving other characters untouched; for
     * example the text {\"a\":1} becomes {a:1}.
     */
    public static String clearJson(String json) {
        return json.replace("\\\"", "");
    }

    /**
     * Maps the fully qualified class name of a server-side DTO to its decoder. The keys are server
     * names under co.com.elrelin.taxi.dto, not this app's classes, and several map to differently
     * named local types (UserSession to UserSessionResp, DriverUpdateStateTripResp to
     * UpdateStateTripResp). An unknown name returns null, so callers must handle null. A
     * JSONException from the historical-trip path propagates out of this method.
     */
    public static Object decodeJson(String className, JSONObject object) throws JSONException {
        Object result;
        // Each case hands the whole payload object to one decoder, so the fields each decoder
        // reads sit at the top level of the payload.
        switch (className) {
            case "co.com.elrelin.taxi.dto.trip.ClientCreateTripResp":
                result = jsonToClientCreateTripResp(object);
                break;
            // The live-trip response is decoded by jsonToClientOpenTripResp, which reads a
            // "liveTrips" array.
            case "co.com.elrelin.taxi.dto.trip.ClientGetLiveTripResp":
                result = jsonToClientOpenTripResp(object);
                break;
            case "co.com.elrelin.taxi.dto.trip.ClientCancelTripResp":
                result = JsonToClientCancelTripResp(object);
                break;
            case "co.com.elrelin.taxi.dto.tracking.NearbyServiceSearchResp":
                result = jsonToNearbyServiceSearchResp(object);
                break;
            case "co.com.elrelin.taxi.dto.ErrorDTO":
                result = jsonToErrorDto(object);
                break;
            case "co.com.elrelin.taxi.dto.persistent.UserSession":
                result = jsonToUserSessionResp(object);
                break;
            case "co.com.elrelin.taxi.dto.trip.LiveTripUpdatedEvt":
                result = jsonToLiveTripUpdatedEvt(object);
                break;
            case "co.com.elrelin.taxi.dto.auth.UserLogoutResp":
                result = jsonToUserLogoutResp(object);
                break;
            case "co.com.elrelin.taxi.dto.trip.ClientGetHistoricalTripResp":
                result = jsonToClientGetHistoricalTripResp(object);
                break;
            // A bare trip payload is decoded with the same jsonToTrip used for trips nested inside
            // responses and events.
            case "co.com.elrelin.taxi.dto.persistent.Trip":
                result = jsonToTrip(object);
                break;
            case "co.com.elrelin.taxi.dto.trip.ClientUpdateStateTripResp":
                result = jsonToClientUpdateStateTripResp(object);
                break;
            case "co.com.elrelin.taxi.dto.messenger.PredefinedMessageResp":
                result = jsonToChatGetPredefinedMessagesResp(object);
                break;
            case "co.com.elrelin.taxi.dto.messenger.MessageEvt":
                result = jsonToMessageEvent(object);
                break;
            case "co.com.elrelin.taxi.dto.messenger.SendMessageResp":
                result = jsonToSendMessageResp(object);
                break;
            case "co.com.elrelin.taxi.dto.trip.DriverUpdateStateTripResp":
                result = jsonToUpdateStateTripResp(object);
                break;
            case "co.com.elrelin.taxi.dto.user.UserInfoResp":
                result = jsonToUserInfoResp(object);
                break;
            case "co.com.elrelin.taxi.dto.user.UserResetPasswordResp":
                result = jsonToUserResetPasswordResp(object);
                break;
            case "co.com.elrelin.taxi.dto.user.MyClientDetailResp":
                result = jsonToClientDetailResp(object);
                break;
            // Class names not listed here fall through to null rather than an exception, so a new
            // server message type is ignored until a case is added.
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Wraps the list built by jsonToPredefinedMessages; a payload without a "messages" array
     * yields a response holding an empty list.
     */
    private static PredefinedMessageResp jsonToChatGetPredefinedMessagesResp(JSONObject jsonObject) throws JSONException {
        PredefinedMessageResp predefinedMessageResp= new PredefinedMessageResp();
        predefinedMessageResp.setMessages(jsonToPredefinedMessages(jsonObject.optJSONArray("messages")));
        return predefinedMessageResp;
    }

    /**
     * optString gives an empty string for a missing email or phone number, never null.
     */
    private static UserInfoResp jsonToUserInfoResp(JSONObject jsonObject){
        UserInfoResp userInfoResp = new UserInfoResp();
        userInfoResp.setEmail(jsonObject.optString("email"));
        userInfoResp.setPhoneNumber(jsonObject.optString("phoneNumber"));
        return userInfoResp;
    }

    private static UserResetPasswordResp jsonToUserResetPasswordResp(JSONObject jsonObject){
        UserResetPasswordResp userResetPasswordResp= new UserResetPasswordResp();
        // optBoolean makes an absent "changed" flag read as false.
        userResetPasswordResp.setChanged(jsonObject.optBoolean("changed"));
        userResetPasswordResp.setNickName(jsonObject.optString("nickName"));
        return userResetPasswordResp;
    }

    /**
     * The markers live one level down, inside the "detail" object, which is passed whole to
     * jsonToMarkerList.
     */
    private static MyClientDetailResp jsonToClientDetailResp(JSONObject jsonObject){
        MyClientDetailResp myClientDetailResp= new MyClientDetailResp();
        myClientDetailResp.setMarkers(jsonToMarkerList(jsonObject.optJSONObject("detail")));
        return myClientDetailResp;
    }

    /**
     * Returns an empty list when the detail or its markers is absent. The list order follows the
     * JSON array, minus the dropped markers.
     */
    private static List<Marker> jsonToMarkerList (JSONObject jsonObject){
        List<Marker>markerlist= new ArrayList<>();
        JSONObject markerJson;
        JSONArray markerArray= jsonObject == null ? null : jsonObject.optJSONArray("markers");
        if(markerArray!=null) {
            int len = markerArray.length();
            for (int i = 0; i < len; i++) {
                // Each array element is read as an object; elements are handled in index order.
                markerJson = markerArray.optJSONObject(i);
                Marker marker = new Marker();
                marker.setAddressLine1(markerJson.optString("addressLine1"));
                marker.setAddressLine2(markerJson.optString("addressLine2"));
                // optLong gives 0 when an id or the phone is missing, so 0 cannot be told apart
                // from an absent value here.
                marker.setGpCityId(markerJson.optLong("gpCityId"));
                marker.setGpNeighbourhoodId(markerJson.optLong("gpNeighbourhoodId"));
                // optDouble returns NaN when the key is missing or not numeric; for example, a
                // marker with latitude 4.6 but no longitude has a NaN longitude and fails the
                // check below.
                marker.setLatitude(markerJson.optDouble("latitude"));
                marker.setLongitude(markerJson.optDouble("longitude"));
                marker.setGpZoneId(markerJson.optLong("gpZoneId"));
                marker.setName(markerJson.optString("name"));
                marker.setPhone(markerJson.optLong("phone"));
                // skip markers without usable coordinates
                if(!marker.getLatitude().isNaN() && !marker.getLongitude().isNaN()){
                    markerlist.add(marker);
                }
            }
        }
        return markerlist;
    }


    /**
     * Public decoder for an array of predefined chat messages, also used through
     * jsonToChatGetPredefinedMessagesResp. A null array gives an empty list. Otherwise exactly one
     * PredefinedMessage is produced per array element, in order, even when that element fails to
     * parse.
     */
    public static List<PredefinedMessage> jsonToPredefinedMessages(JSONArray predefinedMsgArray){
        List<PredefinedMessage> predefinedMessageList=new ArrayList<>();
        JSONObject predefinedMessageJSON;
        if(predefinedMsgArray!=null){
            int len = predefinedMsgArray.length();
            for (int i = 0; i < len; i++){
                predefinedMessageJSON = predefinedMsgArray.optJSONObject(i);
                PredefinedMessage predefinedMessage=new PredefinedMessage();
                // Every decoded message is marked active before any field is read, so even a
                // message that fails parsing ends up active.
                predefinedMessage.setActive(true);
                try {
                    // getInt throws JSONException when "id" is missing or not numeric. Control
                    // then jumps to the catch, so type and body map stay unset for that message.
                    predefinedMessage.setId(predefinedMessageJSON.getInt("id"));
                    predefinedMessage.setType(predefinedMessageJSON.optString("type"));
                    HashMap<String,String> map= new HashMap<>();
                    // getJSONObject throws when "bodyMap" is absent. The keys are copied one by
                    // one as strings into a fresh HashMap.
                    Iterator<?> keys = predefinedMessageJSON.getJSONObject("bodyMap").keys();
                    while( keys.hasNext() ){
                        String key = (String)keys.next();
                        String value= predefinedMessageJSON.getJSONObject("bodyMap").getString(key);
                        map.put(key,value);
                        // The same map instance is set again on each key, so after the loop the
                        // message holds all entries. When bodyMap has no keys, setBodyMap is never
                        // called.
                        predefinedMessage.setBodyMap(map);

                    }

                } catch (JSONException e) {
                    // The failure is only printed; the loop continues, and the partly filled
                    // message is still added below.
                    e.printStackTrace();
                }
                // Adding outside the try keeps the output list the same length as the input array.
                // For example, three elements with one bad id still give three messages.
                predefinedMessageList.add(predefinedMessage);
            }

        }

        return predefinedMessageList;
    }


    /**
     * Decodes an incoming chat message event using throwing getters. The predefined id, sender id,
     * sender name and sender type are required in that order. If one is missing, the fields read
     * before it stay set and later ones keep their defaults.
     */
    private static MessageEvt jsonToMessageEvent(JSONObject jsonObject){
        MessageEvt messageEvt= new MessageEvt();
        try {
            // getLong throws JSONException for a missing key, which skips all remaining fields
            // including the text.
            messageEvt.setPredefinedMessageId(jsonObject.getLong("predefinedMessageId"));
            messageEvt.setSenderUserId(jsonObject.getLong("senderUserId"));
            messageEvt.setSenderName(jsonObject.getString("senderName"));
            messageEvt.setSenderType(jsonObject.getInt("senderType"));
            // optString yields an empty string for a missing key, so text is only copied when
            // Utilities.IsNullOrEmpty rejects that value.
            if(!Utilities.IsNullOrEmpty(jsonObject.optString("text"))){
                messageEvt.setText(jsonObject.getString("text"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is returned even after a parse failure, so callers always receive a non-null
        // object.
        return messageEvt;
    }




    /**
     * Decodes the acknowledgement of a sent chat message. Consecutive, predefined message id and
     * receiver id are read with getLong in that order. A missing key stops parsing and leaves the
     * later fields at their defaults, and the object is still returned.
     */
    public static SendMessageResp jsonToSendMessageResp(JSONObject jsonObject){
        SendMessageResp sendMessageResp=new SendMessageResp();
        try {
            sendMessageResp.setConsecutive(jsonObject.getLong("consecutive"));
            sendMessageResp.setPredefinedMessageId(jsonObject.getLong("predefinedMessageId"));
            sendMessageResp.setReceiverUserId(jsonObject.getLong("receiverUserId"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sendMessageResp;
    }

    /**
     * Builds one HistoricalTrip per element of "historicalTrips", in order. A missing array gives
     * an empty list.
     */
    private static ClientGetHistoricalTripResp jsonToClientGetHistoricalTripResp(JSONObject jsonObject) throws JSONException
    {
        ClientGetHistoricalTripResp clientGetHistoricalTripResp = new ClientGetHistoricalTripResp();
        JSONArray historicalTripList = jsonObject.optJSONArray("historicalTrips");
        List<HistoricalTrip> historicalTrips = new ArrayList<>();
        JSONObject historicalTripJson;
        if (historicalTripList != null) {
            int len = historicalTripList.length();
            for (int i = 0; i < len; i++) {
                historicalTripJson = historicalTripList.optJSONObject(i);
                // Any JSONException from jsonToHistoricalTrip is not caught here. It propagates
                // out through decodeJson, so one malformed trip aborts the whole response.
                historicalTrips.add(jsonToHistoricalTrip(historicalTripJson));
            }
        }
        clientGetHistoricalTripResp.setHistoricalTrips(historicalTrips);
        return clientGetHistoricalTripResp;
    }
    /**
     * Unlike jsonToTrip, this decoder requires its nested objects. Each getJSONObject throws when
     * its key is missing or not an object, so location, client, driver, searchQuery and vehicle
     * must all be present.
     */
    private static HistoricalTrip jsonToHistoricalTrip(JSONObject jsonObject) throws JSONException{
        HistoricalTrip historicalTrip = new HistoricalTrip();

        // optLong gives 0 for a missing creation time, so only this field is optional.
        historicalTrip.setCreationTime(jsonObject.optLong("creationTime"));
        // The nested objects are read in this order, so the first missing one decides which key
        // the exception names.
        historicalTrip.setLocation(jsonToLocation(jsonObject.getJSONObject("location")));
        historicalTrip.setClient(jsonToCLient(jsonObject.getJSONObject("client")));
        historicalTrip.setDriver(jsonToDriver(jsonObject.getJSONObject("driver")));
        historicalTrip.setSearchQuery(jsonToSearchQuery(jsonObject.getJSONObject("searchQuery")));
        historicalTrip.setVehicle(jsonToVehicle(jsonObject.getJSONObject("vehicle")));

        return historicalTrip;
    }



    /**
     * Wraps a single updated trip, taken from the payload's nested "trip" object.
     */
    private static LiveTripUpdatedEvt jsonToLiveTripUpdatedEvt(JSONObject jsonObject) throws JSONException
    {
        LiveTripUpdatedEvt liveTripUpdatedEvt = new LiveTripUpdatedEvt();
        liveTripUpdatedEvt.setTripUpdated(jsonToTrip(jsonObject.optJSONObject("trip")));
        return liveTripUpdatedEvt;
    }

    /**
     * Reads the message version and the created trip; the trip decoding shares jsonToTrip with
     * live trips and trip updates.
     */
    private static ClientCreateTripResp jsonToClientCreateTripResp(JSONObject jsonObject) throws JSONException
    {
        ClientCreateTripResp clientCreateTripResp = new ClientCreateTripResp();
        // optInt gives 0 when "msgVer" is missing; the same default applies in every decoder that
        // reads it.
        clientCreateTripResp.setMsgVer(jsonObject.optInt("msgVer"));
        clientCreateTripResp.setTrip(jsonToTrip(jsonObject.optJSONObject("trip")));

        return clientCreateTripResp;
    }

    /**
     * Carries the trip's new state text and whether the update was applied; a missing "updated"
     * reads as false.
     */
    private static ClientUpdateStateTripResp jsonToClientUpdateStateTripResp(JSONObject jsonObject) throws JSONException
    {
        ClientUpdateStateTripResp clientUpdateStateTripResp = new ClientUpdateStateTripResp();
        clientUpdateStateTripResp.setCurrentState(jsonObject.optString("currentState"));
        clientUpdateStateTripResp.setUpdated(jsonObject.optBoolean("updated"));

        return clientUpdateStateTripResp;
    }

    /**
     * Copies the server's error description field by field. Every field is optional: strings
     * default to empty and the numbers to 0.
     */
    private static ErrorDto jsonToErrorDto(JSONObject jsonObject)
    {
        ErrorDto errorDto = new ErrorDto();
        errorDto.setMsgVer(jsonObject.optInt("msgVer"));
        errorDto.setAdditionalInfo(jsonObject.optString("additionalInfo"));
        errorDto.setClassName(jsonObject.optString("className"));
        errorDto.setCode(jsonObject.optInt("code"));
        errorDto.setExceptionMessage(jsonObject.optString("exceptionMessage"));
        // The JSON key is "exceptionType" while the setter is setExceptiontype; only the setter
        // name differs.
        errorDto.setExceptiontype(jsonObject.optString("exceptionType"));
        errorDto.setOriginalRequestJsonDto(jsonObject.optString("originalRequestJsonDto"));

        return errorDto;
    }

    /**
     * Maps the server's UserSession payload onto UserSessionResp. Missing fields default to empty
     * strings or 0, including the session id.
     */
    private static UserSessionResp jsonToUserSessionResp(JSONObject jsonObject)
    {
        UserSessionResp userSessionResp = new UserSessionResp();
        userSessionResp.setMsgVer(jsonObject.optInt("msgVer"));
        userSessionResp.setClientPlatform(jsonObject.optString("clientPlatform"));
        // The mobile number is read as a long, so a value sent as a string of digits is still
        // parsed by optLong, while a non-numeric one becomes 0.
        userSessionResp.setMobileContactNumber(jsonObject.optLong("mobileContactNumber"));
        userSessionResp.setSessionId(jsonObject.optString("sessionId"));
        userSessionResp.setUserEmail(jsonObject.optString("userEmail"));
        userSessionResp.setUserId(jsonObject.optInt("userId"));
        userSessionResp.setUserName(jsonObject.optString("userName"));
        userSessionResp.setUserNickName(jsonObject.optString("userNickName"));
        userSessionResp.setUserPicture(jsonObject.optString("userPicture"));
        userSessionResp.setCode(jsonObject.optInt("code"));
        return userSessionResp;
    }

    /**
     * Builds one ServiceLocation per element of "serviceLocations", in array order. A missing
     * array gives an empty list.
     */
    private static NearbyServiceSearchResp jsonToNearbyServiceSearchResp(JSONObject jsonObject) throws JSONException
    {
        NearbyServiceSearchResp nearbyServiceSearchResp = new NearbyServiceSearchResp();
        nearbyServiceSearchResp.setMsgVer(jsonObject.optInt("msgVer"));
        JSONArray serviceLocationList = jsonObject.optJSONArray("serviceLocations");
        List<ServiceLocation> serviceLocations = new ArrayList<>();
        JSONObject serviceLocationJson;
        if (serviceLocationList != null) {
            int len = serviceLocationList.length();
            for (int i = 0; i < len; i++) {
                serviceLocationJson = serviceLocationList.optJSONObject(i);
                serviceLocations.add(jsonToServiceLocation(serviceLocationJson));
            }
        }
        nearbyServiceSearchResp.setServiceLocations(serviceLocations);
        return nearbyServiceSearchResp;
    }

    /**
     * Pairs a driver's sid with that driver's location. A missing "location" object gives an empty
     * Location, because jsonToLocation accepts null.
     */
    private static ServiceLocation jsonToServiceLocation(JSONObject jsonObject) throws JSONException{
        ServiceLocation serviceLocation = new ServiceLocation();

        serviceLocation.setDriverSid(jsonObject.optString("driverSid"));
        serviceLocation.setLocation(jsonToLocation(jsonObject.optJSONObject("location")));

        return serviceLocation;
    }

    /**
     * Logout result: a missing "success" reads as false and a missing code reads as 0.
     */
    private static UserLogoutResp jsonToUserLogoutResp(JSONObject jsonObject) throws JSONException
    {
        UserLogoutResp userLogoutResp = new UserLogoutResp();
        userLogoutResp.setMsgVer(jsonObject.optInt("msgVer"));
        userLogoutResp.setSuccess(jsonObject.optBoolean("success"));
        userLogoutResp.setCode(jsonObject.optInt("code"));

        return userLogoutResp;
    }

    /**
     * Decodes the driver-side state update, which decodeJson maps from DriverUpdateStateTripResp.
     * It adds a trip id and a code to the fields the client-side update carries.
     */
    private static UpdateStateTripResp jsonToUpdateStateTripResp(JSONObject jsonObject) {
        UpdateStateTripResp updateStateTripResp= new UpdateStateTripResp();
        updateStateTripResp.setMsgVer(jsonObject.optInt("msgVer"));
        updateStateTripResp.setCurrentState(jsonObject.optString("currentState"));
        updateStateTripResp.setTripId(jsonObject.optInt("tripId"));
        updateStateTripResp.setUpdated(jsonObject.optBoolean("updated"));
        updateStateTripResp.setCode(jsonObject.optInt("code"));
        return updateStateTripResp;
    }

    /**
     * Collects every element of "liveTrips" through jsonToTrip, in array order. A missing array
     * leaves an empty list, so callers never get null here.
     */
    private static ClientGetLiveTripResp jsonToClientOpenTripResp(JSONObject jsonObject) throws JSONException
    {
        ClientGetLiveTripResp clientGetLiveTripResp = new ClientGetLiveTripResp();
        clientGetLiveTripResp.setMsgVer(jsonObject.optInt("msgVer"));
        JSONArray openTripList = jsonObject.optJSONArray("liveTrips");
        List<Trip> liveTrips = new ArrayList<>();
        JSONObject tripJson;
        if (openTripList != null) {
            int len = openTripList.length();
            for (int i = 0; i < len; i++) {
                tripJson = openTripList.optJSONObject(i);
                // Each element is passed as returned by optJSONObject, so a non-object element
                // reaches jsonToTrip as null.
                liveTrips.add(jsonToTrip(tripJson));
            }
        }

        clientGetLiveTripResp.setLiveTrips(liveTrips);
        return clientGetLiveTripResp;
    }

    /**
     * Central trip decoder shared by the live-trip, create-trip, update-event and bare-trip paths.
     * Nested client, driver, vehicle, search query and location use optJSONObject. A missing
     * sub-object therefore becomes an empty DTO from its helper rather than an exception.
     */
    private static Trip jsonToTrip(JSONObject jsonObject) throws JSONException
    {
        Trip trip = new Trip();
        trip.setMsgVer(jsonObject.optInt("msgVer"));
        trip.setState(jsonObject.optString("state"));
        trip.setClient(jsonToCLient(jsonObject.optJSONObject("client")));
        trip.setServiceId(jsonObject.optInt("serviceId"));
        trip.setDriver(jsonToDriver(jsonObject.optJSONObject("driver")));
        trip.setId(jsonObject.optInt("id"));
        trip.setVehicle(jsonToVehicle(jsonObject.optJSONObject("vehicle")));
        trip.setSearchQuery(jsonToSearchQuery(jsonObject.optJSONObject("searchQuery")));
        trip.setGpZoneSName(jsonObject.optString("gpZoneSName"));
        trip.setEta(jsonObject.optLong("eta"));
        trip.setCancellationCause(jsonObject.optString("cancellationCause"));
        // The full neighbourhood name wins when it is non-empty; otherwise the short name is used.
        // For example, with only "gpNeighbourhoodSName":"Chapinero" the trip gets "Chapinero", and
        // with neither key it gets an empty string.
        trip.setGpNeighbourhoodName(jsonObject.optString("gpNeighbourhoodName").equals("")? jsonObject.optString("gpNeighbourhoodSName"): jsonObject.optString("gpNeighbourhoodName"));
        trip.setPlatform(jsonObject.optString("platform"));
        trip.setLocation(jsonToLocation(jsonObject.optJSONObject("location")));
        return trip;
    }

    /**
     * Cancellation result: trip id as a long, the cancelled flag (false when missing) and a
     * numeric code.
     */
    private static ClientCancelTripResp JsonToClientCancelTripResp(JSONObject jsonObject) throws JSONException
    {
        ClientCancelTripResp clientCancelTripResp = new ClientCancelTripResp();
        clientCancelTripResp.setMsgVer(jsonObject.optInt("msgVer"));
        clientCancelTripResp.setTripId(jsonObject.optLong("tripId"));
        clientCancelTripResp.setCancelled(jsonObject.optBoolean("cancelled"));
        clientCancelTripResp.setCode(jsonObject.optInt("code"));

        return clientCancelTripResp;
    }

    /**
     * Returns an empty Client rather than null when the object is absent, so trip.getClient() is
     * never null after decoding.
     */
    private static Client jsonToCLient(JSONObject jsonObject) throws JSONException{
        Client client = new Client();
        if(jsonObject != null)
        {
            client.setState(jsonObject.optString("state"));
            client.setContactNumber(jsonObject.optString("contactNumber"));
            client.setFullName(jsonObject.optString("fullName"));
            client.setId(jsonObject.optInt("id"));
            client.setNickName(jsonObject.optString("nickName"));
            // The pick-up point and the pick-up area are decoded separately: a single coordinate
            // list versus nested polygon rings.
            client.setPickUpLocation(jsonToLocation(jsonObject.optJSONObject("pickUpLocation")));
            client.setPickUpLocationArea(jsonToLocationArea(jsonObject.optJSONObject("pickUpLocationArea")));
            client.setServiceId(jsonObject.optInt("serviceId"));
        }

        return client;
    }

    /**
     * Decodes a service with its driver, state, location and vehicle. As in the other helpers, a
     * null input yields an empty Service.
     */
    private static Service jsonToService(JSONObject jsonObject) throws JSONException{
        Service service = new Service();
        if(jsonObject != null)
        {
            service.setDriver(jsonToDriver(jsonObject.optJSONObject("driver")));
            service.setId(jsonObject.optLong("id"));
            service.setState(jsonObject.optString("state"));
            service.setLocation(jsonToLocation(jsonObject.optJSONObject("location")));
            service.setVehicle(jsonToVehicle(jsonObject.optJSONObject("vehicle")));
        }

        return service;
    }

    /**
     * Reads an area whose "coordinates" is three levels deep: areas, then points, then numbers.
     * For example, [[[-74.1,4.6],[-74.0,4.7]]] becomes one area holding two two-number lists.
     * Order is kept at every level.
     */
    private static LocationArea jsonToLocationArea(JSONObject jsonObject) throws JSONException{
        LocationArea location = new LocationArea();
        if(jsonObject != null)
        {
            location.setType(jsonObject.optString("type"));
            JSONArray coordinates = jsonObject.optJSONArray("coordinates");
            if (coordinates != null) {
                // The coordinate list is only set when the "coordinates" array exists; otherwise
                // the area keeps whatever default LocationArea has.
                List<List<List<Double>>> coordinateList = new ArrayList<>();
                int len = coordinates.length();
                JSONArray latLngs;
                JSONArray fullAreas;
                for (int i = 0; i < len; i++) {
                    List<List<Double>> fullAreaList = new ArrayList<>();
                    fullAreas = coordinates.optJSONArray(i);
                    for (int f = 0 ; f < fullAreas.length(); f++){
                        latLngs = fullAreas.optJSONArray(f);
                        List<Double> latLngList = new ArrayList<>();
                        for (int l = 0 ; l < latLngs.length(); l++ ){
                            // optDouble turns a non-numeric entry into NaN instead of failing, so
                            // list sizes always match the JSON arrays.
                            latLngList.add(latLngs.optDouble(l));
                        }
                        fullAreaList.add(latLngList);
                    }
                    coordinateList.add(fullAreaList);
                }
                location.setCoordinates(coordinateList);
            }
        }

        return location;
    }

    /**
     * Decodes a point location: the "type" text goes into setPoint, and "coordinates" is copied in
     * array order. For example, [-74.1, 4.6] becomes the list [-74.1, 4.6], so the order follows
     * the server.
     */
    private static Location jsonToLocation(JSONObject jsonObject) throws JSONException{
        Location location = new Location();
        if(jsonObject != null)
        {
            location.setPoint(jsonObject.optString("type"));
            JSONArray coordinates = jsonObject.optJSONArray("coordinates");
            if (coordinates != null) {
                List<Double> coordinateList = new ArrayList<>();
                int len = coordinates.length();
                for (int i = 0; i < len; i++) {
                    // A non-numeric coordinate becomes NaN rather than being dropped, which keeps
                    // positions aligned.
                    coordinateList.add(coordinates.optDouble(i));
                }
                location.setCoordinates(coordinateList);
            }
        }

        return location;
    }

    /**
     * A null input gives an empty Vehicle with no specs set.
     */
    private static Vehicle jsonToVehicle(JSONObject jsonObject) throws JSONException {
        Vehicle vehicle = new Vehicle();
        if(jsonObject != null)
        {
            vehicle.setId(jsonObject.optLong("id"));
            vehicle.setActive(jsonObject.optBoolean("active"));
            vehicle.setPlate(jsonObject.optString("plate"));
            // The same vehicle object is passed on, so spec fields such as color and model are
            // read from the vehicle's own keys, not from a nested "specs" object.
            vehicle.setSpecs(jsonToSpecVehicle(jsonObject));
        }

        return vehicle;
    }

    /**
     * Reads the vehicle's specification fields from a flat object. Booleans default to false,
     * numbers to 0 and strings to empty when a key is missing.
     */
    private static SpecVehicle jsonToSpecVehicle(JSONObject jsonObject) throws JSONException {
        SpecVehicle specs = new SpecVehicle();
        if(jsonObject != null)
        {
            specs.setAirConditioning(jsonObject.optBoolean("airConditioning"));
            specs.setChassisCode(jsonObject.optString("chassisCode"));
            specs.setColor(jsonObject.optString("color"));
            specs.setCylinderCapacity(jsonObject.optInt("cylinderCapacity"));
            specs.setAirConditioning(jsonObject.optBoolean("airConditioning"));
            specs.setEngineCode(jsonObject.optString("engineCode"));
            specs.setFuelType(jsonObject.optString("fuelType"));
            specs.setLargeTrunk(jsonObject.optBoolean("largeTrunk"));
            specs.setLuggageCarrier(jsonObject.optBoolean("luggageCarrier"));
            specs.setManufacturer(jsonObject.optString("manufacturer"));
            specs.setModel(jsonObject.optString("model"));
            specs.setColor(jsonObject.optString("color"));
            specs.setPassengerCapacity(jsonObject.optInt("passengerCapacity"));
            specs.setSerialCode(jsonObject.optString("serialCode"));
            specs.setVip(jsonObject.optBoolean("vip"));
            specs.setYear(jsonObject.optInt("year"));
        }

        return specs;
    }

    /**
     * Copies the trip request's destination, two street address lines and driver tip; the tip
     * defaults to 0 when absent.
     */
    private static SearchQuery jsonToSearchQuery(JSONObject jsonObject) throws JSONException
    {
        SearchQuery searchQuery = new SearchQuery();
        if(jsonObject != null)
        {
            searchQuery.setDestination(jsonObject.optString("destination"));
            searchQuery.setDriverTip(jsonObject.optLong("driverTip"));
            searchQuery.setStreetAddress2(jsonObject.optString("streetAddress2"));
            searchQuery.setStreetAddress1(jsonObject.optString("streetAddress1"));
        }

        return searchQuery;

    }

    /**
     * Decodes a driver's profile; a null input yields an empty Driver, which keeps
     * trip.getDriver() non-null.
     */
    private static Driver jsonToDriver(JSONObject jsonObject) throws JSONException {
        Driver driver = new Driver();
        if(jsonObject != null)
        {
            driver.setContactNumber(jsonObject.optString("contactNumber"));
            driver.setFullName(jsonObject.optString("fullName"));
            driver.setId(jsonObject.optLong("id"));
            driver.setNickName(jsonObject.optString("nickName"));
            driver.setPicture(jsonObject.optString("picture"));
            driver.setRating(jsonObject.optInt("rating"));
            driver.setSid(jsonObject.optString("sid"));
            JSONArray languageList = jsonObject.optJSONArray("languages");
            if (languageList != null) {
                List<String> languages = new ArrayList<>();
                int len = languageList.length();
                for (int i = 0; i < len; i++) {
                    // opt(i).toString() accepts any element type, so a numeric entry 3 becomes the
                    // string "3".
                    languages.add(languageList.opt(i).toString());
                }
                // The language list is only set when a "languages" array is present; otherwise the
                // Driver keeps its default.
                driver.setLaguageList(languages);
            }
        }

        return driver;


    }

}
