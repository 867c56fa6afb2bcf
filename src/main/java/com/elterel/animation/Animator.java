/*
 * Animates cards between AnimationProvider areas with a fixed pool of MovingCard views laid over
 * this layout. showAnimation stages an AnimationRunnable and posts it to a Handler on the
 * constructing thread. When the runnable runs, it builds one animation per valid card by type and
 * starts them together, and the AnimationEventHandler counts their starts and ends. At most one
 * request is staged at a time. finishCurrentAnimation completes the staged request at once, and
 * cancelCurrentAnimation drops it and cancels the last handler.
 */
package com.elterel.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.elterel.common.CardContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Управляет анимацией карт.
 */
public class Animator<Card> extends RelativeLayout {

    /**
     * Type codes passed to showAnimation and switched on in buildAnimations.
     */
    public final static int ANIMATION_CARD_APPEARANCE = 1;
    public final static int ANIMATION_CARD_DISAPPEARANCE = 2;
    public final static int ANIMATION_DRAW_CARD = 3;
    public final static int ANIMATION_DRAW_CARD_OPEN = 4;
    public final static int ANIMATION_TAKE_CARD = 5;

    private static final String TAG = Animator.class.getSimpleName();

    /**
     * Pool of maxCards views; the card at position i always uses view i, so every valid card must
     * sit below position maxCards.
     */
    private final List<MovingCard> mMovingCardViews = new ArrayList<MovingCard>();
    private final CardContext<Card> mCardContext;
    private final Handler mHandler = new Handler();
    private int mAnimationDuration;
    /**
     * Non-null only while a request is posted but has not yet run.
     */
    private Animator<Card>.AnimationRunnable mStagedAnimation;
    /**
     * Held weakly, so once callers drop a handler it can be collected, and cancel then finds
     * nothing.
     */
    private WeakReference<AnimationEventHandler> mRunningAnimationHandlerRef;

    /**
     * Always throws; only the three-argument constructor builds a usable animator.
     */
    private Animator(Context context) {
        super(context);
        throw new UnsupportedOperationException();
    }

    public Animator(Context context, CardContext<Card> cardContext, int maxCards) {
        super(context);
        if (cardContext == null) {
            throw new IllegalArgumentException("CardContext cannot be null");
        }
        mCardContext = cardContext;
        // The views are added as children once and reused by every later animation.
        for (int i = 0; i < maxCards; i++) {
            MovingCard view = new MovingCard(context);
            mMovingCardViews.add(view);
            addView(view);
        }
        // The container draws nothing itself; only its MovingCard children draw.
        setWillNotDraw(true);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
    }

    /**
     * A staged request is never built: it leaves the queue and its handler gets an immediate start
     * and end through shortRun. Any running view animations are then cleared.
     */
    public void finishCurrentAnimation() {
        if (mStagedAnimation != null) {
            mHandler.removeCallbacks(mStagedAnimation);
            mStagedAnimation.shortRun();
            mStagedAnimation = null;
        }
        for (MovingCard card : mMovingCardViews) {
            card.clearAnimation();
        }
        postInvalidate();
    }

    /**
     * Unlike finishCurrentAnimation, this gives a staged request's handler no callbacks. It also
     * marks the most recently registered handler cancelled, so its later start and end counts run
     * nothing.
     */
    public void cancelCurrentAnimation() {
        if (mStagedAnimation != null) {
            mHandler.removeCallbacks(mStagedAnimation);
            mStagedAnimation = null;
        }
        AnimationEventHandler handler = null;
        // A null reference and a collected handler both leave nothing to cancel.
        if (mRunningAnimationHandlerRef != null) {
            handler = mRunningAnimationHandlerRef.get();
        }
        if (handler != null) {
            handler.cancel();
            mRunningAnimationHandlerRef = null;
        }
        for (MovingCard card : mMovingCardViews) {
            card.clearAnimation();
        }
        postInvalidate();
    }

    public void showAnimation(boolean instantly,
                              final int animationType,
                              final AnimationProvider<Card> source,
                              final AnimationProvider<Card> destination,
                              AnimationEventHandler handler, Card... cards) {
        showAnimation(animationType, source, destination, handler, cards);
        // The runnable just posted is taken off the queue before it runs, and its handler
        // completes through shortRun.
        if (instantly) {
            finishCurrentAnimation();
        }
    }

    public void showAnimation(final int animationType,
                              final AnimationProvider<Card> source,
                              final AnimationProvider<Card> destination,
                              AnimationEventHandler handler, Card... cards) {

        // Replaces any staged animation, which leaves the queue and finishes at once as in
        // finishCurrentAnimation. An earlier handler that has not yet finished only gets a warning
        // and is not cancelled.
        if (mStagedAnimation != null) {
            mHandler.removeCallbacks(mStagedAnimation);
            mStagedAnimation.shortRun();
        }
        mStagedAnimation = new AnimationRunnable(animationType, source, destination, handler, cards);
        if (mRunningAnimationHandlerRef != null) {
            AnimationEventHandler old = mRunningAnimationHandlerRef.get();
            if (old != null && !old.isExecuted() && !old.isCancelled()) {
                Log.w(TAG, "Attempt to rewrite old animation event handler!");
            }
        }
        // The newest handler replaces the reference even after the warning, so a later cancel
        // reaches only that handler.
        mRunningAnimationHandlerRef = new WeakReference<AnimationEventHandler>(handler);
        // Building is deferred to a later pass of the handler's loop, which leaves time for finish
        // or cancel to step in.
        mHandler.post(mStagedAnimation);
    }

