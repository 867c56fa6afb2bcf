/*
 * Defines the 52 regular cards, plus four player actions (NONE, PASS, TAKE, REFLECT) encoded as
 * cards with out-of-range rank or suit. Each constant carries a rank (0 = two through 12 = ace), a
 * suit (0–3) and an id. The id is the card's position in CARDS_FOR_SAVE, where the six-to-ace
 * cards come first. get maps a rank and suit to a card through CARDS, stringToCard parses
 * two-character text into a rank and suit and then calls get, and describe turns a card back into
 * readable text. isValid separates real cards from actions, and beatsCard decides a single beat
 * against a trump suit.
 */
package fenlelia.cards;

public enum Card implements Comparable<Card>{

    /**  rank     suit     id  **/
    TWO_OF_SPADES          (0,      0,      40),
    THREE_OF_SPADES        (1,      0,      41),
    FOUR_OF_SPADES         (2,      0,      42),
    FIVE_OF_SPADES         (3,      0,      43),
    /**
     * Ids start at 0 with the six, so the 36 cards from six to ace take ids 0–35. The actions take
     * 36–39, and twos to fives take 40–55.
     */
    SIX_OF_SPADES          (4,      0,      0),
    SEVEN_OF_SPADES        (5,      0,      1),
    EIGHT_OF_SPADES        (6,      0,      2),
    NINE_OF_SPADES         (7,      0,      3),
    TEN_OF_SPADES          (8,      0,      4),
    JACK_OF_SPADES         (9,      0,      5),
    QUEEN_OF_SPADES        (10,     0,      6),
    KING_OF_SPADES         (11,     0,      7),
    ACE_OF_SPADES          (12,     0,      8),
    TWO_OF_CLUBS           (0,      1,      44),
    THREE_OF_CLUBS         (1,      1,      45),
    FOUR_OF_CLUBS          (2,      1,      46),
    FIVE_OF_CLUBS          (3,      1,      47),
    SIX_OF_CLUBS           (4,      1,      9),
    SEVEN_OF_CLUBS         (5,      1,      10),
    EIGHT_OF_CLUBS         (6,      1,      11),
    NINE_OF_CLUBS          (7,      1,      12),
    TEN_OF_CLUBS           (8,      1,      13),
    JACK_OF_CLUBS          (9,      1,      14),
    QUEEN_OF_CLUBS         (10,     1,      15),
    KING_OF_CLUBS          (11,     1,      16),
    ACE_OF_CLUBS           (12,     1,      17),
    TWO_OF_DIAMONDS        (0,      2,      48),
    THREE_OF_DIAMONDS      (1,      2,      49),
    FOUR_OF_DIAMONDS       (2,      2,      50),
    FIVE_OF_DIAMONDS       (3,      2,      51),
    SIX_OF_DIAMONDS        (4,      2,      18),
    SEVEN_OF_DIAMONDS      (5,      2,      19),
    EIGHT_OF_DIAMONDS      (6,      2,      20),
    NINE_OF_DIAMONDS       (7,      2,      21),
    TEN_OF_DIAMONDS        (8,      2,      22),
    JACK_OF_DIAMONDS       (9,      2,      23),
    QUEEN_OF_DIAMONDS      (10,     2,      24),
    KING_OF_DIAMONDS       (11,     2,      25),
    ACE_OF_DIAMONDS        (12,     2,      26),
    TWO_OF_HEARTS          (0,      3,      52),
    THREE_OF_HEARTS        (1,      3,      53),
    FOUR_OF_HEARTS         (2,      3,      54),
    FIVE_OF_HEARTS         (3,      3,      55),
    SIX_OF_HEARTS          (4,      3,      27),
    SEVEN_OF_HEARTS        (5,      3,      28),
    EIGHT_OF_HEARTS        (6,      3,      29),
    NINE_OF_HEARTS         (7,      3,      30),
    TEN_OF_HEARTS          (8,      3,      31),
    JACK_OF_HEARTS         (9,      3,      32),
    QUEEN_OF_HEARTS        (10,     3,      33),
    KING_OF_HEARTS         (11,     3,      34),
    ACE_OF_HEARTS          (12,     3,      35),

