/*
 * Decodes an image stream into an ARGB_8888 bitmap. When the bitmap is not the target size, it is
 * redrawn with filtering onto a new bitmap of that size, and the decoded one is recycled. One mode
 * forces the exact width and height; the other forces the fixed height and derives the width from
 * the aspect ratio. Both methods reuse one Canvas, Paint and pair of Rects, so each call
 * overwrites their state.
 */
package com.elterel.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

final class BitmapLoader {

    private final BitmapFactory.Options mOptions = new BitmapFactory.Options();
    private final Canvas mCanvas;
    private final Paint mPaint;
    private final Rect mSrcRect;
    private final Rect mDestRect;

    private final int mExactWidth;
    private final int mExactHeight;
    private final int mFixedHeight;

    public BitmapLoader(int exactWidth, int exactHeight, int fixedHeight) {
        // Density scaling is off during decode, so the size checks below compare the file's own
        // pixel size.
        mOptions.inDither = false;
        mOptions.inScaled = false;
        mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        mCanvas = new Canvas();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mSrcRect = new Rect();
        mDestRect = new Rect();

        mExactWidth = exactWidth;
        mExactHeight = exactHeight;
        mFixedHeight = fixedHeight;
    }

    public Bitmap loadScaledExactly(InputStream is) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, mOptions);
        // decodeStream returns null for data it cannot decode; that becomes an IOException, so
        // callers see a single failure type.
        if (bitmap == null) {
            throw new IOException("Cannot decode image");
        }
        if (bitmap.getWidth() != mExactWidth || bitmap.getHeight() != mExactHeight) {
            Bitmap dest = Bitmap.createBitmap(mExactWidth, mExactHeight, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(dest);
            // Only right and bottom are set, because left and top stay zero from the new Rect and
            // are never changed.
            mSrcRect.right = bitmap.getWidth();
            mSrcRect.bottom = bitmap.getHeight();
            mDestRect.right = mExactWidth;
            mDestRect.bottom = mExactHeight;
            mCanvas.drawBitmap(bitmap, mSrcRect, mDestRect, mPaint);
            bitmap.recycle();
            bitmap = dest;
        }
        return bitmap;
    }

    public Bitmap loadScaledFitHeight(InputStream is) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, mOptions);
        if (bitmap == null) {
            throw new IOException("Cannot decode image");
        }
        if (bitmap.getHeight() != mFixedHeight) {
            // Example: a fixed height of 100 and a 200x300 image give a scale of 0.3333 and a
            // width of round(66.67) = 67, so the result is 67x100.
            final float scale = (float)mFixedHeight / bitmap.getHeight();
            final int width = Math.round(bitmap.getWidth() * scale);
            Bitmap dest = Bitmap.createBitmap(width, mFixedHeight, Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(dest);

            mSrcRect.right = bitmap.getWidth();
            mSrcRect.bottom = bitmap.getHeight();
            mDestRect.right = width;
            mDestRect.bottom = mFixedHeight;
            mCanvas.drawBitmap(bitmap, mSrcRect, mDestRect, mPaint);
            bitmap.recycle();
            bitmap = dest;
        }
        return bitmap;
    }
}
