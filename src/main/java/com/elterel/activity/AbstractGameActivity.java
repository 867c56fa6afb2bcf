/*
 * Base activity that runs an optional background loading task for each screen and keeps it across
 * configuration changes. onStart creates and starts the task from createBackgroundLoader. The task
 * reports its start and end through backgroundLoadingStarted and backgroundLoadingEnded, which
 * count progress-bar requests, mark the screen loaded and call onRefreshUI. A running task is
 * handed to the next instance through onRetainNonConfigurationInstance, reattached in onCreate,
 * and cancelled only when the activity is finishing. The class also applies the full-screen
 * setting and keeps at most one of its toasts showing.
 */
package com.elterel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.v4.os.AsyncTaskCompat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elterel.R;
import com.elterel.application.AbstractSettings;
import com.elterel.layout.AbstractGameLayout;
import com.elterel.layout.AbstractScalableLayout;
import com.elterel.util.FullScreenHelper;

import java.lang.ref.WeakReference;

public abstract class AbstractGameActivity extends Activity {
	private static final String TAG = AbstractGameActivity.class.getSimpleName();
	private static final boolean LOG = false;
	
	/**
	 * A task whose Boolean result signals success; a result of false or null fails the screen.
	 */
	public static abstract class AbstractLoadingTaskCompat extends AbstractLoadingTask<Integer, Boolean> {
	}
	
	/**
	 * Holds its activity weakly, so a retained task doesn't keep a destroyed instance alive;
	 * setOwner points it at the current instance after a configuration change.
	 */
	public abstract static class AbstractLoadingTask<Progress, Result> extends AsyncTask<Void, Progress, Result> {
		private WeakReference<AbstractGameActivity> mOwner;
		
