/*
 * Passes real-time messages to a MultiplayerActivity held only through a weak reference, so the
 * room's listener does not keep the activity from being collected. Once the activity is collected,
 * messages are dropped.
 */
package com.elterel.multiplayer;

import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;

import java.lang.ref.WeakReference;

public class WeakRealTimeMessageReceivedListener implements RealTimeMessageReceivedListener {

    private final WeakReference<MultiplayerActivity<?, ?>> mActivityRef;

    public WeakRealTimeMessageReceivedListener(MultiplayerActivity<?, ?> activity) {
        mActivityRef = new WeakReference<MultiplayerActivity<?, ?>>(activity);
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
        MultiplayerActivity<?, ?> activity = mActivityRef.get();
        if (activity != null) {
            activity.onRealTimeMessageReceived(rtm);
        }
    }
}
