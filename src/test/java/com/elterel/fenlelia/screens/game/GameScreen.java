package com.elterel.fenlelia.screens.game;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elterel.fenlelia.R;
import com.elterel.fenlelia.TestSupport;
import com.elterel.fenlelia.service.FenleliaService;
import com.elterel.fenlelia.views.ComputerOfferView;
import com.elterel.fenlelia.views.VictoryView;
import com.elterel.fenlelia.views.cards.GameTableView;
import com.elterel.fenlelia.views.cards.OneLineCardsView;
import com.elterel.view.CenteredTextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import fenlelia.cards.Card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the game screen in tests: starts it on a service it binds to, reads and taps its views. */
public final class GameScreen {
    final ServiceController<FenleliaService> service;
    final ActivityController<? extends Activity> controller;
    public final Activity activity;
    /** Whether Take or Pass was used so far. */
    boolean taken, passed;

    /** Starts the screen and waits until it offers the first turn. */
    GameScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(FenleliaService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FenleliaService.class), service.get().onBind(null));
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        until(this::offered);
    }

    /** Drives a game screen that the caller started (one that binds no service). */
    public GameScreen(ActivityController<? extends Activity> controller) {
        service = null;
        this.controller = controller;
        activity = controller.get();
    }

    /** Finishes the screen and lets the system stop the service, which saves the game. */
    public void close() {
        activity.finish();
        controller.pause().stop().destroy();
        if (service != null) service.destroy();
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    public OneLineCardsView bottom() { return view(R.id.cards_bottom); }
    public OneLineCardsView top() { return view(R.id.cards_top); }
    GameTableView table() { return view(R.id.table); }
    /** The text the deck counter draws (the view keeps it to itself). */
    public String deckCount() throws Exception {
        Field text = CenteredTextView.class.getDeclaredField("mText");
        text.setAccessible(true);
        return (String) text.get(view(R.id.deck_card_number_bottom));
    }
    public boolean shown(int id) { return view(id).getVisibility() == View.VISIBLE; }

    /** The screen waits for the player: the hand takes a choice, or Take or Pass is up. */
    boolean offered() {
        return !bottom().isNotInEditMode() || shown(R.id.take) || shown(R.id.pass) || victory() != null;
    }

    public VictoryView victory() { return TestSupport.find(view(R.id.root_layout), VictoryView.class); }
    public ComputerOfferView offer() { return TestSupport.find(view(R.id.root_layout), ComputerOfferView.class); }

    /** A card the hand offers (enabled), or null. */
    public Card playable() {
        for (int i = 0; i < bottom().getChildCount(); i++) {
            if (bottom().getChildAt(i).isEnabled()) return bottom().getChildAt(i).getCard();
        }
        return null;
    }

    public List<Card> hand() { return Arrays.asList(bottom().getCards()); }
    public List<Card> onTable() { return Arrays.asList(table().getCards()); }

    /**
     * Makes one move as a simple player would: a card if one is offered, else Take or Pass. Checks
     * that the buttons show only for a move on a table with cards, and that each does its move:
     * Take brings the table into the hand, Pass clears it.
     */
    void move() throws Exception {
        List<Card> table = onTable();
        boolean take = shown(R.id.take), pass = shown(R.id.pass);
        assertFalse(take && pass);
        assertEquals(table.isEmpty(), !take && !pass);
        Card card = playable();
        if (card != null) {
            play(card);
        } else if (take) {
            until(view(R.id.take)::performClick); // a button takes one click in 500 ms
            after(() -> hand().containsAll(table));
            taken = true;
        } else {
            until(view(R.id.pass)::performClick);
            after(() -> Collections.disjoint(onTable(), table) && Collections.disjoint(hand(), table));
            passed = true;
        }
    }

    /** Plays until the round's end shows. */
    void playRound() throws Exception {
        while (victory() == null) move();
    }

    /** Chooses the card the default way (two taps); waits until it leaves the hand, then for the next offer. */
    public void play(Card card) throws Exception {
        tap(card);
        tap(card);
        after(() -> !hand().contains(card));
    }

    void tap(Card card) {
        View v = bottom().getCardView(card);
        float x = v.getLeft() + 5, y = v.getTop() + v.getHeight() / 2f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            bottom().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** Waits until the move shows on the screen, then for the next offer. */
    void after(Callable<Boolean> moved) throws Exception {
        until(moved);
        until(this::offered);
    }

    void screenshot(String name) throws Exception {
        TestSupport.screenshot(activity, name);
    }

    /** Runs the main looper, its clock and the service's thread until the condition holds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(2);
        }
    }
}
