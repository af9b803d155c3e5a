// Stand-in for the MaterialList library's CardProvider: says which layout a card uses and fills a
// view of it. It remembers the last view it rendered, so notifyDataSetChanged() can fill it again.
package com.dexafree.materialList.card;

import android.view.View;

public abstract class CardProvider<T extends CardProvider> {

    private View renderedView;
    private Card renderedCard;

    public abstract int getLayout();

    public void render(View view, Card card) {
        renderedView = view;
        renderedCard = card;
    }

    public void notifyDataSetChanged() {
        if (renderedView != null) {
            render(renderedView, renderedCard);
        }
    }
}
