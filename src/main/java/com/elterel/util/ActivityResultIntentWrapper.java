/*
 * Wraps a result Intent, either new and empty or passed in, for subclasses to fill or read.
 */
package com.elterel.util;

import android.content.Intent;

public class ActivityResultIntentWrapper {

	protected final Intent mIntent;

	public ActivityResultIntentWrapper() {
		mIntent = new Intent();
	}
	
	public ActivityResultIntentWrapper(Intent intent) {
		mIntent = intent;
	}
	
	public Intent getIntent() {
		return mIntent;
	}
}