		void setOwner(AbstractGameActivity owner) {
			mOwner = new WeakReference<AbstractGameActivity>(owner);
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected final void onPreExecute() {
			AbstractGameActivity activity = mOwner != null ? mOwner.get() : null;
			if (activity != null)
				activity.backgroundLoadingStarted(this);
		}

		@Override
		@CallSuper
		protected void onPostExecute(Result result) {			
			AbstractGameActivity activity = mOwner != null ? mOwner.get() : null;
			if (activity != null) {
				// Null fails, a Boolean counts as its own value, and any other non-null result
				// passes.
				boolean resultOk = result != null && (!(result instanceof Boolean) || (Boolean)result);
				
				// On failure the screen shows an out-of-memory message, stops taking input and
				// finishes half a second later; the load is never reported as ended.
				if (!resultOk) {
					activity.showToast(R.string.out_of_memory_error_message);
					activity.mRootLayout.setEnabled(false);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							AbstractGameActivity activity = mOwner != null ? mOwner.get() : null;
							if (activity != null)
								activity.finish();
						}
					}, 500);
				} else {
					activity.backgroundLoadingEnded(this);
				}
			}
		}
		
	}
	
	private final FullScreenHelper mFullScreenHelper = new FullScreenHelper();
	
	private WeakReference<Toast> mLastToast;

	private ViewGroup mRootLayout;

	private boolean mLoaded;
	private boolean mLoading;
	
	/**
	 * Nesting count of progress requests: the bar is added on the first request and removed when
	 * the count returns to zero.
	 */
	private int mProgressRequestsCount;
	private View mProgressBar;
	private AbstractLoadingTask mBackgroundLoader;
	
	protected void showProgressBar() {
		mRootLayout.setEnabled(false);
		if (mProgressRequestsCount == 0) {
			mRootLayout.setEnabled(false);
			ViewGroup.LayoutParams lp = getProgressBarPosition();
			if (lp != null) {
				mProgressBar = new ProgressBar(this);
				mRootLayout.addView(mProgressBar, lp);
			}
		}
		mProgressRequestsCount++;
	}

	protected void hideProgressBar() {
		mProgressRequestsCount--;
		if (mProgressRequestsCount == 0) {
			mRootLayout.removeView(mProgressBar);
			mProgressBar = null;
			mRootLayout.setEnabled(true);
		} else if (mProgressRequestsCount < 0) {
			//Should not happen
		}
	}

	protected final boolean isLoaded() {
		return mLoaded;
	}
	
	/**
	 * Only an AbstractGameLayout root gets a centered bar. For other roots this returns null and
	 * no bar is added, though input is still disabled.
	 */
	protected ViewGroup.LayoutParams getProgressBarPosition() {
		return !(mRootLayout instanceof AbstractGameLayout) ? null : AbstractGameLayout.alignCenter(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Acts only for the current loader (null for web page loads while no task is set) and only
	 * once per load, so repeated starts don't stack progress requests.
	 */
	protected final void backgroundLoadingStarted(AbstractLoadingTask loader) {
		if (mBackgroundLoader == loader && !mLoading) {
			mLoading = true;			
			showProgressBar();
		}
	}
	
	/**
	 * A null loader skips onBackgroundLoadingFinished but still marks the screen loaded, refreshes
	 * it and releases its progress request.
	 */
	protected final void backgroundLoadingEnded(AbstractLoadingTask loader) {
		if (mBackgroundLoader == loader && mLoading) {
			if (mBackgroundLoader != null) {
				mBackgroundLoader = null;
				onBackgroundLoadingFinished(loader);
			}
			mLoaded = true;
			mLoading = false;
			onRefreshUI();
			hideProgressBar();
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return mBackgroundLoader;
	}

	@Deprecated
	protected ViewGroup createRootLayout() {return null;}

	protected AbstractLoadingTask createBackgroundLoader() {return null;}
	
	protected void onBackgroundLoadingFinished(AbstractLoadingTask loader) {}

	protected void onRefreshUI() {}
	
	public final ViewGroup getRootLayout() {
		return mRootLayout;
	}

	protected ViewGroup onSetLayout() {
		ViewGroup layout = createRootLayout();
		if (layout != null)
			setContentView(layout);
		return layout;
	}

	/**
	 * Window and full-screen setup run before super.onCreate. A task retained from the previous
	 * instance is reattached and reported as started, so this instance shows the progress bar
	 * until the task ends. onStart then leaves the task alone because mLoading is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mFullScreenHelper.setFullScreen(AbstractSettings.isFullScreen());
		mFullScreenHelper.onCreate(this);
		super.onCreate(savedInstanceState);
		mRootLayout = onSetLayout();
		mBackgroundLoader = (AbstractLoadingTask) getLastNonConfigurationInstance();
		if (mBackgroundLoader != null) {
			mBackgroundLoader.setOwner(this);
			backgroundLoadingStarted(mBackgroundLoader);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A new task starts only if the screen is neither loaded nor loading; with no task, the
		// screen counts as loaded at once.
		if (!mLoaded && !mLoading) {
			mBackgroundLoader = createBackgroundLoader();
			if (mBackgroundLoader != null) {			
				mBackgroundLoader.setOwner(this);
				
				// Runs on the parallel pool, not the serial AsyncTask executor. The params array must be a
				// Void[]: the raw task would otherwise get an Object[], which doInBackground(Void...) rejects.
				AsyncTaskCompat.executeParallel(mBackgroundLoader, new Void[0]);
			} else {
				mLoaded = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLoaded)
			onRefreshUI();
		mFullScreenHelper.setFullScreen(AbstractSettings.isFullScreen());
		mFullScreenHelper.onWindowFocusChanged(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a real finish cancels the task; a destroy caused by a configuration change leaves
		// it running for the retained instance.
		if (isFinishing()) {
			if (mBackgroundLoader != null && mBackgroundLoader.getStatus() != AsyncTask.Status.FINISHED) {
				mBackgroundLoader.cancel(true);
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mFullScreenHelper.onWindowFocusChanged(hasFocus);
	}

	public void showToast(int textId) {
		showToast(getResources().getText(textId));
	}
	
	/**
	 * Cancels the previous toast, if it is still held, so that messages don't queue up.
	 */
	public void showToast(CharSequence text) {
		if (mLastToast != null) {
			Toast toast = mLastToast.get();
			if (toast != null) {
				toast.cancel();
			}
		}
		Toast newToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		mLastToast = new WeakReference<Toast>(newToast);
		newToast.show();
	}
	
	/**
	 * Treats the longer display side as the width, so the result doesn't depend on orientation. It
	 * returns the smaller ratio to the basic screen size, so the design fits in both directions.
	 */
	public static float computeScaleFactor(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();		
		int width = display.getWidth();
		int height = display.getHeight();

		float scaleX = Math.max(width, height) / AbstractScalableLayout.BASIC_SCREEN_WIDTH;
		float scaleY = Math.min(width, height) / AbstractScalableLayout.BASIC_SCREEN_HEIGHT;
		
		return Math.min(scaleX, scaleY);
	}
	
}
