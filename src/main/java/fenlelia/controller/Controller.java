/*
 * Declares the calls through which a player is asked for a card (a move, an extra attack card
 * after the defender gives up, a reflection card) and is told of draws, attacks and defences.
 */
package fenlelia.controller;

import fenlelia.cards.Card;
import fenlelia.cards.CardMap;
import fenlelia.cards.CardState;
import fenlelia.core.GameState;

public interface Controller {
	Card makeMove(boolean bAttacking, boolean bDefenceSuccessful, CardState hand, GameState gameState);
	Card opponentAbandonedDefence(CardState hand, GameState gameState);
	Card chooseReflectionCard(CardState hand, GameState gameState);
	void opponentDrewCards(int numberOfCardsDrawn);
	void youDrewCards(Card[] drawnCards);
	void opponentAttackedWith(Card attackingCard);
	void opponentDefendedWith(Card yourCard, Card opponentCard);
	void youDefendedSuccessfully(CardMap cardMap);
}
