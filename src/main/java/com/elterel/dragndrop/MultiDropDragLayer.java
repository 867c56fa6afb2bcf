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
import com.elterel.view.card.SelectableCardView;

import java.util.ArrayList;

/**
 * A view group that shows a card being dragged from a source over several drop zones. When the drag finishes, the
 * card is animated onto the destination if it overlaps one of the drop zones, or back to its source otherwise.
 * <p/>
 * Broadcasts an {@link CardDragListener#onCardDrop(Object, DropZone)} event when cards are actually dropped.
 * <p/>
 * Child views are positioned with coordinates relative to the {@code MultiDropDragLayer}.
 *
 * @param <Card> The class representing a card.
 * @see com.elterel.dragndrop.DragLayer
 */
public class MultiDropDragLayer<Card> extends ViewGroup implements AnimationProvider<Card> {
    /**
     * Logging
     **/
    private static final String TAG = MultiDropDragLayer.class.getSimpleName();
    private static final boolean LOGGING = false;

    /**
     * The tag is passed back to the listener. x and y are the zone's top-left in this layer's
     * coordinates, where its target view is also placed.
     */
    public static final class DropZone {
        public final String tag;
        public final int x;
        public final int y;

        DropZone(String tag, int x, int y) {
            this.tag = tag;
            this.x = x;
            this.y = y;
        }
    }

    // Card Context Management
    private final CardContext<Card> mCardContext;

    // Animation Management
    private final Animator<Card> mAnimator;

    // Drag and Drop Management
    private DragInfo<Card> mDragInfo;

    /**
     * Listener for the outcome of a drag.
     *
     * @param <Card> The class representing a card.
     */
    public interface CardDragListener<Card> {
        /**
         * Called when a card has been dropped on a drop zone.
         *
         * @param card The card that was dropped.
         */
        void onCardDrop(Card card, DropZone dropZone);

        /**
         * Called when a drag is cancelled and the card has returned to its source.
         *
         * @param source The card source for the animation.
         */
        void onCardDragCancel(AnimationProvider<Card> source);
    }

    private CardDragListener<Card> mCardDragListener;

    public MultiDropDragLayer(Context context) {
        super(context);
        // Always throws; a layer needs the card context and animator taken by the other
        // constructor.
        throw new UnsupportedOperationException("Don't use this constructor");
    }

    public MultiDropDragLayer(Context context, CardContext<Card> cardContext, Animator<Card> animator) {
        super(context);
        mCardContext = cardContext;
        mAnimator = animator;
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

            // Each child is placed at its own x and y in this layer's coordinates; the l, t, r and
            // b bounds are ignored.
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Detaching ends a drag with no listener call. Pending end handlers then find no drag and
        // do nothing.
        finishDragImmediate();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Always throws, so children cannot be inflated from XML.
        throw new UnsupportedOperationException();
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only the width and height are copied; x and y start at 0.
        return new LayoutParams(p.width, p.height);
    }

    /**
     * Starts the drag-drop operation for a {@link DragBuilder}.
     *
     * @param xTouch X location of the touch where the drag started.
     * @param yTouch Y location of the touch where the drag started.
     */
    void startDrag(DragBuilder<Card> builder, int xTouch, int yTouch) {
        Card card = builder.card;
        // No check for a drag in progress is made here; that check is only in tryStartDragging, so
        // each builder must be started once, right after it is obtained.
        mDragInfo = new DragInfo<Card>(getContext(), mCardContext, builder);

        // Hide the card in the real view.
        View realView = mDragInfo.source.getCardView(card);
        if (realView != null) {
            realView.setVisibility(View.INVISIBLE);
        }

        // The drag view is added first. Each drop target is then inserted at index 0, which keeps
        // them all below it and in reverse order, so zone 0 is topmost among them.
        mDragInfo.addDragView(this, xTouch, yTouch);
        mDragInfo.addDropTargets(this);
    }

    /**
     * Continues dragging a card and highlights the drop zone under it, if a drag is in progress.
     *
     * @param xCard X location of the drag.
     * @param yCard Y location of the drag.
     */
    public void continueDrag(int xCard, int yCard) {
        if (mDragInfo != null) {
            mDragInfo.updateDragView(xCard, yCard);
            mDragInfo.highlightDropTarget(xCard, yCard);
        }
    }

