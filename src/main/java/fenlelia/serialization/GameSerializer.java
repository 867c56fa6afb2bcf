package fenlelia.serialization;

import fenlelia.core.GameState;
import fenlelia.serialization.json.JsonGameReader;
import fenlelia.serialization.json.JsonGameWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * Game-independent framework for saving and loading current game state.
 */
public class GameSerializer {
    /**
     * A save uses three sibling directories: the current one, a ".temp" copy written first and a
     * ".bak" copy of the previous save. Each holds a single file with this name.
     */
    private static final String GAME_FILE_NAME = "game";
    private static final String GAME_BACKUP_SUFFIX = ".bak";
    private static final String GAME_TEMP_SUFFIX = ".temp";

    private final String mPath;
    private final String mTempPath;
    private final String mBackupPath;
    private final FileSystemHandler mFileSystemHandler;
    private final boolean mGameLoaded;
    private GameState mGame;

    /**
     * Create a game serializer for the given directory, load the game
     * if its save state exist.
     *
     * @param path               File path to load/save the current game state
     * @param fileSystemHandler  Implementation of basic file operations
     * @param game               Game state controller
     * @throws IOException       In case of unrecoverable loading failure
     */
    public GameSerializer(String path, FileSystemHandler fileSystemHandler, GameState game) throws IOException {
        // For example, the path "save" gives the directories "save", "save.temp" and "save.bak".
        mPath = path;
        mTempPath = path + GAME_TEMP_SUFFIX;
        mBackupPath = path + GAME_BACKUP_SUFFIX;
        mFileSystemHandler = fileSystemHandler;
        mGame = game;
        // Loading is attempted if only the backup survived too, because loadGame falls back to it
        // when the current save cannot be read.
        if (mFileSystemHandler.directoryExists(mPath) || mFileSystemHandler.directoryExists(mBackupPath)) {
            loadGame();
            mGameLoaded = true;
        } else {
            mGameLoaded = false;
        }
    }

    /**
     * Check if the game state has been loaded
     *
     * @return <code>true</code> iff the game state has been loaded
     */
    public boolean isGameLoaded() {
        return mGameLoaded;
    }

    private void loadGame() throws IOException {
        boolean loadFromBackup = false;
        boolean loaded = false;
        // The loop runs at most twice: once for the current save, then once for the backup. A
        // failure while reading the backup is thrown to the caller.
        while (!loaded) {
            GameReader reader = null;
            try {
                InputStream inputStream = mFileSystemHandler.getInputFile(loadFromBackup ? mBackupPath : mPath,
                        GAME_FILE_NAME);
                if (inputStream == null) {
                    throw new IOException("Source stream unavailable");
                }
                reader = new JsonGameReader(new BufferedReader(new InputStreamReader(inputStream)));
                mGame.deserializeData(reader);
                loaded = true;
            } catch (IOException e) {
                if (loadFromBackup) {
                    throw e;
                } else {
                    // The failure on the current save is only logged, and the next pass reads the
                    // backup instead.
                    e.printStackTrace();
                    loadFromBackup = true;
                }
            } finally {
                // Errors on close are ignored, so a read that already succeeded is not turned into
                // a failure.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    private boolean directoryExists(String path) {
        return mFileSystemHandler.directoryExists(path);
    }

    private void clearDirectory(String path) throws IOException {
        if (!mFileSystemHandler.clearDirectory(path)) {
            throw new IOException("Unable to clear directory " + path);
        }
    }

    private void removeDirectory(String path) throws IOException {
        if (!mFileSystemHandler.removeDirectory(path)) {
            throw new IOException("Unable to remove directory " + path);
        }
    }

    private void renameDirectory(String path, String newPath) throws IOException {
        if (!mFileSystemHandler.renameDirectory(path, newPath)) {
            throw new IOException(String.format("Unable to rename directory: %s -> %s", path, newPath));
        }
    }

    /**
     * Save current game state.
     *
     * @throws IOException       In case of saving failure
     */
    public void save() throws IOException {
        // The new state is written to the temp directory first, so a failed write leaves the
        // current save and the backup untouched.
        OutputStream outputStream = mFileSystemHandler.getOutputFile(mTempPath, GAME_FILE_NAME);
        if (outputStream == null) {
            throw new IOException("Source stream unavailable");
        }
        GameWriter writer = new JsonGameWriter(new BufferedWriter(new OutputStreamWriter(outputStream)));
        try {
            mGame.serializeData(writer);
            // Closing flushes the file, so its failure fails the save; the close below then only
            // releases the stream after an error.
            writer.close();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
            }
        }
        // Game state has been saved.
        //   The current save becomes the last backup, the previous backup gets removed.
        if (directoryExists(mPath)) {
            if (directoryExists(mBackupPath)) {
                // The directory is emptied before it is removed.
                clearDirectory(mBackupPath);
                removeDirectory(mBackupPath);
            }
            renameDirectory(mPath, mBackupPath);
        }
        renameDirectory(mTempPath, mPath);
    }

    /**
     * Failures are ignored, and removal is attempted only if clearing succeeded.
     */
    private void silentDirectoryCleanup(String path) {
        if (directoryExists(path)) {
            if (mFileSystemHandler.clearDirectory(path)) {
                mFileSystemHandler.removeDirectory(path);
            }
        }
    }

    /**
     * Remove all saved and temporary game data, ignoring failures.
     */
    public void silentCleanup() {
        silentDirectoryCleanup(mBackupPath);
        silentDirectoryCleanup(mPath);
        silentDirectoryCleanup(mTempPath);
        silentDirectoryCleanup("");
    }

    /**
     * Set a new object as the game state to save.
     *
     * @param game  New game state
     */
    public void updateGameState(GameState game) {
        // Nothing is reloaded here; the next save writes this object.
        mGame = game;
    }
}
