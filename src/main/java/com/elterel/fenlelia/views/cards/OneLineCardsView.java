package com.elterel.fenlelia.views.cards;

import android.content.Context;
import android.util.AttributeSet;

import com.elterel.fenlelia.common.FenleliaCardContext;
import com.elterel.view.card.AbstractCardView;
import com.elterel.view.card.OneLineCardLayout;

import fenlelia.cards.Card;

/**
 * A Card view using the Fenlelia card context and the shared one-line layout. All behaviour comes
 * from AbstractCardView.
 */
public class OneLineCardsView extends AbstractCardView<Card> {

    public OneLineCardsView(Context context) {
        this(context, null, 0);
    }

    public OneLineCardsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OneLineCardsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, FenleliaCardContext.getInstance(), OneLineCardLayout.getInstance(),
                Card.class);

    }

}
