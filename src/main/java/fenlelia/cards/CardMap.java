/*
 * Tracks where every card of a 36- or 52-card deck sits (deck, a hand, the board, discard or NONE)
 * in an EnumMap from Card to CardState, plus the announced trump card. Dealing and random draws
 * read the DECK entries and move drawn cards to NONE, holding the trump back until it is the last
 * deck card. The state queries feed the attack and defence scores, which count cards in other
 * states that a card beats or is beaten by, and feed the reflection check. Saving writes the trump
 * and the per-card states in map order, and loading restores them by position.
 */
package fenlelia.cards;

import fenlelia.serialization.GameReader;
import fenlelia.serialization.GameWriter;
import fenlelia.serialization.Serializable;

import org.scijava.util.MersenneTwisterFast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;

public class CardMap implements Serializable {
    /**
     * Keyed by Card, so iteration, the arrays built from it and the saved state list all follow
     * Card declaration order.
     */
    final private EnumMap<Card, CardState> cardMap;
    /**
     * numberOfCards and minRank are derived from this flag by updateMode52 and must change
     * whenever it changes.
     */
    private boolean mode52;
    /**
     * Lowest rank placed in the map: 0 with 52 cards, 4 with 36, so the short deck drops ranks 0
     * to 3.
     */
    public int minRank;
    public int numberOfCards;
    /**
     * Card.NONE after reset until announceTrump sets it; its suit is passed to every power
     * comparison.
     */
    public Card trumpCard;
    // Made once: the generator seeds from the clock, so a new one per draw would repeat its draws
    // within a millisecond.
    private final MersenneTwisterFast random = new MersenneTwisterFast();
    
    private static final String CARD_MAP = "CardMap";
    private static final String TRUMP_CARD = "TrumpCard";

    /**
     * Leaves the card map empty; reset must run before dealing or counting, or every count is
     * zero.
     */
    public CardMap(boolean mode52) {
        cardMap = new EnumMap<>(Card.class);
        this.mode52 = mode52;
        updateMode52();
    }

    // Use only when restoring from saved game
    void setMode52(boolean mode52) {
        // Rebuilds only on a change of mode, so a save of the same size keeps the current keys; a
        // change puts every card back in DECK before deserialize overwrites the states.
        if (this.mode52 != mode52) {
            this.mode52 = mode52;
            updateMode52();
            resetCards();
        }
    }
    
    private void updateMode52() {
        numberOfCards = mode52 ? 52 : 36;
        minRank = mode52 ? 0 : 4;
    }
    
    public void reset() {
        trumpCard = Card.NONE;
        resetCards();
    }
    
    private void resetCards() {
        cardMap.clear();
        for (int i = minRank; i < Card.NUMBER_OF_RANKS; i++) {
            for (int j = 0; j<4; j++) {
                cardMap.put(Card.get(i, j), CardState.DECK);
            }
        }
    }
    
    /**
     * Tops the player's hand up to six from the deck and returns the drawn cards, or an empty
     * array when the deck is empty or the hand already holds six or more. Example: a hand of 4
     * with 10 cards in the deck draws 2 at random; a hand of 1 with 3 in the deck takes all 3 in
     * Card order, so the result can be shorter than the shortfall.
     */
    public Card[] deal(CardState player) {
        Card[] deal = {};
        int cardsInDeck = countCardsInState(CardState.DECK);
        if (cardsInDeck == 0)
            return deal;
        int cardsNeeded = 6 - countCardsInState(player);
        if (cardsNeeded > 0) {
            // With the strict comparison, random draws always leave at least one deck card; when
            // the need equals or exceeds the deck size, the whole deck, trump included, goes at
            // once.
            if (cardsNeeded < cardsInDeck) {
                deal = new Card[cardsNeeded];
                int index = 0;
                while (cardsNeeded > 0) {
                    Card drawnCard = randomCardInDeck();
                    // Leaving DECK keeps the next draw from picking this card again; returned
                    // cards stay in NONE, not in the player's state.
                    transferCardToState(drawnCard, CardState.NONE);
                    deal[index] = drawnCard;
                    index++;
                    cardsNeeded--;
                }
            } else {
                deal = cardsFromState(CardState.DECK);
                for (Card card : deal) {
                    transferCardToState(card, CardState.NONE);
                }
            }
        }
        return deal;
    }
    
    public void announceTrump(Card card) {
        trumpCard = card;
    }
    
    public int countCardsInState(CardState state) {
        int counter = 0;
        for (Card card : cardMap.keySet()) {
            if (cardMap.get(card) == state)
                counter++;
        }
        return counter;
    }
    
