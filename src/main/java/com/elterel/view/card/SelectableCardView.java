/*
 * Draws one card bitmap taken from a CardContext and measures itself to that context's card size.
 * onDraw draws the face, or the back when the card is null or invalid. It then draws either the
 * disabled overlay or the selection overlay. select is ignored while the view is disabled, and any
 * change of enabled state clears the selection, so a disabled card never shows as selected.
 */
package com.elterel.view.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elterel.common.CardContext;

@SuppressLint("ViewConstructor")
public class SelectableCardView<Card> extends View {
    private Card mCard = null;
    private final CardContext<Card> mCardContext;
    private boolean mSelected;

    public SelectableCardView(Context context, CardContext<Card> cardContext) {
        super(context);
        mCardContext = cardContext;

        // the card is drawn directly in onDraw, without a drawing cache
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
    }

    public Card getCard() {
        return mCard;
    }

    public void setCard(Card card) {
        // Compares references and redraws only when a different card is set.
        if (mCard != card) {
            mCard = card;
            invalidate();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (this.isEnabled() != enabled) {
            // Any change of enabled state clears the selection before the state is applied.
            mSelected = false;
            super.setEnabled(enabled);
        }
    }

    public void select(boolean select) {
        // Calls made while disabled are ignored, so the selection changes only on enabled cards.
        if (this.isEnabled()) {
            mSelected = select;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        if (mCardContext != null) {
            width = mCardContext.getCardWidth();
            height = mCardContext.getCardHeight();
        } else {
            // Without a card context, the view asks for zero size.
            width = height = 0;
        }
        this.setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCardContext != null) {
            Bitmap bmp;
            if (mCard != null && mCardContext.isValid(mCard)) {
                // draw card face
                bmp = mCardContext.getCardBitmap(mCard);
            } else {
                // draw card back
                bmp = mCardContext.getCardFaceDown();
            }

            if (bmp != null) {
                canvas.drawBitmap(bmp, 0, 0, null);
            }

            if (!isEnabled()) {
                bmp = mCardContext.getCardDisabled();
                if (bmp != null) {
                    canvas.drawBitmap(bmp, 0, 0, null);
                    // Once the disabled overlay is drawn, drawing stops, so the selection overlay
                    // is skipped.
                    return;
                }
            }

            if (mSelected) {
                bmp = mCardContext.getCardSelection();
                if (bmp != null) {
                    canvas.drawBitmap(bmp, 0, 0, null);
                }
            }
        }
    }
}
