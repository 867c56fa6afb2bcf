/*
 * Shows one card bitmap in a view that starts hidden, and animates it from a start point to an end
 * point, optionally flipping it and fading it out. A caller gets an AnimationBuilder from
 * buildAnimation, chains the bitmap, start, end, flip, fade and interpolator options onto it, and
 * calls execute. Execute hands the builder to translate. Translate builds one AnimationSet, hides
 * the source card view when the set starts, and reports start and end to the handler.
 */
package com.elterel.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.elterel.layout.AbstractGameLayout;

public class MovingCard extends View {

    private Bitmap mBitmap;

    public MovingCard(Context context) {
        super(context);
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        // The same PADDING is subtracted from every start and end coordinate in translate.
        // Measuring and drawing ignore it.
        setPadding(AnimationParams.PADDING, AnimationParams.PADDING, AnimationParams.PADDING, AnimationParams.PADDING);        
        setVisibility(View.INVISIBLE);
    }

    /**
     * The handler and duration are fixed here. Every other option stays unset or false until a
     * chained builder call sets it.
     */
    public AnimationBuilder buildAnimation(AnimationEventHandler handler, int duration) {
        return new AnimationBuilder(handler, duration);
    }

    private void translate(final AnimationBuilder builder) {
        setBitmap(builder.cardBitmap);

        AnimationSet as = new AnimationSet(true);
        if (builder.flip) {
            // The last argument is true when the card moves leftwards (startX > endX).
            as.addAnimation(new FlipAnimation(this, builder.backBitmap, builder.cardBitmap, builder.startX > builder.endX));
        }
        if (builder.fadeOut) {
            as.addAnimation(new AlphaAnimation(AnimationParams.FROM_ALPHA, AnimationParams.TO_ALPHA));
        }
        // TranslateAnimation offsets are relative to where the view is laid out, so the current
        // left and top are subtracted. For example, with the view at left 100, startX 40, endX 300
        // and a PADDING of 0, fromX is -60 and toX is 200.
        final int currentX = getLeft();
        final int currentY = getTop();
        final int oldX = builder.startX - AnimationParams.PADDING;
        final int oldY = builder.startY - AnimationParams.PADDING;
        final int newX = builder.endX - AnimationParams.PADDING;
        final int newY = builder.endY - AnimationParams.PADDING;
        as.addAnimation(new TranslateAnimation(oldX - currentX, newX - currentX, oldY - currentY, newY - currentY));
        // AnimationSet(true) shares one interpolator, so this duration and interpolator drive the
        // flip, fade and move together.
        as.setDuration(builder.duration);
        as.setInterpolator(builder.interpolator);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The source view is set only by startFromView. It is hidden when the set starts,
                // so the moving copy takes its place on screen.
                if (builder.hideBefore != null) {
                    builder.hideBefore.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (builder.handler != null) {
                    builder.handler.animationEnd();
                }
            }
        });

        startAnimation(as);
        // This runs directly after startAnimation returns, before the framework calls
        // onAnimationStart.
        if (builder.handler != null) {
            builder.handler.animationStart();
        }
    }

    /**
     * Setting the same bitmap reference does nothing. A new bitmap needs a new layout, because the
     * measured size comes from the bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        if (mBitmap != bitmap) {
            mBitmap = bitmap;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mBitmap != null) {
            width = mBitmap.getWidth();
            height = mBitmap.getHeight();
        }
        // With no bitmap the view asks for 0 by 0. resolveSize then fits the wanted size to the
        // parent's spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {        
        if (mBitmap != null) {
            // The bitmap is drawn at the origin, not offset by the padding.
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    /**
     * This is an inner class, so execute animates the MovingCard whose buildAnimation created it.
     */
    public class AnimationBuilder {

        private final AnimationEventHandler handler;
        private final int duration;

        private View hideBefore;
        private Interpolator interpolator;
        private Bitmap cardBitmap;
        private Bitmap backBitmap;
        private boolean validStartPos;
        private int startX;
        private int startY;
        private boolean validEndPos;
        private int endX;
        private int endY;
        private boolean flip;
        private boolean fadeOut;

        private AnimationBuilder(AnimationEventHandler handler, int duration) {
            this.handler = handler;
            this.duration = duration;
        }

        public AnimationBuilder setCardBitmap(Bitmap cardBitmap) {
            this.cardBitmap = cardBitmap;
            return this;
        }

        /**
         * The provider fills xy and reports whether the location is usable. The coordinates are
         * kept even when it reports false.
         */
        public <Card> AnimationBuilder startFromLocation(AnimationProvider<Card> provider) {
            int[] xy = new int[2];
            validStartPos = provider.getDefaultAnimationLocation(xy);
            startX = xy[0];
            startY = xy[1];
            return this;
        }

        /**
         * When the provider has no view for the card, this falls back to the default location.
         * Otherwise the view's position is taken and the view is remembered for hiding.
         */
        public <Card> AnimationBuilder startFromView(AnimationProvider<Card> provider, Card card) {
            final View view = provider.getCardView(card);
            if (view == null) {
                return startFromLocation(provider);
            }
            int[] xy = AbstractGameLayout.getViewPosition(view);
            startX = xy[0];
            startY = xy[1];
            hideBefore = view;
            validStartPos = true;
            return this;
        }

        public AnimationBuilder moveToLocation(AnimationProvider<?> provider) {
            int[] xy = new int[2];
            validEndPos = provider.getDefaultAnimationLocation(xy);
            endX = xy[0];
            endY = xy[1];
            return this;
        }

        /**
         * Unlike startFromView, this does not set any view to hide.
         */
        public <Card> AnimationBuilder moveToView(AnimationProvider<Card> provider, Card card) {
            final View view = provider.getCardView(card);
            if (view == null) {
                return moveToLocation(provider);
            }
            int[] xy = AbstractGameLayout.getViewPosition(view);
            endX = xy[0];
            endY = xy[1];
            validEndPos = true;
            return this;
        }

        public AnimationBuilder flip(boolean flip, Bitmap backBitmap) {
            // The assignment stores the flag. The back bitmap is kept only when flip is true, and
            // passing false leaves any earlier back bitmap in place.
            if (this.flip = flip) {
                this.backBitmap = backBitmap;
            }
            return this;
        }

        public AnimationBuilder fadeOut() {
            fadeOut = true;
            return this;
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public boolean isValid() {
            // Valid means there is a face bitmap, a back bitmap when flipping, and both positions
            // reported usable.
            return cardBitmap != null && (!flip || backBitmap != null) && validStartPos && validEndPos;
        }

        /**
         * This starts the animation with whatever options are set. It does not consult isValid.
         */
        public void execute() {
            translate(this);
        }

    }

}
