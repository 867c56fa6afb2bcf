/*
 * Runs FenleliaService under Robolectric and drives it with MessageUtils commands. A main-looper
 * handler installed in setUp collects every broadcast into mEvents. The helpers poll the looper
 * through TestSupport.waitFor and search that list, and await also clears it. startGame follows
 * the screen's order of CREATE_GAME, INIT_GAME and INIT_GAME_FINISHED. The tests check the deal
 * and a first turn, then that a game comes back after its service is destroyed and a new one
 * created.
 */
package com.elterel.fenlelia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elterel.fenlelia.service.FenleliaService;
import com.elterel.fenlelia.service.data.CreateGameData;
import com.elterel.fenlelia.service.data.DealData;
import com.elterel.fenlelia.service.data.FullGameData;
import com.elterel.fenlelia.service.data.TurnData;
import com.elterel.fenlelia.service.data.TurnParams;
import com.elterel.fenlelia.service.messages.Event;
import com.elterel.fenlelia.service.messages.MessageUtils;
import com.elterel.fenlelia.service.messages.ServiceCommand;
import com.elterel.fenlelia.service.messages.ServiceEvent;
import com.elterel.fenlelia.settings.Difficulty;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fenlelia.cards.Card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceGameTest {

    /**
     * Cleared by await and startGame, so later searches only see events that arrived after that
     * point.
     */
    private final List<Event> mEvents = new ArrayList<>();
    private ServiceController<FenleliaService> mService;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSettings();
        MessageUtils.setBroadcastHandler(new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                // A message with what -1 carries one Event in obj, and EVENT_GROUP carries a list
                // of them. Any other what names the event, and obj is its data.
                if (msg.what == -1) {
                    mEvents.add((Event) msg.obj);
                } else if (ServiceEvent.fromInt(msg.what) == ServiceEvent.EVENT_GROUP) {
                    mEvents.addAll((List<Event>) msg.obj);
                } else {
                    mEvents.add(new Event(ServiceEvent.fromInt(msg.what), msg.obj));
                }
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the handler so later tests do not feed this test's list.
        MessageUtils.setBroadcastHandler(null);
    }

    private void startService() {
        mService = Robolectric.buildService(FenleliaService.class).create().bind();
    }

    private Object await(final ServiceEvent<?> event) throws Exception {
        // waitFor fails with an AssertionError after 20 seconds.
        TestSupport.waitFor(() -> has(event));
        Object data = find(event);
        // Clearing also drops any other events that arrived with this one.
        mEvents.clear();
        return data;
    }

    private boolean has(ServiceEvent<?> event) {
        for (Event e : mEvents) {
            if (e.event == event) return true;
        }
        return false;
    }

    private Object find(ServiceEvent<?> event) {
        // Searches from the end, so the newest match wins, for example the latest
        // UPDATE_GAME_STATE.
        for (int i = mEvents.size() - 1; i >= 0; i--) {
            if (mEvents.get(i).event == event) return mEvents.get(i).data;
        }
        return null;
    }

    /** Creates and initialises the game as the screen does; returns the state it shows. */
    private FullGameData startGame(boolean fiftyTwo) throws Exception {
        CreateGameData data = new CreateGameData();
        data.difficulty = Difficulty.NORMAL;
        data.fiftytwo = fiftyTwo;
        MessageUtils.execute(ServiceCommand.CREATE_GAME, data);
        await(ServiceEvent.CREATE_GAME);
        MessageUtils.execute(ServiceCommand.INIT_GAME);
        // The latest UPDATE_GAME_STATE received by the time INIT_GAME_FINISHED arrives is the
        // state the screen would show.
        TestSupport.waitFor(() -> has(ServiceEvent.INIT_GAME_FINISHED));
        FullGameData state = (FullGameData) find(ServiceEvent.UPDATE_GAME_STATE);
        mEvents.clear();
        // Acknowledges the end of initialisation as the screen does; nothing is awaited for it.
        MessageUtils.execute(ServiceCommand.INIT_GAME_FINISHED);
        return state;
    }

    @Test
    public void serviceDealsAndAcceptsATurn() throws Exception {
        startService();
        startGame(true);
        MessageUtils.execute(ServiceCommand.CONTINUE_GAME);
        // Waits without clearing, so the loop below sees every event since startGame cleared the
        // list.
        TestSupport.waitFor(() -> find(ServiceEvent.SELECT_TURN) != null);
        int dealt = 0;
        FullGameData state = null;
        for (Event e : mEvents) {
            if (e.event == ServiceEvent.DEAL_CARDS) {
                assertEquals(6, ((DealData) e.data).cards.length);
                dealt++;
            } else if (e.event == ServiceEvent.UPDATE_GAME_STATE && dealt == 2 && state == null) {
                state = (FullGameData) e.data;
            }
        }
        assertEquals(2, dealt);
        assertEquals(6, state.player1Cards.length);
        assertEquals(6, state.player2Cards.length);
        // A 52-card deck less two hands of 6 leaves 40.
        assertEquals(52 - 12, state.deckCardsCount);
        assertNotNull(state.trumpCard);

        // Returns the newest SELECT_TURN data and clears the list before the turn is made.
        TurnParams params = (TurnParams) await(ServiceEvent.SELECT_TURN);
        assertTrue(params.firstTurn);
        // Sends back the first valid card with the params' code.
        MessageUtils.execute(ServiceCommand.MAKE_TURN, new TurnData(params.validCards[0], params.code));
        // The turn counts as taken once END_SELECT has arrived and the service either asks for
        // another selection or shows a turn.
        TestSupport.waitFor(() -> has(ServiceEvent.END_SELECT)
                && (find(ServiceEvent.SELECT_TURN) != null || find(ServiceEvent.SHOW_TURN) != null));
    }

    @Test
    public void savedGameComesBackInANewService() throws Exception {
        startService();
        startGame(false);
        MessageUtils.execute(ServiceCommand.CONTINUE_GAME);
        TurnParams params = (TurnParams) await(ServiceEvent.SELECT_TURN);
        MessageUtils.execute(ServiceCommand.MAKE_TURN, new TurnData(params.validCards[0], params.code));
        TestSupport.waitFor(() -> has(ServiceEvent.END_SELECT));
        // The rest of the test relies on the game outliving this service.
        mService.destroy();
        startService();
        // Only the game reloaded after the first restart is compared, with the one reloaded after
        // a second restart.
        FullGameData before = startGame(false);
        mService.destroy();
        startService();
        FullGameData after = startGame(false);
        // Sorted copies, so only which cards each hand holds counts, not their order.
        assertArrayEquals(sorted(before.player1Cards), sorted(after.player1Cards));
        assertArrayEquals(sorted(before.player2Cards), sorted(after.player2Cards));
        assertEquals(before.trumpCard, after.trumpCard);
        // Rules out passing on two empty hands.
        assertTrue(before.player2Cards.length > 0);
    }

    private static Card[] sorted(Card[] cards) {
        // Clones so that sorting leaves the state's own arrays unchanged.
        Card[] copy = cards.clone();
        Arrays.sort(copy);
        return copy;
    }
}
