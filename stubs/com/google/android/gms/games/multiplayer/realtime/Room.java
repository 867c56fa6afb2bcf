// Stand-in for a Play Games room, which can't be had here: a snapshot of a room of the in-process server.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
    private final String mRoomId;
    private final ArrayList<Participant> mParticipants;

    Room(String roomId, ArrayList<Participant> participants) {
        mRoomId = roomId;
        mParticipants = participants;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public ArrayList<Participant> getParticipants() {
        return mParticipants;
    }

    /** The participant id of the given player in this room; players and participants share ids here. */
    public String getParticipantId(String playerId) {
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(playerId)) return playerId;
        }
        return null;
    }

    @Override
    public String toString() {
        return mRoomId;
    }
}