    public boolean isCardInState(Card card, CardState state) {
        return cardMap.get(card)==state;
    }
    
    /**
     * True when any of the four suits of the rank is in the state.
     */
    public boolean isRankInState(int rank, CardState state) {
        boolean bResult = false;
        for (int j = 0; j<4; j++) {
            if (cardMap.get(Card.get(rank, j))==state)
                bResult = true;
        }
        return bResult;
    }
    
    /**
     * Sized by a counting pass, then filled in Card order by a second pass over the same map.
     */
    public Card[] cardsFromState(CardState state) {
        Card[] cards = new Card[countCardsInState(state)];
        int cardIndex = 0;
        for (Card card : cardMap.keySet()) {
            if (cardMap.get(card) == state) {
                cards[cardIndex] = card;
                cardIndex++;
            }
        }
        return cards;
    }
    
    /**
     * Counts matches first so the array is exact, then fills it in suit order 0 to 3.
     */
    public Card[] rankedCardsFromState(int rank, CardState state) {
        int numberOfOccurrences = 0;
        for (int i=0; i<4; i++) {
            if (isCardInState(Card.get(rank, i), state))
                numberOfOccurrences++;
        }
        Card[] rankedCards = new Card[numberOfOccurrences];
        int cardIndex = 0;
        for (int i=0; i<4; i++) {
            if (isCardInState(Card.get(rank, i), state)) {
                rankedCards[cardIndex] = Card.get(rank, i);
                cardIndex++;
            }
        }
        return rankedCards;
    }
    
    /**
     * Returns Card.NONE for an empty deck and trumpCard when one card is left, so the trump is
     * always drawn last. With no trump in the deck yet, every card can be drawn.
     */
    public Card randomCardInDeck() {
        Card randomCard = Card.NONE;
        Card[] cards = cardsFromState(CardState.DECK);
        int availableCardsInDeck = countCardsInState(CardState.DECK);
        if (availableCardsInDeck == 1)
            randomCard = trumpCard;
        if (availableCardsInDeck > 1) {
            // subtracting 1 from index to avoid a trump in the deck; making it last
            if (isCardInState(trumpCard, CardState.DECK))
                availableCardsInDeck--;
            // The index gives one slot per non-trump card. For example, 5 deck cards with the
            // trump among them give 0..3, matched to the 4 non-trump cards in Card order.
            int index = random.nextInt(availableCardsInDeck);
            // Walks the deck in Card order, skipping the trump so it takes no slot, and picks the
            // card at which index has counted down to zero.
            for (Card card : cards) {
                if (trumpCard != card) {
                    if (index == 0) {
                        randomCard = card;
                        break;
                    }
                    index--;
                }
            }
        }
        return randomCard;
    }
    
    /**
     * Cards that fail Card.isValid are ignored rather than added to the map.
     */
    public void transferCardToState(Card card, CardState destination) {
        if (Card.isValid(card))
            cardMap.put(card, destination);
    }
    
    public void transferCardsToState(Card[] cards, CardState destination) {
        for (Card card : cards)
            transferCardToState(card, destination);
    }
    
    /**
     * Takes a snapshot of the donor's cards before moving them, so the map is not changed while
     * being iterated.
     */
    public void transferStateToState(CardState donor, CardState receiver) {
        Card[] cards = cardsFromState(donor);
        for (Card card : cards)
            transferCardToState(card, receiver);
    }
    
    // For debugging only
    public void printCardsFromState(CardState state) {
        Card[] cards = cardsFromState(state);
        System.out.printf("Cards in %s:\n", state.toString());
        for (Card card : cards)
            System.out.printf("%s of %s; ", Card.intToRank(card.rank), Card.intToSuit(card.suit));
        System.out.println("");
    }

    /**
     * Counts the cards in the opponent's hand, the deck and optionally the owner's hand for which
     * Card.beatsCard holds with this card first, under the trump suit. Example: 2 opponent cards
     * and 5 deck cards give 7 without the own hand.
     */
    public int calculateDefencePower(Card card, CardState owner, boolean bIncludeOwnHand) {
        int power = 0;

        // For an owner other than PLAYER1 or PLAYER2 the opponent state is NONE, so the cards in
        // NONE are counted.
        Card[] opponentsHand = cardsFromState(owner.getOpponentState());
        Card[] deck = cardsFromState(CardState.DECK);
        Card[] ownHand = cardsFromState(owner);

        // Calculating relative power of opponent's cards
        for (Card opponentsCard : opponentsHand) {
            if (Card.beatsCard(card, opponentsCard, trumpCard.suit)) {
                power++;
            }
        }
    
        // Calculating relative power of cards in deck
        for (Card deckCard : deck) {
            if (Card.beatsCard(card, deckCard, trumpCard.suit)) {
                power++;
            }
        }
    
        // Calculating relative power of cards in own hand
        if (bIncludeOwnHand) {
            for (Card ownCard : ownHand) {
                if (Card.beatsCard(card, ownCard, trumpCard.suit)) {
                    power++;
                }
            }
        }
        return power;        
    }

