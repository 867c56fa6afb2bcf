package fenlelia.cards;

import fenlelia.serialization.GameReader;
import fenlelia.serialization.GameWriter;
import fenlelia.serialization.Serializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Represents one particular attack session. Keeps track of every card played
 * and which player played it.
 */
public class AttackHistory implements Cloneable, Serializable {

    /**
     * Fixed capacity of 12 entries. cards and players are parallel arrays that share index.
     */
    public final Card[] cards = new Card[12];
    public final CardState[] players = new CardState[12];
    public CardState attackingState;

    /* 
     * The index of the next free element in the arrays at which cards can be
     * recorded.
     */
    public int index;

    public AttackHistory() {
        this.reset();
    }

    /**
     * Clears all recorded cards and players.
     */
    public final void reset() {
        this.attackingState = CardState.NONE;
        for (int i = 0; i < this.cards.length; i++) {
            this.cards[i] = Card.NONE;
            this.players[i] = CardState.NONE;
        }
        this.index = 0;
    }

    /**
     * Records a card.
     * @param card card to be recorded
     * @param player the player that played this card
     */
    public void recordCard(final Card card, final CardState player) {
        // Action cards, duplicates and cards past the twelfth are dropped silently.
        if (Card.isValid(card) && !this.cardWasRecorded(card) && this.index < this.cards.length) {
            this.cards[this.index] = card;
            this.players[this.index] = player;
            this.index++;
        }
    }

    /**
     * Inserts a card in the position directly after insertAfterCard.
     * @param insertAfterCard a card after which this card should be inserted
     * @param newCard a card to insert into the list
     * @param cardPlayer the player that played this card
     */
    public void insertCard(final Card newCard, final CardState cardPlayer,
            final Card insertAfterCard) {
        if (!Card.isValid(newCard) || !Card.isValid(insertAfterCard)
                || this.cardWasRecorded(newCard)) {
            return;
        }

        // Find the location at which to insert this new card
        int insertAtIndex = -1;
        for (int i = 0; i < this.index; i++) {
            // Identity comparison is enough because Card is an enum.
            if (this.cards[i] == insertAfterCard) {
                insertAtIndex = i + 1;
                break;
            }
        }

        // A found card always yields an index of at least 1, so the -1 sentinel fails this test.
        // A full history drops the card, as recordCard drops a card past the twelfth.
        if (insertAtIndex > 0 && this.index < this.cards.length) {
            // Shift the rest of the cards over
            for (int i = this.index - 1; i >= insertAtIndex; i--) {
                // Walks from the end backwards so each slot is moved before it is overwritten.
                // With index 3 and insertAfterCard at slot 0, slots 2 and 1 move to 3 and 2, and
                // then the new card fills slot 1.
                this.cards[i + 1] = this.cards[i];
                this.players[i + 1] = this.players[i];
            }

            this.cards[insertAtIndex] = newCard;
            this.players[insertAtIndex] = cardPlayer;
            this.index++;
        }
    }

    /**
     * Changes the player of every recorded card, and the attacking state,
     * to a new CardState.
     * @param newState the new attacker state
     */
    public void changePlayersTo(CardState newState) {
        // Go over the cards and change them, and the attacking state to this one
        for (int i = 0; i < this.index; i++) {
            this.players[i] = newState;
        }
        this.attackingState = newState;
    }

    /**
     * Returns true if this card was recorded.
     */
    public boolean cardWasRecorded(Card card) {
        boolean wasRecorded = false;
        for (int i = 0; i < this.index; i++) {
            if (card == this.cards[i]) {
                wasRecorded = true;
            }
        }
        return wasRecorded;
    }

    /**
     * Searches the history of attacks and returns the first card on the
     * table that was not beaten.
     * @return the first unbeaten card, or NONE if there is none.
     */
    public Card getFirstUnbeatenCard() {
        Card unbeatenCard = Card.NONE;

        // An empty history has no first attacker to compare against.
        if (index == 0) {
            return unbeatenCard;
        }

        // Cards are recorded in pairs; a pair whose both cards came from the
        // same player holds an unbeaten card at its first position
        CardState firstAttacker = this.players[0];
        // Pairs are slots (0,1), (2,3) and so on. index / 2 drops a trailing odd card, which the
        // check below handles. With players A, D, A, A, A the pair at slots 2 and 3 matches, so
        // cards[2] is returned.
        for (int i = 0; i < index / 2; i++) {
            if (this.players[i * 2] == this.players[(i * 2) + 1]) {
                unbeatenCard = this.cards[i * 2];
                break;
            }
        }

        // The odd number of cards case
        if (unbeatenCard == Card.NONE && this.players[index - 1] == firstAttacker) {
            // The last card was played by the first attacker and is unbeaten
            unbeatenCard = this.cards[index - 1];
        }

        return unbeatenCard;
    }

