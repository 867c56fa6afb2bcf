package com.elterel.fenlelia.screens.game;

import android.util.Log;

import com.elterel.activity.AbstractGameActivity;
import com.elterel.fenlelia.resources.CardManager;

import java.io.IOException;

/**
 * Builds the card bitmaps in the background and installs them before the screen counts as
 * loaded. A failure gives null, and the base class then shows its error and finishes.
 */
public class GameInitializer extends AbstractGameActivity.AbstractLoadingTask<Void, CardManager> {
	private static final String TAG = GameInitializer.class.getSimpleName();

	private final CardManager.Builder mBuilder;

	public GameInitializer(CardManager.Builder builder) {
		mBuilder = builder;
	}

	@Override
	protected CardManager doInBackground(Void... params) {
		try {
			return CardManager.prepare(mBuilder);
		} catch (IOException | OutOfMemoryError e) {
			Log.w(TAG, "Error while loading cards", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(CardManager result) {
		if (result != null)
			CardManager.setInstance(result);
		super.onPostExecute(result);
	}
}