    /**
     * Finishes the drag operation using an animation.
     *
     * @return The drop zone if the drop succeeded, or {@code null} if not.
     */
    public DropZone finishDrag(int xCard, int yCard) {
        if (mDragInfo == null) {
            return null;
        } else {
            // Unlike DragLayer, the hit test uses the coordinates passed in rather than the last
            // layout position.
            mDragInfo.updateDragView(xCard, yCard);
            // When several zones overlap the card, the first one added to the builder wins.
            final DropZone dropZone = mDragInfo.findDropTarget(xCard, yCard);

            if (dropZone != null) {
                // The card always animates to the single destination; the zone is only reported to
                // the listener.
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
                            // listener runs last, with no drag in progress.
                            final Card card = mDragInfo.card;
                            finishDragImmediate();

                            if (mCardDragListener != null) {
                                mCardDragListener.onCardDrop(card, dropZone);
                            }
                        }
                    }
                }), mDragInfo.card);

                // Returned as soon as the animation starts; onCardDrop follows when it ends.
                return dropZone;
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

                return null;
            }
        }
    }

    /**
     * Immediately stops the drag operation without animation.
     */
    private void finishDragImmediate() {
        if (mDragInfo != null) {
            mDragInfo.removeDragView(this);
            mDragInfo.removeDropTargets(this);
            mDragInfo = null;
        }
    }

    /**
     * Collects the source, destination and drop zones for a drag, which is then started with the
     * {@link #start(int, int)} method.
     *
     * @param <Card> The class representing a card value.
     */
    public static class DragBuilder<Card> {
        final Card card;

        AnimationProvider<Card> source;
        AnimationProvider<Card> destination;

        private final MultiDropDragLayer<Card> mOwner;
        private final ArrayList<DropZone> mDropZones;

        DragBuilder(MultiDropDragLayer<Card> owner, Card card) {
            mOwner = owner;
            mDropZones = new ArrayList<DropZone>();
            this.card = card;
        }

        public void setSource(AnimationProvider<Card> source) {
            this.source = source;
        }

        public void setDestination(AnimationProvider<Card> destination) {
            this.destination = destination;
        }

        /**
         * Tags are not checked, so duplicate tags and overlapping zones are kept as given.
         */
        public void addDropTarget(String tag, int x, int y) {
            mDropZones.add(new DropZone(tag, x, y));
        }

        public void start(int xCard, int yCard) {
            mOwner.startDrag(this, xCard, yCard);
        }
    }

    /**
     * Attempts starting dragging a card.
     *
     * @param card The card to drag.
     * @return A builder that is used to start dragging, or {@code null} if another drag operation was already
     * occurring.
     */
    public DragBuilder<Card> tryStartDragging(Card card) {
        // Null for the whole drag, including its finish animation, since mDragInfo is cleared only
        // when that animation ends.
        return mDragInfo != null ? null : new DragBuilder<Card>(this, card);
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
     * @see CardDragListener#onCardDrop(Object, DropZone)
     */
    public void setCardDragListener(CardDragListener<Card> listener) {
        mCardDragListener = listener;
    }

    /**
     * The {@link com.elterel.dragndrop.MultiDropDragLayer} {@link android.view.ViewGroup.LayoutParams}
     * subclass.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Contains drag-drop state information.
     *
     * @param <Card> The class representing a playing card value.
     */
    static final class DragInfo<Card> {
        final int cardWidth;
        final int cardHeight;

        final SelectableCardView<Card> dragView;

        final Card card;
        final AnimationProvider<Card> source;
        final AnimationProvider<Card> destination;

        private final int dropCount;
        private final DropZone[] dropZones;
        private final Rect[] dropRects;
        private final DropTargetView[] dropViews;

        private Rect mTempRect;

        /**
         * Initializes the object state.
         *
         * @param context     A context, used to create the views.
         * @param cardContext Card context providing card sizes and bitmaps.
         * @param builder     The source for this drag.
         */
        DragInfo(Context context, CardContext<Card> cardContext, DragBuilder<Card> builder) {
            cardWidth = cardContext.getCardWidth();
            cardHeight = cardContext.getCardHeight();

            dragView = new SelectableCardView<Card>(context, cardContext);
            dragView.setCard(builder.card);

            card = builder.card;
            source = builder.source;
            destination = builder.destination;

            // The zones are copied into an array, so zones added to the builder later do not
            // affect this drag.
            dropCount = builder.mDropZones.size();
            dropZones = new DropZone[dropCount];
            builder.mDropZones.toArray(dropZones);
            dropRects = new Rect[dropCount];
            dropViews = new DropTargetView[dropCount];

            for (int i = 0; i < dropCount; i++) {
                final DropZone zone = dropZones[i];

                // Grow the drop area by a quarter card on each side.
                Rect dropRect = new Rect(zone.x, zone.y, zone.x + cardWidth, zone.y + cardHeight);
                // For example, an 80x120 card with a zone at (100,200) gives a drop area of
                // (80,170,200,350).
                dropRect.inset(-cardWidth / 4, -cardHeight / 4);
                dropRects[i] = dropRect;
                // Each target starts unhighlighted, at half opacity.
                dropViews[i] = new DropTargetView(context, cardContext, false);
            }
        }

        /**
         * Determines which drop target the card currently overlaps.
         *
         * @param xCard X location of the drag.
         * @param yCard Y location of the drag.
         * @return The drop target index, or -1 if none.
         */
        private int dropTargetIndex(int xCard, int yCard) {
            // Reused so that hit tests during a drag do not allocate.
            if (mTempRect == null) {
                mTempRect = new Rect();
            }

            // The same rectangle as the drag view: its bottom-right corner at the drag point.
            int left = xCard - cardWidth;
            int top = yCard - cardHeight;
            mTempRect.set(left, top, left + cardWidth, top + cardHeight);

            for (int i = 0; i < dropCount; i++) {
                final Rect dropRect = dropRects[i];
                if (Rect.intersects(dropRect, mTempRect)) {
                    return i;
                }
            }

            return -1;
        }

        DropZone findDropTarget(int xCard, int yCard) {
            final int index = dropTargetIndex(xCard, yCard);
            return index >= 0 ? dropZones[index] : null;
        }

        /**
         * Highlights the drop target under the card, and clears the highlight of the others.
         *
         * @param xCard X location of the drag.
         * @param yCard Y location of the drag.
         */
        void highlightDropTarget(int xCard, int yCard) {
            final int index = dropTargetIndex(xCard, yCard);
            for (int i = 0; i < dropCount; i++) {
                // At most one target is highlighted; with index -1 all are cleared.
                dropViews[i].setHighlighted(i == index);
            }
        }

        /**
         * Adds the drag view to the parent at the drag location.
         *
         * @param xCard X location of the drag.
         * @param yCard Y location of the drag.
         */
        void addDragView(MultiDropDragLayer<Card> parent, int xCard, int yCard) {
            final LayoutParams lp = parent.generateDefaultLayoutParams();
            // Puts the bottom-right corner of the card at the touch point, as updateDragView does.
            lp.x = xCard - cardWidth;
            lp.y = yCard - cardHeight;
            parent.addView(dragView, lp);
        }

        /**
         * Moves the drag view to the specified location.
         *
         * @param xCard X location of the drag.
         * @param yCard Y location of the drag.
         */
        void updateDragView(int xCard, int yCard) {
            final LayoutParams lp = (LayoutParams) dragView.getLayoutParams();
            lp.x = xCard - cardWidth;
            lp.y = yCard - cardHeight;
            dragView.requestLayout();
            dragView.invalidate();
        }

        /**
         * Removes the drag view from the parent.
         */
        void removeDragView(MultiDropDragLayer<Card> parent) {
            parent.removeView(dragView);
        }

        /**
         * Adds the drop target views to the parent, below the drag view.
         */
        void addDropTargets(MultiDropDragLayer<Card> parent) {
            for (int i = 0; i < dropCount; i++) {
                final DropZone dropZone = dropZones[i];
                final LayoutParams lp = parent.generateDefaultLayoutParams();
                lp.x = dropZone.x;
                lp.y = dropZone.y;
                // Index 0 keeps each target below the drag view that was added before it.
                parent.addView(dropViews[i], 0, lp);
            }
        }

        /**
         * Removes the target views from the parent.
         */
        void removeDropTargets(MultiDropDragLayer<Card> parent) {
            for (int i = 0; i < dropCount; i++) {
                parent.removeView(dropViews[i]);
            }
        }
    }
}
