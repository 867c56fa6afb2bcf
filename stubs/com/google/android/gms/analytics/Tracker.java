// Stand-in for Google Analytics' tracker, which can't be had here: it keeps its settings and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private final String mTrackingId;
    private boolean mAutoActivityTracking;

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        mAutoActivityTracking = enabled;
    }

    public void send(Map<String, String> hit) {
    }
}
