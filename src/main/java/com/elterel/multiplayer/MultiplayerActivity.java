/*
 * Drives a real-time Google Play Games session from sign-in until the player leaves the room.
 * After sign-in it accepts a pending invitation, starts an automatched quick game or shows the
 * opponent picker, then creates or joins a room with listeners built on this activity. The waiting
 * room's result starts the game, which hands the room to a MultiplayerGameHelper built around the
 * subclass's GameController. Until that helper exists, room updates are kept in mRoom and incoming
 * messages are reposted on the handler; after that, both go to the helper. Leaving asks the
 * service to leave, and onLeftRoom finishes the activity for the game's room.
 */
package com.elterel.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.elterel.fenlelia.R;
import com.elterel.multiplayer.api.GameController;
import com.elterel.multiplayer.gplayintegration.BaseGPlayActivity;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;

import java.util.ArrayList;

public abstract class MultiplayerActivity<Game, Command> extends BaseGPlayActivity {

    /**
     * MultiplayerGameHelper also reads this flag to switch its logging.
     */
    static final boolean ENABLE_DEBUG = false;
    static final String TAG = "Multiplayer";
    /**
     * Boolean intent extra; when true, sign-in leads to automatching instead of the opponent
     * picker.
     */
    public static final String EXTRA_QUICK_GAME = "quickGame";

    // Request code of the "select players" UI.
    static final int RC_SELECT_PLAYERS = 4003;

    /**
     * Request code of the waiting room UI, whose result is handled in onActivityResult.
     */
    static final int RC_WAITING_ROOM = 4002;

    /**
     * Intent extra that is read when the base class reports no invitation id.
     */
    public static final String EXTRA_INVITATION_ID = "invitation_id";

    /**
     * Latest room seen before the game starts; startGame passes it to the helper.
     */
    private Room mRoom;
    /**
     * Null until startGame, and null again after onLeftRoom for its room. Whether it is set
     * decides if room events and messages are held back or forwarded.
     */
    private MultiplayerGameHelper<Game, Command> mGame;

