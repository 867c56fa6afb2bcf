// Stand-in for Play Games' room configuration, which can't be had here.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public class RoomConfig {
    private static final String MIN_AUTOMATCH = "min_automatch_players";
    private static final String MAX_AUTOMATCH = "max_automatch_players";

    final RoomUpdateListener roomUpdateListener;
    final RoomStatusUpdateListener roomStatusUpdateListener;
    final RealTimeMessageReceivedListener messageReceivedListener;
    final String invitationId;
    final ArrayList<String> invitees;
    final int maxAutoMatchPlayers;
    final int variant;

    private RoomConfig(Builder builder) {
        roomUpdateListener = builder.mRoomUpdateListener;
        roomStatusUpdateListener = builder.mRoomStatusUpdateListener;
        messageReceivedListener = builder.mMessageReceivedListener;
        invitationId = builder.mInvitationId;
        invitees = builder.mInvitees;
        // Only the maximum is read, so the minimum and the bit mask in the criteria take no part
        // in matching here, though the real service matches on them.
        maxAutoMatchPlayers = builder.mAutoMatchCriteria == null ? 0 : builder.mAutoMatchCriteria.getInt(MAX_AUTOMATCH);
        variant = builder.mVariant;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt(MIN_AUTOMATCH, minAutoMatchPlayers);
        criteria.putInt(MAX_AUTOMATCH, maxAutoMatchPlayers);
        // The exclusive bit mask is dropped here, unlike the real criteria, which carry it.
        return criteria;
    }

    public static final class Builder {
        private final RoomUpdateListener mRoomUpdateListener;
        private RoomStatusUpdateListener mRoomStatusUpdateListener;
        private RealTimeMessageReceivedListener mMessageReceivedListener;
        private String mInvitationId;
        private final ArrayList<String> mInvitees = new ArrayList<>();
        private Bundle mAutoMatchCriteria;
        private int mVariant = -1;

        private Builder(RoomUpdateListener listener) {
            mRoomUpdateListener = listener;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            mInvitationId = invitationId;
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            mMessageReceivedListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            mRoomStatusUpdateListener = listener;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            if (playerIds != null) mInvitees.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
            mAutoMatchCriteria = autoMatchCriteria;
            return this;
        }

        public Builder setVariant(int variant) {
            mVariant = variant;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
