/*
 * Owns one AdView and places it in a parent group, either with given layout params or at a
 * location registered under an int id. The view is added to the parent on the first show; later
 * shows only re-apply params and raise it to the front. The ad request is built and loaded once,
 * on the first show. Callers pass on pause and resume, and destroy removes the view from the
 * parent before destroying it.
 */
package com.elterel.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdManager {

    private final ViewGroup mParent;
    private final AdView mAdView;
    private AdRequest mAdRequest;
    private final SparseArray<ViewGroup.LayoutParams> mLayoutParamsMap = new SparseArray<ViewGroup.LayoutParams>();

    @SuppressLint("NewApi")
    public AdManager(Activity activity, ViewGroup parent, String adUnitId, AdSize size) {
        mAdView = new AdView(activity);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdSize(size);

        // The ad view gets a software layer on KitKat only.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            mAdView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mParent = parent;
    }

    public void registerAdLocation(int id, ViewGroup.LayoutParams layoutParams) {
        mLayoutParamsMap.put(id, layoutParams);
    }

    /**
     * True once at least one location has been registered.
     */
    public boolean multipleLocationsSupported() {
        return mLayoutParamsMap.size() > 0;
    }

    public void show(int id) {
        ViewGroup.LayoutParams layoutParams = mLayoutParamsMap.get(id);
        if (layoutParams == null) {
            // An unregistered id throws instead of falling back to a default placement.
            throw new IllegalStateException("Unknow ad location: " + id);
        }
        show(layoutParams);
    }

    public void show(ViewGroup.LayoutParams layoutParams) {
        if (null == mAdView.getParent()) {
            mParent.addView(mAdView, layoutParams);
        } else {
            mAdView.setLayoutParams(layoutParams);
            mAdView.bringToFront();
        }
        mAdView.setVisibility(View.VISIBLE);
        // Later shows only toggle visibility and do not send a new request.
        if (null == mAdRequest) {
            mAdRequest = new AdRequest.Builder().build();
            mAdView.loadAd(mAdRequest);
        }
    }

    public void hide() {
        mAdView.setVisibility(View.GONE);
    }

    public void destroy() {
        mParent.removeView(mAdView);
        mAdView.destroy();
    }

    /**
     * Gives the width of the standard BANNER size, which need not match the size passed to the
     * constructor.
     */
    public int getAdWidth(Context context) {
        return AdSize.BANNER.getWidthInPixels(context);
    }

    public void pause() {
        mAdView.pause();
    }

    public void resume() {
        mAdView.resume();
    }
}
