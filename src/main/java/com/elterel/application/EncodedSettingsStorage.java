/*
 * Read-only settings storage that wraps another storage. Each stored string is decoded with a
 * Cipher and kept in a map by name. Int, long and boolean reads parse the decoded or default
 * string. Every setter throws UnsupportedOperationException.
 */
package com.elterel.application;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class EncodedSettingsStorage extends AbstractSettingsStorage {
    
    private final AbstractSettingsStorage mStorage;
    
    private final Cipher mCipher;
    
    public EncodedSettingsStorage(AbstractSettingsStorage storage, Cipher cipher)  {
        mStorage = storage;
        mCipher = cipher;
    }
    
    private final Map<String, String> mCache = new HashMap<String, String>();

    @Override
    public final String getString(String name, String defaultValue) {
        // The first result is cached, even when it is the default. So getInt("a", 0) caches "0",
        // and a later getInt("a", 5) still returns 0.
        String value = mCache.get(name);
        if (value == null) {
            String encoded = mStorage.getString(name, "");
            // A missing or empty stored value is not decoded. The default is returned instead.
            if (TextUtils.isEmpty(encoded)) {
                value = defaultValue;
            } else {
               value = mCipher.decode(encoded);
            }
            mCache.put(name, value);
        }
        return value;
    }

    @Override
    public final void setString(String name, String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getInt(String name, int defaultValue) {
        // A decoded value that is not a number throws NumberFormatException.
        return Integer.parseInt(getString(name, Integer.toString(defaultValue)));
    }

    @Override
    public final void setInt(String name, int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final long getLong(String name, long defaultValue) {
        return Long.parseLong(getString(name, Long.toString(defaultValue)));
    }

    @Override
    public final void setLong(String name, long value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean getBoolean(String name, boolean defaultValue) {
        // Any string other than "true", ignoring case, reads as false.
        return Boolean.parseBoolean(getString(name, Boolean.toString(defaultValue)));
    }

    @Override
    public final void setBoolean(String name, boolean value) {
        throw new UnsupportedOperationException();
    }

}
