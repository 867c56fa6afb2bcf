/*
 * Builds an Intent aimed at another activity class and launches it from the owning activity, with
 * or without a request code. Subclasses add extras in onPrepareIntent, which runs just before each
 * launch.
 */
package com.elterel.util;

import android.app.Activity;
import android.content.Intent;

public abstract class ActivityStartIntentWrapper {
	
	private final Activity mActivity;
	protected final Intent mIntent;
	
	protected ActivityStartIntentWrapper(Activity activity, Class<? extends Activity> toActivityClass) {
		mActivity = activity;
		mIntent = new Intent(mActivity, toActivityClass);
	}
	
	public ActivityStartIntentWrapper(Intent intent) {
		mActivity = null;
		mIntent = intent;
	}
	
	public void execute(int requestCode) {
		internalExecute(requestCode, true);
	}
	
	public void execute() {
		internalExecute(0, false);
	}

	private void internalExecute(int requestCode, boolean forResult) {
		// Wrappers built from an existing Intent have no activity, so they can only be read, not
		// launched.
		if (mActivity == null) {
			throw new IllegalStateException("This ActivityIntentWrapper was created only as a "
					+ "wrapper for existing intent of activity");
		}
		onPrepareIntent();
		if (!forResult) {
			mActivity.startActivity(mIntent);
		} else {
			mActivity.startActivityForResult(mIntent, requestCode);
		}
	}

	protected void onPrepareIntent() {
		// empty implementation
	}
}
