/*
 * Holds app-wide settings behind static accessors. They go through a single instance that the
 * application's onCreateSettings creates on first use. Each key is prefixed with the package name
 * passed to the constructor, so each app variant stores its values under its own names. Values are
 * read and written through the AbstractSettingsStorage the subclass supplies. The same storage
 * also backs a lazily built cached UserSettingsAdapter for resource-id based settings.
 */
package com.elterel.application;

import com.elterel.resources.AbstractResource;

public abstract class AbstractSettings {

    public static boolean isFullScreen() {
        // This reads sInstance directly rather than through getInstance, so another accessor must
        // have created the instance first.
        return sInstance.onGetFullScreen();
    }

    protected abstract boolean onGetFullScreen();

    /**
     * The storage is copied into a static on first use and is not replaced afterwards.
     */
    protected static AbstractSettingsStorage getStorage() {
        if (sStorage == null) {
            sStorage = getInstance().mStorage;
        }
        return sStorage;
    }

    protected static UserSettingsAdapter getUserSettingsAdapter() {
        if (sUserSettingsAdapter == null) {
            // The adapter is created once, over the application context and the shared storage.
            sUserSettingsAdapter = new CachedUserSettingsAdapter(AbstractApplication.getInstance(), getStorage());
        }
        return sUserSettingsAdapter;
    }

    /**
     * This clears the cache only if the adapter has already been created and is the cached kind.
     * Otherwise it does nothing.
     */
    public static void clearUserSettingsCache() {
        UserSettingsAdapter userSettingsAdapter = sUserSettingsAdapter;
        if (userSettingsAdapter != null) {
            if (userSettingsAdapter instanceof CachedUserSettingsAdapter) {
                ((CachedUserSettingsAdapter) userSettingsAdapter).clearUserSettingsCache();
            }
        }
    }

    // Instance
    private static AbstractSettings sInstance;

    private static AbstractSettingsStorage sStorage;

    private static UserSettingsAdapter sUserSettingsAdapter;

    // Storage
    private final AbstractSettingsStorage mStorage;

    /**
     * The instance depends on AbstractApplication.getInstance() already being set.
     */
    private static AbstractSettings getInstance() {
        if (sInstance == null) {
            sInstance = AbstractApplication.getInstance().onCreateSettings();
        }
        return sInstance;
    }

    // App settings    
    private final String KEY_LAST_VERSION_CODE;

    // Language
    private final String KEY_LANGUAGE;
    // Is Full version?
    private final String KEY_FULL_VERSION;
    // Selected resources for cards
    private final String KEY_CARDS_RESOURCE;
    // Selected resources for shirt of cards
    private final String KEY_SHIRT_RESOURCE;

    // Rated at google play
    private final String KEY_GOOGLE_PLAY_RATED;
    // Amount of Rate shown to user
    private final String KEY_RATE_SHOWN;
    // Time of last rate shown
    private final String KEY_LAST_RATE_REQUEST;

    private final String KEY_SETTINGS_MIGRATED;

    private final String KEY_SHOW_SOLITAIRE_PROMOTION;

    // Must be overrided to define default Resources version
    protected abstract AbstractResource getDefaultResource();

    /**
     * Constructor
     *
     * @param packageName - specific modification of application (for example
     * - com.elterel.memory)
     * @param storage - storage the settings are read from and written to
     */
    public AbstractSettings(String packageName, AbstractSettingsStorage storage) {

        mStorage = storage;

        // With package "com.elterel.memory", this gives the key
        // "com.elterel.memory.settings.KEY_LAST_VERSION_CODE".
        KEY_LAST_VERSION_CODE = packageName + ".settings.KEY_LAST_VERSION_CODE";
        KEY_LANGUAGE = packageName + ".settings.ui.KEY_LANGUAGE";
        KEY_FULL_VERSION = packageName + ".settings.KEY_FULL_VERSION";
        KEY_CARDS_RESOURCE = packageName + ".settings.KEY_CARDS_RESOURCE";
        KEY_SHIRT_RESOURCE = packageName + ".settings.KEY_SHIRT_RESOURCE";
        KEY_GOOGLE_PLAY_RATED = packageName + ".settings.KEY_GOOGLE_PLAY_RATED";
        // The stored name ends in KEY_RATE_SKIPPED, not KEY_RATE_SHOWN, so changing the text would
        // lose the saved counts.
        KEY_RATE_SHOWN = packageName + ".settings.KEY_RATE_SKIPPED";
        KEY_LAST_RATE_REQUEST = packageName + ".settings.KEY_LAST_RATE_REQUEST";
        KEY_SETTINGS_MIGRATED = packageName + ".settings.KEY_SETTINGS_MIGRATED";
        KEY_SHOW_SOLITAIRE_PROMOTION = packageName + ".settings.KEY_SHOW_SOLITAIRE_PROMOTION";
    }

