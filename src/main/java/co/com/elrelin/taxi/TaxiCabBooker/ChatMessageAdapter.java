/*
 * Binds chat messages to rows of a RecyclerView, each row showing a sender label, the text and the
 * time. The adapter keeps the list reference it is given, so appends made elsewhere to that list
 * appear once the owner notifies the view. addMessage and addMessageList change the data without
 * notifying; the caller does that.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.common.Session;
import co.com.elrelin.taxi.TaxiCabBooker.common.Utilities;
import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.event.MessageEvt;

import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder>{

    private List<MessageEvt> mMessageEvtList;

    public ChatMessageAdapter(List<MessageEvt> _mMessageEvtList){
        mMessageEvtList = _mMessageEvtList;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_chat_message, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        MessageEvt messageEvt = mMessageEvtList.get(position);
        if (messageEvt != null) {
            holder.tvMessage.setText(messageEvt.getMessage());
            holder.tvReceivedTime.setText(messageEvt.getUTCTime());
            // The sender label is chosen in three steps, each able to overwrite the last. It
            // starts as "Yo", becomes the upper-cased sender name when present, and becomes a role
            // name when another user sent the message. For sender type 2 from another user the row
            // reads "Conductor"; an unknown type keeps the earlier label.
            holder.tvSender.setText("Yo");
            if(!Utilities.IsNullOrEmpty(messageEvt.getSenderName().toUpperCase())){
                holder.tvSender.setText(messageEvt.getSenderName().toUpperCase());
            }
            if (Session.getCurrentUserData().getUserId() != messageEvt.getSenderUserId()) {
                switch (messageEvt.getSenderType().intValue()) {
                    case 0:
                        //Central
                        holder.tvSender.setText("Central");
                        break;
                    case 1:
                        //Client
                        holder.tvSender.setText("Cliente");
                        break;
                    case 2:
                        //Driver
                        holder.tvSender.setText("Conductor");
                        break;
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return mMessageEvtList.size();
    }

    public void addMessage (MessageEvt messageEvt) {
        // Messages added while the chat-view flag is off are dropped; accepted ones get a fresh
        // received time.
        if(Session.isOnChatView()) {
            messageEvt.setReceivedTime(System.currentTimeMillis());
            mMessageEvtList.add(messageEvt);
        }
    }

    public void addMessageList (List<MessageEvt> messageEvtList) {
        // Replaces the backing list by reference; the view is not notified here.
        mMessageEvtList = messageEvtList;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        protected View mItemView;

        protected TextView tvSender;
        protected TextView tvMessage;
        protected TextView tvReceivedTime;

        public MessageViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;

            tvSender = (TextView) itemView.findViewById(R.id.tv_chat_sender);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_chat_message);
            tvReceivedTime = (TextView) itemView.findViewById(R.id.tv_chat_date_time);
        }

        public void setBackgroundColor(int backgroundColor) {
            // The value goes to setBackgroundResource, so it must be a resource id rather than a
            // color value.
            mItemView.setBackgroundResource(backgroundColor);
        }
    }
}
