/*
 * Copies four Fenlelia settings into typed entries of the same shared preferences file, reading
 * them through an EncodedSettingsStorage with a pass-through cipher, and then records that
 * migration is done. doInBackground runs the steps in a fixed order and publishes eight progress
 * steps. onProgressUpdate forwards each step to a weakly held Callback. A key is rewritten only
 * when the string read for it is non-empty, so settings that are absent stay absent.
 */
package com.elterel.fenlelia.screens.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elterel.activity.AbstractGameActivity;
import com.elterel.application.Cipher;
import com.elterel.application.EncodedSettingsStorage;
import com.elterel.application.SharedPreferencesStorage;
import com.elterel.fenlelia.settings.FenleliaSettings;

import java.lang.ref.WeakReference;

/**
 * Rewrites Fenlelia settings read through {@link EncodedSettingsStorage} as typed shared preferences.
 */
public class SettingsMigrator extends AbstractGameActivity.AbstractLoadingTask<Integer, Boolean> {
    private static final String KEY_FULL_VERSION = "com.elterel.fenlelia.settings.KEY_FULL_VERSION";
    private static final String KEY_CARDS_RESOURCE = "com.elterel.fenlelia.settings.KEY_CARDS_RESOURCE";
    private static final String KEY_SHIRT_RESOURCE = "com.elterel.fenlelia.settings.KEY_SHIRT_RESOURCE";
    private static final String KEY_LAST_RATE_REQUEST = "com.elterel.fenlelia.settings.KEY_LAST_RATE_REQUEST";

    /**
     * Held weakly so that the running task does not keep the callback, such as the start activity,
     * alive; once the callback is collected, progress updates are dropped.
     */
    private final WeakReference<Callback> mCallbackRef;
    private final Context mContext;
    private EncodedSettingsStorage mEncodedStorage;
    private SharedPreferences.Editor mSharedPreferencesEditor;

    public SettingsMigrator(Context context, Callback callback) {
        mContext = context;
        mCallbackRef = new WeakReference<>(callback);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    protected Boolean doInBackground(Void... params) {
        // The editor and the reader work on the same preferences file, but the editor buffers
        // every put until commit, so each read in the migrate steps still sees the old entries.
        mSharedPreferencesEditor = mContext.getSharedPreferences(FenleliaSettings.PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        publishProgress(1, 8);
        mEncodedStorage = new EncodedSettingsStorage(new SharedPreferencesStorage(mContext, FenleliaSettings.PREFERENCES_NAME), new NoEncodingCipher());
        publishProgress(2, 8);
        migrateBoolean(KEY_FULL_VERSION);
        publishProgress(3, 8);
        migrateString(KEY_CARDS_RESOURCE);
        publishProgress(4, 8);
        migrateString(KEY_SHIRT_RESOURCE);
        publishProgress(5, 8);
        migrateLong(KEY_LAST_RATE_REQUEST);
        publishProgress(6, 8);
        // Writes all buffered values in one step before the migrated flag is set, so the flag is
        // set only after this commit has run.
        mSharedPreferencesEditor.commit();
        publishProgress(7, 8);
        FenleliaSettings.setSettingsMigrated(true);
        publishProgress(8, 8);
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Each update pairs the step with the total (for example 3 of 8), as passed to
        // publishProgress in doInBackground.
        final Callback callback = mCallbackRef.get();
        if (callback != null) {
            callback.onMigrationProgress(values[0], values[1]);
        }
    }

    /**
     * A null or empty string read under the name means the setting is absent; the default of ""
     * makes a missing key count as absent too.
     */
    private boolean hasNoSetting(String name) {
        return TextUtils.isEmpty(mEncodedStorage.getString(name, ""));
    }

    /**
     * The false default only covers the read, and nothing is queued when the setting is absent;
     * migrateString and migrateLong follow the same rule with "" and 0L.
     */
    private void migrateBoolean(String name) {
        if (!hasNoSetting(name)) {
            final boolean oldValue = mEncodedStorage.getBoolean(name, false);
            mSharedPreferencesEditor.putBoolean(name, oldValue);
        }
    }

    private void migrateString(String name) {
        if (!hasNoSetting(name)) {
            final String oldValue = mEncodedStorage.getString(name, "");
            mSharedPreferencesEditor.putString(name, oldValue);
        }
    }

    private void migrateLong(String name) {
        if (!hasNoSetting(name)) {
            final long oldValue = mEncodedStorage.getLong(name, 0L);
            mSharedPreferencesEditor.putLong(name, oldValue);
        }
    }

    public interface Callback {
        void onMigrationProgress(int progress, int max);
    }

    /**
     * decode returns its input unchanged, so EncodedSettingsStorage passes stored strings through
     * as they are.
     */
    public static class NoEncodingCipher implements Cipher {
        @Override
        public String decode(String string) {
            return string;
        }
    }
}
