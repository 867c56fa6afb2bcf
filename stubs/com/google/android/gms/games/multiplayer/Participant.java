// Stand-in for a Play Games room participant, which can't be had here: a snapshot of one member.
package com.google.android.gms.games.multiplayer;

public class Participant {
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;

    private final String mParticipantId;
    private final String mDisplayName;
    private final int mStatus;
    private final boolean mConnectedToRoom;

    /**
     * Constructed directly here, whereas the real Participant is an interface read from a Room.
     */
    public Participant(String participantId, String displayName, int status, boolean connectedToRoom) {
        mParticipantId = participantId;
        mDisplayName = displayName;
        mStatus = status;
        mConnectedToRoom = connectedToRoom;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean isConnectedToRoom() {
        return mConnectedToRoom;
    }
}
