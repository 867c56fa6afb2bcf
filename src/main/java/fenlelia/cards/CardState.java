/*
 * Places a card can be, and each player's opponent, with NONE when there is none.
 */
package fenlelia.cards;

public enum CardState {
    DECK, PLAYER1, PLAYER2, BOARD, DISCARD, NONE;

    public CardState getOpponentState() {
        return
            this == PLAYER1
                ? PLAYER2
                : (this == PLAYER2
                    ? PLAYER1
                    : NONE);
    }
}
