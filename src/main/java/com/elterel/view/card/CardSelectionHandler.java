/*
 * Turns touch events on a card view into selection changes or drag reports. newInstance picks one
 * of three strategies from a CardSelectionMethod. onTouch drops events meant for other views and
 * hands the rest to handleOnTouch. The two click handlers remember the last touched child, so a
 * move adds a card only when the finger enters a new card. The drag handler keeps the card grabbed
 * on down and reports its start, moves and drop to the view's selection listener.
 */
package com.elterel.view.card;

import android.view.MotionEvent;
import android.view.View;

import com.elterel.util.UiHelper;

public abstract class CardSelectionHandler<Card extends Enum<Card>> {
    protected final AbstractCardView<Card> mCardView;

    protected CardSelectionHandler(AbstractCardView<Card> cardView) {
        mCardView = cardView;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        // Events for any view other than the owning card view are refused and never reach the
        // strategy.
        return mCardView == view && handleOnTouch(event);
    }

    /**
     * Returns null when method is null, so callers must cope with having no handler.
     */
    public static <Card extends Enum<Card>> CardSelectionHandler<Card> newInstance(AbstractCardView<Card> cardView, CardSelectionMethod method) {
        CardSelectionHandler<Card> selectHandler = null;
        if (method != null) {
            switch (method) {
                case DOUBLE_CLICK:
                    selectHandler = new DoubleClickHandler<>(cardView);
                    break;

                case TABLE_CLICK:
                    selectHandler = new TableClickHandler<>(cardView);
                    break;

                case DRAG_AND_DROP:
                    selectHandler = new DragAndDropHandler<>(cardView);
                    break;
            }
        }
        return selectHandler;
    }

    protected abstract boolean handleOnTouch(MotionEvent event);

    static class DoubleClickHandler<Card extends Enum<Card>> extends CardSelectionHandler<Card> {
        private View mLastView;

        protected DoubleClickHandler(AbstractCardView<Card> cardView) {
            super(cardView);
        }

        @Override
        protected boolean handleOnTouch(MotionEvent event) {
            boolean result = true;

            // Selection works only while the view is open and in edit mode; otherwise the event is
            // not consumed.
            if (!mCardView.isOpen() || mCardView.isNotInEditMode()) {
                return false;
            }

            int x = (int) event.getX();
            int y = (int) event.getY();
            View view = UiHelper.getChildViewAt(mCardView, x, y);
            // Touches that land between cards or on a child that is not a card are not consumed.
            if ((view == null) || !(view instanceof SelectableCardView<?>)) {
                return false;
            }

            Card card = ((SelectableCardView<Card>) view).getCard();
            CardContainer<Card> cards = mCardView.getInternalCards();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // When addToSelection returns false for the tapped card, the view applies the
                    // current selection instead, so that tap acts as the confirming click.
                    if (!cards.addToSelection(card)) {
                        mCardView.applyCardSelection();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Comparing with the last view stops repeated move events inside one card from
                    // adding it again, while sliding across cards adds each card entered.
                    if (mLastView != view) {
                        cards.addToSelection(card);
                    }
                    break;

                // Up, cancel and any other action return false and leave mLastView unchanged.
                default:
                    result = false;
                    break;
            }

            // mLastView is updated only for handled down and move events.
            if (result) {
                mLastView = view;
            }
            return result;
        }
    }

    static class TableClickHandler<Card extends Enum<Card>> extends CardSelectionHandler<Card> {
        private View mLastView;

        protected TableClickHandler(AbstractCardView<Card> cardView) {
            super(cardView);
        }

        @Override
        protected boolean handleOnTouch(MotionEvent event) {
            boolean result = true;

            if (!mCardView.isOpen() || mCardView.isNotInEditMode()) {
                return false;
            }

            int x = (int) event.getX();
            int y = (int) event.getY();
            View view = UiHelper.getChildViewAt(mCardView, x, y);
            if ((view == null) || !(view instanceof SelectableCardView<?>)) {
                return false;
            }

            Card card = ((SelectableCardView<Card>) view).getCard();
            CardContainer<Card> cards = mCardView.getInternalCards();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Unlike the double-click handler, a failed add takes the card out of the
                    // selection, so a tap toggles it.
                    if (!cards.addToSelection(card)) {
                        cards.removeFromSelection(card);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mLastView != view) {
                        cards.addToSelection(card);
                    }
                    break;

                default:
                    result = false;
                    break;
            }

            if (result) {
                mLastView = view;
            }
            return result;
        }
    }

    static class DragAndDropHandler<Card extends Enum<Card>> extends CardSelectionHandler<Card> {
        private SelectableCardView<Card> mDragView;

        protected DragAndDropHandler(AbstractCardView<Card> cardView) {
            super(cardView);
        }

        @Override
        protected boolean handleOnTouch(MotionEvent event) {
            boolean result = true;
            // The listener is read on every event; when it is null, drags are still tracked but
            // nothing is reported.
            AbstractCardView.SelectionListener<Card> selectionListener = mCardView.getSelectionListener();
            int x = (int) event.getX();
            int y = (int) event.getY();
            // drag phases passed to the listener: 1 = start, 2 = move, 3 = drop
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The open and edit-mode check gates only the start of a drag, so move and up
                    // events for a drag already under way are still handled.
                    if (!mCardView.isOpen() || mCardView.isNotInEditMode()) {
                        return false;
                    }

                    // A down that hits no card is still consumed, but no drag start is reported, and
                    // a card left from a cancelled drag is dropped.
                    View view = UiHelper.getChildViewAt(mCardView, x, y);
                    mDragView = null;
                    if ((view != null) && (view instanceof SelectableCardView<?>)) {
                        mDragView = (SelectableCardView<Card>) view;
                        if (selectionListener != null) {
                            selectionListener.onCardDrag(mCardView, mDragView.getCard(), x, y, AbstractCardView.SelectionListener.DRAG_STATE_STARTING);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Up reports the drop at the lift point and ends tracking; a move or up with
                    // no card grabbed reports nothing.
                    if (mDragView != null && selectionListener != null) {
                        selectionListener.onCardDrag(mCardView, mDragView.getCard(), x, y, AbstractCardView.SelectionListener.DRAG_STATE_ENDING);
                    }
                    mDragView = null;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mDragView != null && selectionListener != null) {
                        selectionListener.onCardDrag(mCardView, mDragView.getCard(), x, y, AbstractCardView.SelectionListener.DRAG_STATE_MOVING);
                    }
                    break;

                default:
                    // Cancel and other actions are not consumed and send no drag-ending report.
                    result = false;
                    break;
            }
            return result;
        }
    }
}
