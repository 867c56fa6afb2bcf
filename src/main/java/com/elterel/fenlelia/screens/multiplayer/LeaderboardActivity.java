/*
 * Opens the Google Play Games leaderboard named by a string resource once sign-in succeeds, and
 * closes the screen if sign-in fails or when that leaderboard screen returns. REQUEST_LEADERBOARD
 * tags the launch, so onActivityResult finishes only for that result.
 */
package com.elterel.fenlelia.screens.multiplayer;

import android.content.Intent;
import android.view.ViewGroup;

import com.elterel.fenlelia.R;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.multiplayer.gplayintegration.BaseGPlayActivity;
import com.google.android.gms.games.Games;

public class LeaderboardActivity extends BaseGPlayActivity {

	private static final int REQUEST_LEADERBOARD = 110;

	@Override
	protected void onSignInFailed() {
		// The toast is shown before finish, so the user learns why the screen closed.
		showToast(R.string.failed_to_login_into_google_games);
		finish();
	}

	@Override
	protected void onSignInSucceeded() {
		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
				getApiClient(), getString(R.string.multiplayer_leaderboard)),
				REQUEST_LEADERBOARD);
	}

	@Override
	@Deprecated
	protected ViewGroup createRootLayout() {
		return new AbstractGameLayout(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_LEADERBOARD) {
			finish();
		}
	}

}
