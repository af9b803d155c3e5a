/*
 * Builds a material-list card showing one predefined chat message. setmPredefinedMsg stores the
 * text and refreshes the provider, and render writes it into the card's msg_predefined view.
 */
package co.com.elrelin.taxi.TaxiCabBooker;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dexafree.materialList.card.Card;
import com.dexafree.materialList.card.CardProvider;

/**
 * Card showing a single predefined chat message
 */
public class ChatMsgPredefinedCardProvider extends CardProvider<CardProvider> {
    private String mPredefinedMsg;

    /**
     * Public interface
     */
    @Override
    public int getLayout() {
        return R.layout.content_chat_predefined_messages;
    }

    @Override
    public void render(@NonNull final View view, @NonNull final Card card) {
        // Base rendering runs first; an unset message shows as empty text.
        super.render(view, card);

        final TextView tvPredefinedMsg = (TextView) view.findViewById(R.id.msg_predefined);

        tvPredefinedMsg.setText(mPredefinedMsg);
    }

    public ChatMsgPredefinedCardProvider setmPredefinedMsg(final String mPredefinedMsg) {
        this.mPredefinedMsg = mPredefinedMsg;

        notifyDataSetChanged();
        // Returns this so the setter can be chained.
        return this;
    }
}
