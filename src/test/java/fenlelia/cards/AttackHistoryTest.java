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
}
