/*
 * Reads and writes settings named by resource ids. The key and the default are resolved through
 * the context's Resources, then passed to the storage. List values are stored as strings and
 * parsed on read.
 */
package com.elterel.application;

import android.content.Context;
import android.content.res.Resources;

public class UserSettingsAdapter {

    private final AbstractSettingsStorage mStorage;
    private final Resources mResources;

    public UserSettingsAdapter(Context context, AbstractSettingsStorage storage) {
        mResources = context.getResources();
        mStorage = storage;
    }

    public String getString(int keyId, int defaultValueId) {
        return mStorage.getString(mResources.getString(keyId), mResources.getString(defaultValueId));
    }

    public boolean getListBoolean(int keyId, int defaultValueId) {
        // Any string other than "true", ignoring case, gives false.
        return Boolean.parseBoolean(getString(keyId, defaultValueId));
    }

    public boolean getCheckBoxBoolean(int keyId, int defaultValueId) {
        // The checkbox default comes from a boolean resource, while list defaults come from string
        // resources.
        return mStorage.getBoolean(mResources.getString(keyId), mResources.getBoolean(defaultValueId));
    }

    public int getListInt(int keyId, int defaultValueId) {
        // A stored or default string that is not an integer throws NumberFormatException.
        return Integer.parseInt(getString(keyId, defaultValueId));
    }

    public <T extends Enum<T>> T getListEnum(Class<T> clazz, int keyId, int defaultValueId) {
        return mStorage.getEnum(clazz, mResources.getString(keyId), mResources.getString(defaultValueId));
    }

    public <T extends Enum<T>> void setListEnum(int keyId, T value) {
        mStorage.setEnum(mResources.getString(keyId), value);
    }

    public void setCheckBoxBoolean(int keyId, boolean value) {
        mStorage.setBoolean(mResources.getString(keyId), value);
    }

}
