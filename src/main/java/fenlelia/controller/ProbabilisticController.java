/*
 * A player that ranks cards by the card map's defence and attack power and adds heuristics on top
 * of a weakest-card choice. Defence takes the cheapest beating card, gives up when its power
 * passes a threshold that rises as the deck empties, may switch to a close card whose rank is on
 * the board, and reflects when allowed. Attack opens with the weakest card, may switch to a paired
 * rank, and adds only board ranks that pass an aggression test. With an empty deck it may build a
 * win plan that makeMove and opponentAbandonedDefence consume through the shared planStep.
 */
package fenlelia.controller;

import fenlelia.cards.Card;
import fenlelia.cards.CardMap;
import fenlelia.cards.CardState;
import fenlelia.core.GameState;

public class ProbabilisticController implements Controller {
    private static final double AGGRESSION_CONSTANT = 0.45; // Tunable for the purposes of limiting powerful cards getting into the attack
    /**
     * Added to the defence threshold; each extra point lets the bot keep defending with a card one
     * step higher in defence power.
     */
    private static final int DEFENCE_ABANDON_DESIRABILITY = 6; // Constant describing the inherent desirability of giving up defence
    /**
     * The combo constants are strict bounds on the defence power gap, so a value of 2 accepts gaps
     * of 0 or 1 only.
     */
    private static final int DEFENCE_COMBO_DESIRABILITY = 2; // Constant describing the inherent desirability of forming defence combos
    private static final int ATTACK_COMBO_DESIRABILITY = 2; // Constant describing the inherent desirability of forming attack combos
    /**
     * bHaveWinPlan is set when a plan is taken and cleared when a new one is built; planStep indexes
     * the next winPlan entry to play.
     */
    private boolean bHaveWinPlan = false;
    /**
     * Sized to the whole hand by bConstructWinPlan and filled in the order it sets; rebuilt on
     * every attempt.
     */
    private Card[] winPlan;
    private int planStep = 0;

    @Override
    public Card makeMove(boolean bAttacking, boolean bDefenceSuccessful, CardState hand, GameState gameState) {
        Card chosenCard = Card.PASS;
        Card[] cards = gameState.cardMap.cardsFromState(hand);
        // A card with defence power at or above numberOfCards - 1 is never picked, leaving the
        // PASS or TAKE default; the strict comparison keeps the earlier card on ties.
        int minDefencePower = gameState.cardMap.numberOfCards - 1;

        if (bAttacking) {
            chosenCard = Card.PASS;

            if (bDefenceSuccessful) {
                // An active plan takes precedence over every other attack rule; plan cards played
                // here or in opponentAbandonedDefence advance the same planStep.
                if (bHaveWinPlan && planStep < winPlan.length) {
                    chosenCard = winPlan[planStep];
                    planStep += 1;
                } else if (checkDeterministicMode(gameState.cardMap) && gameState.cardMap.countCardsInState(CardState.BOARD) == 0 && bConstructWinPlan(hand, gameState) && winPlan.length > 0) {
                    gameState.log("Have a win condition!!! Sequence:");
                    for (Card card: winPlan)
                        gameState.log(card.toString());
                    chosenCard = winPlan[0];
                    planStep = 1;
                    bHaveWinPlan = true;
                } else if (gameState.cardMap.countCardsInState(CardState.BOARD) == 0) {
                    // Initial attack
                    for (Card card : cards) {
                        if (gameState.cardMap.calculateDefencePower(card, hand, true) < minDefencePower) {
                            chosenCard = card;
                            minDefencePower = gameState.cardMap.calculateDefencePower(chosenCard, hand, true);
                        }
                    }
                    // Combos are sought only when the weakest card is the sole card of its rank in
                    // hand; isValid rules out the PASS default.
                    if (Card.isValid(chosenCard) && gameState.cardMap.rankedCardsFromState(chosenCard.rank, hand).length == 1)
                        chosenCard = checkForAttackCombos(chosenCard, hand, gameState);
                } else {
                    // Adding to attack
                    for (Card card : cards) {
                        // An extra attack card must match a board rank, be weaker than any found
                        // so far, and pass the aggression test.
                        if (gameState.cardMap.isRankInState(card.rank, CardState.BOARD)
                                && gameState.cardMap.calculateDefencePower(card, hand, true) < minDefencePower
                                && !cardTooAggressive(card, hand, gameState.cardMap)) {
                            chosenCard = card;
                            minDefencePower = gameState.cardMap.calculateDefencePower(chosenCard, hand, true);
                        }
                    }
                }
            } else {
                // Attack after abandoned defence
                chosenCard = opponentAbandonedDefence(hand, gameState);
            }
        } else {
            // Defence
            chosenCard = Card.TAKE;
            for (Card card : cards) {
                // Cheapest card by defence power among those beating the active card under the
                // trump suit.
                if (Card.beatsCard(card, gameState.activeCard, gameState.trumpSuit) && gameState.cardMap.calculateDefencePower(card, hand, true) < minDefencePower) {
                    chosenCard = card;
                    minDefencePower = gameState.cardMap.calculateDefencePower(chosenCard, hand, true);
                }
            }

            // Abandon defence if the cheapest beating card is too valuable
            if (gameState.cardMap.calculateDefencePower(chosenCard, hand, true) > calculateDefenceThreshold(gameState)) {
                gameState.log("Bot chose to abandon defence, card too valuable: ");
                gameState.log(chosenCard.toString());
                chosenCard = Card.TAKE;
            } else if (Card.isValid(chosenCard)) {
                // Consider defence combos
                for (Card card : cards) {
                    // A swap needs the current choice's rank off the board and the new card's rank
                    // on it, so after the first swap no later card qualifies: at most one swap
                    // happens.
                    if (Card.beatsCard(card, gameState.activeCard, gameState.trumpSuit) && checkDefenceComboDesirability(card, chosenCard, hand, gameState.cardMap)) {
                        gameState.log("DEFENCE COMBO ");
                        gameState.log(card.toString());
                        gameState.log(" over ");
                        gameState.log(chosenCard.toString());

                        chosenCard = card;
                    }
                }
                // Reflection, when allowed and possible, overrides whichever beating card was
                // chosen.
                if (gameState.bReflectionAllowed && gameState.canReflect()) {
                    chosenCard = Card.REFLECT;
                }
            }
        }

        return chosenCard;
    }

