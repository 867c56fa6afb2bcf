package com.elterel.dragndrop;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.animation.AnimationProvider;
import com.elterel.animation.Animator;
import com.elterel.animation.ProtectedRunnable;
import com.elterel.common.CardContext;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.card.SelectableCardView;

/**
 * A view group that shows a card being dragged from a source to a single destination. When the drag finishes, the
 * card is animated onto the destination if it overlaps the drop target, or back to its source otherwise.
 * <p/>
 * Broadcasts an {@link CardDragListener#onCardDrop(Object)} event when cards are actually dropped.
 * <p/>
 * Child views are positioned with coordinates relative to the {@link DragLayer}.
 *
 * @param <Card> The class representing a card.
 * @see MultiDropDragLayer
 */
public class DragLayer<Card> extends ViewGroup implements AnimationProvider<Card> {
    /**
     * Logging.
     */
    private static final String TAG = DragLayer.class.getSimpleName();
    private static final boolean LOGGING = false;

    // Card Context Management
    private final CardContext<Card> mCardContext;

    // Animation Management
    private final Animator<Card> mAnimator;

    // Drag and Drop Management
    private DragInfo<Card> mDragInfo;

    public interface CardDragListener<Card> {
        /**
         * Called when a card has been dropped on its destination.
         * @param card The card that was dropped.
         */
        void onCardDrop(Card card);

        /**
         * Called when a drag is cancelled and the card has returned to its source.
         * @param source The card source for the animation.
         */
        void onCardDragCancel(AnimationProvider<Card> source);
    }

    private CardDragListener<Card> mCardDragListener;

    public DragLayer(Context context) {
        super(context);
        throw new UnsupportedOperationException("Don't use this constructor");
    }

    public DragLayer(Context context, CardContext<Card> cardContext, Animator<Card> animator) {
        super(context);
        mCardContext = cardContext;
        mAnimator = animator;
        // The layer draws nothing itself; only its child views (the drag view and the drop target)
        // draw.
        setWillNotDraw(true);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that onLayout can use their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean hasChanged, int l, int t, int r, int b) {
        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Each child is placed at its own x and y in this layer's coordinates, at its measured
            // size. The l, t, r and b bounds are ignored.
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching in the middle of a drag removes both views and clears the state without
        // calling the listener. Any end handler still pending then finds no drag and does nothing.
        finishDragImmediate();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Params of another type fail this check, so the view group converts them through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Always throws, so children of this layer cannot be inflated from XML.
        throw new UnsupportedOperationException();
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only the width and height are copied; x and y start at 0.
        return new LayoutParams(p.width, p.height);
    }

    /**
     * Starts dragging the specified card and updates the drag location.
     *
     * @param card   The card to drag.
     * @param xTouch The x location of the touch.
     * @param yTouch The y location of the touch.
     * @return {@code true} if the drag operation was started, or {@code false} if another drag is in progress.
     */
    public boolean startDrag(Card card, int xTouch, int yTouch, AnimationProvider<Card> source,
            AnimationProvider<Card> destination) {
        boolean result;
        // Only one drag at a time. A drag counts as in progress until its finish animation ends,
        // because mDragInfo is cleared only then.
        if (mDragInfo != null) {
            result = false;
        } else {
            // The source must not be null. The destination may be null, and then no drop target is
            // set up and finishDrag always sends the card back.
            mDragInfo = new DragInfo<Card>(getContext(), mCardContext, card, source, destination);

            // Hide the card in the real view.
            View realView = source.getCardView(card);
            if (realView != null) {
                realView.setVisibility(View.INVISIBLE);
            }

            // Without explicit params, the default LayoutParams of this class are installed, which
            // updateDragView relies on when it casts them.
            addView(mDragInfo.dragView);
            updateDragView(xTouch, yTouch);

            if (destination != null) {
                // Set up the drop target on a later pass of the message loop.
                this.post(new Runnable() {
                    @Override
                    public void run() {
                        // The drag may have ended before this runs, or a newer drag may already
                        // have set up its own target.
                        if (mDragInfo != null && !mDragInfo.isDropTargetInitialized()) {
                            mDragInfo.initializeDropTarget();
                            addDropTargetView();
                        }
                    }
                });
            }

            result = true;
        }
        return result;
    }

