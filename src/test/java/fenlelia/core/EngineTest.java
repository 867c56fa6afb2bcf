/*
 * Robolectric tests that drive GameState with computer controllers: whole rounds at both deck
 * sizes, which player attacks first, how new games choose the trump and deal, the limit on attack
 * cards after the defender takes, and saving the 52-card flag. Some tests call nextStep until a
 * stage changes. Others set cardMap, trumpSuit, bFirstPlayerTurn, stage and step by hand and then
 * step, so they rely on nextStep reading those fields as it finds them. Settings are reset before
 * each test.
 */
package fenlelia.core;

import com.elterel.fenlelia.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fenlelia.cards.Card;
import fenlelia.cards.CardState;
import fenlelia.controller.HeuristicController;
import fenlelia.controller.ProbabilisticController;
import fenlelia.serialization.json.JsonGameReader;
import fenlelia.serialization.json.JsonGameWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSettings();
    }

    private static void playRound(boolean fiftyTwo) {
        // A probabilistic controller as player 1 against a heuristic one as player 2, so two
        // different strategies meet.
        GameState state = new GameState(new ProbabilisticController(), new HeuristicController(), fiftyTwo);
        state.init();
        // The round has ended once the total-games statistic leaves 0, so the loop runs through
        // the whole round.
        for (int steps = 0; state.getStat(GameState.KEY_TOTAL_GAMES) == 0; steps++) {
            // The 100000-step cap turns a round that never ends into a failure instead of a hung
            // test.
            assertTrue("round does not end", steps < 100000);
            state.nextStep();
        }
        assertEquals(GameStage.END_ROUND, state.stage);
        CardState winner = state.getWinner();
        int player1 = state.cardMap.countCardsInState(CardState.PLAYER1);
        int player2 = state.cardMap.countCardsInState(CardState.PLAYER2);
        assertEquals(0, state.cardMap.countCardsInState(CardState.DECK));
        // No winner means both hands are empty, a draw; otherwise the winner holds nothing and the
        // opponent still holds cards.
        if (winner == null) {
            assertEquals(0, player1 + player2);
        } else {
            assertEquals(0, state.cardMap.countCardsInState(winner));
            assertTrue(state.cardMap.countCardsInState(winner.getOpponentState()) > 0);
        }
        // One win is recorded, in the winner's counter alone; a draw counts for neither player.
        assertEquals(winner == CardState.PLAYER1 ? 1 : 0, state.getStat(GameState.KEY_PLAYER1_WINS));
        assertEquals(winner == CardState.PLAYER2 ? 1 : 0, state.getStat(GameState.KEY_PLAYER2_WINS));
    }

    @Test
    public void computersPlayARoundWith36Cards() {
        playRound(false);
    }

    @Test
    public void computersPlayARoundWith52Cards() {
        playRound(true);
    }

    /** With queen and king the only trumps dealt, the holder of the queen attacks first. */
    @Test
    public void holderOfTheLowestTrumpAttacksFirst() throws InterruptedException {
        Card[] dealt = {Card.QUEEN_OF_HEARTS, Card.KING_OF_HEARTS, Card.SIX_OF_SPADES, Card.SEVEN_OF_SPADES,
                Card.EIGHT_OF_SPADES, Card.NINE_OF_SPADES, Card.TEN_OF_SPADES, Card.SIX_OF_CLUBS,
                Card.SEVEN_OF_CLUBS, Card.EIGHT_OF_CLUBS, Card.NINE_OF_CLUBS, Card.TEN_OF_CLUBS};
        // Counts the deals in which player 2 held the queen, so that both outcomes get checked.
        int secondHeldQueen = 0;
        for (int i = 0; i < 40; i++) {
            // A card map seeds its generator from the clock: a new millisecond gives a new deal.
            Thread.sleep(2);
            GameState state = new GameState(new HeuristicController(), new HeuristicController(), false);
            state.init();
            // Empties the deck and refills it with only the twelve given cards plus the ace of
            // hearts, thirteen in all.
            state.cardMap.transferStateToState(CardState.DECK, CardState.DISCARD);
            state.cardMap.transferCardsToState(dealt, CardState.DECK);
            state.cardMap.transferCardToState(Card.ACE_OF_HEARTS, CardState.DECK);
            // The trump is set both on the card map and in trumpSuit, replacing what init chose.
            state.cardMap.announceTrump(Card.ACE_OF_HEARTS);
            state.trumpSuit = Card.ACE_OF_HEARTS.suit;
            // Steps only through the deal; by the time the stage leaves NEW_DEAL, the first
            // attacker is fixed.
            while (state.stage == GameStage.NEW_DEAL) {
                state.nextStep();
            }
            boolean firstHoldsQueen = state.cardMap.isCardInState(Card.QUEEN_OF_HEARTS, CardState.PLAYER1);
            if (!firstHoldsQueen) secondHeldQueen++;
            // bFirstPlayerTurn must be true exactly when player 1 holds the queen, the lower of
            // the two trumps.
            assertEquals(firstHoldsQueen, state.bFirstPlayerTurn);
        }
        assertTrue(secondHeldQueen > 0);
    }

    /**
     * New games run as the next game runs them: every card comes up as the trump, the trump is the
     * last card drawn, and the first card dealt is not the one after the trump in card order.
     */
    @Test
    public void newGamesDrawEveryTrumpAndDealsAreNotTiedToIt() {
        for (boolean fiftyTwo : new boolean[] {false, true}) {
            // One state is reused, and init starts each new game on it.
            GameState state = new GameState(new HeuristicController(), new HeuristicController(), fiftyTwo);
            Set<Card> trumps = EnumSet.noneOf(Card.class);
            int followerFirst = 0;
            for (int game = 0; game < 1000; game++) {
                state.init();
                Card trump = state.cardMap.trumpCard;
                trumps.add(trump);
                List<Card> deck = Arrays.asList(state.cardMap.cardsFromState(CardState.DECK));
                // The index of the card just after the trump in the deck array; if the trump is
                // the last entry, follower equals the size and the check below skips it.
                int follower = deck.indexOf(trump) + 1;
                // The test takes the first dealt card to go to player 1 when player 1 attacked
                // last turn, otherwise to player 2.
                boolean firstDealtToPlayer1 = state.attackedLastTurn == CardState.PLAYER1;
                while (state.stage == GameStage.NEW_DEAL) {
                    state.nextStep();
                }
                Card first = firstDealtToPlayer1 ? state.deal.firstPlayerDeal[0] : state.deal.secondPlayerDeal[0];
                if (follower < deck.size() && first == deck.get(follower)) followerFirst++;
                Card last = Card.NONE;
                // Draws out the rest of the deck at random; the trump must come out last, so with
                // three cards left, for example, the first two drawn are the others.
                while (state.cardMap.countCardsInState(CardState.DECK) > 0) {
                    last = state.cardMap.randomCardInDeck();
                    state.cardMap.transferCardToState(last, CardState.DISCARD);
                }
                assertEquals(trump, last);
            }
            // Over 1000 games every card must have come up as trump at least once, so the set
            // reaches numberOfCards.
            assertEquals(state.cardMap.numberOfCards, trumps.size());
            // Under 100 of 1000 deals, that is under 10%, may start with the follower; a deal tied
            // to the trump's position would do so every time.
            assertTrue(followerFirst + " of 1000 deals began with the card after the trump", followerFirst < 100);
        }
    }

    /** Steps to the next move of the attack and makes it; once the attack has ended, nothing is played. */
    private static void play(GameState state, Card card) {
        // Advances to MAKE_TURN of the current attack; if the attack ends on the way, the stage
        // changes and the loop stops.
        while (state.stage == GameStage.ATTACK && state.step != GameStage.Step.MAKE_TURN) {
            state.nextStep();
        }
        if (state.stage == GameStage.ATTACK) {
            // Offers the card as the move; a refused card leaves step short of AFTER_TURN, and one
            // more step then completes the move.
            state.nextStep(card);
            assertEquals(card + " is refused", GameStage.Step.AFTER_TURN, state.step);
            state.nextStep();
        }
    }

    /** The defender beats five attack cards and takes the sixth: the attacker may add no seventh. */
    @Test
    public void theAttackerAddsNoSeventhCardAfterTheDefenderTakes() {
        GameState state = new GameState(new HeuristicController(), new HeuristicController(), false);
        state.init();
        // With the deck empty, no one draws after the attack.
        state.cardMap.transferStateToState(CardState.DECK, CardState.DISCARD);
        Card[] attack = {Card.SIX_OF_SPADES, Card.SIX_OF_CLUBS, Card.SEVEN_OF_DIAMONDS, Card.SIX_OF_DIAMONDS,
                Card.EIGHT_OF_SPADES, Card.EIGHT_OF_CLUBS, Card.NINE_OF_CLUBS};
        // Defence pairs with attack by index: five beats, then TAKE against the eight of clubs;
        // the two tens stay in hand.
        Card[] defence = {Card.SEVEN_OF_SPADES, Card.SEVEN_OF_CLUBS, Card.EIGHT_OF_DIAMONDS, Card.NINE_OF_DIAMONDS,
                Card.NINE_OF_SPADES, Card.TAKE, Card.TEN_OF_SPADES, Card.TEN_OF_CLUBS};
        state.cardMap.transferCardsToState(attack, CardState.PLAYER1);
        for (Card card : defence) {
            // TAKE is not a real card, so it is skipped, and player 2 starts with 7 cards.
            if (Card.isValid(card)) state.cardMap.transferCardToState(card, CardState.PLAYER2);
        }
        // Hearts are trump and neither hand holds one, so every beat is by a higher card of the
        // same suit.
        state.trumpSuit = Card.ACE_OF_HEARTS.suit;
        state.bFirstPlayerTurn = true;
        state.stage = GameStage.ATTACK;
        state.step = GameStage.Step.BEFORE_STAGE;
        for (int i = 0; i < 6; i++) {
            play(state, attack[i]);
            play(state, defence[i]);
        }
        // The seventh card is offered; play may find the attack already over and play nothing.
        play(state, Card.NINE_OF_CLUBS);
        assertTrue(state.cardMap.isCardInState(Card.NINE_OF_CLUBS, CardState.PLAYER1));
        // 13 = the 2 tens left in hand + the 6 attack cards + the 5 beating cards taken from the
        // table.
        assertEquals(13, state.cardMap.countCardsInState(CardState.PLAYER2));
    }

    /** A 52-card game is saved as one. */
    @Test
    public void aFiftyTwoCardGameIsSavedAsOne() throws IOException {
        GameState state = new GameState(new HeuristicController(), new HeuristicController(), true);
        state.init();
        StringWriter out = new StringWriter();
        JsonGameWriter writer = new JsonGameWriter(out);
        state.serializeData(writer);
        // Closing flushes the writer, so out holds the whole save before it is read back.
        writer.close();
        // Built as a 36-card game, so only the saved data can make bFiftyTwo true.
        GameState loaded = new GameState(new HeuristicController(), new HeuristicController(), false);
        loaded.deserializeData(new JsonGameReader(new StringReader(out.toString())));
        assertTrue(loaded.bFiftyTwo);
    }
}
