/*
 * Robolectric tests of two-player games, played between two MultiplayerGameActivity screens in one
 * process. start() builds both screens and answers the two Play Games screens each one opens with
 * RESULT_OK: first opponent selection, then the waiting room. It then waits until someone may move
 * and both show six opponent cards. The screens are kept in mFirst and mSecond so tearDown can
 * close them. turn() says whether a screen waits for a move, and move() makes one. Time passes
 * only when the main looper is idled, for two seconds by default or for CLOCK to run a turn clock
 * out.
 */
package com.elterel.fenlelia.screens.multiplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.elterel.application.AbstractSettings;
import com.elterel.fenlelia.R;
import com.elterel.fenlelia.TestSupport;
import com.elterel.fenlelia.screens.game.GameScreen;
import com.elterel.multiplayer.MultiplayerActivity;
import com.elterel.multiplayer.MultiplayerGameHelper;
import com.elterel.fenlelia.views.cards.DeckView;
import com.elterel.view.GameTextView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;

import fenlelia.cards.Card;
import fenlelia.cards.utils.DealUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiplayerGameActivityTest {

    /** Past a turn clock's end: its 1200 ticks of 50 ms take longer here, as the looper's frames add to each. */
    private static final Duration CLOCK = Duration.ofSeconds(120);

    /**
     * Set by start(); tearDown closes whichever are still set.
     */
    private GameScreen mFirst, mSecond;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSettings();
    }

    @After
    public void tearDown() {
        // A test that closed a screen itself sets these to null so it is not closed twice.
        if (mFirst != null) mFirst.close();
        if (mSecond != null) mSecond.close();
    }

    @Test
    public void twoPlayersSeeEachOthersMoves() throws Exception {
        start();
        for (GameScreen s : new GameScreen[] {mFirst, mSecond}) {
            // Each player has 6 cards and sees the opponent's 6 face down. 24 cards are left, the
            // count after two hands of six are dealt from 36.
            assertEquals(6, s.hand().size());
            assertEquals(6, s.top().getCardCount());
            assertEquals("24", s.deckCount());
        }
        assertEquals(deck(mFirst).getTrumpSuit(), deck(mSecond).getTrumpSuit());
        // Whoever turn() reports first attacks; the other defends.
        GameScreen attacker = turn(mFirst) ? mFirst : mSecond, defender = attacker == mFirst ? mSecond : mFirst;
        Card card = attacker.playable();
        attacker.play(card);
        GameScreen.until(() -> defender.onTable().contains(card) && turn(defender));
        Card answer = defender.playable();
        // The defender plays a card if one is playable, otherwise clicks Take or Pass. answer is
        // null in the second case.
        move(defender);
        GameScreen.until(() -> turn(attacker));
        // Both tables must match once the move has reached the attacker.
        assertEquals(defender.onTable(), attacker.onTable());
        assertTrue(answer == null ? attacker.offer() != null : attacker.onTable().contains(answer)); // a take shows as "taking"
    }

    @Test
    public void aGameEndsOnBothScreensAndCountsOnce() throws Exception {
        start();
        // Moves alternate until both screens show their result. The wait also ends when both games
        // are over, so it cannot hang after the last move.
        while (mFirst.victory() == null || mSecond.victory() == null) {
            GameScreen.until(() -> turn(mFirst) || turn(mSecond) || mFirst.victory() != null && mSecond.victory() != null);
            if (turn(mFirst)) move(mFirst); else if (turn(mSecond)) move(mSecond);
        }
        // The winner has emptied their hand; if mFirst has not, mSecond is taken as the winner.
        GameScreen winner = mFirst.hand().isEmpty() ? mFirst : mSecond;
        assertTrue(winner.hand().isEmpty());
        GameScreen loser = winner == mFirst ? mSecond : mFirst;
        if (!loser.hand().isEmpty()) { // without the full version the loser is shown an ad
            GameScreen.until(() -> TestSupport.find(loser.activity.getWindow().getDecorView(), AdView.class) != null);
            assertEquals(View.VISIBLE, TestSupport.find(loser.activity.getWindow().getDecorView(), AdView.class).getVisibility());
        }
        leaveAndCheckCountedOnce(winner, winner);
    }

    @Test
    public void aGameEndedByTheClockCountsOnceWhenTheLoserLeaves() throws Exception {
        // Puts the last rate request two days back, so a request is due when this game ends.
        AbstractSettings.setLastRateRequest(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        start();
        // Nobody moves here, so the player to move at the deal loses when their clock runs out.
        GameScreen loser = turn(mFirst) ? mFirst : mSecond, winner = loser == mFirst ? mSecond : mFirst;
        idle(CLOCK);
        assertNotNull(loser.victory());
        // A rate request is due: the winner is asked to rate the game's own store page.
        GameScreen.until(() -> shadowOf(winner.activity).peekNextStartedActivityForResult() != null);
        Intent rate = shadowOf(winner.activity).getNextStartedActivityForResult().intent;
        assertTrue(rate.getStringExtra("com.elterel.LINK").endsWith("details?id=com.elterel.fenlelia"));
        leaveAndCheckCountedOnce(loser, winner);
    }

    /** One screen leaves by Menu after the game's end; each screen has counted the game once. */
    private static void leaveAndCheckCountedOnce(GameScreen leaver, GameScreen winner) throws Exception {
        // until repeats the click until performClick returns true, which it does only once a click
        // listener has run.
        GameScreen.until(leaver.victory().findViewById(R.id.menu_button)::performClick);
        GameScreen.until(leaver.activity::isFinishing);
        // Lets the finishing screen's end-of-game work run before the stats are read.
        idle();
        // Both screens share the application's stats here: one game each, won by one of them (or drawn).
        GameStats stats = new GameStats(winner.activity);
        // total 2 is one game counted on each screen. win equals loss because one screen won and
        // the other lost.
        assertEquals(2, stats.total);
        assertEquals(stats.win, stats.loss);
        GameTextView score = winner.victory().findViewById(R.id.stats);
        GoogleApiClient client = ((MultiplayerGameActivity) winner.activity).getApiClient();
        // The leaderboard intent carries the stored scores keyed by player id. The score on the
        // winner's result screen must equal the winner's entry there.
        Bundle scores = Games.Leaderboards.getLeaderboardIntent(client, winner.activity.getString(R.string.multiplayer_leaderboard))
                .getBundleExtra(Leaderboards.EXTRA_SCORES);
        assertEquals(score.getText().toString(), "Score: " + scores.get(client.getPlayerId()));
    }

    @Test
    public void theOtherIsToldWhenAPlayerLeavesAndTheClosedScreenCountsNothing() throws Exception {
        // First the player to move leaves, then the player who waits.
        for (int game = 1; game <= 2; game++) {
            start();
            GameScreen mover = turn(mFirst) ? mFirst : mSecond;
            // Game 1: the mover leaves. Game 2: the other screen leaves, because the nested
            // ternary picks the screen that is not the mover.
            GameScreen leaver = game == 1 ? mover : mover == mFirst ? mSecond : mFirst, other = leaver == mFirst ? mSecond : mFirst;
            // Only ACTION_DOWN of Back is sent, which is enough to finish the screen.
            leaver.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle();
            assertTrue(leaver.activity.isFinishing());
            // Closing the screen here keeps it from counting anything during the idle that
            // follows.
            leaver.close();
            assertNotNull(other.victory()); // at once, without a move, not when a turn clock runs out
            // Idling past a full turn clock shows that no later clock result adds a defeat to the
            // player who stayed.
            idle(CLOCK);
            GameStats stats = new GameStats(other.activity);
            // Settings are not reset between passes of the loop, so the counts add up to the game
            // number: 1, then 2.
            assertEquals(game, stats.total); // no defeat for the one who stayed, nothing for the closed screen
            assertEquals(game, stats.win);
            other.close();
            // Both screens are closed, so null keeps tearDown from closing them again.
            mFirst = mSecond = null;
        }
    }

    /** Read from a peer's bytes, this would run code of the sender's choosing. */
    static class Probe implements Serializable {
        /**
         * Static so the test can read it after the message has been handled.
         */
        static boolean sRead;

        /**
         * Java serialization calls a private readObject while reading the object, so sRead turns
         * true only if the receiver deserializes a Probe.
         */
        private void readObject(ObjectInputStream in) {
            sRead = true;
        }
    }

    @Test
    public void aPeersBadMessagesAreDroppedUnreadAndTheGameGoesOn() throws Exception {
        start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeInt(4); // a next turn, whose players come as objects
        out.writeObject(new Probe());
        out.close();
        // The room id is kept in MultiplayerActivity's private mGame, read here by reflection.
        Field game = MultiplayerActivity.class.getDeclaredField("mGame");
        game.setAccessible(true);
        String room = ((MultiplayerGameHelper<?, ?>) game.get(mSecond.activity)).getRoomId();
        GoogleApiClient sender = ((MultiplayerGameActivity) mFirst.activity).getApiClient();
        String recipient = ((MultiplayerGameActivity) mSecond.activity).getApiClient().getPlayerId();
        // Two messages: three arbitrary bytes, then a serialized next turn that carries a Probe.
        for (byte[] message : new byte[][] {{1, 2, 3}, bytes.toByteArray()}) {
            Games.RealTimeMultiplayer.sendReliableMessage(sender, null, message, room, recipient);
            idle();
        }
        assertFalse(Probe.sRead);
        GameScreen mover = turn(mFirst) ? mFirst : mSecond, other = mover == mFirst ? mSecond : mFirst;
        Card card = mover.playable();
        mover.play(card);
        // After dropping both messages, the game still delivers a real move.
        GameScreen.until(() -> other.onTable().contains(card));
    }

    @Test
    public void aResultShownAgainTellsItsListenerAtOnce() throws Exception {
        // e.g. a turn clock ended the game, then the game's end arrives
        Activity activity = Robolectric.buildActivity(MultiplayerGameActivity.class).setup().get();
        // mLayoutHelper is private, so it is reached by reflection.
        Field helper = MultiplayerGameActivity.class.getDeclaredField("mLayoutHelper");
        helper.setAccessible(true);
        LayoutHelper layout = (LayoutHelper) helper.get(activity);
        // The first result is shown with no listener, as when a turn clock ended the game.
        layout.showVictory(EndGameStatus.LOSS, null);
        boolean[] told = {false};
        // The second call must run its listener before returning, since told is checked right
        // after.
        layout.showVictory(EndGameStatus.VICTORY, () -> told[0] = true);
        assertTrue(told[0]);
    }

    @Test
    public void aNewGameChecksJustTheTwoHandsItDeals() {
        // The second hand is cards 6 to 11: the card after it may be a fifth of a suit.
        for (int i = 0; DealUtils.isDealValid(new FenleliaGame().deck.subList(6, 13)); i++) {
            assertTrue("card 12 never made five of a suit", i < 5000);
        }
    }

    @Test
    public void withoutANetworkSignInFailsAndTheScreenCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The network is removed before the screen is built, so sign-in fails from the start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(MultiplayerGameActivity.class).setup().get();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.failed_to_login_into_google_games), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLeaderboardOpensWithThePlayersBestScore() throws Exception {
        // Only created, so a best score of 9 can be submitted before start and resume open the
        // leaderboard.
        ActivityController<LeaderboardActivity> controller = Robolectric.buildActivity(LeaderboardActivity.class).create();
        LeaderboardActivity activity = controller.get();
        String board = activity.getString(R.string.multiplayer_leaderboard);
        Games.Leaderboards.submitScore(activity.getApiClient(), board, 9);
        controller.start().resume();
        ShadowActivity shadow = shadowOf(activity);
        GameScreen.until(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent leaderboard = shadow.getNextStartedActivityForResult().intent;
        assertEquals(9, leaderboard.getBundleExtra(Leaderboards.EXTRA_SCORES).getLong(activity.getApiClient().getPlayerId()));
        // Cancelling the leaderboard finishes its screen.
        shadow.receiveResult(leaderboard, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    /** Two screens sign in, ask for one auto-matched opponent, enter the waiting room and play once dealt. */
    private void start() throws Exception {
        // quickGame false takes the path with opponent selection. Its answer asks for exactly one
        // auto-matched opponent, min 1 and max 1.
        mFirst = answer(new GameScreen(Robolectric.buildActivity(MultiplayerGameActivity.class,
                new Intent().putExtra("quickGame", false)).setup()),
                new Intent().putExtra("min_automatch_players", 1).putExtra("max_automatch_players", 1));
        mSecond = answer(new GameScreen(Robolectric.buildActivity(MultiplayerGameActivity.class,
                new Intent().putExtra("quickGame", false)).setup()),
                new Intent().putExtra("min_automatch_players", 1).putExtra("max_automatch_players", 1));
        // The second screen each activity opens is the waiting room, answered with no data.
        answer(mFirst, null);
        answer(mSecond, null);
        GameScreen.until(() -> (turn(mFirst) || turn(mSecond)) && mFirst.top().getCardCount() == 6 && mSecond.top().getCardCount() == 6);
    }

    /** Answers the next Play Games screen the activity opens with RESULT_OK. */
    private static GameScreen answer(GameScreen screen, Intent data) throws Exception {
        ShadowActivity shadow = shadowOf(screen.activity);
        // Waits for the activity to start a screen for a result. It then delivers RESULT_OK with
        // data to the activity, under that screen's intent and request code.
        GameScreen.until(() -> shadow.peekNextStartedActivityForResult() != null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        return screen;
    }

    private static DeckView deck(GameScreen s) {
        return s.view(R.id.deck);
    }

    private static void idle() {
        idle(Duration.ofSeconds(2));
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The screen waits for its player's move. */
    private static boolean turn(GameScreen s) {
        // && binds tighter than ||. A screen waits for a move if it shows no result and either
        // shows Take or Pass, or its bottom hand's isNotInEditMode is false and a card is
        // playable.
        return s.victory() == null && (s.shown(R.id.take) || s.shown(R.id.pass) || !s.bottom().isNotInEditMode() && s.playable() != null);
    }

    /** Makes one move: a card if one is offered, else Take or Pass. */
    private static void move(GameScreen s) throws Exception {
        Card card = s.playable();
        if (card != null) s.play(card);
        else GameScreen.until(s.view(s.shown(R.id.take) ? R.id.take : R.id.pass)::performClick);
    }
}
