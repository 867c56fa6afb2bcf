/*
 * Bound service that runs game commands off the main thread. Messages reach LocalHandler on the
 * main looper. onHandleMessage filters them by initialization state, and enqueueTask either runs
 * them on a single-thread executor or holds them while paused. Each MessageRunnable calls
 * onHandleAction, which drives FenleliaGame and saves through GameSerializer after state-changing
 * commands. A one-time migration moves an older save to a new location, tracked by a flag in
 * separate preferences.
 */
package com.elterel.fenlelia.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elterel.fenlelia.FenleliaApplication;
import com.elterel.fenlelia.common.AndroidFileSystemHandler;
import com.elterel.fenlelia.service.data.CreateGameData;
import com.elterel.fenlelia.service.messages.MessageUtils;
import com.elterel.fenlelia.service.messages.ServiceCommand;
import com.elterel.fenlelia.service.messages.ServiceCommandType;
import com.elterel.fenlelia.service.messages.ServiceEvent;
import com.elterel.fenlelia.service.messages.ServiceEventType;

import fenlelia.serialization.GameSerializer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class FenleliaService extends Service {
    
    private static final boolean LOG = false;
    
    private static final String TAG = FenleliaService.class.getSimpleName();
    /**
     * The migration flag lives in its own preferences file, apart from the user settings.
     */
    private static final String MIGRATION_PREFERENCES = "game_migration";
    private static final String KEY_MIGRATED = "migrated"; 
    
    /**
     * Pairs a command with its payload so that the pair can run later on the executor thread.
     */
    class MessageRunnable implements Runnable {
        
        private final ServiceCommand<?> mCommand;
        private final Object mData;
        
        public MessageRunnable(ServiceCommand<?> command, Object data) {
            mCommand = command;
            mData = data;
        }

        @Override
        public void run() {
            onHandleAction(mCommand, mData);
        }
    }
    
    static class LocalThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r);
        }
    }

    /**
     * Holds the service weakly, so queued messages do not keep it alive; once the service is
     * collected, messages are dropped.
     */
    static class LocalHandler extends Handler {
        private final WeakReference<FenleliaService> mService;

        LocalHandler(FenleliaService service) {
            super(Looper.getMainLooper());
            mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            FenleliaService service = mService.get();
            if(service != null) {
                // msg.what carries the command as an int, which is mapped back to a
                // ServiceCommand.
                service.onHandleMessage(ServiceCommand.fromInt(msg.what), msg.obj);
            }
        }
    }

    public class LocalBinder extends Binder {
        public FenleliaService getService() {
            return FenleliaService.this;
        }
    }
    
    private final IBinder mBinder = new LocalBinder();

    private FenleliaGame mGame;
    private GameSerializer mGameSerializer;
    
    /**
     * Created in onCreate and handed to MessageUtils on bind; set to null again in onDestroy.
     */
    private Handler mExecutionHandler;
    /**
     * A single thread runs every game command in order, which gives FenleliaGame its
     * one-operation-at-a-time guarantee.
     */
    private final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor(new LocalThreadFactory());
    /**
     * Tasks that arrive while paused wait here and run in arrival order on resume.
     */
    private final LinkedList<MessageRunnable> mPostponedTasks = new LinkedList<>();
    private boolean mPaused;
    
    /**
     * Filled by setStopEvents and passed to each game made in createGame.
     */
    private final Set<ServiceEventType> mStopEvents = EnumSet.noneOf(ServiceEventType.class);
    
    /**
     * Stays false from INIT_GAME or CREATE_GAME until INIT_GAME_FINISHED arrives; while false,
     * every other command is dropped.
     */
    private boolean mInitialized;
    
    @Override
    public IBinder onBind(Intent intent) {
        MessageUtils.setExecuteHandler(mExecutionHandler);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        MessageUtils.setExecuteHandler(null);
        // Returning false means onRebind is not called on a later bind.
        return false;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mExecutionHandler = new LocalHandler(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Postponed tasks are dropped, running work is interrupted, and the game loop's stop flag
        // is set. The service then waits up to one second and saves only if the executor has
        // finished, so saving never overlaps a running command.
        mPostponedTasks.clear();
        mSingleThreadExecutor.shutdownNow();
        if (mGame != null) mGame.stop = true;
        mExecutionHandler = null;
        try {
            if (mSingleThreadExecutor.awaitTermination(1, TimeUnit.SECONDS)) {
                saveGame();
            }
        } catch (InterruptedException exn) {
            Log.w(TAG, "Waiting for executor termination was interrupted", exn);
        }
    }
    
    public void resume() {
        // Calling this when not paused has no effect.
        if (!mPaused) return;
        mPaused = false;
        // removeFirst keeps the order in which the tasks were postponed.
        while (!mPostponedTasks.isEmpty()) {
            mSingleThreadExecutor.execute(mPostponedTasks.removeFirst());
        }
    }
    
    public void pause() {
        mPaused = true;
    }
    
    /**
     * Described in {@link FenleliaGame#setStopEvents(Set)}.
     */
    public void setStopEvents(Set<ServiceEventType> stopEvents) {
        mStopEvents.clear();
        mStopEvents.addAll(stopEvents);
    }
    
    private void enqueueTask(ServiceCommand<?> action, Object data) {
        // After shutdown, execute would throw, so late commands are discarded instead.
        if (mSingleThreadExecutor.isShutdown()) {
            return;
        }
        MessageRunnable task = new MessageRunnable(action, data);
        if (mPaused) {
            // paused; schedule action for later
            mPostponedTasks.add(task);
        } else {
            // schedule immediately
            mSingleThreadExecutor.execute(task);
        }
    }

    void onHandleMessage(ServiceCommand<?> action, Object data) {
        // Example: a CONTINUE_GAME arriving between CREATE_GAME and INIT_GAME_FINISHED is
        // discarded. INIT_GAME_FINISHED itself only flips the flag and is never queued.
        switch (action.type) {
            case INIT_GAME:
            case CREATE_GAME:
                mInitialized = false;
                enqueueTask(action, data);
                break;
            case INIT_GAME_FINISHED:
                mInitialized = true;
                break;
            default:
                if (mInitialized) enqueueTask(action, data);
                break;
        }
    }
    
    protected void onHandleAction(ServiceCommand<?> action, Object data) {
        ServiceCommandType commandType = action.type;
        // Until a game exists, CREATE_GAME is the only command that runs.
        if (mGame == null && commandType != ServiceCommandType.CREATE_GAME) {
            return;
        }
        switch (commandType) {
            case INIT_GAME:
                mGame.initGame();
                break;
            case CREATE_GAME:
                createGame(ServiceCommand.CREATE_GAME.getValue(data));
                // createGame leaves mGame null on an IOException. The error event is then sent,
                // the save does nothing because the serializer is null, and CREATE_GAME is still
                // broadcast.
                if (mGame == null) {
                    MessageUtils.broadcast(ServiceEvent.ERROR_LOADING_GAME);
                }
                saveGameInThread();
                MessageUtils.broadcast(ServiceEvent.CREATE_GAME);
                break;
            case CONTINUE_GAME:
                // Continuing is not followed by a save, unlike the commands below.
                mGame.continueGame();
                break;
            case NEXT_GAME:
                mGame.nextGame();
                saveGameInThread();
                break;
            case REPLAY_GAME:
            	mGame.replayGame();
            	saveGameInThread();
            	break;
            case MAKE_TURN:
                mGame.makeTurn(ServiceCommand.MAKE_TURN.getValue(data));
                saveGameInThread();
                break;          
        }
    }
    
    /**
     * Migration runs first, then the game and a serializer over its state are created. An
     * IOException at any step leaves both fields null.
     */
    private void createGame(CreateGameData data) {
        try {
            if (!isGameMigrated()) {
                migrateGame(data);
            }
            mGame = new FenleliaGame(data.difficulty, data.reflection, data.fiftytwo);
            mGame.setStopEvents(mStopEvents);

            AndroidFileSystemHandler fileSystemHandler = new AndroidFileSystemHandler(FenleliaContract.GAME_SAVE_FOLDER, true);
            mGameSerializer = new GameSerializer(FenleliaContract.SINGLE_GAME_FOLDER, fileSystemHandler , mGame.getGameState());
        } catch (IOException exn) {
            Log.w(TAG, "Error while loading game", exn);
            mGameSerializer = null;
            mGame = null;
        }
    }
    
    /**
     * Builds a temporary game and a serializer on the false-flag handler. If nothing loaded there,
     * the flag is set and any external copy removed. Otherwise the loaded state is saved through a
     * true-flag handler first.
     */
    private static void migrateGame(CreateGameData data) throws IOException {
        FenleliaGame game = new FenleliaGame(data.difficulty, data.reflection, data.fiftytwo);
        AndroidFileSystemHandler fileSystemHandler = new AndroidFileSystemHandler(FenleliaContract.GAME_SAVE_FOLDER, false);
        GameSerializer oldSerializer = new GameSerializer(FenleliaContract.SINGLE_GAME_FOLDER, fileSystemHandler, game.getGameState());
        if (!oldSerializer.isGameLoaded()) {
            setGameMigrated();
            if (fileSystemHandler.isUsingExternalStorage()) {
                oldSerializer.silentCleanup();
            }
            return;
        }
        GameSerializer newSerializer = new GameSerializer(FenleliaContract.SINGLE_GAME_FOLDER,
                new AndroidFileSystemHandler(FenleliaContract.GAME_SAVE_FOLDER, true), game.getGameState());
        // The save comes before setGameMigrated, so a failed save throws with the flag still unset
        // and migration runs again next time.
        newSerializer.save();
        setGameMigrated();
        // if the old game is on external storage - clean it up
        if (fileSystemHandler.isUsingExternalStorage()) {
            oldSerializer.silentCleanup();
        }
    }
    
    private void saveGameInThread() {
        // After shutdown, saving is left to onDestroy, which saves once the executor has stopped.
        if (mSingleThreadExecutor.isShutdown()) {
            return;
        }
        saveGame();
    }
    
    private void saveGame() {
        // The serializer is null when no game was created or loading failed; then nothing is
        // saved.
        if (mGameSerializer != null) {
            try {
                mGameSerializer.save();
            } catch (IOException exn) {
                Log.w(TAG, "Error while saving game", exn);
                MessageUtils.broadcast(ServiceEvent.ERROR_SAVING_GAME);
            }
        }
    }
    
    private static SharedPreferences getMigrationPreferences() {
        return FenleliaApplication.getInstance().getSharedPreferences(MIGRATION_PREFERENCES, Context.MODE_PRIVATE);
    }
    
    public static boolean isGameMigrated() {
        return getMigrationPreferences().getBoolean(KEY_MIGRATED, false);
    }
    
    @SuppressLint("CommitPrefEdits")
    public static void setGameMigrated() {
        // commit() writes synchronously, so the flag is stored before this returns.
        getMigrationPreferences().edit().putBoolean(KEY_MIGRATED, true).commit();
    }
}
