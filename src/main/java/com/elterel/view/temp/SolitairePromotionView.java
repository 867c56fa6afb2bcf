/*
 * Shows a dismissible banner that promotes the app with the package in SOLITAIRE_PACKAGE. Once the
 * layout is inflated, one listener handles both child buttons and the shown event is logged. The
 * open button sends the user to that package's market page. The close button hides the view and
 * saves the choice in settings. The static check reports true only on Android 4.0 or later when
 * neither the premium nor the free package has a launch intent on the device.
 */
package com.elterel.view.temp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elterel.R;
import com.elterel.analytics.EasyTracker;
import com.elterel.application.AbstractApplication;
import com.elterel.application.AbstractSettings;
import com.elterel.rating.RateBeggar;

public class SolitairePromotionView extends FrameLayout implements View.OnClickListener {
    private static final String SOLITAIRE_PACKAGE = "com.elterel.solitaire";
    private static final String SOLITAIRE_PREMIUM_PACKAGE = "com.elterel.solitaire.premium";
    
    public SolitairePromotionView(Context context) {
        super(context);
    }
    
    public SolitairePromotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolitairePromotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // onFinishInflate runs after the children are added, so both ids must exist in the
        // inflated layout; a missing one makes findViewById return null here.
        findViewById(R.id.open_promotion).setOnClickListener(this);
        findViewById(R.id.close_promotion).setOnClickListener(this);
        
        // Fires once for each inflation of this view, so analytics counts how many times the
        // banner is built.
        sendAnalytics("PromotionShown");
    }
    
    private void sendAnalytics(String action) {
        // isInEditMode is true in the layout editor preview, and the tracker is not called there.
        if (!isInEditMode()) {
            EasyTracker.getTracker().sendEvent("SolitairePromotion", action);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.open_promotion) {
            // The cast requires the view to be inflated with an Activity context; any other
            // Context throws ClassCastException on click.
            RateBeggar.showMarket((Activity)getContext(), "market://details?id=" + SOLITAIRE_PACKAGE);
            sendAnalytics("PromotionOpened");
        }
        else if (v.getId() == R.id.close_promotion) {
            setVisibility(View.GONE);
            // Stores false in settings so the dismissal lasts beyond this view instance.
            AbstractSettings.setShowSolitairePromotion(false);
            sendAnalytics("PromotionDismissed");
        }
    }
    
    public static boolean isSolitaireInstalled() {
        PackageManager packageManager = AbstractApplication.getInstance().getPackageManager();
        // The premium package is checked first, and either package having a launcher entry counts
        // as installed; getLaunchIntentForPackage returns null for a package that is absent or has
        // no launchable activity.
        Intent intent = packageManager.getLaunchIntentForPackage(SOLITAIRE_PREMIUM_PACKAGE);
        if (intent == null) {
            intent = packageManager.getLaunchIntentForPackage(SOLITAIRE_PACKAGE);
        }
        return intent != null;
        
    }
    
    public static boolean shouldShowSolitairePromotion() {
        // The && short-circuits, so below ICE_CREAM_SANDWICH (API 14) the package manager is never
        // queried.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && !isSolitaireInstalled();
    }

}
