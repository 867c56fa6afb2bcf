/*
 * Drives a 60-second countdown on the main thread: start posts the runnable, which reposts itself
 * every 50 ms, reports progress 0 through 1199, and calls onHandleTimeout on its 1201st run. stop
 * removes pending runs, and calling start again restarts the count.
 */
package com.elterel.fenlelia.screens.multiplayer;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

final class TickRunnable implements Runnable {
	
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final WeakReference<Callback> mCallbackRef ;
	private int mCounter;
	
	TickRunnable(Callback callback) {
		mCallbackRef = new WeakReference<Callback>(callback);
	}

	@Override
	public void run() {
		Callback callback = mCallbackRef.get();
		// A collected callback ends the loop without reposting.
		if(callback!=null) {
			mCounter--;
			if(mCounter==0) {
				callback.onHandleTimeout();
			} else {
				callback.onSetProgress(1200-mCounter);
				mHandler.postDelayed(this, 50);
			}
		}
	}
	
	public void stop() {
		mHandler.removeCallbacks(this);
	}

	public void start() {
		mCounter = 1201; //60 seconds: 1200 ticks of 50 ms + safety
		mHandler.post(this);
	}

	interface Callback {
		void onHandleTimeout();

		void onSetProgress(int progress);
	}
}
