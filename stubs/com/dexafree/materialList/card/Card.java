// Stand-in for the MaterialList library's Card: one card of a material list; the app only passes it
// to CardProvider.render.
package com.dexafree.materialList.card;

public class Card {

    public Card() {
    }
}
