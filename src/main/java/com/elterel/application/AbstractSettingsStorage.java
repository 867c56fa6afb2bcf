/*
 * Contract for typed key-value settings storage with per-read defaults. Subclasses implement the
 * string, int, long and boolean getters and setters. Enum values are kept as strings on top of
 * that.
 */
package com.elterel.application;

import android.text.TextUtils;
import android.util.Log;

public abstract class AbstractSettingsStorage {

    // String
    public abstract String getString(String name, String defaultValue);

    public abstract void setString(String name, String value);

    // Int
    public abstract int getInt(String name, int defaultValue);

    public abstract void setInt(String name, int value);

    // Long
    public abstract long getLong(String name, long defaultValue);

    public abstract void setLong(String name, long value);

    // Boolean
    public abstract boolean getBoolean(String name, boolean defaultValue);

    public abstract void setBoolean(String name, boolean value);

    /**
     * A missing or empty value returns the default. A stored name that matches no constant is
     * logged as a warning and also returns the default.
     */
    public final <T extends Enum<T>> T getEnum(Class<T> clazz, String key, T defaultValue) {
        String value = getString(key, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                return Enum.valueOf(clazz, value);
            } catch (Exception ex) {
                Log.w(getClass().getSimpleName(), ex);
            }
        }
        return defaultValue;
    }

    /**
     * The default is given by name and resolved with valueOf. A name that is not a constant of the
     * enum throws instead of falling back.
     */
    public final <T extends Enum<T>> T getEnum(Class<T> clazz, String key, String defValue) {
        String value = getString(key, "");
        if (TextUtils.isEmpty(value)) {
            return Enum.valueOf(clazz, defValue);
        } else {
            try {
                return Enum.valueOf(clazz, value);
            } catch (Exception ex) {
                Log.w(getClass().getSimpleName(), ex);
                return Enum.valueOf(clazz, defValue);
            }
        }
    }

    public final <T extends Enum<T>> void setEnum(String key, T value) {
        // Each constant is stored by its name(), so renaming a constant makes old stored values
        // fall back to the default.
        setString(key, value.name());
    }

}