    public static int getLastVersionCode() {
        AbstractSettings instance = getInstance();
        // Returns 0 when no version code has been stored yet.
        return instance.mStorage.getInt(instance.KEY_LAST_VERSION_CODE, 0);
    }

    public static void setLastVersionCode(int lastVersionCode) {
        AbstractSettings instance = getInstance();
        instance.mStorage.setInt(instance.KEY_LAST_VERSION_CODE, lastVersionCode);
    }

    public static String getLanguage() {
        AbstractSettings instance = getInstance();
        // An empty result means no chosen language. AbstractApplication then follows the device
        // locale.
        return instance.mStorage.getString(instance.KEY_LANGUAGE, "");
    }

    public static void setLanguage(String language) {
        AbstractSettings instance = getInstance();
        instance.mStorage.setString(instance.KEY_LANGUAGE, language);
    }

    // Is Full version?
    public static boolean isFullVersion() {
        // getStorage() returns the same storage as instance.mStorage, so the two access styles in
        // this class read the same values.
        return getStorage().getBoolean(getInstance().KEY_FULL_VERSION, false);
    }

    public static void setFullVersion(boolean value) {
        getStorage().setBoolean(getInstance().KEY_FULL_VERSION, value);
    }

    // Selected resources for cards
    public static String getCardsResource() {
        AbstractSettings instance = getInstance();
        // When nothing is stored, the default is the id of the subclass's default resource, taken
        // anew on each call.
        return getStorage().getString(instance.KEY_CARDS_RESOURCE, instance.getDefaultResource().getId());
    }

    public static void setCardsResource(String value) {
        getStorage().setString(getInstance().KEY_CARDS_RESOURCE, value);
    }

    // Selected resources for shirt
    public static String getShirtResource() {
        AbstractSettings instance = getInstance();
        return getStorage().getString(instance.KEY_SHIRT_RESOURCE, instance.getDefaultResource().getId());
    }

    public static void setShirtResource(String value) {
        getStorage().setString(getInstance().KEY_SHIRT_RESOURCE, value);
    }

    // Is Rated ?
    public static boolean isGooglePlayRated() {
        return getStorage().getBoolean(getInstance().KEY_GOOGLE_PLAY_RATED, false);
    }

    public static void setGooglePlayRated(boolean value) {
        getStorage().setBoolean(getInstance().KEY_GOOGLE_PLAY_RATED, value);
    }

    // Last request
    public static long getLastRateRequest() {
        // 0 means a rate request has never been recorded.
        return getStorage().getLong(getInstance().KEY_LAST_RATE_REQUEST, 0L);
    }

    public static void setLastRateRequest(long value) {
        getStorage().setLong(getInstance().KEY_LAST_RATE_REQUEST, value);
    }

    // Count of dialog shown
    public static int getRateShown() {
        return getStorage().getInt(getInstance().KEY_RATE_SHOWN, 0);
    }

    public static void setRateShown(int value) {
        getStorage().setInt(getInstance().KEY_RATE_SHOWN, value);
    }

    public static boolean areSettingsMigrated() {
        return getStorage().getBoolean(getInstance().KEY_SETTINGS_MIGRATED, false);
    }

    public static void setSettingsMigrated(boolean value) {
        getStorage().setBoolean(getInstance().KEY_SETTINGS_MIGRATED, value);
    }

    public static boolean showSolitairePromotion() {
        // This defaults to true, unlike the other boolean settings, which default to false.
        return getStorage().getBoolean(getInstance().KEY_SHOW_SOLITAIRE_PROMOTION, true);
    }

    public static void setShowSolitairePromotion(boolean value) {
        getStorage().setBoolean(getInstance().KEY_SHOW_SOLITAIRE_PROMOTION, value);
    }
}
