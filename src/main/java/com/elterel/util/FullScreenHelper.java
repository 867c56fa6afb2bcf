/*
 * Keeps a wanted full-screen state and applies it to an activity's window. Until onCreate supplies
 * the activity, setFullScreen only records the state; onCreate then applies it if it is set. From
 * KitKat on, it sets immersive sticky system UI flags on the decor view; below that, it adds the
 * window's full-screen flag. onWindowFocusChanged sets the immersive flags again whenever focus
 * returns.
 */
package com.elterel.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class FullScreenHelper {

    public static final boolean IMMERSIVE_MODE_SUPPORTED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    private boolean mFullScreen;
    private boolean mInitialized;
    private Activity mActivity;

    public boolean isFullScreen() {
        return mFullScreen;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setFullScreen(boolean fullScreen) {
        // Setting the current value again does nothing, so no window call is repeated.
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            // Before onCreate, mActivity is null, so only the flag is stored.
            if (mInitialized) {
                if (fullScreen) {
                    applyFullScreen();
                } else {
                    removeFullScreen();
                }
            }
        }
    }

    private void applyFullScreen() {
        if (IMMERSIVE_MODE_SUPPORTED) {
            setImmersiveMode();
        } else {
            setFullScreenMode();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeFullScreen() {
        if (IMMERSIVE_MODE_SUPPORTED) {
            // Zero clears every system UI flag, not only the ones setImmersiveMode set.
            mActivity.getWindow().getDecorView().setSystemUiVisibility(0);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
        mInitialized = true;
        if (mFullScreen) {
            applyFullScreen();
        }
    }

    private void setFullScreenMode() {
        Window window = mActivity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setImmersiveMode() {
        View decorView = mActivity.getWindow().getDecorView();
        int systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Below KitKat the window flag stays in place, so only the immersive path is refreshed
        // here.
        if (hasFocus && mFullScreen && IMMERSIVE_MODE_SUPPORTED) {
            setImmersiveMode();
        }
    }
}
