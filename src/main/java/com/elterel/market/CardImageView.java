/*
 * Draws one card bitmap centred in a view whose preferred size is the shared card size from
 * MarketImageManager, which must be set by MarketImageManager.init before measuring. The selected
 * state switches between full opacity and a faded paint, and each setter repaints only when its
 * value actually changes.
 */
package com.elterel.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CardImageView extends View {
    private final Paint mAlphaPaint = new Paint();
    private boolean mSelected;
    private Bitmap mBitmap;

    public CardImageView(Context context) {
        this(context, null);
    }

    public CardImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public CardImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Alpha 64 out of 255 draws unselected cards at about a quarter of full opacity.
        mAlphaPaint.setAlpha(64);
        setWillNotCacheDrawing(true);
        setDrawingCacheEnabled(false);
    }

    public void setBitmap(Bitmap bitmap) {
        // Comparing by reference means setting the same bitmap again does not trigger a redraw.
        if (mBitmap != bitmap) {
            mBitmap = bitmap;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MarketImageManager.getCardWidth();
        int desiredHeight = MarketImageManager.getCardHeight();
        // resolveSize keeps the card size unless the parent's spec forces a smaller or exact size.
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            // Centres the card: a 200-pixel-wide view with a 127-pixel card gives (200 - 127) / 2
            // = 36; a smaller view gives a negative offset and clips the edges.
            int offsetX = (getWidth() - MarketImageManager.getCardWidth()) / 2;
            int offsetY = (getHeight() - MarketImageManager.getCardHeight()) / 2;
            // A null paint draws the bitmap fully opaque, so only the selected card stands out.
            canvas.drawBitmap(mBitmap, offsetX, offsetY, mSelected ? null : mAlphaPaint);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        if (mSelected != selected) {
            mSelected = selected;
            invalidate();
        }
    }
}