    // Player actions, represented as cards.
    NONE            (-1,    -1,    36),
    /**
     * PASS (-1, 0) and TAKE (0, -1) each have one coordinate out of range, so get's range check
     * rejects them and its later branches match them exactly. NONE (-1, -1) falls through to get's
     * default.
     */
    PASS            (-1,    0,     37),
    TAKE            (0,     -1,    38),
    
    // Reflect is also a player action represented as a card; it is not part
    // of any deck
    REFLECT         (-2,    0,     39);

    /**
     * Ranks run from two (0) to ace (12), which is the stride between suits in CARDS.
     */
    public static final int NUMBER_OF_RANKS = 13;
    
    /** The regular cards in declaration order, indexed by
    * rank + suit * NUMBER_OF_RANKS. */
    public static final Card CARDS[];

    static {
        // Relies on the 52 regular cards being declared first in suit-major order and exactly four
        // action constants last. A constant added anywhere else shifts every CARDS index that get
        // computes.
        Card[] values = values();
        // Skip the four action cards declared last
        CARDS = new Card[values.length - 4];
        // Example: SIX_OF_CLUBS is declaration index 4 + 1 * 13 = 17, so CARDS[17] is that card.
        System.arraycopy(values, 0, CARDS, 0, CARDS.length);
    }
    
    /* All cards in save order; the position of each card matches its id. */
    public static final Card CARDS_FOR_SAVE[] = 
        {
            SIX_OF_SPADES,  
            SEVEN_OF_SPADES,
            EIGHT_OF_SPADES,
            NINE_OF_SPADES, 
            TEN_OF_SPADES,  
            JACK_OF_SPADES, 
            QUEEN_OF_SPADES,
            KING_OF_SPADES, 
            ACE_OF_SPADES,  

            SIX_OF_CLUBS,  
            SEVEN_OF_CLUBS,
            EIGHT_OF_CLUBS,
            NINE_OF_CLUBS, 
            TEN_OF_CLUBS,  
            JACK_OF_CLUBS, 
            QUEEN_OF_CLUBS,
            KING_OF_CLUBS, 
            ACE_OF_CLUBS,  

            SIX_OF_DIAMONDS,  
            SEVEN_OF_DIAMONDS,
            EIGHT_OF_DIAMONDS,
            NINE_OF_DIAMONDS, 
            TEN_OF_DIAMONDS,  
            JACK_OF_DIAMONDS, 
            QUEEN_OF_DIAMONDS,
            KING_OF_DIAMONDS, 
            ACE_OF_DIAMONDS,   

            SIX_OF_HEARTS,  
            SEVEN_OF_HEARTS,
            EIGHT_OF_HEARTS,
            NINE_OF_HEARTS, 
            TEN_OF_HEARTS,  
            JACK_OF_HEARTS, 
            QUEEN_OF_HEARTS,
            KING_OF_HEARTS, 
            ACE_OF_HEARTS,

            NONE,  
            PASS,
            TAKE,
            REFLECT,

            TWO_OF_SPADES,     
            THREE_OF_SPADES,     
            FOUR_OF_SPADES,     
            FIVE_OF_SPADES,     

            TWO_OF_CLUBS,     
            THREE_OF_CLUBS,     
            FOUR_OF_CLUBS,     
            FIVE_OF_CLUBS,     

            TWO_OF_DIAMONDS,     
            THREE_OF_DIAMONDS,     
            FOUR_OF_DIAMONDS,     
            FIVE_OF_DIAMONDS,     

            TWO_OF_HEARTS,     
            THREE_OF_HEARTS,     
            FOUR_OF_HEARTS,     
            FIVE_OF_HEARTS     
        };   
     
