/*
 * Reads PNG images from custom_cards.zip in the app's external files directory. newInstance opens
 * the archive, and returns null when storage is not mounted, the file is absent, or opening fails.
 * At construction, only types whose every name has a matching .png entry are kept as available.
 * loadResource then streams single entries from the open ZipFile, which close releases.
 */
package com.elterel.resources;

import android.os.Environment;
import android.util.Log;

import com.elterel.application.AbstractApplication;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchiveCardResource implements AbstractResource, Closeable {

    private static final String TAG = ZipArchiveCardResource.class.getSimpleName();

    private static final String ARCHIVE_FILENAME = "custom_cards.zip";
    private static final String EXTENSION = ".png";

    private final ZipFile mZipFile;
    private final AbstractResourceType[] mAvailableResources;

    private ZipArchiveCardResource(ZipFile zipFile, AbstractResourceType... definedResources) {
        mZipFile = zipFile;
        // The set keeps one type per id, and the resulting array has no guaranteed order.
        Set<AbstractResourceType> availableResources = new HashSet<AbstractResourceType>();
        for (AbstractResourceType type : definedResources) {
            boolean available = true;
            // Any missing name excludes the whole type; a type with no names passes.
            for (int i = 0, n = type.getNameCount(); i < n; i++) {
                String name = type.getName(i);
                if (getZipEntry(name) == null) {
                    available = false;
                    break;
                }
            }
            if (available) {
                availableResources.add(type);
            }
        }
        mAvailableResources = availableResources.toArray(new AbstractResourceType[availableResources.size()]);
    }

    private ZipEntry getZipEntry(String name) {
        return mZipFile.getEntry(name + EXTENSION);
    }

    @Override
    public String getId() {
        // The id is the archive path as given to ZipFile.
        return mZipFile.getName();
    }

    @Override
    public InputStream loadResource(String name) throws IOException {
        ZipEntry entry = getZipEntry(name);
        // A missing entry gives null rather than an exception.
        return entry != null ? mZipFile.getInputStream(entry) : null;
    }

    @Override
    public AbstractResourceType[] getAvailableResources() {
        return mAvailableResources;
    }

    @Override
    public void close() throws IOException {
        mZipFile.close();
    }

    public static ZipArchiveCardResource newInstance(AbstractResourceType... resources) {
        ZipArchiveCardResource cardResource = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // String.valueOf turns a null directory into the text "null" instead of throwing.
            final String dirPath = String.valueOf(AbstractApplication.getInstance().getExternalFilesDir(null));
            final String archivePath = dirPath + "/" + ARCHIVE_FILENAME;
            File archiveFile = new File(archivePath);
            if (archiveFile.exists()) {
                try {
                    ZipFile zipFile = new ZipFile(archiveFile);
                    cardResource = new ZipArchiveCardResource(zipFile, resources);
                } catch (IOException e) {
                    // Open failures are only logged at debug level, and the method returns null.
                    Log.d(TAG, "Error when opening zip archive", e);
                }
            }
        }
        return cardResource;
    }
}
