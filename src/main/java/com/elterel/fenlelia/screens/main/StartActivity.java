/*
 * Runs the game's start screen: it wires the menu buttons, language flags and shortcuts to the two
 * companion apps, and keeps a GameHelper for multiplayer sign-in in step with onStart and onStop.
 * While settings are not yet migrated, createBackgroundLoader hides the menu behind a progress
 * overlay and returns a SettingsMigrator. The migrator reports each step to onMigrationProgress,
 * and onBackgroundLoadingFinished shows the menu again. Invitations that arrive at sign-in make
 * the multiplayer button bounce until startMultiplayer consumes them. Results from settings and
 * multiplayer come back through onActivityResult, which recreates the screen or reopens
 * multiplayer.
 */
package com.elterel.fenlelia.screens.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.crashlytics.android.Crashlytics;
import com.elterel.activity.AboutActivity;
import com.elterel.activity.AbstractGameActivity;
import com.elterel.billing.AbstractGameBillingActivity;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.billing.BillingStrategy;
import com.elterel.fenlelia.common.HelpPages;
import com.elterel.fenlelia.resources.ResourceContextImpl;
import com.elterel.fenlelia.screens.game.GameActivity;
import com.elterel.fenlelia.screens.multiplayer.LeaderboardActivity;
import com.elterel.fenlelia.screens.multiplayer.MultiplayerGameActivity;
import com.elterel.fenlelia.screens.settings.SettingsActivity;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.market.MarketActivity;
import com.elterel.multiplayer.gplayintegration.GameHelper;
import com.elterel.rating.RateBeggar;
import com.elterel.util.NetworkUtils;
import com.elterel.util.UiHelper;

import io.fabric.sdk.android.Fabric;

/**
 * Start activity
 */
public class StartActivity extends AbstractGameBillingActivity<com.elterel.fenlelia.billing.BillingItem, BillingStrategy> implements View.OnClickListener, GameHelper.GameHelperListener, SettingsMigrator.Callback {

    private static final String PREFERANS_PACKAGE = "com.preferansgame";
    private static final String SOLITAIRE_PACKAGE = "com.elterel.solitaire";
    private static final String SOLITAIRE_PREMIUM_PACKAGE = "com.elterel.solitaire.premium";

    private View mEnglishButton;
    private View mUkrainianButton;
    private View mRussianButton;

    private static final boolean SHOW_WHATS_NEW = false;
    /**
     * Request codes that onActivityResult uses to tell the settings result apart from the
     * multiplayer result.
     */
    private static final int REQUEST_SETTINGS = 2;
    private static final int REQUEST_MULTIPLAYER = 3;
    private static final boolean CHEATS_ENABLED = false;
    private Handler mHandler;
    private GameHelper mHelper;

