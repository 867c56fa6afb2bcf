package com.elterel.multiplayer.api;

/**
 * A member of the room. Players are equal by id, so both peers key their maps the same way.
 */
public class Player {
	public final String id;
	private final String mDisplayName;
	public boolean connected;
	public Player next;

	public Player(String id, String displayName) {
		this.id = id;
		mDisplayName = displayName;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Player && id.equals(((Player) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return mDisplayName;
	}
}
