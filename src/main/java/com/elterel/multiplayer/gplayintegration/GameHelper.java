package com.elterel.multiplayer.gplayintegration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Multiplayer;

/**
 * Owns the GoogleApiClient of an activity: connects it on start (when set to), disconnects it on
 * stop, and tells the listener how sign-in ended. The connection hint may carry an invitation.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public static final int CLIENT_GAMES = 0x01;

	private static final String TAG = "GameHelper";

	private final Activity mActivity;
	private GameHelperListener mListener;
	private GoogleApiClient mGoogleApiClient;
	private boolean mConnectOnStart = true;
	private boolean mDebugLog;
	private String mInvitationId;

	/**
	 * Only the games client exists here, so clientsToUse names nothing more to connect.
	 */
	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
	}

	public void setup(GameHelperListener listener) {
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient(mActivity, this, this);
	}

	public void setConnectOnStart(boolean connectOnStart) {
		mConnectOnStart = connectOnStart;
	}

	public void onStart(Activity activity) {
		if (mConnectOnStart && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
			debugLog("Connecting client.");
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		debugLog("Disconnecting client.");
		mGoogleApiClient.disconnect();
	}

	public boolean isConnecting() {
		return mGoogleApiClient.isConnecting();
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public void clearInvitation() {
		mInvitationId = null;
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * Sign-in needs no screen of its own here, so no result is ours to handle.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		debugLog("onActivityResult: req=" + requestCode + ", resp=" + responseCode);
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mInvitationId = connectionHint != null ? connectionHint.getString(Multiplayer.EXTRA_INVITATION) : null;
		debugLog("Connected, invitation: " + mInvitationId);
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(int errorCode) {
		debugLog("Connection failed: " + errorCode);
		mListener.onSignInFailed();
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
