/*
 * Forwards the four room lifecycle callbacks to a MultiplayerActivity that is held only through a
 * WeakReference, so registering this listener does not keep the activity reachable. Each callback
 * fetches the referent afresh. Once the activity has been collected, the callback drops the event
 * silently instead of failing.
 */
package com.elterel.multiplayer;

import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.lang.ref.WeakReference;

public class WeakRoomUpdateListener implements RoomUpdateListener {
	/**
	 * The garbage collector clears this once nothing else references the activity, so every
	 * callback below checks for null first.
	 */
	private final WeakReference<MultiplayerActivity<?, ?>> mActivityRef;

	public WeakRoomUpdateListener(MultiplayerActivity<?, ?> activity) {
		mActivityRef = new WeakReference<MultiplayerActivity<?, ?>>(activity);
	}

	@Override
	public void onJoinedRoom(int statusCode, Room room) {
		MultiplayerActivity<?, ?> activity = mActivityRef.get();
		if (activity != null) {
			activity.onJoinedRoom(statusCode, room);
		}
	}

	@Override
	public void onLeftRoom(int statusCode, String roomId) {
		MultiplayerActivity<?, ?> activity = mActivityRef.get();
		if (activity != null) {
			activity.onLeftRoom(statusCode, roomId);
		}
	}

	@Override
	public void onRoomConnected(int statusCode, Room room) {
		MultiplayerActivity<?, ?> activity = mActivityRef.get();
		if (activity != null) {
			activity.onRoomConnected(statusCode, room);
		}
	}

	@Override
	public void onRoomCreated(int statusCode, Room room) {
		MultiplayerActivity<?, ?> activity = mActivityRef.get();
		if (activity != null) {
			activity.onRoomCreated(statusCode, room);
		}
	}
}