    /**
     * True when attack power is below 0.45 times the deck size; with 20 cards in the deck the
     * bound is 9.0, so attack power 8 is too aggressive and 9 is not.
     */
    private boolean cardTooAggressive(Card card, CardState hand, CardMap cardMap){
        return cardMap.calculateAttackPower(card, hand, true) < (AGGRESSION_CONSTANT * cardMap.countCardsInState(CardState.DECK));
    }

    private int calculateDefenceThreshold(GameState gameState) {
        return calculateThreshold(gameState, DEFENCE_ABANDON_DESIRABILITY, gameState.cardMap.countCardsInState(CardState.DECK));
    }
    
    /**
     * Example: with numberOfCards 36 and 10 cards in the deck, 24 - 10 + 6 = 20, so a cheapest
     * beating card of defence power 21 is abandoned; with an empty deck the limit becomes 30.
     */
    private int calculateThreshold(GameState gameState, int defenceAbandonDesirability, int cardsInDeck) {
        // Each card left in the deck lowers the threshold by one.
        return (gameState.cardMap.numberOfCards - 12) - cardsInDeck + defenceAbandonDesirability;
    }

    /**
     * Scans ranks upward from minRank for another rank held at least twice with two or more cards
     * passing the aggression test, and swaps in the first such card whose defence power is within
     * ATTACK_COMBO_DESIRABILITY of the chosen card; a rank without a close card lets the scan
     * continue, and with no match the chosen card is returned unchanged.
     */
    private Card checkForAttackCombos(Card chosenCard, CardState hand, GameState gameState) {
        boolean bComboFound = false;
        for (int i = gameState.cardMap.minRank; i < Card.NUMBER_OF_RANKS; i++) {
            Card[] cardsOfALikeKind = gameState.cardMap.rankedCardsFromState(i, hand);
            if (i != chosenCard.rank && !bComboFound && cardsOfALikeKind.length > 1) {
                int acceptablyAggressiveCards = 0;
                for (Card card : cardsOfALikeKind)
                    if (!cardTooAggressive(card, hand, gameState.cardMap))
                        acceptablyAggressiveCards++;

                if (acceptablyAggressiveCards > 1)
                    for (Card card : cardsOfALikeKind)
                        if (!bComboFound && !cardTooAggressive(card, hand, gameState.cardMap) && Math.abs(gameState.cardMap.calculateDefencePower(card, hand, true) - gameState.cardMap.calculateDefencePower(chosenCard, hand, true)) < ATTACK_COMBO_DESIRABILITY) {
                            gameState.log("ATTACK COMBO %d " + gameState.cardMap.calculateDefencePower(card, hand, true));
                            gameState.log(card.toString());
                            gameState.log(" over " + gameState.cardMap.calculateDefencePower(chosenCard, hand, true));
                            gameState.log(chosenCard.toString());
                            chosenCard = card;
                            bComboFound = true;
                        }
            }
        }
        return chosenCard;
    }

