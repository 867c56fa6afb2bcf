package fenlelia.serialization;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Basic file system operations.
 */
public interface FileSystemHandler {
    /**
     * Get an output stream to write to.
     *
     * @param  dirPath   Path to the file's directory
     * @param  fileName  File name
     * @return           Stream to write to, or <code>null</code> on failure
     */
    OutputStream getOutputFile(String dirPath, String fileName);

    /**
     * Get an input stream to read from.
     *
     * @param  dirPath   Path to the file's directory
     * @param  fileName  File name
     * @return           Stream to read from, or <code>null</code> on failure
     */
    InputStream getInputFile(String dirPath, String fileName);

    /**
     * Check if the directory exist.
     *
     * @param  dirPath   Path to the directory
     * @return           <code>true</code> iff the directory exists
     */
    boolean directoryExists(String dirPath);

    /**
     * Erase all contents of the directory.
     *
     * @param  dirPath   Path to the directory to clear
     * @return           <code>true</code> iff the directory has been cleared
     */
    boolean clearDirectory(String dirPath);

    /**
     * Remove the directory.
     *
     * @param  dirPath   Path to the directory to remove
     * @return           <code>true</code> iff the directory has been removed
     */
    boolean removeDirectory(String dirPath);

    /**
     * Rename or move the directory to the new path.
     *
     * @param  oldPath   Path to the directory to move
     * @param  newPath   New path
     * @return           <code>true</code> iff the directory has been moved
     */
    boolean renameDirectory(String oldPath, String newPath);
}
