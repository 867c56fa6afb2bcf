/*
 * Makes no choices of its own: a move is PASS when attacking and TAKE when defending, an extra
 * attack card is PASS, and reflection takes the first hand card of the reflection rank.
 * Notifications are ignored.
 */
package fenlelia.controller;

import fenlelia.cards.Card;
import fenlelia.cards.CardMap;
import fenlelia.cards.CardState;
import fenlelia.core.GameState;

public class PlayerController implements Controller {
    @Override
    public Card makeMove(boolean bAttacking, boolean bDefenceSuccessful, CardState hand, GameState gameState) {
        Card chosenCard = Card.PASS;
        if (bAttacking)
            chosenCard = Card.PASS;
        else
            chosenCard = Card.TAKE;
        return chosenCard;
    }

    @Override
    public Card opponentAbandonedDefence(CardState hand, GameState gameState) {
        return Card.PASS;
    }

    @Override
    public Card chooseReflectionCard(CardState hand, GameState gameState) {
        // Precondition: at least one card of possibleReflectionRank is in hand, otherwise index
        // zero of an empty array throws.
        Card[] cardsInHand = gameState.cardMap.rankedCardsFromState(gameState.cardMap.possibleReflectionRank(), hand);
        return cardsInHand[0];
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
