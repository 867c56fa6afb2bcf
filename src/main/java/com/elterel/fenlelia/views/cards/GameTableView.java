/*
 * Lays out the cards of the current attack as children. Attacking cards go in a top row sized for
 * CARD_GROUPS columns, and each defending card is shifted right and down over the attacking card
 * in the same column. A private AttackHistory holds the cards and who played them; updateCards,
 * setCards, addCardHidden, removeCard and removeAllCards change it and rebuild or edit the child
 * views to match. onMeasure writes each child's position into its LayoutParams, and onLayout only
 * applies those positions. getDropLocation repeats the same arithmetic to predict where the next
 * card will land.
 */
package com.elterel.fenlelia.views.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.animation.AnimationProvider;
import com.elterel.fenlelia.common.FenleliaCardContext;
import com.elterel.fenlelia.resources.CardManager;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.card.SelectableCardView;

import fenlelia.cards.AttackHistory;
import fenlelia.cards.Card;
import fenlelia.cards.CardState;

public class GameTableView extends ViewGroup
        implements AnimationProvider<Card> {

    /**
     * Width is reserved for this many columns, each 1.2 card widths wide. Height is 1.5 card
     * heights, enough for a defending card shifted down by half a card.
     */
    private static final int CARD_GROUPS = 6;
    private static final float VERT_CARD_OVERLAP = 0.5f;
    private static final float HORZ_CARD_OVERLAP = 0.2f;
    private static final float VERT_GROUP_FACTOR = 1.5f;
    private static final float HORZ_GROUP_FACTOR = 1.2f;

    private final AttackHistory mAttackHistory = new AttackHistory();

    private final int mCardWidth;
    private final int mCardHeight;
    private final int mWidth;
    private final int mHeight;

    public GameTableView(Context context) {
        this(context, null, 0);
    }

    public GameTableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Pre-compute dimensions
        mCardWidth = CardManager.getCardWidth();
        mCardHeight = CardManager.getCardHeight();
        // Example with 100x150 cards: mWidth = 100*6*1.2 = 720 and mHeight = 150*1.5 = 225.
        mWidth = Math.round(mCardWidth * CARD_GROUPS * HORZ_GROUP_FACTOR);
        mHeight = Math.round(mCardHeight * VERT_GROUP_FACTOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Place attacking cards in the top row and defending cards shifted over them
        final int vertMargin;
        final int horzMargin;

        int dw = resolveSize(mWidth, widthMeasureSpec);
        int dh = resolveSize(mHeight, heightMeasureSpec);

        // Compute micro-layout
        horzMargin = (dw - mWidth) / 8;
        vertMargin = (dh - mHeight) / 2;
        int ax = horzMargin;
        // Defending cards start 0.2 card widths right of their column and half a card lower: x 30
        // and y vertMargin+75 with the example sizes.
        int dx = (int) (horzMargin + mCardWidth * HORZ_CARD_OVERLAP);
        int y = (int) (vertMargin + mCardHeight * VERT_CARD_OVERLAP);

        // Attacking and defending children advance separate counters in child order, so the nth
        // defending card lands over the nth attacking card. With the example sizes the column step
        // is 100 + 10 + 20 = 130, which puts attacking cards at x 10, 140, 270.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.defending) {
                lp.x = dx;
                lp.y = y;
                dx = (int) (dx + (mCardWidth + horzMargin + mCardWidth * HORZ_CARD_OVERLAP));
            } else {
                lp.x = ax;
                lp.y = vertMargin;
                ax = (int) (ax + (mCardWidth + horzMargin + mCardWidth * HORZ_CARD_OVERLAP));
            }
        }
        setMeasuredDimension(dw, dh);
    }

    public void getDropLocation(CardState player, int[] xy) {
        /*
         * Compute the position of the next card dropped on this table by the
         * given player. A null player or the attacking state is treated as an
         * attack, any other player as a defense.
         */
        final int horzMargin;
        final int vertMargin;
        final boolean attack;

        AbstractGameLayout.getViewPosition(this, xy);

        attack = player == null || player == mAttackHistory.attackingState;

        // These margins use the measured size, so they match onMeasure only after this view has
        // been measured.
        horzMargin = (getMeasuredWidth() - mWidth) / 8;
        vertMargin = (getMeasuredHeight() - mHeight) / 2;

        int x;
        int y;
        if (attack) {
            x = horzMargin;
            y = vertMargin;
        } else {
            x = (int) (horzMargin + mCardWidth * HORZ_CARD_OVERLAP);
            y = (int) (vertMargin + mCardHeight * VERT_CARD_OVERLAP);
        }

        // Move to correct column
        int count = this.getChildCount();
        // attack != lp.defending holds exactly for children in the same role as the new card. Each
        // such child moves the drop point one column to the right.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (attack != lp.defending) {
                x = (int) (x + (mCardWidth + horzMargin + mCardWidth * HORZ_CARD_OVERLAP));
            }
        }

        xy[0] += x;
        xy[1] += y;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Every child gets the fixed card size, whatever size it measured itself at.
            child.layout(lp.x, lp.y, lp.x + mCardWidth, lp.y + mCardHeight);
        }
    }

    /**
     * Rebuilds every child view even when the history is unchanged; the new views get their
     * positions on the next measure.
     */
    public void updateCards(AttackHistory attackHistory) {
        mAttackHistory.update(attackHistory);

        // Recreate views for all recorded cards
        removeAllViews();
        for (int i = 0; i < mAttackHistory.index; i++) {
            Card card = mAttackHistory.cards[i];
            CardState owner = mAttackHistory.players[i];
            createCardView(card, owner);
        }
    }

    public void setCards(AttackHistory attackHistory) {
        // When the given history equals the current one, both the replacement and the rebuild are
        // skipped, leaving the existing views untouched, including those hidden by addCardHidden.
        if (!mAttackHistory.equals(attackHistory)) {
            mAttackHistory.replace(attackHistory);

            removeAllViews();
            for (int i = 0; i < mAttackHistory.index; i++) {
                Card card = mAttackHistory.cards[i];
                CardState owner = mAttackHistory.players[i];
                createCardView(card, owner);
            }
        }
    }

    /**
     * addView without parameters takes generateDefaultLayoutParams, so the cast to this class's
     * LayoutParams holds. The role is decided by reference comparison, so any owner other than
     * that exact attacking state object counts as defending.
     */
    private SelectableCardView<Card> createCardView(Card card, CardState cardOwner) {
        SelectableCardView<Card> view = new SelectableCardView<>(
                this.getContext(), FenleliaCardContext.getInstance());
        view.setCard(card);
        this.addView(view);
        // Initialize view specifics
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.defending = cardOwner != mAttackHistory.attackingState;
        return view;
    }

    /**
     * A null player is recorded as the attacker. The view is added invisible so it holds its
     * layout slot without showing until showAllCards.
     */
    public void addCardHidden(CardState playerState, Card card) {
        CardState cardOwner = playerState;
        if (cardOwner == null) {
            cardOwner = mAttackHistory.attackingState;
        }
        mAttackHistory.recordCard(card, cardOwner);
        // Initialize view specifics
        createCardView(card, cardOwner).setVisibility(View.INVISIBLE);
    }

    /**
     * getCardView matches by reference, so card must be the same object the view was created with.
     */
    public void removeCard(Card card) {
        mAttackHistory.clearLastCard(card);
        View view = getCardView(card);
        if (view != null) {
            this.removeView(view);
        }
    }

    public Card getLastCard() {
        return mAttackHistory.getLastCard();
    }

    public void showAllCards() {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.setVisibility(VISIBLE);
        }
    }

    public void removeAllCards() {
        mAttackHistory.reset();
        removeAllViews();
    }

    public Card[] getCards() {
        return mAttackHistory.getValidCards();
    }

    /**
     * x and y are filled in by onMeasure, and defending by createCardView.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int x;
        int y;
        boolean defending;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

    }

    /**
     * Makes every child carry this class's LayoutParams, which onMeasure, onLayout and
     * getDropLocation cast to.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Converting other params keeps only width and height; x, y and defending start at their
        // defaults.
        return new LayoutParams(p.width, p.height);
    }

    @Override
    public View getCardView(Card card) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child is created by createCardView, so each one is a SelectableCardView.
            SelectableCardView<Card> cardView = (SelectableCardView<Card>) getChildAt(i);
            if (cardView.getCard() == card) {
                return cardView;
            }
        }
        return null;
    }

    // Implement cards animation controller
    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public boolean getDefaultAnimationLocation(int[] xy) {
        AbstractGameLayout.getViewPosition(this, xy);
        // Gives the view's left edge, with the card centred vertically in the view.
        xy[1] += getHeight() / 2 - mCardHeight / 2;
        return true;
    }

}