    /**
     * Clears the last recorded card, if it is the passed one.
     * @param card if index is positive and pointing to this card, this card
     * will be cleared.
     */
    public void clearLastCard(Card card) {
        if (Card.isValid(card) && (index - 1 >= 0)
                && this.cards[index - 1] == card) {
            // The freed slot holds null, not NONE as reset leaves it. isValid and getValidCards
            // treat both as no card.
            this.cards[index - 1] = null;
            this.players[index - 1] = null;
            index--;
        }
    }

    /**
     * Returns the last recorded card, or null if none was recorded.
     */
    public Card getLastCard() {
        // Returns null, not NONE, when the history is empty.
        if (this.index <= 0) return null;
        return this.cards[this.index - 1];
    }

    @Override
    public AttackHistory clone() {
        // The copy gets its own cards and players arrays, so a snapshot sent to the screen keeps
        // its cards while the engine goes on changing this history.
        AttackHistory clonedObject = new AttackHistory();
        clonedObject.replace(this);
        return clonedObject;
    }

    public Card[] getValidCards() {
        ArrayList<Card> validCards = new ArrayList<Card>();
        // Scans all 12 slots, not only the first index, and keeps the recorded order. Unused slots
        // must hold NONE or null to be skipped.
        for (Card card : this.cards) {
            if (Card.isValid(card)) {
                validCards.add(card);
            }
        }
        return validCards.toArray(new Card[validCards.size()]);
    }

    private static final String HISTORY_ATTACKING = "AttackingState";
    private static final String HISTORY_INDEX = "AttackHistoryIndex";
    private static final String HISTORY_CARDS = "AttackHistoryCards";
    private static final String HISTORY_PLAYERS = "AttackHistoryPlayers";

    /**
     * equals and hashCode cover all 12 slots, including those at or beyond index.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((attackingState == null) ? 0 : attackingState.hashCode());
        result = prime * result + Arrays.hashCode(cards);
        result = prime * result + index;
        result = prime * result + Arrays.hashCode(players);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        AttackHistory other = (AttackHistory) obj;
        if (attackingState != other.attackingState) return false;
        if (!Arrays.equals(cards, other.cards)) return false;
        if (index != other.index) return false;
        if (!Arrays.equals(players, other.players)) return false;
        return true;
    }

    public void replace(AttackHistory newHistory) {
        this.attackingState = newHistory.attackingState;
        // Copies all 12 slots, including those beyond the other history's index.
        System.arraycopy(newHistory.cards, 0, this.cards, 0, this.cards.length);
        System.arraycopy(newHistory.players, 0, this.players, 0, this.players.length);
        this.index = newHistory.index;
    }

    public void update(AttackHistory otherHistory) {
        this.attackingState = otherHistory.attackingState;
        // Only the shared prefix is copied, and index is left unchanged. With this.index 5 and
        // other.index 3, slots 0 to 2 come from the other history and the players at slots 3 and 4
        // become the new attacking state. Extra cards in a longer other history are ignored.
        int indexToUseFrom = Math.min(this.index, otherHistory.index);
        System.arraycopy(otherHistory.cards, 0, this.cards, 0, indexToUseFrom);
        System.arraycopy(otherHistory.players, 0, this.players, 0, indexToUseFrom);
        for (int i = indexToUseFrom; i < this.index; i++) {
            // Relies on attackingState having already been taken from otherHistory above.
            this.players[i] = attackingState;
        }
    }

    @Override
    public void serialize(GameWriter writer) throws IOException {
        writer.beginObject();
        writer.name(HISTORY_ATTACKING).value(attackingState);
        // index is written before the arrays because deserialize uses it as their element count.
        writer.name(HISTORY_INDEX).value(index);
        writer.name(HISTORY_CARDS);
        writer.beginArray();
        for (int i = 0; i < index; i++) {
            writer.value(this.cards[i]);
        }
        writer.endArray();
        writer.name(HISTORY_PLAYERS);
        writer.beginArray();
        for (int i = 0; i < index; i++) {
            writer.value(this.players[i]);
        }
        writer.endArray();
        writer.endObject();
    }

    @Override
    public void deserialize(GameReader reader) throws IOException {
        reader.beginObject();
        // Slots at or beyond the index that is read keep their previous contents.
        index = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case HISTORY_ATTACKING:
                    this.attackingState = reader.nextEnum(CardState.values());
                    break;
                case HISTORY_INDEX:
                    // The arrays below are read using this as their length, so HISTORY_INDEX must
                    // come before them in the stream. A value above 12 throws
                    // ArrayIndexOutOfBoundsException.
                    this.index = reader.nextInt();
                    break;
                case HISTORY_CARDS:
                    reader.beginArray();
                    for (int i = 0; i < index; i++) {
                        this.cards[i] = reader.nextCard();
                    }
                    reader.endArray();
                    break;
                case HISTORY_PLAYERS:
                    reader.beginArray();
                    for (int i = 0; i < index; i++) {
                        this.players[i] = reader.nextEnum(CardState.values());
                    }
                    reader.endArray();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
    }
}
