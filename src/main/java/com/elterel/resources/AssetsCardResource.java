/*
 * Opens PNG images from the app's assets, in a folder under cards/ that is derived from the id.
 * The second constructor can pick a density-specific folder variant, but only on small and normal
 * screens. Larger screens, or a density missing from the map, use the plain id folder. The folder
 * is fixed at construction.
 */
package com.elterel.resources;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.SparseArray;

import com.elterel.application.AbstractApplication;

import java.io.IOException;
import java.io.InputStream;

public class  AssetsCardResource implements AbstractResource {

    private static final String PATH = "cards/";

    private static final String EXTENSION = ".png";

    private final String mId;
    private final String mPath;
    private final AbstractResourceType[] mAvailableResources;

    public AssetsCardResource(String id, AbstractResourceType... availableResources) {
        mId = id;
        mPath = PATH + id + "/";
        mAvailableResources = availableResources;
    }

    public AssetsCardResource(String id, SparseArray<String> pathSuffixes, AbstractResourceType... availableResources) {
        mId = id;
        final Resources resources = AbstractApplication.getInstance().getResources();
        // Masking screenLayout keeps only the screen-size class bits.
        final int sizeType = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String pathSuffix = null;
        switch (sizeType) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            final int density = resources.getDisplayMetrics().densityDpi;
            pathSuffix = pathSuffixes.get(density);
            break;
        }
        // Example: id "deck" with suffix "_s" gives "cards/deck_s/", and with no suffix it gives
        // "cards/deck/".
        mPath = PATH + (pathSuffix != null ? (id + pathSuffix) : id) + '/';
        mAvailableResources = availableResources;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public InputStream loadResource(String name) throws IOException {
        // Example: name "ace" with the folder above opens "cards/deck_s/ace.png"; a missing asset
        // throws an IOException from the asset manager.
        return AbstractApplication.getInstance().getAssets().open(mPath + name + EXTENSION);
    }

    @Override
    public AbstractResourceType[] getAvailableResources() {
        return mAvailableResources;
    }
}
