/*
 * Relays sign-in success and failure to a BaseGPlayActivity held through a WeakReference. Once the
 * activity has been collected, the callback is dropped, so the helper never keeps it reachable.
 */
package com.elterel.multiplayer.gplayintegration;

import java.lang.ref.WeakReference;

class WeakGameHelperListener implements GameHelper.GameHelperListener {
	private final WeakReference<BaseGPlayActivity> mActivityRef;

	WeakGameHelperListener(BaseGPlayActivity activity) {
		mActivityRef = new WeakReference<BaseGPlayActivity>(activity);
	}

	@Override
	public void onSignInFailed() {
		BaseGPlayActivity activity = mActivityRef.get();
		if (activity != null) {
			activity.onSignInFailed();
		}
	}

	@Override
	public void onSignInSucceeded() {
		BaseGPlayActivity activity = mActivityRef.get();
		if (activity != null) {
			activity.onSignInSucceeded();
		}
	}
}
