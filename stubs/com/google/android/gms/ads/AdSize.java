// Stand-in for ad sizes, which can't be had here.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320);
    /** As wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize(-1);

    private final int mWidthDp;

    private AdSize(int widthDp) {
        mWidthDp = widthDp;
    }

    public int getWidthInPixels(Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return mWidthDp < 0 ? metrics.widthPixels : Math.round(mWidthDp * metrics.density);
    }
}
