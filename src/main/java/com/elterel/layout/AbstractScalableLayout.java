/*
 * Supplies scale factors that compare the device's default display with the 1280 by 800 design
 * screen. They are computed on the first getter call and then cached; the longer display side is
 * matched to the width and the shorter to the height, so orientation does not change the result.
 * AbstractGameLayout uses the smaller factor to size text.
 */
package com.elterel.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public abstract class AbstractScalableLayout extends ViewGroup {

    public static final float BASIC_SCREEN_WIDTH = 1280;
    public static final float BASIC_SCREEN_HEIGHT = 800;

    private static final boolean DEBUG = false;

    private boolean mScreenScaleFactorComputed;
    private float mScreenScaleFactorX;
    private float mScreenScaleFactorY;

    private Paint mDebugPaint;

    public AbstractScalableLayout(Context context) {
        super(context);
    }
    public AbstractScalableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AbstractScalableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void computeScreenScaleFactors() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        // Example: an 800 by 480 display gives 800/1280 = 0.625 for X and 480/800 = 0.6 for Y, in
        // either orientation.
        mScreenScaleFactorX = Math.max(displayWidth, displayHeight) / BASIC_SCREEN_WIDTH;
        mScreenScaleFactorY = Math.min(displayWidth, displayHeight) / BASIC_SCREEN_HEIGHT;
        // Once this is set the display is not read again, even if its size changes later.
        mScreenScaleFactorComputed = true;
    }
    public float getScreenScaleFactorX() {
        if (!mScreenScaleFactorComputed) {
            computeScreenScaleFactors();
        }
        return mScreenScaleFactorX;
    }
    public float getScreenScaleFactorY() {
        if (!mScreenScaleFactorComputed) {
            computeScreenScaleFactors();
        }
        return mScreenScaleFactorY;
    }
    /**
     * The smaller factor keeps scaled text within both axes; for the 800 by 480 example it is 0.6.
     */
    public float getMinScreenScaleFactor() {
        if (!mScreenScaleFactorComputed) {
            computeScreenScaleFactors();
        }
        return Math.min(mScreenScaleFactorX, mScreenScaleFactorY);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }
}
