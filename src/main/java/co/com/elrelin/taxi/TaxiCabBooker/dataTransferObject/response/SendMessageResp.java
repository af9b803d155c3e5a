/*
 * Carries the receiver user id, the predefined message id and a consecutive number for a sent
 * message, all as nullable Long values.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

public class SendMessageResp {

    private Long receiverUserId;
    private Long predefinedMessageId;
    private Long consecutive;

    /**
     * Returns a fixed 1 rather than a stored field, so the message version cannot be set or
     * changed per instance.
     */
    public int _getMsgVer(){
        return 1;
    }

    public Long getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(Long receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    public Long getPredefinedMessageId() {
        return predefinedMessageId;
    }

    public void setPredefinedMessageId(Long predefinedMessageId) {
        this.predefinedMessageId = predefinedMessageId;
    }

    public Long getConsecutive() {
        return consecutive;
    }

    public void setConsecutive(Long consecutive) {
        this.consecutive = consecutive;
    }
}
