/*
 * Lays out card views for the cards held in a CardContainer and rebuilds them when the container
 * calls back. A change flows from the container to onCardsChanged and updateCards, which drops
 * views of departed cards, creates views for new ones, fills each view's LayoutParams and records
 * the grid shape in mCardInfo before relayout. mLayout is used twice: during measure it yields the
 * total size, and after an animated change it gets this view as position setter so moved cards
 * slide. Edit mode sets how many cards may be selected, and applyCardSelection reports a full
 * choice.
 */
package com.elterel.view.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.elterel.R;
import com.elterel.animation.AnimationParams;
import com.elterel.animation.AnimationProvider;
import com.elterel.common.CardContext;
import com.elterel.layout.AbstractGameLayout;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Shows the cards of a CardContainer as child views. When open, cards appear face up in
 * one row per non-empty group. When closed, they appear in a single shuffled row and their views
 * get no card. Positions come from mLayout.
 */
public abstract class AbstractCardView<Card extends Enum<Card>> extends
        ViewGroup implements AnimationProvider<Card>, CardContainer.Callback<Card>,
        CardLayout.ViewPositionSetter {

    public interface SelectionListener<Card extends Enum<Card>> {
        /**
         * dragState values given to onCardDrag for the start, each move and the end of one drag.
         */
        final static int DRAG_STATE_STARTING = 0x1;
        final static int DRAG_STATE_MOVING = 0x2;
        final static int DRAG_STATE_ENDING = 0x3;

        void onSelectionChanged(AbstractCardView<Card> source);

        void onCardsSelected(AbstractCardView<Card> source,
                Card[] selectedCards);

        void onCardDrag(AbstractCardView<Card> source, Card card, int x, int y,
                int dragState);
    }

    /**
     * Per-card placement data: x and y are read in onLayout, the rest is filled by
     * addCardsToLayout and onSelectCard.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int x;
        int y;
        int row;
        int col;
        /**
         * Position counted from the last card: with 5 cards, index 0 has reversedIndex 4.
         */
        int reversedIndex;
        int reversedCol;
        int index;
        boolean isSelected;
        /**
         * True for the last card of its row.
         */
        boolean groupBreak;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    protected final CardContext<Card> mCardContext;

    /**
     * False means closed: one shuffled row of views that show no card.
     */
    private boolean mOpen;
    /**
     * Grid shape in rows and columns plus the cell size, two pixels wider and taller than a card;
     * handed to mLayout.
     */
    private final CardLayout.CardInfo mCardInfo;
    private final CardContainer<Card> mCards;
    /**
     * Output of the measure pass, reused on every measure.
     */
    private final CardLayout.Dimensions mDimensions = new CardLayout.Dimensions();

    private boolean mEditMode;
    private final CardLayout mLayout;
    private CardSelectionHandler<Card> mCardSelectionHandler;

    /**
     * One view per contained card; entries of departed cards are removed in updateCards.
     */
    private final Map<Card, SelectableCardView<Card>> mCardViews;
    /**
     * Stays 0 until setAnimationDuration is called, so slides end at once.
     */
    private int mAnimationDuration;
    private SelectionListener<Card> mSelectionListener;
    private CardSelectionMethod mCardSelectionMethod;
    /**
     * Gravity flags from the gravity attribute, 0 when absent; read by
     * getDefaultAnimationLocation.
     */
    private int mGravity;

    public AbstractCardView(Context context, AttributeSet attrs, int defStyle,
                            CardContext<Card> cardContext, CardLayout cardLayout, Class<Card> cardClass) {

        super(context, attrs, defStyle);
        mCardContext = cardContext;
        mCards = new CardContainer<Card>(mCardContext, this, cardClass);
        mLayout = cardLayout;
        mCardViews = new EnumMap<Card, SelectableCardView<Card>>(cardClass);
        mCardInfo = new CardLayout.CardInfo(mCardContext.getCardWidth() + 2,
                mCardContext.getCardHeight() + 2);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.AbstractCardView,
                defStyle, 0);
        mGravity = arr.getInt(R.styleable.AbstractCardView_gravity, 0);
        arr.recycle();
    }

    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            mGravity = gravity;
            requestLayout();
            invalidate();
        }
    }

    public int getHorizontalGravity() {
        return mGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    public int getVerticalGravity() {
        return mGravity & Gravity.VERTICAL_GRAVITY_MASK;
    }

    /**
     * Children are measured first; mLayout then derives this view's size from the grid in
     * mCardInfo and the given specs, with no position setter so nothing animates during measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        mLayout.repositionCards(this, mCardInfo, widthMeasureSpec,
                heightMeasureSpec, null, mDimensions);
        setMeasuredDimension(mDimensions.width, mDimensions.height);
    }

    /**
     * Called by mLayout with the new place. The translation starts at the old offset relative to
     * the new place and ends at zero, so once the view is laid out at (x, y) it appears to slide
     * from where it was. Example: old (10, 0), new (40, 0) gives a start offset of -30 on x.
     * Unchanged positions start no animation.
     */
    @Override
    public void setViewPosition(View view, int x, int y) {
        final AbstractCardView.LayoutParams lp = (AbstractCardView.LayoutParams) view.getLayoutParams();
        if ((lp.x != x) || (lp.y != y)) {
            final int oldX = lp.x;
            final int oldY = lp.y;
            final Animation animation = new TranslateAnimation(oldX - x, 0, oldY
                    - y, 0);
            animation.setDuration(mAnimationDuration);
            view.startAnimation(animation);
        }
    }

    /**
     * Animated: a layout pass is requested and mLayout runs at once at the current exact size with
     * this view as setter, so each moved card starts a slide; no dimensions are wanted back.
     * Otherwise views just jump on the next layout and redraw.
     */
    private void reLayout(boolean animate) {
        if (animate) {
            requestLayout();
            mLayout.repositionCards(this, mCardInfo,
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY),
                    this, null);
        } else {
            requestLayout();
            invalidate();
        }
    }

    /**
     * Children go at the coordinates in their LayoutParams, relative to this view, at their
     * measured size; the bounds passed in are not used.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final AbstractCardView.LayoutParams lp = (AbstractCardView.LayoutParams) child.getLayoutParams();

            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y
                    + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof AbstractCardView.LayoutParams;
    }

    @Override
    protected AbstractCardView.LayoutParams generateDefaultLayoutParams() {
        return new AbstractCardView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public AbstractCardView.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new AbstractCardView.LayoutParams(getContext(), attrs);
    }

    /**
     * Only width and height are kept from foreign params.
     */
    @Override
    protected AbstractCardView.LayoutParams generateLayoutParams(
            ViewGroup.LayoutParams p) {
        return new AbstractCardView.LayoutParams(p.width, p.height);
    }

    // creates a new card view and stores it
    private SelectableCardView<Card> newCardView(Card card) {
        final SelectableCardView<Card> result = new SelectableCardView<Card>(
                this.getContext(), mCardContext);
        // Same padding on all four sides; the view is stored but not yet a child.
        result.setPadding(AnimationParams.PADDING, AnimationParams.PADDING, AnimationParams.PADDING, AnimationParams.PADDING);
        mCardViews.put(card, result);
        return result;
    }

    /**
     * Cards in group order, sorted within each group, whether the view is open or closed.
     */
    public Card[] getCards() {
        return mCards.orderedArray();
    }

    public int getCardCount() {
        return mCards.count();
    }

    /**
     * An empty container has nothing to redraw. When open, views are first restacked in ordered
     * sequence so later cards draw above earlier ones; then an animated rebuild runs.
     */
    public void updateCards() {
        if (mCards.count() == 0) {
            return;
        }

        if (mOpen) {
            fixCardOrder(mCards.orderedArray());
        }

        updateCards(true, View.VISIBLE);
    }

    /**
     * Always ends with reLayout. With animate false in closed mode the cards are reshuffled and
     * restacked, so the row order changes; animated changes keep the current order, with newly
     * added cards at the end.
     */
    private void updateCards(boolean animate, int visibilityForNewCards) {
        final Iterator<Map.Entry<Card, SelectableCardView<Card>>> cardIterator = mCardViews.entrySet().iterator();
        while (cardIterator.hasNext()) {
            final Map.Entry<Card, SelectableCardView<Card>> e = cardIterator.next();
            final Card card = e.getKey();
            final SelectableCardView<Card> cardView = e.getValue();
            if (!mCards.contains(card)) {
                // remove views of cards that are no longer contained
                removeViewInLayout(cardView);
                // Removing through the iterator keeps the walk valid while map entries go.
                cardIterator.remove();
            }
        }
        if (mOpen) {
            int groupCount = 0;
            int maxGroupSize = 0;
            int row = 0;
            int idx = 0;
            // Reused for every group, since ofGroup writes from slot 0 each time, so it must fit
            // the largest group.
            final Card[] cards = mCardContext.newCardArray(mCardContext.getGroupCardCount());
            for (int group : mCardContext.getGroupSequence()) {
                int size = mCards.ofGroup(group, cards, 0);
                if (size == 0) {
                    continue;
                }
                // groupCount counts non-empty groups, which become rows, and maxGroupSize is the
                // widest group. Sizes 3, 0, 5 give 2 rows of 5 columns.
                if (maxGroupSize < size) {
                    maxGroupSize = size;
                }
                groupCount++;
                // idx carries on across rows, so index numbers cards through the whole grid.
                idx = addCardsToLayout(row++, idx, cards, size, visibilityForNewCards);
            }
            mCardInfo.set(groupCount, maxGroupSize);
        } else {
            // Closed: all cards in a single row.
            mCardInfo.set(1, mCards.count());
            if (!animate) {
                mCards.shuffle();
            }
            // Fill the UI with shuffled cards
            final Card[] shuffledArray = mCards.shuffledArray();
            addCardsToLayout(0, 0, shuffledArray, shuffledArray.length, visibilityForNewCards);
            // Stacking follows the fresh shuffle so drawing order matches the row.
            if (!animate) {
                fixCardOrder(shuffledArray);
            }
        }
        reLayout(animate);
    }

    /**
     * bringChildToFront moves a child to the end of the child list, so calling it in array order
     * leaves the children in that order, the last drawn on top; cards without a view are skipped.
     * It also changes which view getChildAt returns for each index.
     */
    private void fixCardOrder(Card[] cards) {
        for (Card card : cards) {
            final SelectableCardView<Card> cardView = mCardViews.get(card);
            if (cardView != null) {
                bringChildToFront(cardView);
            }
        }
    }

    // inserts the cards starting at endIndex and returns new endIndex (endIndex
    // + numberOfCards) and adds them to the layout with the given row
    private int addCardsToLayout(int row, int endIndex, Card[] array,
                                 int numberOfCards, int visibilityForNewCards) {
        for (int j = 0; j < numberOfCards; j++) {
            Card card = array[j];
            // create views only for cards that have none yet
            SelectableCardView<Card> view = mCardViews.get(card);
            AbstractCardView.LayoutParams lp;
            if (view == null) {
                view = newCardView(card);
                view.setVisibility(visibilityForNewCards);
                // New views go in at endIndex while that fits the current child count, otherwise
                // at the front.
                int index = (endIndex <= getChildCount()) ? endIndex : 0;
                lp = generateDefaultLayoutParams();
                // Adding with preventRequestLayout true skips a layout request per view; reLayout
                // asks once afterwards.
                this.addViewInLayout(view, index, lp, true);
            } else {
                lp = (AbstractCardView.LayoutParams) view.getLayoutParams();
            }
            // closed views get no card
            if (!mOpen) {
                card = null;
            }
            view.setCard(card);
            // row and column inside the row
            lp.row = row;
            // Example: a 3-card row starting at endIndex 2 with 5 cards in all: j=0 gets col 0,
            // reversedCol 2, index 2, reversedIndex 2; j=2 gets col 2, reversedCol 0, index 4,
            // reversedIndex 0 and groupBreak true.
            lp.reversedCol = numberOfCards - 1 - j;
            lp.reversedIndex = mCards.count() - 1 - endIndex;
            lp.col = j;
            lp.index = endIndex;
            lp.groupBreak = (j == numberOfCards - 1);
            endIndex++;
        }
        return endIndex;
    }

    public boolean isNotInEditMode() {
        return !mEditMode;
    }

    /**
     * Leaving edit mode sets the maximum to 0, so any later selection is evicted at once, and
     * re-enables every child; the current selection is kept. Entering changes nothing else.
     */
    public void setEditMode(boolean editMode) {
        if (mEditMode != editMode) {
            mEditMode = editMode;
            if (!mEditMode) {
                mCards.setMaxSelectionCount(0);

                for (int i = 0; i < getChildCount(); i++) {
                    this.getChildAt(i).setEnabled(true);
                }
            }
        }
    }

    /**
     * Every existing view becomes visible, including ones added hidden, then an unanimated rebuild
     * runs, which reshuffles when closed.
     */
    public void showAllCards() {
        for (SelectableCardView<Card> cardView : mCardViews.values()) {
            cardView.setVisibility(View.VISIBLE);
        }
        updateCards(false, View.VISIBLE);
    }

    /**
     * selectCount 0 only leaves edit mode. Otherwise views are shown and rebuilt, edit mode starts
     * with an empty selection of up to selectCount cards, and with semiValidCards given only views
     * whose card is in it stay enabled; views are matched by the card they show, which is null
     * while closed.
     */
    public void selectCards(int selectCount, Set<Card> semiValidCards) {
        if (selectCount == 0) {
            setEditMode(false);
        } else {
            showAllCards();
            updateCards(false, View.VISIBLE);
            setEditMode(true);
            mCards.clearSelection();
            mCards.setMaxSelectionCount(selectCount);

            if (semiValidCards != null) {
                for (int i = 0; i < getChildCount(); i++) {
                    SelectableCardView<Card> view = getChildAt(i);
                    view.setEnabled(semiValidCards.contains(view.getCard()));

                }
            }
        }
    }

    @Override
    public SelectableCardView<Card> getChildAt(int location) {
        // Unchecked cast; it holds because addCardsToLayout adds only SelectableCardView children.
        return (SelectableCardView<Card>) super.getChildAt(location);
    }

    public void setCardSelectionMethod(CardSelectionMethod cardSelectionMethod) {
        if (mCardSelectionMethod != cardSelectionMethod) {
            mCardSelectionMethod = cardSelectionMethod;
            // Dropping the handler makes the next touch build one for the new method.
            mCardSelectionHandler = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The handler is built lazily on the first touch; events it does not consume, and all
        // events when no method is set, fall through to normal View handling.
        if (mCardSelectionMethod != null) {
            if (mCardSelectionHandler == null) {
                mCardSelectionHandler = CardSelectionHandler.newInstance(this,
                        mCardSelectionMethod);
            }
            if (mCardSelectionHandler.onTouch(this, event)) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only an exactly full selection is applied: the cards are taken oldest first, edit mode ends
     * and the listener receives them. Otherwise it returns false and nothing changes.
     */
    public boolean applyCardSelection() {
        boolean result = false;
        if (mCards.isSelectionFull()) {
            final Card[] selection = mCards.getSelection();
            setEditMode(false);
            if (mSelectionListener != null) {
                mSelectionListener.onCardsSelected(this, selection);
            }
            result = true;
        }
        return result;
    }

    public boolean isOpen() {
        return mOpen;
    }

    /**
     * Switching mode clears the selection, discards every view and rebuilds without animation,
     * which reshuffles when closing.
     */
    public void setOpen(boolean open) {
        if (mOpen != open) {
            mCards.clearSelection();
            mOpen = open;
            removeAllViewsInLayout();
            mCardViews.clear();

            updateCards(false, View.VISIBLE);
        }
    }

    public void cancelAnimation() {
        for (int i = 0, N = getChildCount(); i < N; i++) {
            getChildAt(i).clearAnimation();
        }
    }

    public void cancelSelection() {
        setEditMode(false);
    }

    public View getCardView(Card card) {
        return mCardViews.get(card);
    }

    /**
     * Starts from the position getViewPosition writes for this view, then moves to the centre or
     * far edge the gravity names; with no horizontal or vertical gravity it stays at the left or
     * top. Example: width 200 with CENTER_HORIZONTAL adds 100 to x.
     */
    public boolean getDefaultAnimationLocation(int[] location) {
        AbstractGameLayout.getViewPosition(this, location);
        switch (getHorizontalGravity()) {
            case Gravity.CENTER_HORIZONTAL:
                location[0] += (getWidth() / 2);
                break;
            case Gravity.RIGHT:
                location[0] += getWidth();
                break;
        }
        switch (getVerticalGravity()) {
            case Gravity.CENTER_VERTICAL:
                location[1] += (getHeight() / 2);
                break;
            case Gravity.BOTTOM:
                location[1] += (getHeight());
                break;
        }
        return true;
    }

    // //////////////////////////////////////////
    // ////// IN THE INTERNAL CALLBACK //////////
    // //////////////////////////////////////////

    @Override
    public void onCardsChanged(boolean animate, int visibilityForNewCards,
                               boolean reset) {
        // reset drops every view and map entry first, so updateCards creates fresh views for all
        // cards.
        if (reset) {
            mCardViews.clear();
            removeAllViewsInLayout();
        }

        updateCards(animate, visibilityForNewCards);
    }

    @Override
    public void onSelectCard(Card card, boolean selected) {
        SelectableCardView<Card> cardView = mCardViews.get(card);
        AbstractCardView.LayoutParams lp = (AbstractCardView.LayoutParams) cardView.getLayoutParams();
        // Only the flag in LayoutParams changes here; view state and layout refresh in
        // onSelectionChanged, which the container calls after each batch.
        lp.isSelected = selected;

    }

    @Override
    public void onSelectionChanged() {
        // refresh selection on subviews
        for (int i = 0; i < getChildCount(); i++) {
            final SelectableCardView<Card> view = getChildAt(i);
            view.select(mCards.selectionContains(view.getCard()));
        }

        reLayout(false);

        if (mSelectionListener != null) {
            mSelectionListener.onSelectionChanged(this);
        }
    }

    // //////////////////////////////////////////
    // ////// CONVENIENCE METHODS HANDLING //////
    // ////// SUBCLASS-SPECIFIC GENERIC TYPE ///
    // //////////////////////////////////////////

    /**
     * This method adds multiple cards to this view.
     *
     * @param cards The cards which should be added to this view
     */
    public void addCards(Card[] cards) {
        mCards.addCards(cards);
    }

    public void addCardsHidden(Card[] cards) {
        // Views created for these cards start invisible and the change animates.
        mCards.addCardsHidden(cards);
    }

    /**
     * This method removes a single card from this view.
     *
     * @param card The card which should be removed
     */
    public void removeCard(Card card) {
        mCards.removeCard(card);
    }

    public void removeCards(Card[] cards) {
        // Removals animate the remaining cards to their new places.
        mCards.removeCards(cards);
    }

    /**
     * This method sets the cards that should appear in this view.
     *
     * @param cards Which cards should appear in this view.
     */
    public void setCards(Card[] cards) {
        // The same cards as now only clear the selection; a different set drops every view and
        // rebuilds.
        mCards.setCards(cards);
    }

    public int getMaxSelectionCount() {
        return mCards.getMaxSelectionCount();
    }

    public Card[] getSelection() {
        return mCards.getSelection();
    }

    public SelectionListener<Card> getSelectionListener() {
        return mSelectionListener;
    }

    public void setSelectionListener(SelectionListener<Card> selectionListener) {
        mSelectionListener = selectionListener;
    }

    public void setAnimationDuration(int animationDuration) {
        mAnimationDuration = animationDuration;
    }

    CardContainer<Card> getInternalCards() {
        return mCards;
    }

}