    /**
     * Callers get handlers here because AnimationEventHandler's constructor is package-private.
     */
    public AnimationEventHandler newEventHandler() {
        return new AnimationEventHandler();
    }

    public int getAnimationDuration() {
        return mAnimationDuration;
    }

    /**
     * Builders read the duration only when a runnable runs, so a change also affects a request
     * that is already staged.
     */
    public void setAnimationDuration(int duration) {
        this.mAnimationDuration = duration;
    }

    /**
     * One captured request; it holds its handler strongly until it runs or is dropped.
     */
    private class AnimationRunnable implements Runnable {

        final int animationType;
        final AnimationProvider<Card> source, destination;
        final AnimationEventHandler handler;
        final Card[] cards;

        public AnimationRunnable(int animationType, AnimationProvider<Card> source,
                                 AnimationProvider<Card> destination,
                                 AnimationEventHandler handler,
                                 Card... cards) {
            this.animationType = animationType;
            this.source = source;
            this.destination = destination;
            this.handler = handler;
            this.cards = cards;
        }

        /**
         * Skips null or invalid cards and drops builders that fail isValid, so the result can hold
         * fewer entries than cards.
         */
        private MovingCard.AnimationBuilder[] buildAnimations() {
            Interpolator interpolator = new AccelerateDecelerateInterpolator();
            ArrayList<MovingCard.AnimationBuilder> animations = new ArrayList<MovingCard.AnimationBuilder>(cards.length);
            for (int i = 0; i < cards.length; i++) {
                Card card = cards[i];
                if (card == null || !mCardContext.isValid(card)) {
                    continue;
                }
                MovingCard movingCard = mMovingCardViews.get(i);
                MovingCard.AnimationBuilder builder = movingCard.buildAnimation(handler, mAnimationDuration);
                builder.setInterpolator(interpolator);
                Bitmap cardBitmap = mCardContext.getCardBitmap(card);
                switch (animationType) {
                    // The card starts at the source's default location and lands on the
                    // destination's view of that card, showing its face throughout.
                    case ANIMATION_CARD_APPEARANCE: {
                        builder
                                .setCardBitmap(cardBitmap)
                                .startFromLocation(source)
                                .moveToView(destination, card);
                        break;
                    }
                    // The card starts on the source's view, face down if the source is closed,
                    // then moves to the destination's location and fades out.
                    case ANIMATION_CARD_DISAPPEARANCE: {
                        Bitmap initialBitmap = source.isOpen() ? cardBitmap : mCardContext.getCardFaceDown();
                        builder
                                .setCardBitmap(initialBitmap)
                                .startFromView(source, card)
                                .moveToLocation(destination)
                                .fadeOut();
                        break;
                    }
                    // The card keeps the face the source shows and moves from view to view without
                    // flipping.
                    case ANIMATION_DRAW_CARD: {
                        Bitmap initialBitmap = source.isOpen() ? cardBitmap : mCardContext.getCardFaceDown();
                        builder
                                .setCardBitmap(initialBitmap)
                                .startFromView(source, card)
                                .moveToView(destination, card);
                        break;
                    }
                    // The card ends face up; the flip flag is set only when the source is closed,
                    // with the face-down bitmap as the flip's other image.
                    case ANIMATION_DRAW_CARD_OPEN: {
                        builder
                                .setCardBitmap(cardBitmap)
                                .startFromView(source, card)
                                .moveToView(destination, card)
                                .flip(!source.isOpen(), mCardContext.getCardFaceDown());
                        break;
                    }
                    // The starting bitmap follows the destination's openness and the flip's other
                    // image follows the source's; the flip flag is true only when the two differ.
                    case ANIMATION_TAKE_CARD: {
                        builder
                                .setCardBitmap(destination.isOpen() ? cardBitmap : mCardContext.getCardFaceDown())
                                .startFromView(source, card)
                                .moveToView(destination, card)
                                .flip(destination.isOpen() != source.isOpen(),
                                        source.isOpen() ? cardBitmap : mCardContext.getCardFaceDown());
                        break;
                    }
                }
                if (builder.isValid()) {
                    animations.add(builder);
                }
            }
            return animations.toArray(new MovingCard.AnimationBuilder[animations.size()]);
        }

        @Override
        public void run() {
            // Cleared first, so a finish or cancel during or after this run no longer touches the
            // request.
            mStagedAnimation = null;
            MovingCard.AnimationBuilder[] animations = buildAnimations();
            // Even with nothing to animate, the handler is completed, so onEnd still runs.
            if (animations.length == 0) {
                shortRun();
            } else {
                if (handler != null) {
                    // The required count equals the number of builders that will run, which is the
                    // count animationStart must reach before onStart fires.
                    handler.setRequiredAnimations(animations.length);
                }
                for (MovingCard.AnimationBuilder builder : animations) {
                    builder.execute();
                }
                postInvalidate();
            }
        }

        /**
         * Simulates one whole animation: the counter goes from 0 to 1, which matches required 1
         * and fires onStart, then back to 0, which fires onEnd. A null handler makes this do
         * nothing.
         */
        void shortRun() {
            if (handler != null) {
                handler.setRequiredAnimations(1);
                handler.animationStart();
                handler.animationEnd();
            }
        }
    }
}
