/*
 * Turns a MovingCard half a revolution about the vertical axis through its centre. At the midpoint
 * it swaps the card's bitmap to the target, so the second half shows the new face.
 */
package com.elterel.animation;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {

    private final Camera mCamera = new Camera();
    private final Matrix mCameraMatrix = new Matrix();
    private final int mCenterX, mCenterY;
    private final MovingCard mView;
    private final Bitmap mToBitmap;
    private final boolean mFlipCCW;
    private boolean mSwapped;

    public FlipAnimation(MovingCard view, Bitmap fromBitmap, Bitmap toBitmap, final boolean flipCCW) {
        view.setBitmap(fromBitmap);
        this.mView = view;
        this.mToBitmap = toBitmap;
        this.mFlipCCW = flipCCW;

        // Uses the smaller bitmap on each axis; for example, 100x140 and 90x150 give a pivot of
        // (45, 70).
        mCenterX = Math.min(fromBitmap.getWidth(), toBitmap.getWidth()) / 2;
        mCenterY = Math.min(fromBitmap.getHeight(), toBitmap.getHeight()) / 2;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Time 0..1 maps to 0..180 degrees; from 0.5 on, 180 is subtracted, so t=0.75 gives -45
        // and the new face turns back toward the viewer unmirrored.
        float angle = (float) Math.toDegrees(Math.PI * interpolatedTime);
        if (interpolatedTime >= 0.5f) {
            angle -= 180f;
            // The swap happens only once, even though later frames keep passing this branch.
            if (!mSwapped) {
                mView.setBitmap(mToBitmap);
                mSwapped = true;
            }
        }
        if (mFlipCCW) {
            angle = -angle;
        }
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(angle);
        mCamera.getMatrix(mCameraMatrix);
        mCamera.restore();
        // Moving the pivot to the origin, applying the camera rotation and moving it back turns
        // the card about its centre.
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.setConcat(mCameraMatrix, matrix);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
