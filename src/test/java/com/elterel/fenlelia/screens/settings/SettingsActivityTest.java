/*
 * Robolectric tests of the settings screen and its in-app billing. tap() finds a preference's row
 * in the screen's list by key and clicks it. choose() then picks a value in the list dialog that
 * opens. registerBilling() makes the Play billing intent resolve and bind to a given binder, so
 * the screen's billing code talks to a test service. TestKeySettingsActivity checks purchases
 * against the test service's public key, so purchases signed with the matching private key pass.
 * The tests cover settings reaching FenleliaSettings, warnings before rule changes with a saved
 * game, refused and accepted purchases, and a full version that follows only signed answers.
 */
package com.elterel.fenlelia.screens.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.elterel.billing.PaidBillingService;
import com.elterel.fenlelia.FenleliaApplication;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.TestSupport;
import com.elterel.fenlelia.billing.BillingStrategy;
import com.elterel.fenlelia.service.FenleliaService;
import com.elterel.fenlelia.settings.CardOrder;
import com.elterel.fenlelia.settings.Difficulty;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.view.card.CardSelectionMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The settings screen with the test key in place of the app's, so purchases signed by the test service pass. */
    public static class TestKeySettingsActivity extends SettingsActivity {
        /**
         * The key pairs with PaidBillingService.KEYS, whose private key the tests sign purchases
         * with.
         */
        @Override
        protected BillingStrategy createBillingStrategy() {
            return new BillingStrategy() {
                @Override
                protected String getPublicKey() {
                    return PaidBillingService.PUBLIC_KEY;
                }
            };
        }
    }

    @Before
    public void setUp() throws Exception {
        // Each test reads defaults, such as NORMAL difficulty and no remove-ads, so stored
        // settings are reset first.
        TestSupport.resetSettings();
    }

    private static void idle() {
        // Runs posted tasks without moving the clock, so dialogs and listeners from a click take
        // effect.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the row of the preference on the screen's list. */
    private static Preference tap(SettingsActivity activity, int keyId) {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by preference key, not position, so reordering the screen does not
        // break the tests.
        for (int i = 0; i < adapter.getCount(); i++) {
            Preference preference = (Preference) adapter.getItem(i);
            if (activity.getString(keyId).equals(preference.getKey())) {
                // performItemClick with the row's view, position and id goes through the list's
                // item-click path that opens the preference.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return preference;
            }
        }
        // Fails when no row has the key, for example when a preference is not shown.
        throw new AssertionError("no row for " + activity.getString(keyId));
    }

    private static void choose(SettingsActivity activity, int keyId, String value) {
        ListPreference preference = (ListPreference) tap(activity, keyId);
        // findIndexOfValue maps the stored value to its entry index in the dialog. It gives -1 for
        // a value the list lacks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(preference.findIndexOfValue(value));
        idle();
    }

    /** Plays Play's part: the billing service resolves and binds to the given binder. */
    private static void registerBilling(IBinder binder) {
        // The ResolveInfo lets the package manager resolve the billing intent. The bind mapping
        // then hands the given binder to the screen's service connection.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), binder);
    }

    @Test
    public void settingChangedOnTheScreenReachesTheGame() {
        // These are the defaults after the reset.
        assertEquals(Difficulty.NORMAL, FenleliaSettings.getDifficulty());
        assertEquals(CardSelectionMethod.DOUBLE_CLICK, FenleliaSettings.getTurnAction());
        assertEquals(CardOrder.ASCENDING, FenleliaSettings.getCardOrder());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        choose(activity, R.string.pref_difficulty, "SIMPLE");
        choose(activity, R.string.pref_turn_action, "DRAG_AND_DROP");
        choose(activity, R.string.pref_card_order, "DESCENDING");
        // The values are read back after the screen has finished, along with its RESULT_OK.
        activity.finish();

        assertEquals(Difficulty.SIMPLE, FenleliaSettings.getDifficulty());
        assertEquals(CardSelectionMethod.DRAG_AND_DROP, FenleliaSettings.getTurnAction());
        assertEquals(CardOrder.DESCENDING, FenleliaSettings.getCardOrder());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void ruleChangeWithASavedGameWaitsForTheWarning() throws Exception {
        FenleliaService.setGameMigrated();
        // createNewFile runs only if mkdirs made the folder, and each returns true only when it
        // created something.
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "save/single_game");
        assertTrue(save.mkdirs() && new File(save, "game.json").createNewFile());
        assertTrue(FenleliaApplication.gameExists());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        CheckBoxPreference reflection = (CheckBoxPreference) tap(activity, R.string.pref_reflection);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.reflection_warning), shadowOf(warning).getMessage());
        // Cancelling keeps the box unchecked and keeps the saved game.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(reflection.isChecked() || FenleliaSettings.getReflection());
        assertTrue(FenleliaApplication.gameExists());

        CheckBoxPreference fiftyTwo = (CheckBoxPreference) tap(activity, R.string.fenlelia_fifty_two);
        // Confirming applies the setting and removes the saved game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(fiftyTwo.isChecked() && FenleliaSettings.isFiftyTwo());
        assertFalse(FenleliaApplication.gameExists());

        // With no game left the change needs no warning.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        tap(activity, R.string.pref_reflection);
        assertTrue(reflection.isChecked() && FenleliaSettings.getReflection());
        // The latest dialog is still the earlier one, so no new warning opened.
        assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void removeAdsIsRefusedByTheUnpaidService() throws Exception {
        // The bare Stub binder plays a service that sells nothing, so the screen shows an
        // unable-to-buy message.
        registerBilling(new IInAppBillingService.Stub());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        idle();

        CheckBoxPreference removeAds = (CheckBoxPreference) tap(activity, R.string.pref_remove_ads);
        assertEquals(activity.getString(R.string.billing_unable_to_buy),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(removeAds.isChecked() || FenleliaSettings.getRemoveAds() || FenleliaSettings.isFullVersion());
    }

    @Test
    public void removeAdsPurchaseFromThePaidServiceTurnsTheFullVersionOn() throws Exception {
        registerBilling(new PaidBillingService());
        // Kept as a controller so that, after the purchase, controller.get() can be compared with
        // the first screen.
        ActivityController<TestKeySettingsActivity> controller = Robolectric.buildActivity(TestKeySettingsActivity.class).setup();
        idle();
        TestKeySettingsActivity activity = controller.get();

        tap(activity, R.string.pref_remove_ads);
        // The purchase flow is sent as an IntentSender; its request code routes the result back.
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        // Builds the purchase JSON for full_version, signs it with the test private key and
        // delivers it as the flow's result.
        String json = PaidBillingService.json("full_version", 0);
        shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_OK,
                PaidBillingService.purchaseResult(json, PaidBillingService.sign(json, PaidBillingService.KEYS.getPrivate())));
        idle();

        assertTrue(FenleliaSettings.isFullVersion() && FenleliaSettings.getRemoveAds());
        assertEquals(activity.getString(R.string.billing_premium_purchased), ShadowToast.getTextOfLatestToast());
        // The controller now holds a different screen, so the purchase rebuilt it, and the rebuilt
        // screen shows the box checked.
        assertNotSame(activity, controller.get());
        assertTrue(((CheckBoxPreference) controller.get().findPreference(activity.getString(R.string.pref_remove_ads))).isChecked());
    }

    @Test
    public void aCheckBoxSettingReadsBackWhatWasWritten() throws Exception {
        assertFalse(FenleliaSettings.getRemoveAds());
        FenleliaSettings.setRemoveAds(true);
        assertTrue(FenleliaSettings.getRemoveAds());
    }

    @Test
    public void fullVersionFollowsSignedAnswersOnly() throws Exception {
        // Both flags start on, so only the service's answer can turn them off.
        FenleliaSettings.setFullVersion(true);
        FenleliaSettings.setRemoveAds(true);
        // The service reports full_version with state 2, and the waitFor shows that this answer
        // turns the full version off.
        registerBilling(new PaidBillingService().own("full_version", 2));
        Robolectric.setupActivity(TestKeySettingsActivity.class);
        TestSupport.waitFor(() -> !FenleliaSettings.isFullVersion());
        assertFalse(FenleliaSettings.getRemoveAds());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.billing_premium_not_purchased),
                ShadowToast.getTextOfLatestToast());

        // The shipped screen has no key that a purchase could be signed with.
        registerBilling(new PaidBillingService());
        // The app's own key cannot verify a purchase signed with the test key, so the same flow
        // here turns nothing on.
        SettingsActivity shipped = Robolectric.setupActivity(SettingsActivity.class);
        idle();
        tap(shipped, R.string.pref_remove_ads);
        String json = PaidBillingService.json("full_version", 0);
        shadowOf(shipped).callOnActivityResult(shadowOf(shipped).getLastIntentSenderRequest().requestCode,
                Activity.RESULT_OK, PaidBillingService.purchaseResult(json, PaidBillingService.sign(json, PaidBillingService.KEYS.getPrivate())));
        idle();
        assertFalse(FenleliaSettings.isFullVersion() || FenleliaSettings.getRemoveAds());
    }
}
