// Stand-in for Play Games' real-time multiplayer, which can't be had here: an in-process server
// that matches the clients of this application into rooms and carries their messages, so two
// screens in one process play each other. The select-opponents and waiting-room screens are Play
// Games' own: their intents are plain, and the host answers them with a result.
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class RealTimeMultiplayer {
    public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
    public static final String ACTION_WAITING_ROOM = "com.google.android.gms.games.SHOW_WAITING_ROOM";

    public interface ReliableMessageSentCallback {
    }

    private static final class Member {
        final String playerId;
        final RoomConfig config;
        int status = Participant.STATUS_JOINED;
        boolean connected;

        Member(String playerId, RoomConfig config) {
            this.playerId = playerId;
            this.config = config;
        }
    }

    private static final class ServerRoom {
        final String id;
        final int variant;
        final int size;
        final boolean autoMatch;
        final List<Member> members = new ArrayList<>();

        ServerRoom(String id, int variant, int size, boolean autoMatch) {
            this.id = id;
            this.variant = variant;
            this.size = size;
            this.autoMatch = autoMatch;
        }

        boolean isFull() {
            return members.size() == size;
        }

        Member member(String playerId) {
            for (Member m : members) {
                if (m.playerId.equals(playerId)) return m;
            }
            return null;
        }

        Room snapshot() {
            ArrayList<Participant> participants = new ArrayList<>();
            for (Member m : members) {
                // Participant id and display name both repeat the player id, whereas real
                // participant ids are specific to the room and real names come from the player's
                // profile.
                participants.add(new Participant(m.playerId, m.playerId, m.status, m.connected));
            }
            return new Room(id, participants);
        }
    }

    /** The server's state for each application, so every test's application starts afresh. */
    private static final class Server {
        final List<ServerRoom> rooms = new ArrayList<>();
        final Map<String, ServerRoom> invitations = new HashMap<>();
        final Map<String, String> invitationByPlayer = new HashMap<>();
        int count;
    }

    private static final Map<Context, Server> sServers = new WeakHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private static synchronized Server server(GoogleApiClient client) {
        Server server = sServers.get(client.getContext());
        if (server == null) {
            server = new Server();
            sServers.put(client.getContext(), server);
        }
        return server;
    }

    /** The invitation left for the client's player, handed out once. */
    public static String takeInvitation(GoogleApiClient client) {
        return server(client).invitationByPlayer.remove(client.getPlayerId());
    }

    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
        // The player counts are ignored here, whereas the real intent hands them to the selection
        // screen to bound how many opponents may be picked.
        return new Intent(ACTION_SELECT_OPPONENTS);
    }

    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
        return new Intent(ACTION_WAITING_ROOM);
    }

    public void create(GoogleApiClient client, RoomConfig config) {
        Server server = server(client);
        ServerRoom room = null;
        if (config.invitees.isEmpty()) {
            for (ServerRoom open : server.rooms) {
                if (open.autoMatch && open.variant == config.variant && !open.isFull() && open.size == 1 + config.maxAutoMatchPlayers
                        && open.member(client.getPlayerId()) == null) {
                    room = open;
                    break;
                }
            }
        }
        if (room == null) {
            room = new ServerRoom("room" + (++server.count), config.variant, 1 + config.invitees.size() + config.maxAutoMatchPlayers,
                    config.invitees.isEmpty());
            server.rooms.add(room);
            for (String invitee : config.invitees) {
                String invitationId = "invitation" + (++server.count);
                server.invitations.put(invitationId, room);
                server.invitationByPlayer.put(invitee, invitationId);
            }
        }
        enter(room, client.getPlayerId(), config);
    }

    public void join(GoogleApiClient client, final RoomConfig config) {
        ServerRoom room = server(client).invitations.remove(config.invitationId);
        if (room == null || room.isFull()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    config.roomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_INTERNAL_ERROR, null);
                }
            });
            return;
        }
        enter(room, client.getPlayerId(), config);
    }

    private void enter(final ServerRoom room, String playerId, RoomConfig config) {
        room.members.add(new Member(playerId, config));
        // Creators and joiners hear nothing until the room fills, whereas the real service calls
        // onRoomCreated or onJoinedRoom as soon as the room is made or entered, and only
        // onRoomConnected waits for every peer.
        if (!room.isFull()) return;
        for (Member m : room.members) {
            m.connected = true;
        }
        final Room snapshot = room.snapshot();
        for (int i = 0; i < room.members.size(); i++) {
            final Member m = room.members.get(i);
            final boolean creator = i == 0;
            final List<String> peers = new ArrayList<>();
            for (Member other : room.members) {
                if (other != m) peers.add(other.playerId);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (creator) {
                        m.config.roomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, snapshot);
                    } else {
                        m.config.roomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, snapshot);
                    }
                    m.config.roomStatusUpdateListener.onConnectedToRoom(snapshot);
                    m.config.roomStatusUpdateListener.onPeersConnected(snapshot, peers);
                    m.config.roomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, snapshot);
                }
            });
        }
    }

    public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        Server server = server(client);
        for (ServerRoom room : server.rooms) {
            final Member leaver = room.id.equals(roomId) ? room.member(client.getPlayerId()) : null;
            if (leaver == null) continue;
            if (!room.isFull()) {
                room.members.remove(leaver);
            }
            leaver.status = Participant.STATUS_LEFT;
            leaver.connected = false;
            final Room snapshot = room.snapshot();
            final List<String> left = Collections.singletonList(leaver.playerId);
            for (final Member m : room.members) {
                if (m == leaver || m.status != Participant.STATUS_JOINED) continue;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        m.config.roomStatusUpdateListener.onPeerLeft(snapshot, left);
                        m.config.roomStatusUpdateListener.onPeersDisconnected(snapshot, left);
                    }
                });
            }
            break;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLeftRoom(GamesStatusCodes.STATUS_OK, roomId);
            }
        });
    }

    /** Posts a copy of the data to the recipient's message listener. */
    public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData,
            String roomId, String recipientParticipantId) {
        Server server = server(client);
        for (ServerRoom room : server.rooms) {
            final Member recipient = room.id.equals(roomId) ? room.member(recipientParticipantId) : null;
            if (recipient == null || recipient.status != Participant.STATUS_JOINED) continue;
            final RealTimeMessage message = new RealTimeMessage(client.getPlayerId(), messageData.clone());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    recipient.config.messageReceivedListener.onRealTimeMessageReceived(message);
                }
            });
            // The returned token comes from the counter shared with room and invitation ids, and
            // the callback is never invoked, whereas the real API reports each delivery to
            // onRealTimeMessageSent with that token.
            return ++server.count;
        }
        return -1;
    }
}
