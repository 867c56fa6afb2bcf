/*
 * Robolectric tests of the start screen on a 1280x800 dp landscape configuration. Each test begins
 * from TestSupport.resetSettings(), and most build the screen through start(), which waits until
 * the Play button shows. The click helpers run the posted main-looper work after a click and read
 * back the intent the shadow activity recorded. This lets each test check where a button leads, or
 * follow that intent into the next screen. The tests cover navigation, the first-start migration,
 * the language flags, the market's deck choice reaching the game's bitmaps, and the About and Help
 * pages.
 */
package com.elterel.fenlelia.screens.main;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.elterel.activity.AboutActivity;
import com.elterel.activity.HelpActivity;
import com.elterel.application.AbstractSettings;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.TestSupport;
import com.elterel.fenlelia.resources.CardManager;
import com.elterel.fenlelia.screens.game.GameActivity;
import com.elterel.fenlelia.screens.multiplayer.LeaderboardActivity;
import com.elterel.fenlelia.screens.multiplayer.MultiplayerGameActivity;
import com.elterel.fenlelia.screens.settings.SettingsActivity;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.market.MarketActivity;
import com.elterel.view.DecorativeTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.lang.reflect.Field;

import fenlelia.cards.Card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NATIVE graphics mode makes bitmaps decode with real pixels, which assertSameColour compares.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        // firstStartMigratesBehindTheOverlay needs its first screen to find the settings not yet
        // migrated, so stored state is reset before every test.
        TestSupport.resetSettings();
    }

    /** Starts the start screen and waits until it has loaded (after the migration on first start). */
    private static StartActivity start() throws Exception {
        // setup() runs create, start and resume, but loading goes on after that, so the Play
        // button is polled until visible.
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.game).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Returns the next intent started by the activity, or null if the click started none.
     */
    private static Intent click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        // Runs the handlers the click posted, so any startActivity they make is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ShadowActivity.IntentForResult clickForResult(Activity activity, int id) throws Exception {
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a button takes one click in 500 ms
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the click started nothing, which the no-network multiplayer case relies on.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void buttonsOpenEveryScreen() throws Exception {
        StartActivity activity = start();
        assertEquals(GameActivity.class.getName(), click(activity, R.id.game).getComponent().getClassName());
        assertEquals(LeaderboardActivity.class.getName(), click(activity, R.id.multiplayer_leaderboard).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(activity, R.id.info).getComponent().getClassName());
        Intent help = click(activity, R.id.help);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // aboutShowsTheVersionAndHelpTheRules expects this page to be loaded as help/common.html.
        assertEquals("common.html", help.getStringExtra("KEY_PAGE"));
        Intent market = click(activity, R.id.market);
        assertEquals(MarketActivity.class.getName(), market.getComponent().getClassName());
        assertNotNull(market.getSerializableExtra("resourceContext"));

        // Settings and multiplayer are started for a result. Request codes 2 and 3 are checked
        // because the start screen tells the returning screens apart by them.
        ShadowActivity.IntentForResult settings = clickForResult(activity, R.id.settings);
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(2, settings.requestCode);
        ShadowActivity.IntentForResult multiplayer = clickForResult(activity, R.id.multiplayer);
        assertEquals(MultiplayerGameActivity.class.getName(), multiplayer.intent.getComponent().getClassName());
        assertEquals(3, multiplayer.requestCode);

        // without a network, multiplayer is refused with a toast
        shadowOf((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, no activity is started for a result, so clickForResult returns
        // null.
        assertNull(clickForResult(activity, R.id.multiplayer));
        assertEquals(activity.getString(R.string.connection_required), ShadowToast.getTextOfLatestToast());

        // the other games: the store page when missing, the app itself when installed
        Intent store = click(activity, R.id.pref_icon);
        // The package is not installed, so the click opens a VIEW intent on its store page.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=com.preferansgame"));
        ComponentName solitaire = new ComponentName("com.elterel.solitaire.premium", "com.elterel.solitaire.Main");
        PackageManager pm = activity.getPackageManager();
        // Adds the activity and a MAIN/LAUNCHER filter, so the package manager resolves a launch
        // intent for it. The click then returns an intent aimed at that exact component.
        shadowOf(pm).addActivityIfNotPresent(solitaire);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(solitaire, launcher);
        assertEquals(solitaire, click(activity, R.id.solitaire_icon).getComponent());
    }

    @Test
    public void firstStartMigratesBehindTheOverlay() throws Exception {
        // Built without start(), because the test waits for the overlay to hide rather than for
        // the Play button.
        final StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        TestSupport.waitFor(() -> first.findViewById(R.id.progress_overlay).getVisibility() == View.GONE);
        assertEquals(8, ((ProgressBar) first.findViewById(R.id.progress_bar)).getProgress());
        assertEquals(View.VISIBLE, first.findViewById(R.id.game).getVisibility());
        assertTrue(FenleliaSettings.areSettingsMigrated());

        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        // After migration the overlay is not in the layout at all, and Play is visible right after
        // setup without waiting.
        assertNull(second.findViewById(R.id.progress_overlay));
        assertEquals(View.VISIBLE, second.findViewById(R.id.game).getVisibility());
    }

    @Test
    public void flagSwitchesTheLanguageAndBack() throws Exception {
        StartActivity activity = start();
        String english = activity.getString(R.string.game);
        ViewGroup root = activity.findViewById(R.id.root_layout);
        View russian = null;
        // flags++ == 1 compares the count before it rises, so only the second ImageView matches.
        // For children [text, image, image], the first image sees 0 and the second sees 1 and is
        // taken.
        for (int i = 0, flags = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ImageView && flags++ == 1) russian = root.getChildAt(i);
        }
        russian.performClick();
        // The flag stores the language and also changes the application's resources, so strings
        // read from the application come out in Russian.
        assertEquals("ru", AbstractSettings.getLanguage());
        assertEquals("Играть", RuntimeEnvironment.getApplication().getString(R.string.game));

        StartActivity again = start();
        root = again.findViewById(R.id.root_layout);
        // Clicking the same second flag again toggles the choice off.
        for (int i = 0, flags = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof ImageView && flags++ == 1) root.getChildAt(i).performClick();
        }
        // Once the stored language is cleared, the English string comes back.
        assertEquals("", AbstractSettings.getLanguage());
        assertEquals(english, RuntimeEnvironment.getApplication().getString(R.string.game));
    }

    @Test
    public void withoutAChosenLanguageTheDeviceLanguageIsFollowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // "+ru" adds a locale to the current qualifiers instead of replacing them. After the reset
        // no language is chosen, so the device's language decides.
        RuntimeEnvironment.setQualifiers("+ru"); // the user changes the device's language
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertEquals("Играть", app.getString(R.string.game));
    }

    @Test
    public void marketChoiceIsWhatTheGameDraws() throws Exception {
        StartActivity start = start();
        Intent intent = click(start, R.id.market);
        // The intent from the start screen carries the resourceContext extra the market reads.
        final MarketActivity market = Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
        // The deck list gets its adapter after loading, so it is polled.
        TestSupport.waitFor(() -> ((ListView) market.findViewById(R.id.deck_list)).getAdapter() != null);
        ListView decks = market.findViewById(R.id.deck_list);
        GridView backs = market.findViewById(R.id.shirt_grid);
        // decks: default, atlas, big; backs: default, atlas, atlas_russian_style, souvenir
        decks.getAdapter().getView(2, null, decks).performClick();
        backs.getAdapter().getView(2, null, backs).performClick();
        assertEquals("big", AbstractSettings.getCardsResource());
        assertEquals("atlas_russian_style", AbstractSettings.getShirtResource());

        // Finishing at once lets the screen load its cards but join no service, which this test lacks.
        Robolectric.buildActivity(GameActivity.class).setup().get().finish();
        // CardManager exists only once the game screen has loaded its cards, so the test waits for
        // it.
        TestSupport.waitFor(CardManager::hasInstance);
        assertSameColour("cards/big/card_spades_6.png", CardManager.getCardBitmap(Card.SIX_OF_SPADES));
        assertSameColour("cards/atlas_russian_style/cards_back.png", CardManager.getCardFaceDown());
    }

    /**
     * Compares pixel (1,1) of the asset with the centre pixel of the drawn bitmap. Any scaling is
     * thus ignored, as long as the image's colour is the same at both points.
     */
    private static void assertSameColour(String asset, Bitmap shown) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            Bitmap expected = BitmapFactory.decodeStream(in);
            assertEquals(expected.getPixel(1, 1), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    @Test
    public void aboutShowsTheVersionAndHelpTheRules() throws Exception {
        StartActivity start = start();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, click(start, R.id.info)).setup().get();
        DecorativeTextView header = TestSupport.find(about.getWindow().getDecorView(), DecorativeTextView.class);
        // The header's text is read from the private field text of its private mBuilder by
        // reflection. Renaming either field breaks this test.
        Field builder = DecorativeTextView.class.getDeclaredField("mBuilder");
        builder.setAccessible(true);
        Object headerBuilder = builder.get(header);
        Field text = headerBuilder.getClass().getDeclaredField("text");
        text.setAccessible(true);
        // The About header must show the version formatted with "1.0".
        assertEquals(about.getString(R.string.about_version, "1.0"), text.get(headerBuilder));
        assertPage(about, "about/about.html");

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, click(start, R.id.help)).setup().get();
        assertPage(help, "help/common.html");
    }

    private static void assertPage(Activity activity, String page) throws Exception {
        WebView web = TestSupport.find(activity.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL includes the asset_folder string, so the page comes from the folder chosen for
        // the current language.
        assertEquals("file:///android_asset/" + activity.getString(R.string.asset_folder) + "/" + page, url);
        // Opens the same file through the assets by removing the URL's prefix. read() returns -1
        // on an empty file, so the assertion needs a first byte greater than zero.
        try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(in.read() > 0);
        }
    }
}
