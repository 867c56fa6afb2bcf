/*
 * Draws the card stock into a buffered bitmap: the trump card turned on its side, with a slanted
 * pile of face-down backs on top of it. setData and removeCards change the count or the trump,
 * tell the Listener the new count, request layout and invalidate the buffer so that onBufferedDraw
 * repaints. onMeasure reserves the same width as onBufferedDraw, plus height for the pile's rise
 * at MAX_CARDS. onBufferedDraw also records where the bottom back lands, and
 * getDefaultAnimationLocation adds that point to the view's position.
 */
package com.elterel.fenlelia.views.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.elterel.animation.AnimationProvider;
import com.elterel.fenlelia.resources.CardManager;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.view.CommonBufferedView;

import fenlelia.cards.Card;

public class DeckView extends CommonBufferedView implements AnimationProvider<Card> {

    /**
     * The deck size the layout reserves room for. onMeasure and onBufferedDraw both multiply the
     * overlap steps by it, so the reserved size never depends on the current count.
     */
    private static final int MAX_CARDS = 24;
    /**
     * Each back is shifted right by 0.0025 of the card width and up by 0.005 of the card height,
     * relative to the one below it.
     */
    private static final float HORZ_DECK_OVERLAP = 0.0025f;
    private static final float VERT_DECK_OVERLAP = 0.005f;
    /**
     * Share of the rotated trump's length (the card height) left visible to the left of the pile;
     * the rest lies under the backs.
     */
    private static final float HORZ_TRUMP_VISIBILITY = 0.75f;

    private final Paint mTransparentPaint = new Paint();

    private Card mTrumpCard;
    private int mCardCount;
    private int mCardX, mCardY;
    private Listener mListener;

    private final int mCardWidth;
    private final int mCardHeight;

    public DeckView(Context context) {
        this(context, null, 0);
    }

    public DeckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Alpha 64 of 255 draws the trump faint, which is used only when the count is zero.
        mTransparentPaint.setAlpha(64);

        // Pre-compute sizes
        mCardWidth = CardManager.getCardWidth();
        mCardHeight = CardManager.getCardHeight();
    }

    /**
     * Needs a trump card already set through setData.
     */
    public int getTrumpSuit() {
        return mTrumpCard.suit;
    }

    /**
     * trumpCard must be non-null, since equals is called on it. The count includes the trump, so a
     * count of 5 draws 4 backs.
     */
    public void setData(int cardCount, Card trumpCard) {
        // Avoid resize and extra redraw
        if (cardCount != mCardCount || !trumpCard.equals(mTrumpCard)) {
            mCardCount = cardCount;
            mTrumpCard = trumpCard;
            changed();
            requestLayout();
            invalidateBuffer();
        }
    }

    public void removeCards(int count) {
        // A count of 0 returns without notifying the listener or redrawing.
        if (count != 0) {
            mCardCount -= count;
            changed();
            requestLayout();
            invalidateBuffer();
        }
    }

    private void changed() {
        if (mListener != null) {
            mListener.onChange(this, mCardCount);
        }
    }

    @Override
    protected void onBufferedDraw(Canvas canvas, int width, int height) {
        // Nothing is drawn once the trump is gone and no cards are left.
        if (this.mTrumpCard == null && this.mCardCount == 0) {
            return;
        }

        Bitmap trumpCardBitmap = CardManager.getCardBitmap(this.mTrumpCard);
        Bitmap cardBack = CardManager.getCardFaceDown();

        if (trumpCardBitmap == null || cardBack == null) {
            // No resources loaded
            return;
        }

        // The trump is one of the counted cards, so one fewer back is drawn.
        final int backs = mCardCount - 1;

        // Rotated trump card plus the face-down deck with room for the maximum overlap
        final int dw, dh;
        // Example with 100x150 cards: 150*0.75 + 100 + 100*0.0025*24 = 218.5, rounded to 219.
        dw = Math.round(mCardHeight * HORZ_TRUMP_VISIBILITY + mCardWidth + mCardWidth * HORZ_DECK_OVERLAP * MAX_CARDS);
        dh = mCardHeight;

        // Center the content inside the view, with room above the card for the stock's rise
        final int dx = (width - dw) / 2;
        // Shifts the content down by half the pile's largest rise (150*0.005*24 = 18 for a
        // 150-high card) so that the top back still fits at MAX_CARDS.
        final int dy = (height - dh + Math.round(mCardHeight * VERT_DECK_OVERLAP * MAX_CARDS)) / 2;

        Matrix matrix = new Matrix();
        // Rotating by -90 about the origin puts the bitmap at x 0..height and y -width..0. The
        // translation then starts it at dx and centres its width-tall extent within the card
        // height.
        matrix.preRotate(-90f);
        matrix.postTranslate(dx, dy + mCardWidth + (dh - mCardWidth) / 2.0f);

        canvas.drawBitmap(trumpCardBitmap,
                matrix, mCardCount == 0 ? mTransparentPaint : null);

        if (backs > 0) {
            // The backs start where the visible three quarters of the trump end.
            float fx = dx + HORZ_TRUMP_VISIBILITY * mCardHeight;
            float fy = dy;

            // For default location
            mCardX = (int) fx;
            mCardY = (int) fy;

            for (int i = 0; i < backs; i++) {
                canvas.drawBitmap(cardBack, fx, fy, null);
                fx += mCardWidth * HORZ_DECK_OVERLAP;
                fy -= mCardHeight * VERT_DECK_OVERLAP;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dw, dh;
        // Visible part of the rotated trump card plus one card width, and the room the stock's
        // overlap takes to the right and above, as in onBufferedDraw
        dw = Math.round(mCardHeight * HORZ_TRUMP_VISIBILITY + mCardWidth + mCardWidth * HORZ_DECK_OVERLAP * MAX_CARDS);
        // Example: a 150-high card gives 150 + 150*0.005*24 = 168.
        dh = Math.round(mCardHeight + mCardHeight * VERT_DECK_OVERLAP * MAX_CARDS);
        dw = resolveSize(dw, widthMeasureSpec);
        dh = resolveSize(dh, heightMeasureSpec);
        setMeasuredDimension(dw, dh);
    }

    @Override
    public View getCardView(Card card) {
        return null;
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public boolean getDefaultAnimationLocation(int[] xy) {
        // Adds the bottom back's position from the last draw to the view position reported by
        // AbstractGameLayout.getViewPosition.
        AbstractGameLayout.getViewPosition(this, xy);
        xy[0] += mCardX;
        xy[1] += mCardY;
        return true;
    }

    /**
     * Called with the new count after each setData that changes something and each non-zero
     * removeCards.
     */
    public interface Listener {

        void onChange(DeckView deck, int cardCount);

    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

}
