/*
 * Runs the multiplayer card game screen on top of the MultiplayerActivity base. createRootLayout
 * sets the card scale and, in the free version, wraps the game layout with banner and interstitial
 * ads. onCreate then stacks a drag layer and the animator over the content and builds the
 * LayoutHelper that every controller receives. createGameController wraps the chosen rules
 * controller in an AnimationsControllerProxy, and the lifecycle methods stop animations, drive the
 * ads and release CardManager.
 */
package com.elterel.fenlelia.screens.multiplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elterel.activity.AbstractGameActivity;
import com.elterel.ad.AdManager;
import com.elterel.analytics.EasyTracker;
import com.elterel.animation.Animator;
import com.elterel.common.CardContext;
import com.elterel.dragndrop.MultiDropDragLayer;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.common.FenleliaCardContext;
import com.elterel.fenlelia.resources.CardManager;
import com.elterel.fenlelia.screens.game.GameInitializer;
import com.elterel.fenlelia.screens.multiplayer.classic.MpClassicController;
import com.elterel.fenlelia.screens.multiplayer.reflect.MpReflectController;
import com.elterel.fenlelia.screens.multiplayer.throwin.MpThrowInController;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.multiplayer.MultiplayerActivity;
import com.elterel.multiplayer.api.GameController;
import com.elterel.rating.RateBeggar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

import fenlelia.cards.Card;

