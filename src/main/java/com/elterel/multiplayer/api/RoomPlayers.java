/*
 * Links the room's players, in the order given, into a circular singly linked ring through
 * Player.next and answers turn-order queries on it. Most traversals start at the local player and
 * stop on getting back to it, so the ring must be closed and mMyPlayer set before any query. In
 * the participant-based constructor the creator is known only after setCreator.
 */
package com.elterel.multiplayer.api;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

public class RoomPlayers {
	private final int mSize;
	private Player mMyPlayer;
	private Player mCreator;

	/**
	 * The local player is the participant whose id equals myPlayerId. With no match, mMyPlayer
	 * stays null and the traversals fail, and an empty list fails at last.next.
	 */
	public RoomPlayers(String myPlayerId, ArrayList<Participant> participants) {
		mSize = participants.size();
		Player last = null, first = null;
		for (Participant p : participants) {
			Player player = new Player(p.getParticipantId(), p.getDisplayName());
			player.connected = p.isConnectedToRoom();
			if (last != null) {
				last.next = player;
			}
			last = player;
			if (player.id.equals(myPlayerId)) {
				mMyPlayer = player;
			}
			if (first == null) {
				first = player;
			}
		}
		last.next = first;
	}

	/**
	 * Builds a ring from names alone: each name is both id and display name, all players start
	 * connected, and the first name is both the local player and the creator.
	 */
	public RoomPlayers(String... players) {
		int size = 0;
		Player last = null, first = null;
		for (String p : players) {
			Player player = new Player(p, p);
			player.connected = true;
			if (last != null) {
				last.next = player;
			}
			last = player;
			if (first == null) {
				first = player;
				mMyPlayer = player;
			}
			size++;
		}
		last.next = first;
		mSize = size;
		mCreator = mMyPlayer;
	}

	public void setCreator(String creatorId) {
		mCreator = getPlayer(creatorId);
	}

	public Player getCreator() {
		return mCreator;
	}

	public Player getMyPlayer() {
		return mMyPlayer;
	}

	public Player getNextOf(Player player) {
		return player.next;
	}

	public int getSize() {
		return mSize;
	}

	public int getConnectedCount() {
		int result = 0;
		Player p = mMyPlayer;
		do {
			if (p.connected) {
				result++;
			}
			p = p.next;
		} while (p != mMyPlayer);
		return result;
	}

	public Player getPlayer(String playerId) {
		Player p = mMyPlayer;
		do {
			if (p.id.equals(playerId)) {
				return p;
			}
			p = p.next;
		} while (p != mMyPlayer);
		// Reached after one full lap with no match, so an unknown id never returns null.
		throw new IllegalArgumentException("No player: " + playerId);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		Player p = mMyPlayer;
		do {
			result.append(p);
			result.append(' ');
			p = p.next;
		} while (p != mMyPlayer);
		return result.toString();
	}

	/**
	 * Walks once round the ring from startWith. For example, ring A, B, C with startWith B gives
	 * [B, C, A].
	 */
	public List<Player> listFrom(Player startWith) {
		ArrayList<Player> result = new ArrayList<Player>();
		Player i = startWith;
		do {
			result.add(i);
			i = i.next;
		} while (i != startWith);
		return result;
	}

	public Player getNextOfMy() {
		return getNextOf(getMyPlayer());
	}
}
