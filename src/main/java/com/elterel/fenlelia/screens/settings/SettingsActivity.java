/*
 * Preference screen for the game, built on a billing-aware settings base class. onAddPreferences
 * loads the preferences from XML and attaches change listeners. Two checkboxes ask for
 * confirmation before the saved games are removed. The remove-ads checkbox starts a purchase until
 * the full version is owned. Every preference change clears the settings cache, and finish()
 * reports RESULT_OK to the caller if anything changed.
 */
package com.elterel.fenlelia.screens.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.StringRes;

import com.elterel.billing.AbstractSettingsBillingActivity;
import com.elterel.fenlelia.FenleliaApplication;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.billing.BillingStrategy;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.util.UiHelper;

public class SettingsActivity
		extends AbstractSettingsBillingActivity<com.elterel.fenlelia.billing.BillingItem, BillingStrategy> {
	
	/**
	 * Assigned in onAddPreferences; its listener accepts a change only when the full version is
	 * owned.
	 */
	CheckBoxPreference mRemoveAdsPreference;
	/**
	 * Set by onSharedPreferenceChanged and read in finish(), so the caller learns whether any
	 * value was written while the screen was open.
	 */
	private boolean mSettingsChanged;
	
	@Override
	protected BillingStrategy createBillingStrategy() {
		return new BillingStrategy();
	}

	@Override
	protected void onPurchased(com.elterel.fenlelia.billing.BillingItem item) {}

	@Override
    protected void onPurchaseUpdated(com.elterel.fenlelia.billing.BillingItem item) {
        // Recreates the screen after a purchase update, so onAddPreferences builds the preference
        // tree again.
        UiHelper.recreateActivity(this, true);
    }

	@Override
	protected String getSettingsName() {
		return FenleliaSettings.PREFERENCES_NAME;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onAddPreferences() {
		addPreferencesFromResource(R.xml.preferences);
		// Writes XML defaults for keys that have no value; with readAgain false this runs only the
		// first time.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		// A change to either checkbox is held back while a game exists, until the user confirms in
		// the dialog.
		setRequiresGameRecreation((CheckBoxPreference)getPreference(R.string.pref_reflection));
        setRequiresGameRecreation((CheckBoxPreference)getPreference(R.string.fenlelia_fifty_two));
		
		mRemoveAdsPreference = (CheckBoxPreference)getPreference(R.string.pref_remove_ads);
		mRemoveAdsPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object o) {
				// Returning true lets the checkbox store the new value; returning false keeps the
				// old value while the purchase flow starts.
				if (FenleliaSettings.isFullVersion()) {
					return true;
				} else {
					requestPurchase(com.elterel.fenlelia.billing.BillingItem.FULL_VERSION);
					return false;
				}
			}
		});
	}
	
	/**
	 * Preference keys are string resources, so the id is turned into its text before the lookup.
	 */
	private Preference getPreference(@StringRes int preferenceId) {
		return getPreferenceManager().findPreference(getString(preferenceId));
	}
	
	@SuppressWarnings("deprecation")
	private void setRequiresGameRecreation(CheckBoxPreference pref) {
	    pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The result is inverted: if the dialog is shown, the change is rejected for now
                // and applied later from the OK button. If no game exists, the change is accepted
                // at once.
                return !showGameRecreateDialog((CheckBoxPreference)preference, (Boolean)newValue);
            }
        });
	}
	
	/**
	 * Returns false when there is no game, so the caller accepts the change directly. Otherwise it
	 * shows the confirmation dialog and returns true.
	 */
	boolean showGameRecreateDialog(CheckBoxPreference pref, final boolean newValue) {
        if (!FenleliaApplication.gameExists()) return false;

        // Only the key is captured, because the dialog callback runs later and looks the
        // preference up again.
        final String key = pref.getKey();
        new AlertDialog.Builder(this)
            .setMessage(R.string.reflection_warning)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                @SuppressWarnings("deprecation")
                public void onClick(DialogInterface dialog, int id) {
                    // The checkbox is set only when removing the games succeeds. setChecked does
                    // not call the change listener, so no second dialog appears.
                    if (FenleliaApplication.removeGames()) {
                        Preference preference = getPreferenceManager().findPreference(key);
                        if (preference instanceof CheckBoxPreference) {
                            ((CheckBoxPreference)preference).setChecked(newValue);
                        }
                    }
                }
            }).setNegativeButton(android.R.string.cancel, null)
            .setCancelable(true)
            .create()
            .show();
        return true;
    }
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Clears the cached user settings so later reads see the value just written.
		super.onSharedPreferenceChanged(sharedPreferences, key);
		FenleliaSettings.clearUserSettingsCache();
		mSettingsChanged = true;
	}
	
	@Override
	public void finish() {
		// Without a recorded change the result is left unset, which the caller receives as
		// RESULT_CANCELED.
		if (mSettingsChanged) {
			setResult(Activity.RESULT_OK);
		}
		super.finish();
	}
}
