/*
 * A request to send one chat message to a receiver user, either as free text or as a predefined
 * message id, together with a consecutive number and the sender type. It sits on the session base,
 * so it also carries sid and msgVer.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.request;

public class SendMessageRqst extends AbstractSessionRqst {

    private Long receiverUserId;
    private Long predefinedMessageId;
    private String text;
    private Long consecutive;
    /**
     * An Integer, and nothing in this class converts it to or from the nested SenderType enum.
     */
    private Integer senderType;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getConsecutive() {
        return consecutive;
    }

    public void setConsecutive(Long consecutive) {
        this.consecutive = consecutive;
    }

    public Integer getSenderType() {
        return senderType;
    }

    public void setSenderType(Integer senderType) {
        this.senderType = senderType;
    }

    /**
     * Lists the same three constants as MessageEvt.SenderType, but it is a separate type.
     */
    public enum SenderType{
        CENTRAL,
        CLIENT,
        DRIVER,
    }
}
