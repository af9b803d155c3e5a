/*
 * Holds the chat state of the current trip: message histories by sender type, two predefined
 * message lists and two chat-enabled flags. addMessage handles each incoming message. It stamps
 * the message, appends it to the session-wide client list and to the history for its sender type,
 * and selects the tab. It then posts a LocalMessageReceivedEvt on the default EventBus so an open
 * chat screen can redraw. The predefined lists stay null until a setter fills them.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.events.WebSocketEvents;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event.MessageEvt;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.PredefinedMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is the class where all the information about chat will be stored
 */
public class Chat {

    private List<PredefinedMessage> mPredefinedMessages = null;
    /**
     * Keyed by sender type; a list is created on first access, so a present key may map to an
     * empty list.
     */
    private HashMap<Integer, List<MessageEvt>> chatHistory = new HashMap<>();
    private boolean isClientChatEnabled = false;
    private boolean isDriverChatEnabled = false;

    public Chat() {
    }

    public boolean isClientChatEnabled() {
        return isClientChatEnabled;
    }

    public void setIsClientChatEnabled(boolean _isClientChatEnabled) {
        this.isClientChatEnabled = _isClientChatEnabled;
    }

    public boolean isDriverChatEnabled() {
        return isDriverChatEnabled;
    }

    public void setIsDriverChatEnabled(boolean _isDriverChatEnabled) {
        this.isDriverChatEnabled = _isDriverChatEnabled;
    }

    public List<MessageEvt> getChatHistoryByChatType(Integer senderType) {

        if(!chatHistory.containsKey(senderType)) {
            //first element of hash map
            chatHistory.put(senderType, new ArrayList<MessageEvt>());
        }

        // Returns the stored list itself, so items the caller adds stay in the history.
        return chatHistory.get(senderType);
    }

    public void setPredefinedMessages(List<PredefinedMessage> predefinedMessages) {
        mPredefinedMessages = predefinedMessages;
        // After this call both fields refer to the same list; setmPredefinedMessagesClient can
        // later point the client one elsewhere.
        mPredefinedMessagesClient = predefinedMessages;
    }

    public void addMessage(MessageEvt messageEvt) {
        messageEvt.setReceivedTime(System.currentTimeMillis());
        Session.getMessageClientList().add(messageEvt);
        // Sender type 2 selects tab 1; any other type selects tab 0.
        Session.setTabLayout(messageEvt.getSenderType() == 2 ? 1 : 0);
        getChatHistoryByChatType(messageEvt.getSenderType()).add(messageEvt);
        // Posting comes last, so subscribers find the message already stored in both lists.
        EventBus.getDefault().post(new WebSocketEvents.LocalMessageReceivedEvt(messageEvt));
    }

    public List<PredefinedMessage> getPredefinedMessages() {
        return mPredefinedMessages;
    }

    public PredefinedMessage getPredefinedMessageById(int idMsg) {
        int i = 0;
        while(i < mPredefinedMessages.size()) {
            // The list must be set first. An entry with id -1 never matches, even when idMsg is
            // -1. With no match, or an empty list, the result is null.
            if (mPredefinedMessages.get(i).getId() != -1 && mPredefinedMessages.get(i).getId() == idMsg) {
                return mPredefinedMessages.get(i);
            }
            i ++;
        }
        return null;
    }

    /**
     * Same lookup over the client list, which setPredefinedMessages or setmPredefinedMessagesClient
     * must have set first.
     */
    public PredefinedMessage getmPredefinedMessagesClientById(int idMsg) {
        int i = 0;
        while(i < mPredefinedMessagesClient.size()) {
            // As above, entries with id -1 are skipped and a miss returns null.
            if (mPredefinedMessagesClient.get(i).getId() != -1 && mPredefinedMessagesClient.get(i).getId() == idMsg) {
                return mPredefinedMessagesClient.get(i);
            }
            i ++;
        }
        return null;
    }

    private List<PredefinedMessage> mPredefinedMessagesClient = null;

    public void setmPredefinedMessagesClient(List<PredefinedMessage> mPredefinedMessagesClient) {
        this.mPredefinedMessagesClient = mPredefinedMessagesClient;
    }
}