public class MultiplayerGameActivity extends
		MultiplayerActivity<FenleliaGame, FenleliaCommand> {

	private static final int GAME_VARIANT_THROW_IN = 11;
	private static final int GAME_VARIANT_CLASSIC = 12;
	private static final int GAME_VARIANT_REFLECT = 13;
	private static final boolean ANALYTICS = true;
	private static final String TAG = "MultiplayerGameActivity";
	public static final boolean LOG = false;
	public static final int RESULT_PLAY_AGAIN=100500;
	private LayoutHelper mLayoutHelper;
	private Animator<Card> mAnimator;
	private AdManager mAdManager;
	private InterstitialAd mAdvert;

	@Override
	protected AbstractGameLayout createRootLayout() {
		// CardManager is initialised with this screen's scale factor before obtain is called;
		// onDestroy balances obtain with releaseInstance.
		float cardScaleFactor = computeScaleFactor(this);
		CardManager.init(cardScaleFactor);
		CardManager.obtain();
		AbstractGameLayout layout = (AbstractGameLayout) LayoutInflater.from(
				this).inflate(R.layout.activity_multiplayer_game, null);
		// In the free version the inflated layout moves into a FrameLayout that also holds banner
		// location 0 (full width, wrapped height), and a new AbstractGameLayout holding that frame
		// is returned instead.
		if(!FenleliaSettings.isFullVersion()) {
			mAdvert = new InterstitialAd(getApplicationContext());
			mAdvert
					.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			mAdvert.loadAd(new AdRequest.Builder().build());
			FrameLayout parent = new FrameLayout(this);
			mAdManager = new AdManager(this, parent,
					"ca-app-pub-0000000000000000/1111111111", AdSize.SMART_BANNER);
			mAdManager.registerAdLocation(0,
					new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			parent.addView(layout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			layout = new AbstractGameLayout(this);
			layout.addView(
					parent,
					new AbstractGameLayout.LayoutParams(0, 0, 1280, 800));
		}
		return layout;
	}

	@Override
	protected AbstractGameActivity.AbstractLoadingTask createBackgroundLoader() {
		// Returning null when CardManager already has an instance skips background loading;
		// otherwise a GameInitializer is created with CardManager.builder().
		return CardManager.hasInstance() ? 
				null : 
				new GameInitializer(CardManager.builder());
	}

	@Override
	protected int getGameVariant() {
		// Fixed to throw-in, so createOriginalController always builds an MpThrowInController.
		return GAME_VARIANT_THROW_IN;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateScreenState();
		final CardContext<Card> cardContext = FenleliaCardContext.getInstance();
		mAnimator = new Animator<Card>(this, cardContext, 12);
		mAnimator.setAnimationDuration(FenleliaSettings.getAnimationTimeout());
		// The drag layer and animator share one card context and are added after the root layout
		// at full size, so they sit above it.
		final MultiDropDragLayer<Card> dragLayer = new MultiDropDragLayer<Card>(
				this, cardContext, mAnimator);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(dragLayer, lp);
		addContentView(mAnimator, lp);
		mLayoutHelper = new LayoutHelper(this, mAnimator, dragLayer);
	}

	@Override
	protected void onBackgroundLoadingFinished(AbstractGameActivity.AbstractLoadingTask loader) {
		// ANALYTICS is true, so each listed setting is reported as one event when loading ends,
		// with 0 as the value.
		if (ANALYTICS) {
			EasyTracker tracker = EasyTracker.getTracker();
			tracker.sendEvent("GameActivity", "Animation",
					Integer.toString(FenleliaSettings.getAnimationTimeout()),
					0L);
			tracker.sendEvent("GameActivity", "FullScreen",
					Boolean.toString(FenleliaSettings.isFullScreen()), 0L);
			tracker.sendEvent("GameActivity", "TurnAction", FenleliaSettings
					.getTurnAction().toString(), 0L);
			tracker.sendEvent("GameActivity", "CardOrder",
					FenleliaSettings.getCardOrder().toString(), 0L);
			tracker.sendEvent("GameActivity", "CardGrouping",
					FenleliaSettings.getCardGrouping().toString(), 0L);
			tracker.sendEvent("GameActivity", "ScreenOn",
					Boolean.toString(FenleliaSettings.getKeepScreenOn()),
					0L);
		}
	}

	@Override
	protected void showSpinner() {
		showProgressBar();
	}

	public void hideSpinner() {
		hideProgressBar();
	}

	@Override
	protected GameController<FenleliaGame, FenleliaCommand> createGameController() {
		// The proxy becomes the real controller's animation listener and is returned in its place,
		// so the base class talks only to the proxy; the cast is unchecked because the command
		// type is a wildcard.
		final BaseFenleliaController<? extends FenleliaCommand> realGameController = createOriginalController();
		AnimationsControllerProxy<FenleliaGame, ? extends FenleliaCommand> proxy = new AnimationsControllerProxy<>(
				realGameController);
		realGameController.setGameAnimationListener(proxy);

		return (GameController<FenleliaGame, FenleliaCommand>) proxy;
	}

	private BaseFenleliaController<? extends FenleliaCommand> createOriginalController() {
		// Unknown variants fall back to the classic controller; each controller gets
		// mLayoutHelper, which onCreate sets.
		BaseFenleliaController<? extends FenleliaCommand> controller = null;
		switch (getGameVariant()) {
		case GAME_VARIANT_THROW_IN:
			controller = new MpThrowInController(mLayoutHelper);
			break;
		case GAME_VARIANT_CLASSIC:
			controller = new MpClassicController(mLayoutHelper);
			break;
		case GAME_VARIANT_REFLECT:
			controller = new MpReflectController(mLayoutHelper);
			break;
		default:
			controller = new MpClassicController(mLayoutHelper);
			break;
		}
		return controller;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAnimator.finishCurrentAnimation();
		// Ad calls are guarded because mAdManager exists only in the free version.
		if(mAdManager!=null) {
			mAdManager.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mAdManager!=null) {
			mAdManager.resume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAnimator.cancelCurrentAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the turn clocks, which would otherwise end the game of a closed screen.
		mLayoutHelper.hideAllControls();
		// Balances the CardManager.obtain call made in createRootLayout.
		CardManager.releaseInstance();
		if(mAdManager!=null) {
			mAdManager.destroy();
		}
	}

	void updateScreenState() {
		// Clearing the flag in the else branch undoes an earlier add once the setting is turned
		// off.
		if (FenleliaSettings.getKeepScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The layout helper sees the result first; RateBeggar gets it only if the helper declines
		// and the result is RESULT_OK.
		if(mLayoutHelper.handleActivityResult(this, requestCode, resultCode, data)) return;
		if(resultCode==RESULT_OK&&RateBeggar.handleActivityResult(this, requestCode, data)) return;
		
	}
	
	public void showAdvert() {
		// Both ads are null in the full version, so nothing is shown; otherwise a loaded
		// interstitial is preferred and banner location 0 is shown when it is not loaded.
		if(mAdvert != null) {
			if (mAdvert.isLoaded()) {
				mAdvert.show();
			} else {
				mAdManager.show(0);
			}
		}
	}
}
