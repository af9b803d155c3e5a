/*
 * Carries one chat message: free text or a predefined message id, the sender's id, name and type,
 * the time it was received and two flags for delivered and sent. Because it extends the session
 * request base, it also carries sid, msgVer and className. getMessage looks the predefined id up
 * in the chat held by Session, and getUTCTime passes receivedTime to Utilities for formatting.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event;

import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.Utilities;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request.AbstractSessionRqst;

public class MessageEvt extends AbstractSessionRqst {


    /**
     * A primitive long, so it reads 0 until setReceivedTime runs, and getUTCTime then formats 0.
     */
    private long receivedTime;
    private Long senderUserId;
    private String senderName;
    private Long predefinedMessageId;
    private Integer senderType;
    private String text;
    private boolean isDelivered;
    private boolean isSend;


    public MessageEvt() {

    }

    /**
     * Leaves receivedTime at 0 and both flags false, so callers set these afterwards.
     */
    public MessageEvt(Long senderUserId, String senderName, Long predefinedMessageId, Integer senderType, String text) {
        this.senderUserId = senderUserId;
        this.senderName = senderName;
        this.predefinedMessageId = predefinedMessageId;
        this.senderType = senderType;
        this.text = text;
    }

    public Long getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(Long senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public Long getPredefinedMessageId() {
        return predefinedMessageId;
    }

    public void setPredefinedMessageId(Long predefinedMessageId) {
        this.predefinedMessageId = predefinedMessageId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getSenderType() {
        return senderType;
    }

    public void setSenderType(Integer senderType) {
        this.senderType = senderType;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * Computed on every call from the stored receivedTime, so it changes whenever setReceivedTime
     * does.
     */
    public String getUTCTime(){
        return Utilities.GetCurrentUTCTime(getReceivedTime());
    }

    /**
     * Needs predefinedMessageId to be set. The id goes through toString and Integer.parseInt, so
     * null throws NullPointerException, and an id above Integer.MAX_VALUE, such as 3000000000,
     * throws NumberFormatException.
     */
    public String getMessage() {

        int idMsg  = Integer.parseInt(getPredefinedMessageId() .toString());

        // Returns only the body entry under the key "es". If that entry is null, the final
        // toString throws NullPointerException.
        return Session.getChat().getmPredefinedMessagesClientById(idMsg).getBodyMap().get("es").toString();
    }

    public boolean isDelivered() {
        return isDelivered;
    }

    public void setIsDelivered(boolean isDelivered) {
        this.isDelivered = isDelivered;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    /**
     * senderType is held as a plain Integer; this enum is not used.
     */
    public enum SenderType{
        CENTRAL,
        CLIENT,
        DRIVER,
    }

}