    /**
     * Continues dragging a card, if a drag is in progress.
     *
     * @param xCard The x location of the drag.
     * @param yCard The y location of the drag.
     */
    public void continueDrag(int xCard, int yCard) {
        if (mDragInfo != null) {
            updateDragView(xCard, yCard);
        }
    }

    /**
     * Adds the drop target view at the destination location. This call must be made after
     * {@link DragInfo#initializeDropTarget()}.
     */
    private void addDropTargetView() {
        assert mDragInfo != null : "Precondition failed, mDragInfo not initialized";

        final LayoutParams lp = generateDefaultLayoutParams();
        lp.x = mDragInfo.destX;
        lp.y = mDragInfo.destY;

        // Add the drop target view at position zero so it stays below the drag view.
        addView(mDragInfo.dropTargetView, 0, lp);
    }

    /**
     * Updates the location of the drag view.
     *
     * @param xCard The x location of the drag.
     * @param yCard The y location of the drag.
     */
    private void updateDragView(int xCard, int yCard) {
        assert mDragInfo != null : "Precondition failed, mDragInfo not initialized";

        final SelectableCardView<Card> card = mDragInfo.dragView;
        final LayoutParams lp = (LayoutParams) card.getLayoutParams();
        // The bottom-right corner of the card sits at the touch point. For example, an 80x120 card
        // touched at (300,400) is placed at (220,280).
        lp.x = xCard - mDragInfo.cardWidth;
        lp.y = yCard - mDragInfo.cardHeight;
        // The new x and y only take effect on the next layout pass.
        card.requestLayout();
        card.invalidate();
    }

    /**
     * Finishes the drag operation using an animation.
     *
     * @return {@code true} if the drop succeeded, or {@code false} if not.
     */
    public boolean finishDrag() {
        final boolean result;
        if (mDragInfo == null) {
            result = false;
        } else {
            View dragView = mDragInfo.dragView;
            int left = dragView.getLeft();
            int top = dragView.getTop();
            // Left and top come from the last layout pass, so a move requested after that pass is
            // not counted yet.
            Rect currRect = new Rect(left, top, left + mDragInfo.cardWidth, top + mDragInfo.cardHeight);

            // The drop fails if the posted setup has not run yet or the destination had no view
            // for the card.
            if (mDragInfo.isDropTargetInitialized() && Rect.intersects(currRect, mDragInfo.dropRect)) {
                mAnimator.showAnimation(Animator.ANIMATION_DRAW_CARD, this, mDragInfo.destination, mAnimator
                        .newEventHandler().setOnStart(new ProtectedRunnable() {
                    @Override
                    protected void onRun() {
                        if (mDragInfo != null) {
                            // Hide the drag view while the animation runs.
                            mDragInfo.dragView.setVisibility(View.INVISIBLE);
                        }
                    }
                }).setOnEnd(new ProtectedRunnable() {
                    @Override
                    protected void onRun() {
                        // The drag may have been finished in the meantime.
                        if (mDragInfo != null) {
                            View realView = mDragInfo.destination.getCardView(mDragInfo.card);
                            if (realView != null) {
                                realView.setVisibility(View.VISIBLE);
                            }

                            // The card is read before finishDragImmediate clears mDragInfo. The
                            // listener runs last, with no drag in progress, so it may start a new
                            // drag.
                            final Card card = mDragInfo.card;
                            finishDragImmediate();

                            if (mCardDragListener != null) {
                                mCardDragListener.onCardDrop(card);
                            }
                        }
                    }
                }), mDragInfo.card);

                // True means the drop animation has started; onCardDrop follows only when it ends.
                result = true;
            } else {
                mAnimator.showAnimation(Animator.ANIMATION_TAKE_CARD, this, mDragInfo.source, mAnimator
                        .newEventHandler().setOnStart(new ProtectedRunnable() {
                    @Override
                    protected void onRun() {
                        if (mDragInfo != null) {
                            // Hide the drag view while the animation runs.
                            mDragInfo.dragView.setVisibility(View.INVISIBLE);
                        }
                    }
                }).setOnEnd(new ProtectedRunnable() {
                    @Override
                    protected void onRun() {
                        // The drag may have been finished in the meantime.
                        if (mDragInfo != null) {
                            // The source is captured before finishDragImmediate clears mDragInfo.
                            final AnimationProvider<Card> source = mDragInfo.source;
                            View realView = source.getCardView(mDragInfo.card);
                            if (realView != null) {
                                realView.setVisibility(View.VISIBLE);
                            }

                            finishDragImmediate();

                            if (mCardDragListener != null) {
                                mCardDragListener.onCardDragCancel(source);
                            }
                        }
                    }
                }), mDragInfo.card);

                result = false;
            }
        }
        return result;
    }

