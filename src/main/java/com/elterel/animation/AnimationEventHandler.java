/*
 * Counts the card animations that belong to one event. onStart runs when the number of started
 * animations reaches the required count, and onEnd when the number still running falls back to
 * zero, unless the handler was cancelled.
 */
package com.elterel.animation;

public class AnimationEventHandler {

    private int mCounter;
    private int mRequiredAnimations;
    private ProtectedRunnable mOnStart, mOnEnd;
    private boolean mCancelled, mExecuted;

    AnimationEventHandler() {
    }

    boolean isCancelled() { return mCancelled; }
    boolean isExecuted() { return mExecuted; }

    void cancel() { mCancelled = true; }
    public AnimationEventHandler setOnStart(ProtectedRunnable onStart) {
        this.mOnStart = onStart;
        return this;
    }

    public AnimationEventHandler setOnEnd(ProtectedRunnable onEnd) {
        this.mOnEnd = onEnd;
        return this;
    }

    void setRequiredAnimations(int required) {
        this.mRequiredAnimations = required;
    }

    void animationStart() {
        mCounter++;
        // With three required animations, onStart fires only on the third animationStart.
        if (mCounter == mRequiredAnimations && mOnStart != null && !mCancelled) {
            mOnStart.run();
        }
    }

    void animationEnd() {
        mCounter--;
        if (mCounter == 0 && !mCancelled) {
            if (mOnEnd != null) {
                mOnEnd.run();
            }
            // Marked executed even when no onEnd is set; cancellation stops both the callback and
            // the flag.
            mExecuted = true;
        }
    }
}
