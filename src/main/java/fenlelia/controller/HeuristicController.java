/*
 * A greedy player that picks, among the legal cards, the one with the lowest defence power as
 * computed by the card map. An opening attack uses the weakest card, extra attack cards must share
 * a rank already on the board, and defence uses the weakest card that beats the active card,
 * otherwise TAKE. Reflection overrides defence whenever the game allows it. The notification
 * callbacks keep no state.
 */
package fenlelia.controller;

import fenlelia.cards.Card;
import fenlelia.cards.CardMap;
import fenlelia.cards.CardState;
import fenlelia.core.GameState;

public class HeuristicController implements Controller {
    @Override
    public Card makeMove(boolean bAttacking, boolean bDefenceSuccessful, CardState hand, GameState gameState) {
        Card chosenCard = Card.PASS;
        // Starting bound: a card with defence power at or above numberOfCards - 1 is never picked,
        // so the PASS or TAKE default stays; the strict comparison keeps the earlier card on ties.
        int minDefencePower = gameState.cardMap.numberOfCards - 1;
        Card[] cards = gameState.cardMap.cardsFromState(hand);

        if (bAttacking) {
            chosenCard = Card.PASS;

            if (bDefenceSuccessful) {
                if (gameState.cardMap.countCardsInState(CardState.BOARD) == 0) {
                    // Initial attack 
                    for (Card card : cards) {
                        if (gameState.cardMap.calculateDefencePower(card, hand, true) < minDefencePower) {
                            chosenCard = card;
                            minDefencePower = gameState.cardMap.calculateDefencePower(chosenCard, hand, true);
                        }
                    }
                } else {
                    // Adding to attack
                    for (Card card : cards) {
                        // Same weakest-card search, limited to ranks already on the board.
                        if (gameState.cardMap.calculateDefencePower(card, hand, true) < minDefencePower 
                                && gameState.cardMap.isRankInState(card.rank, CardState.BOARD)) {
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
                if (gameState.cardMap.calculateDefencePower(card, hand, true) < minDefencePower
                        && Card.beatsCard(card, gameState.activeCard, gameState.trumpSuit)) {
                    chosenCard = card;
                    minDefencePower = gameState.cardMap.calculateDefencePower(chosenCard, hand, true);
                }
            }
            // Replaces any beating card already found, not only TAKE.
            if (gameState.bReflectionAllowed && gameState.canReflect())
                chosenCard = Card.REFLECT;
        }

        return chosenCard;
    }

    @Override
    public Card opponentAbandonedDefence(CardState hand, GameState gameState) {
        Card additionalCard = Card.PASS;
        Card[] ownCards = gameState.cardMap.cardsFromState(hand);
        for (Card card : ownCards) {
            // First hand card, in cardsFromState order, whose rank is on the board; PASS if none.
            if (gameState.cardMap.isRankInState(card.rank, CardState.BOARD)) {
                additionalCard = card;
                break;
            }
        }
        return additionalCard;
    }

    @Override
    public Card chooseReflectionCard(CardState hand, GameState gameState) {
        int reflectionRank = gameState.cardMap.possibleReflectionRank();
        Card[] possibleCards = gameState.cardMap.rankedCardsFromState(reflectionRank, hand);

        // Precondition: the hand holds a card of the reflection rank, otherwise indexing the empty
        // array throws.
        return possibleCards[0];
    }

    @Override
    public void opponentDrewCards(int numberOfCardsDrawn) {
    }

    @Override
    public void youDrewCards(Card[] drawnCards) {
    }

    @Override
    public void opponentAttackedWith(Card attackingCard) {
    }

    @Override
    public void opponentDefendedWith(Card yourCard, Card opponentCard) {
    }

    @Override
    public void youDefendedSuccessfully(CardMap cardMap) {
    }
}
