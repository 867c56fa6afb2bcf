/*
 * Builds analytics event hits and sends them through the application-wide analytics object,
 * reached through the single shared instance from getTracker.
 */
package com.elterel.analytics;

import com.elterel.application.AbstractApplication;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Sends events through the application's analytics tracker.
 */
public final class EasyTracker {

	private static final EasyTracker sInstance = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getTracker() {
		return sInstance;
	}

	public void sendEvent(String category, String action, String label, Long value) {
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
				.setCategory(category).setAction(action).setLabel(label);
		// A null value leaves the hit without a value; the two-argument overload passes null for
		// both label and value.
		if (value != null)
			builder.setValue(value);
		AbstractApplication.getAnalytics().send(builder.build());
	}

	public void sendEvent(String category, String action) {
		sendEvent(category, action, null, null);
	}
}
