/*
 * Runs one networked game over a Google Play Games real-time room once the activity has started
 * it. setRoom caches the room id, the participants and this player's participant id, and
 * updateRoom keeps a RoomPlayers list whose connection changes are reported to the GameController.
 * start rolls for the first player through a ConquerForStarterHelper, and the winner creates the
 * game and broadcasts it. Each message is an object stream whose first int names the command,
 * followed by a game, two player ids and a command, or a roll. Local turns and completion are
 * applied here first and then sent to every other joined participant.
 */
package com.elterel.multiplayer;

import android.util.Log;

import com.elterel.multiplayer.api.GameController;
import com.elterel.multiplayer.api.Player;
import com.elterel.multiplayer.api.RoomPlayers;
import com.elterel.multiplayer.api.TurnCompletedListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class MultiplayerGameHelper<Game, Command> implements RealTimeMessageReceivedListener, TurnCompletedListener<Game, Command> {

    private static final String TAG = "MultiplayerGame";
    private static final boolean LOG = MultiplayerActivity.ENABLE_DEBUG;

    /**
     * Command ids, written as the first int of every message and dispatched in handleCommand.
     */
    private static final int COMMAND_CONQUER_FOR_STARTER = 1;

    private static final int COMMAND_INITIAL_STATE = 2;

    private static final int COMMAND_GAME_COMPLETED = 3;

    private static final int COMMAND_NEXT_TURN = 4;

    private final GameController<Game, Command> mGameController;
    private final GoogleApiClient mApiClient;

    /**
     * Null until the initial state is created or received; each turn completion replaces it.
     */
    private Game mGame;

    String mRoomId = null;
    ArrayList<Participant> mParticipants = null;
    String mMyId = null;
    /**
     * Created on the first updateRoom that has participants, and reused after that.
     */
    private RoomPlayers mRoomPlayers;

    /**
     * Exists only while the first player is being decided. It is cleared once a result is chosen,
     * so later rolls are ignored.
     */
    private ConquerForStarterHelper mConquerForStarterHelper;

    /**
     * Makes the controller's handleGameCompleted run at most once, whether completion comes from a
     * peer, from this player or from too few connected players.
     */
    private boolean mCompletedGame = false;

    public MultiplayerGameHelper(GoogleApiClient apiClient, GameController<Game, Command> gameController) {
        mApiClient = apiClient;
        mGameController = gameController;
    }

    public void setRoom(Room room) {
        if (room != null) {
            mRoomId = room.getRoomId();
            mParticipants = room.getParticipants();
            // Maps the signed-in player's id to this player's participant id in the room, which
            // other methods compare with sender and next-player ids.
            mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(mApiClient));
            // The room just stored passes the room id check in updateRoom.
            updateRoom(room);
        }
    }

    public String getRoomId() {
        return mRoomId;
    }

    public void updateRoom(Room room) {
        // A null room skips the check and reuses the cached participants.
        if (room != null && !room.getRoomId().equals(mRoomId)) {
            return; // ignore updates of other rooms
        }
        if (room != null) {
            mParticipants = room.getParticipants();
        }
        if (LOG) {
            Log.d(TAG, getClass().getSimpleName() + ".updateRoom start");
        }

        if (mParticipants != null) {

            if (mRoomPlayers == null) {
                mRoomPlayers = createRoomPlayers();
            }
            for (Participant p : mParticipants) {

                Player player = mRoomPlayers.getPlayer(p.getParticipantId());
                // The left side reads the old flag before the assignment stores the new one, so
                // the controller hears of each change in either direction. For example, old true
                // and new false gives true != false.
                if (player.connected != (player.connected = p.isConnectedToRoom())) {
                    mGameController.handlePlayerLeavedGame(mGame, player, mRoomPlayers);
                }
            }
        }

        // With fewer than two connected players the game cannot go on, so it completes, and only
        // once.
        if (mRoomPlayers.getConnectedCount() < 2 && !mCompletedGame) {
            mCompletedGame = true;
            mGameController.handleGameCompleted(mGame);
        }

        // A player who disconnects may be the last one whose roll was awaited, so the roll is
        // checked again.
        if (mConquerForStarterHelper != null) {
            mConquerForStarterHelper.updateRoom();
        }

        if (LOG) {
            Log.d(TAG, getClass().getSimpleName() + ".updateRoom end");
        }
    }

    /**
     * Layout: the command int, then the game if it is not null, then startFrom as a string object
     * if it is not null. The receiver reads a game only for COMMAND_INITIAL_STATE.
     */
    void broadcastGameState(int commandType, Game game, String startFrom) {

        byte[] data;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(baos);
            output.writeInt(commandType);
            if (game != null) {
                mGameController.writeGame(game, output);
            }
            if (startFrom != null) {
                output.writeObject(startFrom);
            }
            output.close();
            data = baos.toByteArray();
        } catch (Exception e) {
            // Any failure while serialising is rethrown unchecked.
            throw new RuntimeException("WTF!!!", e);
        }

        broadcastByteArray(data);
    }

    /**
     * Layout read back for COMMAND_NEXT_TURN: the command int, the acting player's id, the next
     * player's id, then the command written by the controller.
     */
    void broadcastGameState(int commandType, String currentPlayer, String nextPlayer, Command command) {

        byte[] data;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream output = new ObjectOutputStream(baos);
            output.writeInt(commandType);
            output.writeObject(currentPlayer);
            output.writeObject(nextPlayer);
            mGameController.writeCommand(command, output);
            output.close();
            data = baos.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("WTF!!!", e);
        }

        broadcastByteArray(data);
    }

    void broadcastByteArray(byte[] data) {

        if (LOG) {
            Log.d(TAG, getClass().getSimpleName() + ".broadcastByteArray start " + data.length);
        }

        // Sends one reliable message per participant, skipping this player and anyone whose status
        // is not STATUS_JOINED. The null callback asks for no delivery report.
        for (Participant p : mParticipants) {
            if (LOG) {
                Log.d(TAG, getClass().getSimpleName() + ".broadcastByteArray, sending to " + p.getParticipantId());
            }
            if (!p.getParticipantId().equals(mMyId)) {
                if (p.getStatus() != Participant.STATUS_JOINED) {
                    continue;
                }

                Games.RealTimeMultiplayer.sendReliableMessage(mApiClient, null, data,
                        mRoomId, p.getParticipantId());
            }
        }
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
        byte[] buf = rtm.getMessageData();
        String sender = rtm.getSenderParticipantId();

        ByteArrayInputStream bais = new ByteArrayInputStream(buf);
        try {
            ObjectInputStream input = new ObjectInputStream(bais) {
                // A peer's bytes may name any class; the protocol sends no object but strings.
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not a class of the protocol");
                    }
                    return super.resolveClass(desc);
                }
            };

            // The first int selects the command, and handleCommand reads the rest of the stream
            // for it.
            handleCommand(input.readInt(), input, sender);
            input.close();
        } catch (Exception e) {
            // A malformed or unexpected message is dropped.
            Log.w(TAG, "Dropped a bad message from " + sender, e);
        }
    }

    private void handleCommand(int commandType, ObjectInputStream input, String sender) throws IOException, ClassNotFoundException {
        // Unknown command ids are ignored.
        switch (commandType) {
            case COMMAND_INITIAL_STATE: {
                initialGameCommand(mGameController.readGame(input), sender);
                break;
            }
            case COMMAND_NEXT_TURN: {
                nextTurnCommand((String) input.readObject(), (String) input.readObject(), mGameController.readCommand(input));
                break;
            }
            case COMMAND_GAME_COMPLETED: {
                gameCompletedCommand();
                break;
            }
            case COMMAND_CONQUER_FOR_STARTER: {
                // Rolls that arrive while no decision is running are discarded.
                if (mConquerForStarterHelper != null) {
                    mConquerForStarterHelper.handleCommand(input.readInt(), sender);
                }
                break;
            }
        }
    }

    private void nextTurnCommand(String playerId, String nextPlayerId, Command command) {
        if (LOG) {
            Log.d(TAG, getClass().getSimpleName() + ".nextTurnCommand start");
        }
        // The command is applied for the acting player before the turn passes to this player or is
        // shown as waiting for the next player.
        mGameController.handleCommand(mGame, command, mRoomPlayers.getPlayer(playerId));

        if (mMyId.equals(nextPlayerId)) {
            mGameController.handleOurTurn(mGame, this);
        } else {
            mGameController.handleWaitingOthersTurn(mGame, mRoomPlayers.getPlayer(nextPlayerId));
        }
        if (LOG) {
            Log.d(TAG, getClass().getSimpleName() + ".nextTurnCommand end");
        }
    }

    private void gameCompletedCommand() {
        if (!mCompletedGame) {
            mCompletedGame = true;
            mGameController.handleGameCompleted(mGame);
        }
    }

    private void initialGameCommand(Game game, String sender) {
        if (LOG) {
            Log.d(TAG, getClass().getSimpleName() + ".initialGameCommand start");
        }
        mGame = game;
        // The sender of the initial state is recorded as the room's creator, and initGame then
        // returns the player who moves first.
        mRoomPlayers.setCreator(sender);
        Player firstTurnPlayer = mGameController.initGame(mGame, mRoomPlayers);
        if (firstTurnPlayer.id.equals(mMyId)) {
            mGameController.handleOurTurn(mGame, this);
        } else {
            mGameController.handleWaitingOthersTurn(mGame, firstTurnPlayer);
        }
        if (LOG) {
            Log.d(TAG, getClass().getSimpleName() + ".initialGameCommand end");
        }
    }

    public void start() {
        if (LOG) {
            Log.d(TAG, getClass().getSimpleName() + ".start");
        }

        // The anonymous subclass ties the roll to this helper. Rolls go out as broadcasts, and the
        // outcome either creates and sends the game or waits for a peer's COMMAND_INITIAL_STATE.
        mConquerForStarterHelper = new ConquerForStarterHelper(mRoomPlayers) {
            @Override
            protected void broadcastConquerForStarter(int dice) {
                byte[] data;
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream output = new ObjectOutputStream(baos);
                    output.writeInt(COMMAND_CONQUER_FOR_STARTER);
                    output.writeInt(dice);
                    output.close();
                    data = baos.toByteArray();
                } catch (Exception e) {
                    throw new RuntimeException("WTF!!!", e);
                }
                broadcastByteArray(data);
            }

            @Override
            protected void startAsCreator() {
                if (LOG) {
                    Log.d(TAG, getClass().getSimpleName() + ".startAsCreator 1");
                }
                // Cleared first so that rolls still arriving are ignored.
                mConquerForStarterHelper = null;
                Game firstGame = mGameController.createGame();
                if (LOG) {
                    Log.d(TAG, getClass().getSimpleName() + ".startAsCreator 2");
                }
                // The game is broadcast before it is applied locally, so the initial state goes
                // out before any turn message that initialGameCommand may trigger through
                // handleOurTurn.
                broadcastGameState(COMMAND_INITIAL_STATE, firstGame, null);
                if (LOG) {
                    Log.d(TAG, getClass().getSimpleName() + ".startAsCreator 3");
                }
                initialGameCommand(firstGame, mMyId);
                if (LOG) {
                    Log.d(TAG, getClass().getSimpleName() + ".startAsCreator 4");
                }
            }

            @Override
            protected void startAsRegular() {
                // The game arrives later from the winner as COMMAND_INITIAL_STATE.
                mConquerForStarterHelper = null;
            }
        };
        mConquerForStarterHelper.start();
    }


    private RoomPlayers createRoomPlayers() {
        return new RoomPlayers(mMyId, mParticipants);
    }

    // Command Interface
    @Override
    public void handleTurnCompleted(Game game, Command command, Player nextPlayer) {
        // Applied locally with this player as the actor, then sent to peers with the same ids so
        // they apply the same command.
        mGame = game;
        nextTurnCommand(mRoomPlayers.getMyPlayer().id, nextPlayer.id, command);
        broadcastGameState(COMMAND_NEXT_TURN, mMyId /*sender*/, nextPlayer.id, command);
    }

    @Override
    public void handleGameCompleted() {
        // Completed locally first, then announced with a message that holds only the command int.
        gameCompletedCommand();
        broadcastGameState(COMMAND_GAME_COMPLETED, null, null);
    }
}
