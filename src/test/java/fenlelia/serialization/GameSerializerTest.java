/*
 * Tests GameSerializer against an in-memory FileSystemHandler. A first save succeeds; then, with
 * the disk marked full, a second save must throw and leave the first save's bytes in the save
 * directory unchanged.
 */
package fenlelia.serialization;

import com.elterel.fenlelia.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenlelia.controller.HeuristicController;
import fenlelia.core.GameState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GameSerializerTest {

    /** Each directory's one file, kept in memory; while the disk is full every write fails. */
    private static class MemoryFiles implements FileSystemHandler {
        /**
         * Maps each directory path to the bytes of the file last opened in it; the file name is
         * ignored.
         */
        final Map<String, ByteArrayOutputStream> mDirs = new HashMap<>();
        boolean mFull;

        @Override
        public OutputStream getOutputFile(String dirPath, String fileName) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            // Opening a file replaces the directory's entry at once with an empty buffer, before
            // any byte is written.
            mDirs.put(dirPath, file);
            return new FilterOutputStream(file) {
                @Override
                public void write(int b) throws IOException {
                    // FilterOutputStream sends its array writes through write(int), so every write
                    // fails while the disk is full.
                    if (mFull) throw new IOException("No space left on device");
                    super.write(b);
                }
            };
        }

        @Override
        public InputStream getInputFile(String dirPath, String fileName) {
            // An unknown directory gives null instead of a stream.
            return mDirs.containsKey(dirPath) ? new ByteArrayInputStream(mDirs.get(dirPath).toByteArray()) : null;
        }

        @Override
        public boolean directoryExists(String dirPath) {
            return mDirs.containsKey(dirPath);
        }

        @Override
        public boolean clearDirectory(String dirPath) {
            return true;
        }

        @Override
        public boolean removeDirectory(String dirPath) {
            return mDirs.remove(dirPath) != null;
        }

        @Override
        public boolean renameDirectory(String oldPath, String newPath) {
            // Moves the entry; a missing oldPath leaves newPath mapped to null.
            mDirs.put(newPath, mDirs.remove(oldPath));
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSettings();
    }

    /** The game's save is flushed only as the file closes: a full disk then fails the save and keeps the last one. */
    @Test
    public void aSaveThatCannotBeWrittenFailsAndKeepsTheLastSave() throws IOException {
        MemoryFiles files = new MemoryFiles();
        GameState game = new GameState(new HeuristicController(), new HeuristicController(), false);
        game.init();
        GameSerializer serializer = new GameSerializer("save", files, game);
        serializer.save();
        // A copy of the first save's bytes, to compare with after the failed save.
        byte[] saved = files.mDirs.get("save").toByteArray();
        files.mFull = true;
        try {
            serializer.save();
            fail("a save that was not written reports success");
        } catch (IOException expected) {
        }
        assertArrayEquals(saved, files.mDirs.get("save").toByteArray());
    }
}
