/*
 * Implements the settings storage over one SharedPreferences file opened in private mode under the
 * given name. Each getter returns the given default when the key is absent. Each setter opens its
 * own editor and commits with apply, so the in-memory value changes at once while the disk write
 * happens asynchronously.
 */
package com.elterel.application;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings storage over the private SharedPreferences file of the given name.
 */
public class SharedPreferencesStorage extends AbstractSettingsStorage {

    private final SharedPreferences mPreferences;

    public SharedPreferencesStorage(Context context, String name) {
        // Storages built with the same name read and write the same file, so they see each other's
        // values.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String name, String defaultValue) {
        return mPreferences.getString(name, defaultValue);
    }

    @Override
    public void setString(String name, String value) {
        mPreferences.edit().putString(name, value).apply();
    }

    @Override
    public int getInt(String name, int defaultValue) {
        // As with SharedPreferences in general, reading a key that was stored with a different
        // type throws ClassCastException.
        return mPreferences.getInt(name, defaultValue);
    }

    @Override
    public void setInt(String name, int value) {
        mPreferences.edit().putInt(name, value).apply();
    }

    @Override
    public long getLong(String name, long defaultValue) {
        return mPreferences.getLong(name, defaultValue);
    }

    @Override
    public void setLong(String name, long value) {
        mPreferences.edit().putLong(name, value).apply();
    }

    @Override
    public boolean getBoolean(String name, boolean defaultValue) {
        return mPreferences.getBoolean(name, defaultValue);
    }

    @Override
    public void setBoolean(String name, boolean value) {
        mPreferences.edit().putBoolean(name, value).apply();
    }
}
