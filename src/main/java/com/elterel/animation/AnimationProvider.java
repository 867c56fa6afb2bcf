/*
 * Source or destination of a card animation: openness, card views and a fallback location.
 */
package com.elterel.animation;

import android.view.View;

public interface AnimationProvider<Card> {

    boolean isOpen();
    View getCardView(Card card);
    boolean getDefaultAnimationLocation(int[] location);
}
