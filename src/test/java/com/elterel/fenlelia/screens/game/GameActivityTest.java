/*
 * Robolectric tests of GameActivity on a 1280x800 landscape screen, each driven through
 * GameScreen, which binds the activity to a FenleliaService and waits for the first offer. The
 * tests play one turn, play rounds until Take and Pass have both been used, reopen the screen to
 * see the game kept, follow the rate dialog after a round, and answer the transfer-or-beat menu on
 * a deal built by saveDeal. Each new GameScreen starts on whatever game an earlier close or
 * saveDeal wrote in the same test.
 */
package com.elterel.fenlelia.screens.game;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.elterel.activity.MenuActivity;
import com.elterel.application.AbstractSettings;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.TestSupport;
import com.elterel.fenlelia.common.AndroidFileSystemHandler;
import com.elterel.fenlelia.service.FenleliaContract;
import com.elterel.fenlelia.settings.FenleliaSettings;
import com.elterel.rating.RateBeggar;
import com.elterel.rating.RateDialog;
import com.elterel.view.GameTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;
import java.util.List;

import fenlelia.cards.Card;
import fenlelia.cards.ReplayableDeal;
import fenlelia.controller.HeuristicController;
import fenlelia.controller.PlayerController;
import fenlelia.core.GameState;
import fenlelia.serialization.GameSerializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameActivityTest {

    /**
     * The open screen; tearDown closes it when it is not null.
     */
    private GameScreen mScreen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSettings();
    }

    @After
    public void tearDown() {
        // close finishes the activity and destroys the service, which saves the game.
        if (mScreen != null) mScreen.close();
    }

    @Test
    public void aTurnIsPlayedOnTheScreen() throws Exception {
        mScreen = new GameScreen();
        assertEquals(6, mScreen.hand().size());
        int onTable = mScreen.onTable().size();
        // Before the first offer only the computer can have played, so its hand plus the table
        // hold its six dealt cards.
        assertEquals(6, mScreen.top().getCardCount() + onTable); // the computer may have led
        // The drawn counter text; 24 + 12 dealt cards gives a 36-card deck.
        assertEquals("24", mScreen.deckCount());
        if (onTable > 0) mScreen.screenshot("game"); // a look at hands, table, deck and trump
        Card card;
        while ((card = mScreen.playable()) == null) mScreen.move(); // no card beats the lead: take
        // The computer's hand size before the player's move, compared after it.
        int computer = mScreen.top().getCardCount();
        mScreen.play(card);
        if (onTable == 0) mScreen.screenshot("game");
        // The card must be on the table only when the player led; after a computer lead this check
        // is skipped.
        assertTrue(mScreen.onTable().contains(card) || onTable > 0);
        // The computer answers: it beats, throws in or takes (and says so).
        assertTrue(mScreen.top().getCardCount() != computer || mScreen.offer() != null);
    }

    @Test
    public void aRoundEndsInTheVictoryViewWhoseButtonDealsAgain() throws Exception {
        mScreen = new GameScreen();
        // Rounds go on until Take and Pass have both been used (move() checks them).
        for (int round = 1; round == 1 || !(mScreen.taken && mScreen.passed); round++) {
            mScreen.playRound();
            GameTextView stats = mScreen.victory().findViewById(R.id.stats);
            // Round n must show "Games: n " with a trailing space, so round 1 does not match
            // "Games: 12".
            assertTrue(stats.getText().toString().startsWith("Games: " + round + " "));
            mScreen.victory().findViewById(R.id.continue_button).performClick();
            // Waits until the victory view is gone and the new deal offers a move.
            GameScreen.until(() -> mScreen.victory() == null && mScreen.offered());
            assertEquals(6, mScreen.hand().size());
            assertEquals("24", mScreen.deckCount());
        }
    }

    @Test
    public void theGameSurvivesTheScreen() throws Exception {
        mScreen = new GameScreen();
        while (mScreen.playable() == null) mScreen.move(); // no card beats the lead: take
        mScreen.play(mScreen.playable());
        HashSet<Card> hand = new HashSet<>(mScreen.hand());
        // The table is compared in order after reopening; the hand is compared only as a set.
        List<Card> table = mScreen.onTable();
        int computer = mScreen.top().getCardCount();
        // Closing destroys the service, which saves the game; the new GameScreen below starts on
        // it.
        mScreen.close();
        mScreen = new GameScreen();
        assertEquals(hand, new HashSet<>(mScreen.hand()));
        assertEquals(table, mScreen.onTable());
        assertEquals(computer, mScreen.top().getCardCount());
    }

    @Test
    public void theRateDialogFollowsARoundWhenDue() throws Exception {
        // Sets the last request 2 * 24 * 3600 * 1000 = 172800000 ms, two days, back, so the test
        // expects a request to be due after one round.
        AbstractSettings.setLastRateRequest(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        mScreen = new GameScreen();
        mScreen.playRound();
        ShadowActivity screen = shadowOf(mScreen.activity);
        // The rate dialog is started for a result, so it shows up among the activities started for
        // result.
        GameScreen.until(() -> screen.peekNextStartedActivityForResult() != null);
        Intent rate = screen.getNextStartedActivityForResult().intent;
        assertEquals(RateDialog.class.getName(), rate.getComponent().getClassName());

        // 'Do not ask' ends the requests.
        Activity dialog = Robolectric.buildActivity(RateDialog.class, rate).setup().get();
        // RESULT_DO_NOT_ASK serves as the view id of that choice.
        dialog.findViewById(RateDialog.RESULT_DO_NOT_ASK).performClick();
        // Hands the dialog's result back to the game screen as if the dialog had returned.
        screen.receiveResult(rate, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        assertFalse(RateBeggar.check());

        // Five stars open the game's store page.
        dialog = Robolectric.buildActivity(RateDialog.class, rate).setup().get();
        // Sets the rating on the first RatingBar in the dialog's view tree.
        TestSupport.find(dialog.getWindow().getDecorView(), RatingBar.class).setRating(5);
        screen.receiveResult(rate, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
        // The store page opens as a plain start, not one for a result.
        Intent store = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.elterel.fenlelia"));
    }

    @Test
    public void aCardThatCanTransferOrBeatAsksWhichAndMakesThatMove() throws Exception {
        // commit writes the setting at once, before the screen below reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences(FenleliaSettings.PREFERENCES_NAME, 0)
                .edit().putBoolean("pref_reflection", true).commit();
        // Two passes on a fresh deal and screen each: first the transfer is chosen, then the beat.
        for (int answer : new int[] {R.string.reflect, R.string.beat}) {
            // The computer holds only sixes and sevens; the player the trump six and seven.
            saveDeal(Card.ACE_OF_HEARTS,
                    new Card[] {Card.SIX_OF_SPADES, Card.SIX_OF_CLUBS, Card.SIX_OF_DIAMONDS,
                            Card.SEVEN_OF_SPADES, Card.SEVEN_OF_CLUBS, Card.SEVEN_OF_DIAMONDS},
                    new Card[] {Card.SIX_OF_HEARTS, Card.SEVEN_OF_HEARTS, Card.EIGHT_OF_SPADES,
                            Card.NINE_OF_CLUBS, Card.TEN_OF_DIAMONDS, Card.JACK_OF_SPADES});
            mScreen = new GameScreen();
            // The computer leads, so the first table card is its attack: a six or seven of spades,
            // clubs or diamonds.
            Card attack = mScreen.onTable().get(0);
            // Picks the heart of the attack's rank, which can either be passed on by rank or beat
            // as a trump; for example SEVEN_OF_CLUBS leads to SEVEN_OF_HEARTS.
            Card card = attack.rank == Card.SIX_OF_HEARTS.rank ? Card.SIX_OF_HEARTS : Card.SEVEN_OF_HEARTS;
            mScreen.tap(card);
            // The second tap, which here opens the choice menu instead of playing at once.
            mScreen.tap(card);
            ShadowActivity screen = shadowOf(mScreen.activity);
            // The menu is started for a result, and its answer is fed back below.
            Intent menu = screen.getNextStartedActivityForResult().intent;
            Activity dialog = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
            dialog.findViewById(answer).performClick();
            screen.receiveResult(menu, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
            mScreen.after(() -> !mScreen.hand().contains(card));
            // A transfer lays the card beside the attack, a beat on it.
            View attackView = mScreen.table().getCardView(attack);
            View cardView = mScreen.table().getCardView(card);
            // Equal tops mean the card lies beside the attack, which is expected exactly when the
            // answer was reflect.
            assertEquals(answer == R.string.reflect, attackView.getTop() == cardView.getTop());
            mScreen.close();
        }
        // Already closed in the loop; null keeps tearDown from closing it again.
        mScreen = null;
    }

    /** Saves a game in which the next step deals the given hands; the computer leads. */
    private static void saveDeal(Card trump, Card[] computer, Card[] player) throws Exception {
        GameState game = new GameState(new HeuristicController(), new PlayerController(), false);
        GameSerializer serializer = new GameSerializer(FenleliaContract.SINGLE_GAME_FOLDER,
                new AndroidFileSystemHandler(FenleliaContract.GAME_SAVE_FOLDER, true), game);
        game.init();
        // Set after init, so replayGame deals these hands; firstPlayerTurn makes the first player,
        // the HeuristicController, lead.
        game.deal = new ReplayableDeal();
        game.deal.firstPlayerDeal = computer;
        game.deal.secondPlayerDeal = player;
        game.deal.firstPlayerTurn = true;
        // The trump is also set after init, for replayGame to use.
        game.cardMap.trumpCard = trump;
        game.replayGame();
        // Set after replayGame so the saved game allows transfers.
        game.bReflectionAllowed = true;
        // Writes to the folders named in FenleliaContract, which the next GameScreen is expected
        // to load.
        serializer.save();
    }
}
