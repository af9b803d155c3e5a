/*
 * Wraps a list of predefined messages behind one getter and setter.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

import java.util.ArrayList;
import java.util.List;

public class PredefinedMessageResp {

    /**
     * Starts empty, so getMessages is non-null unless setMessages is passed null.
     */
    private List<PredefinedMessage> messages = new ArrayList<>();

    public List<PredefinedMessage> getMessages() {
        return messages;
    }

    public void setMessages(List<PredefinedMessage> messages) {
        this.messages = messages;
    }
}
