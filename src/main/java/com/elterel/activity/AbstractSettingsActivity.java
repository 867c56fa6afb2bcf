package com.elterel.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.elterel.application.AbstractSettings;
import com.elterel.util.FullScreenHelper;

/**
 * Base settings screen, the counterpart of AbstractGameActivity. The preferences are stored in the
 * file named by getSettingsName(), the subclass adds them in onAddPreferences(), it hears every
 * change while resumed, and the full-screen setting is applied.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractSettingsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	private final FullScreenHelper mFullScreenHelper = new FullScreenHelper();

	protected abstract String getSettingsName();

	protected abstract void onAddPreferences();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mFullScreenHelper.setFullScreen(AbstractSettings.isFullScreen());
		mFullScreenHelper.onCreate(this);
		super.onCreate(savedInstanceState);
		// Must precede onAddPreferences(), which binds the preferences to this file.
		getPreferenceManager().setSharedPreferencesName(getSettingsName());
		getPreferenceManager().setSharedPreferencesMode(MODE_PRIVATE);
		onAddPreferences();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mFullScreenHelper.setFullScreen(AbstractSettings.isFullScreen());
		mFullScreenHelper.onWindowFocusChanged(true);
	}

	@Override
	protected void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mFullScreenHelper.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}
}