    /**
     * Six through ace of each suit, 36 cards, in the same order as the first 36 entries of
     * CARDS_FOR_SAVE, so CARDS_36[i].id equals i.
     */
    public static final Card CARDS_36[] = 
        {
                SIX_OF_SPADES,  
                SEVEN_OF_SPADES,
                EIGHT_OF_SPADES,
                NINE_OF_SPADES, 
                TEN_OF_SPADES,  
                JACK_OF_SPADES, 
                QUEEN_OF_SPADES,
                KING_OF_SPADES, 
                ACE_OF_SPADES,  

                SIX_OF_CLUBS,  
                SEVEN_OF_CLUBS,
                EIGHT_OF_CLUBS,
                NINE_OF_CLUBS, 
                TEN_OF_CLUBS,  
                JACK_OF_CLUBS, 
                QUEEN_OF_CLUBS,
                KING_OF_CLUBS, 
                ACE_OF_CLUBS,  

                SIX_OF_DIAMONDS,  
                SEVEN_OF_DIAMONDS,
                EIGHT_OF_DIAMONDS,
                NINE_OF_DIAMONDS, 
                TEN_OF_DIAMONDS,  
                JACK_OF_DIAMONDS, 
                QUEEN_OF_DIAMONDS,
                KING_OF_DIAMONDS, 
                ACE_OF_DIAMONDS,   

                SIX_OF_HEARTS,  
                SEVEN_OF_HEARTS,
                EIGHT_OF_HEARTS,
                NINE_OF_HEARTS, 
                TEN_OF_HEARTS,  
                JACK_OF_HEARTS, 
                QUEEN_OF_HEARTS,
                KING_OF_HEARTS, 
                ACE_OF_HEARTS
    };   
     

    /**
     * 0 for a two up to 12 for an ace; the action constants use -1 or -2 here or in suit.
     */
    public final int rank;
    public final int suit;
    /**
     * Index of this card in CARDS_FOR_SAVE, so CARDS_FOR_SAVE[card.id] == card for every constant.
     */
    public final int id;
    
    /**
     * Quick index-to-Card operation that uses the assumption that indeces are
     * arranged in a suit-rank matrix. Returns 'NONE' for incorrect indeces.
     */
    public final static Card get(int rankIndex, int suitIndex) {
        // NONE is the result when no branch below matches, for example rank 5 with suit 7.
        Card cardToReturn = Card.NONE;
        if ((rankIndex >= 0 && rankIndex < Card.NUMBER_OF_RANKS) 
             && (suitIndex >= 0 && suitIndex < 4)) {
            // Example: rank 12, suit 3 gives 12 + 39 = 51, the last slot of CARDS, ACE_OF_HEARTS.
            int cardIndex = rankIndex + (suitIndex * Card.NUMBER_OF_RANKS);
            cardToReturn = CARDS[cardIndex];
        }
        else if (rankIndex == PASS.rank && suitIndex == PASS.suit) {
            cardToReturn = Card.PASS;
        }
        else if (rankIndex == TAKE.rank && suitIndex == TAKE.suit) {
            cardToReturn = Card.TAKE;
        } 
        else if (rankIndex == REFLECT.rank && suitIndex == REFLECT.suit) {
            cardToReturn = Card.REFLECT;
        }

        return cardToReturn;
    }
    
    /**
     * Checks if a card is a real card, not null and not one of the actions.
     */
    public static boolean isValid(Card card) {
        // null is rejected along with all four action constants, so callers may pass an unchecked
        // slot.
        return card != null
                && card != NONE
                && card != TAKE
                && card != PASS
                && card != REFLECT;
    }


    /**
     * Checks if first card beats the second card, given the trumpSuit.
     */
    public static boolean beatsCard(Card firstCard, Card secondCard, int trumpSuit) {
        // Same suit: only rank counts, and the trump suit plays no part. Example: KING_OF_SPADES
        // (11) beats QUEEN_OF_SPADES (10), but not the reverse.
        if (firstCard.suit == secondCard.suit) {
            return (firstCard.rank > secondCard.rank);
        }
        else {
            // Different suits: the first card wins only as a trump against a non-trump. Two trumps
            // always share a suit and are handled above. An off-suit non-trump never wins, and a
            // trumpSuit outside 0–3 lets no off-suit card win.
            return (firstCard.suit == trumpSuit && secondCard.suit != trumpSuit);
        }
    }

    Card(int rank, int suit, int id) {
        this.rank = rank;
        this.suit = suit;
        this.id = id;
    }