    /**
     * Immediately stops the drag operation without animation.
     */
    private void finishDragImmediate() {
        if (mDragInfo != null) {
            removeView(mDragInfo.dragView);
            // The drop target may never have been added; removing a view that is not a child does
            // nothing.
            removeView(mDragInfo.dropTargetView);
            mDragInfo = null;
        }
    }

    @Override
    public View getCardView(Card card) {
        // This layer holds no card views of its own.
        return null;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public boolean getDefaultAnimationLocation(int[] result) {
        boolean defaultAnimLocation;

        // With no drag in progress, false is returned and result is left unchanged.
        if (mDragInfo != null) {
            // Report the drag view's top-left corner in the parent's coordinates.
            final View dragView = mDragInfo.dragView;
            result[0] = dragView.getLeft() + getLeft();
            result[1] = dragView.getTop() + getTop();

            defaultAnimLocation = true;
        } else {
            defaultAnimLocation = false;
        }

        return defaultAnimLocation;
    }

    /**
     * @see CardDragListener#onCardDrop(Object)
     */
    public void setCardDragListener(CardDragListener<Card> listener) {
        mCardDragListener = listener;
    }

    /**
     * The {@link com.elterel.dragndrop.DragLayer} {@link android.view.ViewGroup.LayoutParams} subclass.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * The position in this layer's coordinates, set in code only.
         */
        public int x;
        public int y;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * x and y stay 0 here.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Contains drag-drop state information.
     *
     * @param <Card> The class representing a playing card value.
     */
    static class DragInfo<Card> {
        final int cardWidth;
        final int cardHeight;

        final SelectableCardView<Card> dragView;
        final DropTargetView dropTargetView;

        final Card card;
        final AnimationProvider<Card> source;
        final AnimationProvider<Card> destination;

        int destX;
        int destY;
        /**
         * Null until initializeDropTarget finds a destination view. It also serves as the
         * initialized flag.
         */
        Rect dropRect;

        /**
         * Initializes the object state.
         *
         * @param context     A context, used to create the views.
         * @param cardContext Card context providing card sizes and bitmaps.
         * @param card        The playing card value.
         */
        DragInfo(Context context, CardContext<Card> cardContext, Card card,
                AnimationProvider<Card> source, AnimationProvider<Card> destination) {
            // The sizes are read once, so the whole drag uses the card size from its start.
            cardWidth = cardContext.getCardWidth();
            cardHeight = cardContext.getCardHeight();

            dragView = new SelectableCardView<Card>(context, cardContext);
            dragView.setCard(card);

            // This two-argument constructor gives the target no paint, so its bitmap is drawn
            // opaque and highlighting has no visible effect.
            dropTargetView = new DropTargetView(context, cardContext);

            this.card = card;
            this.source = source;
            this.destination = destination;
        }

        /**
         * @return {@code true} if the drop target was previously initialized, or {@code false} if not.
         * @see #initializeDropTarget()
         */
        boolean isDropTargetInitialized() {
            return dropRect != null;
        }

        /**
         * Initializes the drop target from the destination's card view. If the destination has no view for the card,
         * the drop target remains uninitialized, which is then treated the same as an invalid drop.
         */
        void initializeDropTarget() {
            final View destView = destination.getCardView(card);
            if (destView != null) {
                // The location is used as this layer's layout position for the drop target, so it
                // must be in this layer's coordinates.
                final int[] location = AbstractGameLayout.getViewPosition(destView);
                destX = location[0];
                destY = location[1];

                // Grow the drop area by a quarter card on each side.
                dropRect = new Rect(destX, destY, destX + cardWidth, destY + cardHeight);
                // Integer division. For example, an 80x120 card at (100,200) gives
                // (100,200,180,320), which the inset grows to (80,170,200,350).
                dropRect.inset(-cardWidth / 4, -cardHeight / 4);
            }
        }
    }
}
