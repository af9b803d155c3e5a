/*
 * Feeds a RecyclerView with the predefined chat messages. Each row inflates its layout once and is
 * rebound with the "es" entry of the message's body map. The list can be swapped at any time,
 * which redraws every row.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response.PredefinedMessage;

import java.util.List;

/**
 * Lists the predefined messages with their Spanish body; a null list shows none.
 */
public class ChatPredefinedMessageAdapter extends RecyclerView.Adapter<ChatPredefinedMessageAdapter.MessageViewHolder> {

    /**
     * This is null until a list is given; getItemCount then reports zero, so no row is ever bound
     * from a null list.
     */
    private List<PredefinedMessage> mPredefinedMessages;

    public ChatPredefinedMessageAdapter(List<PredefinedMessage> predefinedMessages) {
        mPredefinedMessages = predefinedMessages;
    }

    /**
     * Shows the list that arrived after the adapter was built.
     */
    public void setPredefinedMessages(List<PredefinedMessage> predefinedMessages) {
        mPredefinedMessages = predefinedMessages;
        // There is no finer change information, so RecyclerView must requery the count and rebind
        // every visible row.
        notifyDataSetChanged();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself; parent is passed only so
        // the row's layout params resolve.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_chat_predefined_messages, parent, false);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        // This is only called for positions below getItemCount, so the list is non-null here.
        holder.tvPredefinedMsg.setText(mPredefinedMessages.get(position).getBodyMap().get("es"));
    }

    @Override
    public int getItemCount() {
        return mPredefinedMessages == null ? 0 : mPredefinedMessages.size();
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvPredefinedMsg;

        public MessageViewHolder(View itemView) {
            super(itemView);
            tvPredefinedMsg = (TextView) itemView.findViewById(R.id.msg_predefined);
        }
    }
}