    /**
     * Created in onCreate, so its posts run on the main thread. onDestroy clears it.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableDebugLog(ENABLE_DEBUG, TAG);
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    protected void onSignInFailed() {
        Log.d(TAG, "Sign-in failed.");
        Toast.makeText(this, R.string.failed_to_login_into_google_games, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onSignInSucceeded() {
        Log.d(TAG, "Sign-in succeeded.");
        // Records in private preferences that sign-in has succeeded.
        getSharedPreferences("multiplayer", MODE_PRIVATE).edit().putBoolean("registered", true).apply();
        // A pending invitation takes priority over both the quick game and the picker.
        if (getInvitationId() != null) {
            acceptInviteToRoom(getInvitationId());
            return;
        }
        if (getIntent().getBooleanExtra(EXTRA_QUICK_GAME, false)) {
            startQuickGame();
        } else {
            invitePlayers();
        }
    }

    @Override
    protected String getInvitationId() {
        String id = super.getInvitationId();
        if (id == null) {
            id = getIntent().getStringExtra(EXTRA_INVITATION_ID);
        }
        return id;
    }

    private void invitePlayers() {
        // show list of invitable players
        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), 1, 1);
        // The picker allows exactly one opponent (minimum and maximum both 1), and its result
        // comes back under RC_SELECT_PLAYERS.
        startActivityForResult(intent, RC_SELECT_PLAYERS);
    }

    void acceptInviteToRoom(String invId) {
        // accept the invitation
        Log.d(TAG, "Accepting invitation: " + invId);
        // The message listener holds this activity only through a weak reference, so the room
        // configuration does not keep the activity alive.
        RoomConfig.Builder roomConfigBuilder = RoomConfig.builder(new WeakRoomUpdateListener(this));
        roomConfigBuilder.setInvitationIdToAccept(invId)
                .setMessageReceivedListener(new WeakRealTimeMessageReceivedListener(this))
                .setRoomStatusUpdateListener(new WeakRoomStatusUpdateListener(this));
        // The screen stays on from the join request until leaveRoom or onDestroy clears the flag.
        keepScreenOn();
        Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "**** got onStop");

        // if we're in a room, leave it.
        leaveRoom();

        // stop trying to keep the screen on
        stopKeepingScreenOn();

        showSpinner();
        // Drops any message reposts still queued by onRealTimeMessageReceived, so they do not run
        // after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (getGameHelper().isConnecting()) {
            showSpinner();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent e) {
        // During a game, back leaves the room instead of closing at once; the activity finishes
        // later in onLeftRoom.
        if (keyCode == KeyEvent.KEYCODE_BACK && mGame != null) {
            leaveRoom();
            return true;
        }
        return super.onKeyDown(keyCode, e);
    }

    public void leaveRoom() {
        try {
            Log.d(TAG, "Leaving room.");
            stopKeepingScreenOn();
            // With a room id, the service is asked to leave and the spinner shows until onLeftRoom
            // finishes the activity. Without a game or room id there is nothing to leave, so the
            // activity finishes at once.
            if (mGame != null && mGame.getRoomId() != null) {
                Games.RealTimeMultiplayer.leave(getApiClient(), new WeakRoomUpdateListener(this), mGame.getRoomId());
                showSpinner();
            } else {
                finish();
            }
        } catch (Exception e) {
            // Any failure while leaving still closes the activity.
            finish();
        }
    }

    abstract protected GameController<Game, Command> createGameController();

    abstract protected int getGameVariant();

    // Show the waiting room UI to track the progress of other players as they enter the
    // room and get connected.
    void showWaitingRoom(Room room) {
        // minimum number of players required for our game
        // For simplicity, we require everyone to join the game before we start it
        // (this is signaled by Integer.MAX_VALUE).
        int MIN_PLAYERS = Integer.MAX_VALUE;
        Intent i = Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, MIN_PLAYERS);

        // show waiting room UI
        startActivityForResult(i, RC_WAITING_ROOM);
    }

    public void onConnectedToRoom(Room room) {
        Log.d(TAG, "onConnectedToRoom.");

        // Before the game exists, the room is only stored for startGame. After that, the helper
        // takes it and resets its cached ids.
        if (mGame == null) {
            mRoom = room;
        } else {
            mGame.setRoom(room);
        }
    }

    public void onDisconnectedFromRoom(Room room) {
        updateRoom(room);
    }

    abstract protected void showSpinner();

    // Shows an error message and closes the activity.
    void showGameError() {
        Toast.makeText(this, R.string.error_occured_please_try_again_later, Toast.LENGTH_LONG).show();
        finish();
    }

    void updateRoom(Room room) {
        if (mGame == null) {
            mRoom = room;
        } else {
            mGame.updateRoom(room);
        }
    }

    void startGame() {
        // Without a recorded room there is nothing to play in, so the room is left.
        if (mRoom == null) {
            leaveRoom();
            return;
        }
        mGame = new MultiplayerGameHelper<>(getApiClient(), createGameController());
        // setRoom must come before start, because setRoom builds the helper's player list and
        // start hands that list to the roll for the first player.
        mGame.setRoom(mRoom);
        mGame.start();
    }

    void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void stopKeepingScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onRealTimeMessageReceived(final RealTimeMessage realTimeMessage) {
        // A message that arrives before startGame, such as a peer's roll, is reposted to the
        // handler and retried on each later pass until the helper exists.
        if (mGame == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRealTimeMessageReceived(realTimeMessage);
                }
            });
        } else {
            mGame.onRealTimeMessageReceived(realTimeMessage);
        }
    }


    public void onRoomCreated(int statusCode, Room room) {
        Log.d(TAG, "onRoomCreated(" + statusCode + ", " + room + ")");
        // Any status other than STATUS_OK shows an error and closes the activity.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
            showGameError();
            return;
        }

        // show the waiting room UI
        showWaitingRoom(room);
    }

    public void onRoomConnected(int statusCode, Room room) {
        Log.d(TAG, "onRoomConnected(" + statusCode + ", " + room + ")");
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
            showGameError();
            return;
        }
        // Sends the connected room's state to the stored room or to the running helper.
        updateRoom(room);
    }

    /**
     * The joining side also passes through the waiting room UI before the game starts.
     */
    public void onJoinedRoom(int statusCode, Room room) {
        Log.d(TAG, "onJoinedRoom(" + statusCode + ", " + room + ")");
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomConnected, status " + statusCode);
            showGameError();
            return;
        }
        // show the waiting room UI
        showWaitingRoom(room);
    }

    public void onLeftRoom(int statusCode, String roomId) {
        // Callbacks for any other room, or that come before a game exists, are ignored.
        if (mGame != null && roomId.equals(mGame.getRoomId())) {
            mGame = null;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        switch (requestCode) {
            case RC_SELECT_PLAYERS:
                // we got the result from the "select players" UI -- ready to create the room
                handleSelectPlayersResult(responseCode, intent);
                break;
            // Both RESULT_OK and a response equal to the request code 4002 start the game. Every
            // other result leaves the room, with a toast for a sign-in failure or an unknown
            // result.
            case RC_WAITING_ROOM:
                // we got the result from the "waiting room" UI.
                if (responseCode == Activity.RESULT_OK || responseCode == requestCode) {
                    // ready to start playing
                    Log.d(TAG, "Starting game (waiting room returned OK).");
                    startGame();
                } else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    // player indicated that they want to leave the room
                    Log.d(TAG, "Leaving room (result is RESULT_LEFT_ROOM).");
                    leaveRoom();
                } else if (responseCode == Activity.RESULT_CANCELED) {
                    // Dialog was cancelled (user pressed back key, for instance). In our game,
                    // this means leaving the room too.
                    Log.d(TAG, "Leaving room (result is RESULT_CANCELED).");
                    leaveRoom();
                } else if (responseCode == GamesActivityResultCodes.RESULT_SIGN_IN_FAILED) {
                    showToast(R.string.failed_to_login_into_google_games);
                    leaveRoom();
                } else {
                    Log.d(TAG, "Leaving room (result is not OK)");
                    showToast(R.string.error_occured_please_try_again_later);
                    leaveRoom();
                }
                break;
        }
    }

    private void handleSelectPlayersResult(int responseCode, Intent intent) {
        // Because && binds tighter than ||, this leaves when the response is neither RESULT_OK nor
        // RC_SELECT_PLAYERS, or when there is no intent at all.
        if (responseCode != Activity.RESULT_OK && responseCode != RC_SELECT_PLAYERS || intent == null) {
            leaveRoom();
            return;
        }

        // get the invitee list
        final ArrayList<String> invitees = intent.getStringArrayListExtra("players");

        // get automatch criteria
        Bundle autoMatchCriteria = null;
        // Both limits default to 0. Automatch criteria are built only when either limit is
        // positive, so a pure invitation creates a room without them.
        int minAutoMatchPlayers = intent.getIntExtra("min_automatch_players", 0);
        int maxAutoMatchPlayers = intent.getIntExtra("max_automatch_players", 0);

        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            // The third argument, 0, is the exclusive bit mask, so no role exclusion applies.
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            Log.d(TAG, "Automatch criteria: " + autoMatchCriteria);
        }

        // create the room
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(new WeakRoomUpdateListener(this));
        rtmConfigBuilder.addPlayersToInvite(invitees);
        rtmConfigBuilder.setMessageReceivedListener(new WeakRealTimeMessageReceivedListener(this));
        rtmConfigBuilder.setRoomStatusUpdateListener(new WeakRoomStatusUpdateListener(this));
        if (autoMatchCriteria != null) {
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        try {
            // If setting the subclass's variant throws UnsupportedOperationException, its message
            // is shown and the activity closes without creating a room.
            rtmConfigBuilder.setVariant(getGameVariant());
        } catch (UnsupportedOperationException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        keepScreenOn();
        Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
    }

    /**
     * Unlike invitePlayers, no picker is shown; the service matches exactly one opponent.
     */
    void startQuickGame() {
        // quick-start a game with 1 randomly selected opponent.
        final int MIN_OPPONENTS = 1, MAX_OPPONENTS = 1;
        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(MIN_OPPONENTS, MAX_OPPONENTS, 0);
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(new WeakRoomUpdateListener(this));
        rtmConfigBuilder.setMessageReceivedListener(new WeakRealTimeMessageReceivedListener(this));
        rtmConfigBuilder.setRoomStatusUpdateListener(new WeakRoomStatusUpdateListener(this));
        rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        try {
            rtmConfigBuilder.setVariant(getGameVariant());
        } catch (UnsupportedOperationException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        keepScreenOn();
        Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
    }

}
