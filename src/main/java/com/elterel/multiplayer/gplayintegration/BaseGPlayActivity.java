/*
 * Gives a game screen a lazily created GameHelper for the Play Games client: onCreate creates it
 * and sets it up with a WeakGameHelperListener, onStart and onStop connect and disconnect through
 * it, and activity results are passed on to it. The debug flag is kept in a field so it reaches
 * the helper whether it is set before or after the helper exists.
 */
package com.elterel.multiplayer.gplayintegration;

import android.content.Intent;
import android.os.Bundle;

import com.elterel.activity.AbstractGameActivity;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * A game screen signed in to Play Games through its GameHelper.
 */
public abstract class BaseGPlayActivity extends AbstractGameActivity {

	private GameHelper mHelper;
	private boolean mDebugLog;

	protected abstract void onSignInFailed();

	protected abstract void onSignInSucceeded();

	public GameHelper getGameHelper() {
		if (mHelper == null) {
			// Creation applies the stored debug flag, which may have been set before the helper
			// existed.
			mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
			mHelper.enableDebugLog(mDebugLog);
		}
		return mHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGameHelper().setup(new WeakGameHelperListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// mHelper is used directly here, relying on onCreate having created it through
		// getGameHelper.
		mHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called before onCreate, so the flag waits here until the helper exists.
	 */
	protected void enableDebugLog(boolean enabled, String tag) {
		mDebugLog = enabled;
		if (mHelper != null) {
			mHelper.enableDebugLog(enabled);
		}
	}

	protected String getInvitationId() {
		return mHelper.getInvitationId();
	}

	public GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}
}