    /**
     * The ranks must differ, only the combo card's rank may be on the board, and the defence
     * powers must differ by less than DEFENCE_COMBO_DESIRABILITY.
     */
    private boolean checkDefenceComboDesirability(Card comboCard, Card chosenCard, CardState hand, CardMap cardMap) {
        return comboCard.rank != chosenCard.rank && cardMap.isRankInState(comboCard.rank, CardState.BOARD)
                && !cardMap.isRankInState(chosenCard.rank, CardState.BOARD) && Math.abs(cardMap.calculateDefencePower(comboCard, hand, true) - cardMap.calculateDefencePower(chosenCard, hand, true)) < DEFENCE_COMBO_DESIRABILITY;
    }

    /**
     * Win plans are attempted only in this state.
     */
    private boolean checkDeterministicMode(CardMap cardMap) {
        return cardMap.countCardsInState(CardState.DECK) == 0;
    }

    /**
     * Returns whether the hand can force a win and rebuilds winPlan either way. The rank test
     * allows at most one rank held with no card of attack power zero (computed with the last flag
     * false); the lowest such rank becomes exceptionRank and goes last in the plan, and a second
     * such rank fails the test.
     */
    private boolean bConstructWinPlan(CardState hand, GameState gameState) {
        Card[] ownCards = gameState.cardMap.cardsFromState(hand);
        boolean bWinCondition = true;
        boolean bHaveExceptions = false;
        int exceptionRank = -1;
        for (int i = gameState.cardMap.minRank; i < Card.NUMBER_OF_RANKS; i++) {
            boolean bRankPresent = false;
            boolean bRankHasZeroAP = false;
            for (Card card : ownCards) {
                if (card.rank == i) {
                    bRankPresent = true;
                    if (gameState.cardMap.calculateAttackPower(card, hand, false) == 0)
                        bRankHasZeroAP = true;
                }
            }
            if (bRankPresent && !bRankHasZeroAP) {
                if (!bHaveExceptions) {
                    bHaveExceptions = true;
                    exceptionRank = i;
                } else {
                    bWinCondition = false;
                }
            }
        }
        // Construct attack sequence; the old plan is followed no more, whether or not this one is taken
        bHaveWinPlan = false;
        // Ranks go in ascending order: first those whose trump card is not in hand, then those
        // whose trump card is, then the exception rank; within a rank nonzero attack power cards
        // precede zero ones, and in trump-holding ranks the trump itself comes last. Each hand
        // card with a rank from minRank upward is placed once.
        winPlan = new Card[ownCards.length];
        int cardIndex = 0;
        for (int i = gameState.cardMap.minRank; i < Card.NUMBER_OF_RANKS; i++) {
            if (i != exceptionRank && !gameState.cardMap.isCardInState(Card.get(i, gameState.trumpSuit), hand)) {
                for (Card card: ownCards) {
                    if (card.rank == i && !(gameState.cardMap.calculateAttackPower(card, hand, false) == 0)) {
                        winPlan[cardIndex] = card;
                        cardIndex++;
                    }
                }
                for (Card card: ownCards) {
                    if (card.rank == i && gameState.cardMap.calculateAttackPower(card, hand, false) == 0) {
                        winPlan[cardIndex] = card;
                        cardIndex++;
                    }
                }
            }
        }
        for (int i = gameState.cardMap.minRank; i < Card.NUMBER_OF_RANKS; i++) {
            if (i != exceptionRank && gameState.cardMap.isCardInState(Card.get(i, gameState.trumpSuit), hand)) {
                for (Card card: ownCards) {
                    if (card.rank == i && !(gameState.cardMap.calculateAttackPower(card, hand, false) == 0)) {
                        winPlan[cardIndex] = card;
                        cardIndex++;
                    }
                }
                for (Card card: ownCards) {
                    if (card.rank == i && gameState.cardMap.calculateAttackPower(card, hand, false) == 0 && card.suit != gameState.trumpSuit) {
                        winPlan[cardIndex] = card;
                        cardIndex++;
                    }
                }
                for (Card card: ownCards) {
                    if (card.rank == i && gameState.cardMap.calculateAttackPower(card, hand, false) == 0 && card.suit == gameState.trumpSuit) {
                        winPlan[cardIndex] = card;
                        cardIndex++;
                    }
                }
            }
        }
        for (Card card: ownCards) {
            if (card.rank == exceptionRank) {
                winPlan[cardIndex] = card;
                cardIndex++;
            }
        }

        // Now, the winPlan is constructed and concatenated. But, is it enough to win?
        CardState opponent;
        // The opponent is the other of PLAYER1 and PLAYER2; any other hand state faces PLAYER1.
        if (hand == CardState.PLAYER1)
            opponent = CardState.PLAYER2;
        else
            opponent = CardState.PLAYER1;
        Card[] opponentHand = gameState.cardMap.cardsFromState(opponent);
        // Simulates the plan against fewer than four opponent cards: each nonzero-power card grows
        // the batch, and a zero-power card ends it, adding batch plus one to the opponent count.
        // With 2 opponent cards and three nonzero cards in a row, the batch reaches 3 while the
        // count is 2, so the plan fails. With four or more opponent cards the result rests on the
        // rank test alone.
        if (bWinCondition && opponentHand.length < 4) {
            int cardBatch = 0;
            int opponentHandSize = opponentHand.length;
            for (Card card: winPlan) {
                if (gameState.cardMap.calculateAttackPower(card, hand, false) == 0) {
                    opponentHandSize += (cardBatch + 1);
                    cardBatch = 0;
                } else {
                    cardBatch++;
                }
                if (opponentHandSize < cardBatch) {
                    bWinCondition = false;
                }
            }
        }
        return bWinCondition;
    }

