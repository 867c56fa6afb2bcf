package com.elterel.dragndrop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.elterel.common.CardContext;

/**
 * Default implementation for a relatively simple card drop target.
 */
@SuppressLint("ViewConstructor")
public class DropTargetView extends View {
    /** Graphical Assets */
    private final CardContext<?> mCardContext;
    /**
     * Null for views made with the two-argument constructor. A null paint draws the bitmap opaque,
     * and updateHighlight then changes nothing.
     */
    private final Paint mPaint;

    /** Whether we draw the translucent or solid version. **/
    private boolean mHighlighted;

    /**
     * Initializes the view without highlight support.
     */
    public DropTargetView(Context context, CardContext<?> cardContext) {
        super(context);

        mCardContext = cardContext;
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        mPaint = null;
    }

    /**
     * Initializes a view whose highlight can be toggled.
     *
     * @param context  A context for getting resources.
     * @param selected Whether the view starts highlighted.
     */
    public DropTargetView(Context context, CardContext<?> cardContext, boolean selected) {
        super(context);

        mCardContext = cardContext;
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(true);
        mPaint = new Paint();
        mHighlighted = selected;
        updateHighlight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no card context the view measures as 0x0 before the parent's spec is applied.
        int dropWidth = 0;
        int dropHeight = 0;

        if (mCardContext != null) {
            dropWidth = mCardContext.getCardWidth();
            dropHeight = mCardContext.getCardHeight();
        }

        // resolveSize lets an exact or at-most spec from the parent override the card size.
        setMeasuredDimension(resolveSize(dropWidth, widthMeasureSpec), resolveSize(dropHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCardContext != null) {
            // Draw the card selection indicator.
            Bitmap bitmap = mCardContext.getCardSelection();
            if (bitmap != null) {
                // Drawn unscaled at the view's origin, whatever the bitmap's size is.
                canvas.drawBitmap(bitmap, 0, 0, mPaint);
            }
        }
    }

    public void setHighlighted(boolean highlighted) {
        // Nothing happens when the state is unchanged, not even a redraw.
        if (highlighted != mHighlighted) {
            mHighlighted = highlighted;
            updateHighlight();

            invalidate();
        }
    }

    private void updateHighlight() {
        if (mPaint != null) {
            // 0xFF is opaque and 0x7F is about half opacity.
            mPaint.setAlpha(mHighlighted ? 0xFF : 0x7F);
        }
    }
}
