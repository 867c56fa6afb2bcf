/*
 * A Runnable whose run invokes onRun until one call completes, after which later runs do nothing.
 */
package com.elterel.animation;

public abstract class ProtectedRunnable implements Runnable {
    
    private boolean mExecuted;
    
    @Override
    public void run() {
        if (!mExecuted) {
            onRun();
            mExecuted = true;
        }
    }

    protected abstract void onRun();

}
