/*
 * Binds to a service in the constructor and blocks the calling thread until onServiceConnected
 * stores the binder and counts the latch down. After construction returns, getService can be read.
 * Disconnects clear the binder and the bound flag; unbindAndStop unbinds and stops the service.
 */
package com.elterel.util;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

public class ServiceConnector implements ServiceConnection {

	private static final String TAG = ServiceConnector.class.getSimpleName();

	private final Context mContext;
	private final Intent mIntent;
	private final CountDownLatch mCountDownLatch;

	private final boolean mBindRequested;
	private boolean mBound;
	private IBinder mService;
	
	public ServiceConnector(Context context, Class<? extends Service> serviceClass) {
		mContext = context;
		mIntent = new Intent(context, serviceClass);
		mCountDownLatch = new CountDownLatch(1);
		
		// Records whether the bind request was accepted, which unbindAndStop relies on.
		mBindRequested = context.bindService(mIntent, this, Context.BIND_AUTO_CREATE);
		try {
			mCountDownLatch.await();
		} catch (InterruptedException e) {
			// An interrupt ends the wait early, leaving mService null if no connection has arrived
			// yet.
			Log.w(TAG, "Interrupted when waiting for service connection", e);
		}
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		mBound = true;
		mService = service;
		mCountDownLatch.countDown();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// The latch is not reset here, so a later reconnect simply refills mService through
		// onServiceConnected.
		mBound = false;
		mService = null;
	}

	public boolean isBound() {
		return mBound;
	}

	public IBinder getService() {
		return mService;
	}
	
	/**
	 * Does nothing unless the constructor's bind succeeded, connected now or not; returns right
	 * after unbinding and stopping, with no waiting.
	 */
	public void unbindAndStop() {
		if (mBindRequested) {
			mContext.unbindService(this);
			mContext.stopService(mIntent);
		}
	}
}
