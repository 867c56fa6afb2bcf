package fenlelia.cards;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AttackHistoryTest {

    /** The screen draws the table from a clone while the engine goes on with the original. */
    @Test
    public void aCloneKeepsItsCardsWhenTheHistoryChanges() {
        AttackHistory history = new AttackHistory();
        history.attackingState = CardState.PLAYER1;
        history.recordCard(Card.SIX_OF_SPADES, CardState.PLAYER1);
        history.recordCard(Card.SIX_OF_HEARTS, CardState.PLAYER2);
        AttackHistory snapshot = history.clone();
        history.changePlayersTo(CardState.PLAYER2);
        history.reset();
        assertEquals(Card.SIX_OF_HEARTS, snapshot.cards[1]);
        assertEquals(CardState.PLAYER2, snapshot.players[1]);
        assertEquals(2, snapshot.index);
    }

    /** With all twelve slots taken, a card inserted after the first is dropped, as a thirteenth recorded card is. */
    @Test
    public void aFullHistoryDropsAnInsertedCard() {
        AttackHistory history = new AttackHistory();
        for (int i = 0; i < 12; i++) {
            history.recordCard(Card.values()[i], i % 2 == 0 ? CardState.PLAYER1 : CardState.PLAYER2);
        }
        history.insertCard(Card.ACE_OF_HEARTS, CardState.PLAYER2, Card.values()[0]);
        assertEquals(12, history.index);
        assertEquals(Card.values()[1], history.cards[1]);
        assertEquals(Card.values()[11], history.cards[11]);
    }
}
