// Stand-in for the Play services client, which can't be had here. Each client signs in as its own
// player of the in-process games server; connecting completes later on the main looper and fails
// while the device has no network.
package com.google.android.gms.common.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        /**
         * Receives a bare error code here, whereas the real listener receives a ConnectionResult.
         */
        void onConnectionFailed(int errorCode);
    }

    public static final int NETWORK_ERROR = 7;

    private static int sPlayerCount;

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mPlayerId;
    private boolean mConnecting;
    private boolean mConnected;

    public GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mContext = context.getApplicationContext();
        mCallbacks = callbacks;
        mFailedListener = failedListener;
        mPlayerId = "player" + (++sPlayerCount);
    }

    public Context getContext() {
        return mContext;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public void connect() {
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) return;
                mConnecting = false;
                NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    mFailedListener.onConnectionFailed(NETWORK_ERROR);
                    return;
                }
                mConnected = true;
                Bundle hint = new Bundle();
                // The invitation travels as its id string, possibly null, whereas the real hint
                // holds a parcelable Invitation object under this key.
                hint.putString(Multiplayer.EXTRA_INVITATION, RealTimeMultiplayer.takeInvitation(GoogleApiClient.this));
                mCallbacks.onConnected(hint);
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }
}
