/*
 * Base Application that keeps a static instance for static accessors and caches typefaces loaded
 * from assets. It applies a stored language over the device locale and lazily creates an analytics
 * tracker. onCreate records the device locale and applies the saved language.
 * onConfigurationChanged puts the app locale back into each new configuration. Subclasses supply
 * the fonts, the settings object and the tracking id.
 */
package com.elterel.application;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractApplication extends Application {

    /**
     * defLocale is the device locale and appLocale the one applied. When no language is chosen
     * they are the same object, which onConfigurationChanged tests with ==.
     */
    public static Locale defLocale = null;
    private static Locale appLocale = null;
    private static AbstractApplication sInstance;

    public static AbstractApplication getInstance() {
        return sInstance;
    }

    public AbstractApplication() {
        // The static accessors rely on this being set when the application object is constructed.
        sInstance = this;
    }

    /**
     * Weak references let an unused typeface be collected, after which getFont loads it again.
     */
    private Map<String, WeakReference<Typeface>> mFonts;

    public Typeface getFont(String fontName) {
        Typeface typeFace = null;
        WeakReference<Typeface> fontRef = mFonts != null ? mFonts.get(fontName) : null;
        if (fontRef != null) {
            typeFace = fontRef.get();
        }
        if (typeFace == null) {
            try {
                // A load failure falls back to the default bold face when the name contains
                // "bold", and to the default face otherwise.
                typeFace = Typeface.createFromAsset(getAssets(), "fonts/" + fontName);
            } catch (RuntimeException e) {
                if (fontName != null && fontName.contains("bold")) {
                    typeFace = Typeface.DEFAULT_BOLD;
                } else {
                    typeFace = Typeface.DEFAULT;
                }
            }
            if (mFonts == null) {
                mFonts = new HashMap<String, WeakReference<Typeface>>();
            }
            // The fallback is cached as well, so a missing font is not retried while it is still
            // referenced.
            mFonts.put(fontName, new WeakReference<Typeface>(typeFace));
        }
        return typeFace;
    }

    public Typeface getFont(int fontId) {
        return getFont(getString(fontId));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // remember the default locale
        final Configuration configuration = getResources().getConfiguration();
        appLocale = defLocale = configuration.locale;
        String lang = AbstractSettings.getLanguage();
        // An empty stored language, or one equal to the device language, leaves the device locale
        // as it is.
        if (!TextUtils.isEmpty(lang) && !defLocale.getLanguage().equals(lang)) {
            setAppLocale(lang);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Configuration currentConfig = getResources().getConfiguration();
        // Without a chosen language the app follows the device's, which newConfig carries.
        if (appLocale == defLocale) {
            appLocale = newConfig.locale;
        }
        defLocale = newConfig.locale;
        // If the configuration changed, the new one is used. Otherwise the current one is kept and
        // gets the app locale written into it.
        int diff = currentConfig.diff(newConfig);
        if (diff != 0) {
            currentConfig = newConfig;
        }
        if (appLocale != null) {
            setAppLocaleIntoConfiguration(currentConfig);
        }
        super.onConfigurationChanged(currentConfig);
    }

    public static void setAppLocale(String lang) {
        Configuration currentConfig = sInstance.getResources().getConfiguration();
        // An empty language, or the device language, maps to defLocale itself, which keeps the
        // identity test in onConfigurationChanged true.
        appLocale = TextUtils.isEmpty(lang) || defLocale.getLanguage().equals(lang) ? defLocale : new Locale(lang);
        setAppLocaleIntoConfiguration(currentConfig);
    }

    private static void setAppLocaleIntoConfiguration(Configuration currentConfig) {
        // The subclass hook runs before the default locale and resources are switched, and only
        // when the locale actually differs.
        if (!currentConfig.locale.equals(appLocale)) {
            sInstance.onLocaleChanged();
            Locale.setDefault(appLocale);
            currentConfig.locale = appLocale;
            Resources resources = sInstance.getResources();
            resources.updateConfiguration(currentConfig, resources.getDisplayMetrics());
        }
    }

    private Tracker mTracker;

    /**
     * The tracker is synchronized and made once, with automatic activity tracking turned on.
     */
    private synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getTrackingId());
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    }

    protected void onLocaleChanged() {
    }

    protected abstract Typeface onGetRegularFont();

    protected abstract Typeface onGetSemiboldFont();

    protected abstract AbstractSettings onCreateSettings();

    protected abstract String getTrackingId();

    public static Typeface getRegularFont() {
        return sInstance.onGetRegularFont();
    }
    
    public static Typeface getSemiboldFont() {
        return sInstance.onGetSemiboldFont();
    }

    public static Tracker getAnalytics() {
        return sInstance.getDefaultTracker();
    }

}