    /**
     * Mirror of calculateDefencePower: the given card is the second argument to Card.beatsCard, so
     * this counts the cards that beat it.
     */
    public int calculateAttackPower(Card card, CardState owner, boolean includeOwnHand) {
        int power = 0;
        CardState opponent;
        // Unlike getOpponentState, any owner other than PLAYER1 maps to PLAYER1 here.
        if (owner == CardState.PLAYER1)
            opponent = CardState.PLAYER2;
        else
            opponent = CardState.PLAYER1;
    
        Card[] opponentsHand = cardsFromState(opponent);
        Card[] deck = cardsFromState(CardState.DECK);
    
        // Calculating relative power of opponent's cards
        for (Card opponentsCard : opponentsHand) {
            if (Card.beatsCard(opponentsCard, card, trumpCard.suit)) {
                power++;
            }
        }
    
        // Calculating relative power of cards in deck
        for (Card deckCard : deck) {
            if (Card.beatsCard(deckCard, card, trumpCard.suit)) {
                power++;
            }
        }
    
        // Calculating relative power of cards in own hand
        if (includeOwnHand) {
            Card[] ownHand = cardsFromState(owner);
            for (Card ownCard : ownHand) {
                if (Card.beatsCard(ownCard, card, trumpCard.suit)) {
                    power++;
                }
            }
        }        
        return power;
    }

    /**
     * Returns the one rank on the board, or -1 when the board is empty or holds more than one
     * rank. Example: two rank-6 cards give 6; a rank-6 and a rank-7 card give -1.
     */
    public int possibleReflectionRank() {
        int rank = -1;
        for (int i = minRank; i < Card.NUMBER_OF_RANKS; i++) {
            if (isRankInState(i, CardState.BOARD)) {
                if (rank != -1) {
                    return -1;    // Multiple ranks present on table
                } else {
                    rank = i;
                }
            }
        }
        return rank;
    }

    /**
     * Needs a single board rank, an attacker holding more cards than lie on the board, and a
     * defender holding that rank. Example: two rank-6 cards on the board, attacker with 3 cards,
     * defender with a rank-6 card gives true; attacker with 2 gives false.
     */
    public boolean playerCanReflect(CardState attacker, CardState defender) {
        boolean result = false;
        int rank = possibleReflectionRank();
        if (rank>=0) {
            if (countCardsInState(attacker) > countCardsInState(CardState.BOARD))
                result = isRankInState(rank, defender);
        }
        return result;
    }

    @Override
    public void serialize(GameWriter writer) throws IOException {
        // States are written as a bare array without card identities, so loading depends on the
        // same key order.
        writer.beginObject();
        writer.name(TRUMP_CARD);
        writer.value(trumpCard);

        writer.name(CARD_MAP);
        writer.beginArray();
        for (Card card : cardMap.keySet()) {
            writer.value(cardMap.get(card));
        }
        writer.endArray();
        writer.endObject();
    }

    @Override
    public void deserialize(GameReader reader) throws IOException {
        // read the object
        reader.beginObject();

        // Fields may come in any order; unknown names are skipped.
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case TRUMP_CARD:
                    trumpCard = reader.nextCard();
                    break;
                case CARD_MAP:
                    // card map starts reading here
                    final ArrayList<CardState> savedStates = new ArrayList<>();
                    reader.beginArray();
                    final CardState[] cardStateValues = CardState.values();
                    while (reader.hasNext()) {
                        savedStates.add(reader.nextEnum(cardStateValues));
                    }
                    reader.endArray();
                    // match the deck size to the saved map
                    setMode52(savedStates.size() == 52);
                    // initialize the card map
                    int i = 0;
                    // Saved states go by position onto the map keys in Card order; any list size
                    // other than 52 selects the 36-card mode.
                    for (final Card card : cardMap.keySet()) {
                        cardMap.put(card, savedStates.get(i++));
                    }
                    break;
                default:
                    reader.skipValue();
            }
        }

        reader.endObject();
    }
}
