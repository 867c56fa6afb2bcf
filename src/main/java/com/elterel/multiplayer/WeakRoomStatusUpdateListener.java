/*
 * Forwards room status callbacks to a MultiplayerActivity held only through a weak reference, so
 * the listener does not keep the activity alive. Connecting and disconnecting go to the matching
 * activity methods, and the three peer changes all become updateRoom with the room, dropping the
 * participant list. Once the activity has been collected, each callback does nothing.
 */
package com.elterel.multiplayer;

import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class WeakRoomStatusUpdateListener implements RoomStatusUpdateListener {
	private final WeakReference<MultiplayerActivity<?, ?>> mActivityRef;

	public WeakRoomStatusUpdateListener(MultiplayerActivity<?, ?> activity) {
		mActivityRef = new WeakReference<MultiplayerActivity<?, ?>>(activity);
	}

	@Override
	public void onConnectedToRoom(Room room) {
		// Read into a local once, so the reference cannot be cleared between the null check and
		// the call.
		MultiplayerActivity<?, ?> activity = mActivityRef.get();
		if (activity != null) {
			activity.onConnectedToRoom(room);
		}
	}

	@Override
	public void onDisconnectedFromRoom(Room room) {
		MultiplayerActivity<?, ?> activity = mActivityRef.get();
		if (activity != null) {
			activity.onDisconnectedFromRoom(room);
		}
	}

	@Override
	public void onPeersConnected(Room room, List<String> participantIds) {
		updateRoom(room);
	}

	@Override
	public void onPeerLeft(Room room, List<String> participantIds) {
		updateRoom(room);
	}

	@Override
	public void onPeersDisconnected(Room room, List<String> participantIds) {
		updateRoom(room);
	}

	private void updateRoom(Room room) {
		MultiplayerActivity<?, ?> activity = mActivityRef.get();
		if (activity != null) {
			activity.updateRoom(room);
		}
	}
}