    @Override
    protected ViewGroup onSetLayout() {
        setContentView(R.layout.start_screen);
        return (ViewGroup) findViewById(R.id.root_layout);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        mHelper = new GameHelper(this, GameHelper.CLIENT_GAMES);
        mHelper.setup(this);
        // Connects to the games service on start only when the "multiplayer" preferences have
        // "registered" set; a missing flag defaults to false, so there is no automatic connection.
        mHelper.setConnectOnStart(getSharedPreferences("multiplayer", Context.MODE_PRIVATE).getBoolean("registered", false));
        mHandler = new Handler();
        findViewById(R.id.game).setOnClickListener(this);
        findViewById(R.id.multiplayer).setOnClickListener(this);
        findViewById(R.id.multiplayer_leaderboard).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
        findViewById(R.id.info).setOnClickListener(UiHelper.getStartActivityListener(AboutActivity.class));
        findViewById(R.id.help).setOnClickListener(UiHelper.getHelpListener(HelpPages.COMMON_RULES));
        findViewById(R.id.market).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MarketActivity.StartParams(StartActivity.this).setResourceContext(new ResourceContextImpl()).setIgnoreFullVersion(true).execute();
            }
        });
        findViewById(R.id.pref_icon).setOnClickListener(new AppClickListener(PREFERANS_PACKAGE));
        findViewById(R.id.solitaire_icon).setOnClickListener(new AppClickListener(SOLITAIRE_PACKAGE, SOLITAIRE_PREMIUM_PACKAGE));

        // These three fields must be set before setVisibilityOfViews runs, because it dereferences
        // them without a null check.
        mEnglishButton = UiHelper.addLanguageButton(this, 520, "en", R.drawable.flag_uk);
        mRussianButton = UiHelper.addLanguageButton(this, 610, "ru", R.drawable.flag_russia);
        mUkrainianButton = UiHelper.addLanguageButton(this, 700, "uk", R.drawable.flag_ukraine);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // updateNewState runs here only after loading; if loading ends later,
        // onBackgroundLoadingFinished calls it instead, so it runs once the screen is both loaded
        // and resumed, whichever of the two happens last.
        if (isLoaded()) {
            updateNewState();
        }
    }

    @Override
    protected void onBackgroundLoadingFinished(AbstractGameActivity.AbstractLoadingTask loader) {
        super.onBackgroundLoadingFinished(loader);
        // Restores the menu hidden by hideUiDuringMigration and removes the progress overlay.
        showUiAfterMigration();
        if (isActivityResumed()) {
            updateNewState();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper's start and stop calls mirror the activity's lifecycle, so the connection
        // follows the screen's visibility.
        mHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHelper.onStop();
    }

    @Override
    public void onSignInFailed() {

    }

    @Override
    public void onSignInSucceeded() {
        // A pending invitation makes the multiplayer button bounce; startMultiplayer clears the
        // animation and the invitation.
        final String invitationId = mHelper.getInvitationId();
        if (!TextUtils.isEmpty(invitationId)) {
            final View multiplayer = findViewById(R.id.multiplayer);
            multiplayer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce_button));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.game:
                startActivity(new Intent(this, GameActivity.class));
                break;
            case R.id.multiplayer:
                startMultiplayer();
                break;
            case R.id.multiplayer_leaderboard:
                startActivity(new Intent(this, LeaderboardActivity.class));
                break;
            case R.id.settings:
                // Posted to the handler, so the settings screen starts after this click callback
                // has returned rather than inside it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(new Intent(StartActivity.this, SettingsActivity.class), REQUEST_SETTINGS);
                    }
                });
                break;
        }
    }

    @Override
    protected void onPurchased(com.elterel.fenlelia.billing.BillingItem item) {

    }

    @Override
    protected void onPurchaseUpdated(com.elterel.fenlelia.billing.BillingItem item) {

    }

    private void updateNewState() {
        int versionCode = Integer.MIN_VALUE;
        try {
            // If the package lookup fails, versionCode stays at Integer.MIN_VALUE, which no stored
            // version code can be less than.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (FenleliaSettings.getLastVersionCode() < versionCode) {
        }

        // The view is looked up and hidden only if the layout contains it.
        final View whatsNewButton = findViewById(R.id.whats_new);
        if (whatsNewButton != null) {
            whatsNewButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK from settings rebuilds this activity through UiHelper; any other
                    // result leaves the screen as it is.
                    UiHelper.recreateActivity(StartActivity.this, true);
                }
                break;
            case REQUEST_MULTIPLAYER:
                // result code asking to open multiplayer again
                if (resultCode == MultiplayerGameActivity.RESULT_PLAY_AGAIN) {
                    startMultiplayer();
                }
                break;

        }
    }

    private void startMultiplayer() {
        // Without a network the game is not started and a toast asks for a connection; the
        // invitation and the bounce are kept for a later try.
        if (NetworkUtils.isNetworkAvailable(this)) {
            final Intent multiplayerIntent = new Intent(this, MultiplayerGameActivity.class);
            multiplayerIntent.putExtra(MultiplayerGameActivity.EXTRA_QUICK_GAME, false);
            // Passes the helper's current invitation id, which may be empty, and then clears it
            // below so that the next start does not reuse the same invitation.
            multiplayerIntent.putExtra(MultiplayerGameActivity.EXTRA_INVITATION_ID, mHelper.getInvitationId());
            startActivityForResult(multiplayerIntent, REQUEST_MULTIPLAYER);
            findViewById(R.id.multiplayer).clearAnimation();
            mHelper.clearInvitation();
        } else {
            showToast(R.string.connection_required);
        }
    }

    @Override
    protected BillingStrategy createBillingStrategy() {
        return new BillingStrategy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected AbstractGameActivity.AbstractLoadingTask createBackgroundLoader() {
        final SettingsMigrator settingsMigrator;
        // Once migration is recorded, no loader is returned and the menu is never hidden;
        // otherwise the menu is hidden before the migrator is built.
        if (FenleliaSettings.areSettingsMigrated()) {
            settingsMigrator = null;
        } else {
            hideUiDuringMigration();
            // Uses the application context, so the task's context reference does not point at this
            // activity.
            settingsMigrator = new SettingsMigrator(getApplicationContext(), this);
        }
        return settingsMigrator;
    }

    private void hideUiDuringMigration() {
        // The overlay is added over the existing content and fills the whole window, while the
        // menu views below it are made invisible.
        addContentView(LayoutInflater.from(this).inflate(R.layout.start_screen_progress_overlay, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibilityOfViews(View.INVISIBLE);
    }

    private void showUiAfterMigration() {
        setVisibilityOfViews(View.VISIBLE);
        final View progressOverlay = findViewById(R.id.progress_overlay);
        // The overlay exists only if hideUiDuringMigration added it, so the null check covers
        // loads where no migration ran.
        if (progressOverlay != null) {
            progressOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles every menu control, including the dynamically added language buttons, so none of
     * them can be tapped while the overlay is up.
     */
    private void setVisibilityOfViews(int visibility) {
        findViewById(R.id.game).setVisibility(visibility);
        findViewById(R.id.settings).setVisibility(visibility);
        findViewById(R.id.multiplayer).setVisibility(visibility);
        findViewById(R.id.multiplayer_leaderboard).setVisibility(visibility);
        findViewById(R.id.info).setVisibility(visibility);
        findViewById(R.id.help).setVisibility(visibility);
        findViewById(R.id.market).setVisibility(visibility);
        findViewById(R.id.pref_icon).setVisibility(visibility);
        findViewById(R.id.solitaire_icon).setVisibility(visibility);
        mEnglishButton.setVisibility(visibility);
        mUkrainianButton.setVisibility(visibility);
        mRussianButton.setVisibility(visibility);
    }

    @Override
    public void onMigrationProgress(int progress, int max) {
        final ProgressBar pb = (ProgressBar) findViewById(R.id.progress_bar);
        // Does nothing when no progress_bar view is present in the hierarchy.
        if (pb != null) {
            pb.setProgress(progress);
            pb.setMax(max);
        }
    }

    /**
     * Opens a companion app, preferring its premium package when one is given, and falls back to
     * the free package.
     */
    private class AppClickListener implements View.OnClickListener {
        private final String mPackage;
        private final String mPremiumPackage;

        private AppClickListener(String packageName) {
            mPackage = packageName;
            mPremiumPackage = null;
        }

        private AppClickListener(String packageName, String premiumPackageName) {
            mPackage = packageName;
            mPremiumPackage = premiumPackageName;
        }

        @Override
        public void onClick(View v) {
            // For the solitaire icon the premium launch intent is tried first, then the free one;
            // if neither app can be launched, getLaunchIntentForPackage returns null both times,
            // and the market page for the free package opens instead.
            Intent appIntent = null;
            if (mPremiumPackage != null) {
                appIntent = getPackageManager().getLaunchIntentForPackage(mPremiumPackage);
            }
            if (appIntent == null) {
                appIntent = getPackageManager().getLaunchIntentForPackage(mPackage);
            }

            if (appIntent == null) {
                RateBeggar.showMarket(StartActivity.this, "market://details?id=" + mPackage);
            } else {
                startActivity(appIntent);
            }
        }
    }

    /**
     * Left empty; migration progress is shown through the overlay and onMigrationProgress instead.
     */
    @Override
    protected void showProgressBar() {

    }

    @Override
    protected void hideProgressBar() {

    }
}
