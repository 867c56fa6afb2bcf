/*
 * Reads user preferences through the adapter inherited from AbstractSettings, each keyed by a
 * string resource with a resource default. The constructor binds the adapter's storage to
 * SharedPreferences under PREFERENCES_NAME. Checkbox preferences take bool-resource defaults, and
 * list preferences take string-resource defaults converted to an int or an enum. setRemoveAds is
 * the only writer here.
 */
package com.elterel.fenlelia.settings;

import android.content.Context;

import com.elterel.application.AbstractSettings;
import com.elterel.application.SharedPreferencesStorage;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.resources.CardResourceManager;
import com.elterel.resources.AbstractResource;
import com.elterel.view.card.CardSelectionMethod;

public class FenleliaSettings extends AbstractSettings {
	/**
	 * Renaming this points every read at a different store, so saved choices would fall back to
	 * their defaults.
	 */
	public static final String PREFERENCES_NAME = "com.elterel.fenlelia.settings.DEFAULT";
	
	public FenleliaSettings(Context context) {
		super("com.elterel.fenlelia",
				new SharedPreferencesStorage(context, PREFERENCES_NAME));
	}
	
	@Override
	protected boolean onGetFullScreen() {
		return getUserSettingsAdapter().getCheckBoxBoolean(R.string.pref_full_screen, R.bool.pref_full_screen_default);
	}
	
	public static int getAnimationTimeout() {
		// The list value and its default are string resources, turned into an int by the adapter.
		return getUserSettingsAdapter().getListInt(R.string.pref_animation_timeout, R.string.pref_animation_timeout_default);
	}
	
	public static CardSelectionMethod getTurnAction() {
		return getUserSettingsAdapter().getListEnum(CardSelectionMethod.class, R.string.pref_turn_action, R.string.pref_turn_action_default);
	}
	
	public static CardOrder getCardOrder() {
		// The enum type passed in decides which constant the stored list value is read as.
		return getUserSettingsAdapter().getListEnum(CardOrder.class, R.string.pref_card_order, R.string.pref_card_order_default);
	}
	
	public static CardGrouping getCardGrouping() {
		return getUserSettingsAdapter().getListEnum(CardGrouping.class, R.string.pref_card_grouping, R.string.pref_card_grouping_default);
	}
	
	public static boolean getKeepScreenOn() {
		return getUserSettingsAdapter().getCheckBoxBoolean(R.string.pref_keep_screen_on, R.bool.pref_keep_screen_on_default);
	}
	
	public static Difficulty getDifficulty() {
		return getUserSettingsAdapter().getListEnum(Difficulty.class, R.string.pref_difficulty, R.string.pref_difficulty_default);
	}
	
	public static boolean getHighlightTurns() {
		return getUserSettingsAdapter().getCheckBoxBoolean(R.string.pref_highlight_turns, R.bool.pref_highlight_turns_default);
	}
	
	public static boolean getCardsInDeck() {
		return getUserSettingsAdapter().getCheckBoxBoolean(R.string.pref_cards_in_deck, R.bool.pref_cards_in_deck_default);
	}

	public static boolean getSuitLimit() {
		// Unlike most getters here, key and default are not a pref_/_default pair, so renaming one
		// resource does not rename the other.
		return getUserSettingsAdapter().getCheckBoxBoolean(R.string.fenlelia_same_suit, R.bool.fenlelia_full_same_suit);
	}

	public static boolean isFiftyTwo() {
		// The key string resource and the default bool resource share one name.
		return getUserSettingsAdapter().getCheckBoxBoolean(R.string.fenlelia_fifty_two, R.bool.fenlelia_fifty_two);
	}

	@Override
	protected AbstractResource getDefaultResource() {
		return CardResourceManager.DEFAULT;
	}

	public static boolean getReflection() {
		return getUserSettingsAdapter().getCheckBoxBoolean(R.string.pref_reflection, R.bool.pref_reflection_default);
	}

	public static boolean getRemoveAds() {
		return getUserSettingsAdapter().getCheckBoxBoolean(R.string.pref_remove_ads, R.bool.pref_remove_ads_default);
	}

	public static void setRemoveAds(boolean removeAds) {
		// Writes under the same key getRemoveAds reads, so a later call to getRemoveAds returns
		// this value.
		getUserSettingsAdapter().setCheckBoxBoolean(R.string.pref_remove_ads, removeAds);
	}
}