    @Override
    public Card chooseReflectionCard(CardState hand, GameState gameState) {
        // Lowest defence power card of the reflection rank, keeping the first on ties; Card.NONE
        // when the hand has none.
        Card chosenCard = Card.NONE;
        Card[] cardsInHand = gameState.cardMap.rankedCardsFromState(gameState.cardMap.possibleReflectionRank(), hand);
        for (Card card : cardsInHand)
            if (chosenCard == Card.NONE || gameState.cardMap.calculateDefencePower(chosenCard, hand, true) > gameState.cardMap.calculateDefencePower(card, hand, true))
                chosenCard = card;
        return chosenCard;
    }

    @Override
    public void opponentDrewCards(int numberOfCardsDrawn) {
    }

    @Override
    public void youDrewCards(Card[] drawnCards) {
    }

    @Override
    public void opponentAttackedWith(Card attackingCard) {}

    @Override
    public void opponentDefendedWith(Card yourCard, Card opponentCard) {}

    @Override
    public Card opponentAbandonedDefence(CardState hand, GameState gameState) {
        Card additionalCard = Card.PASS;
        // Continues an active win plan first; otherwise adds the first hand card, in
        // cardsFromState order, whose rank is on the board and that passes the aggression test, or
        // PASS.
        if (bHaveWinPlan && winPlan.length > planStep) {
            additionalCard = winPlan[planStep];
            planStep += 1;
        } else {
            Card[] ownCards = gameState.cardMap.cardsFromState(hand);
            for (Card card: ownCards) {
                if (gameState.cardMap.isRankInState(card.rank, CardState.BOARD) && !cardTooAggressive(card, hand, gameState.cardMap)) {
                    gameState.log("Adding to attack: ");
                    gameState.log(card.toString());
                    additionalCard = card;
                    break;
                }
            }
        }
        return additionalCard;
    }

    @Override
    public void youDefendedSuccessfully(CardMap cardMap) {
    }
}