    // QUICK FUNCTIONS TO GET THE STRING VALUES FOR ENUM INT VALUES
    public static String intToRank(int cardRank) {
        // Any value outside 0–12, such as an action's -1, leaves this fallback text.
        String rankToReturn = "INCORRECT_INDEX";
        switch(cardRank)
        {
        case 0: 
            rankToReturn = "2";  
            break;
        case 1: 
            rankToReturn = "3";  
            break;
        case 2: 
            rankToReturn = "4";  
            break;
        case 3: 
            rankToReturn = "5";  
            break;
        case 4: 
            rankToReturn = "6";  
            break;
        case 5: 
            rankToReturn = "7";  
            break;
        case 6: 
            rankToReturn = "8";  
            break;
        case 7: 
            rankToReturn = "9";  
            break;
        case 8: 
            rankToReturn = "10"; 
            break;
        case 9: 
            rankToReturn = "JACK";   
            break;
        case 10: 
            rankToReturn = "QUEEN";  
            break;
        case 11: 
            rankToReturn = "KING";   
            break;
        case 12: 
            rankToReturn = "ACE";    
            break;
        }
        return rankToReturn;
    }


    public static String intToSuit(int cardSuit) {
        // Any value outside 0–3 leaves this fallback text.
        String suitToReturn = "INCORRECT_INDEX";
        switch(cardSuit)
        {
        case 0: 
            suitToReturn = "SPADES";    
            break;
        case 1: 
            suitToReturn = "CLUBS";     
            break;
        case 2: 
            suitToReturn = "DIAMONDS";  
            break;
        case 3: 
            suitToReturn = "HEARTS";    
            break;
        }
        return suitToReturn;
    }

    /**
     * Action constants print their own name. Any other card is built as rank text plus suit text,
     * for example TEN_OF_HEARTS gives "10 of HEARTS".
     */
    public String describe() {
        String description;
        if (this == Card.NONE) {
            description = "NONE";
        }
        else if (this == Card.TAKE) {
            description = "TAKE";
        }
        else if (this == Card.PASS) {
            description = "PASS";
        }
        else if (this == Card.REFLECT) {
            description = "REFLECT";
        }
        else {
            description = intToRank(this.rank) + " of " + intToSuit(this.suit);   
        }
        return description;
    }
    

    /**
     * Reads the first character as the rank and the second as the suit, both case-insensitive, and
     * ignores any further characters. Example: "As" gives rank 12 and suit 0, and get returns
     * ACE_OF_SPADES.
     */
    public static Card stringToCard(String string)
    {
        int cardRank = -1;
        int cardSuit = -1;
        
        // A string shorter than two characters keeps both values at -1, which get resolves to
        // NONE.
        if (string.length() >= 2)
        {
            switch(string.charAt(0))
            {
            case '2': 
                cardRank = 0;  
                break;
            case '3': 
                cardRank = 1;  
                break;
            case '4': 
                cardRank = 2;  
                break;
            case '5': 
                cardRank = 3;  
                break;
            case '6': 
                cardRank = 4;  
                break;
            case '7': 
                cardRank = 5;  
                break;
            case '8': 
                cardRank = 6;  
                break;
            case '9': 
                cardRank = 7;  
                break;
            // A ten is written with its single digit '0', as in "0h"; in "10h" the first character
            // is '1', which matches no case, so the rank stays -1.
            case '0': 
                cardRank = 8; 
                break;
            case 'j': case 'J':
                cardRank = 9;   
                break;
            case 'q': case 'Q':
                cardRank = 10;  
                break;
            case 'k': case 'K':
                cardRank = 11;   
                break;
            case 'a': case 'A':
                cardRank = 12;    
                break;
            }
                
            // An unrecognised character in either position leaves that value at -1, and get alone
            // decides what the pair yields.
            switch(string.charAt(1))
            {
            case 's': case 'S': 
                cardSuit = 0;    
                break;
            case 'c': case 'C': 
                cardSuit = 1;     
                break;
            case 'd': case 'D': 
                cardSuit = 2;  
                break;
            case 'h': case 'H': 
                cardSuit = 3;    
                break;
            }
        }
        
        return get(cardRank, cardSuit);
    }

}
