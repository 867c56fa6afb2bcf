/*
 * Mutable payload of the UPDATE_GAME_STATE event, giving the trump card, deck count, both hands
 * and attack history.
 */
package com.elterel.fenlelia.service.data;

import fenlelia.cards.AttackHistory;
import fenlelia.cards.Card;

public final class FullGameData {
  public Card trumpCard;
  public int deckCardsCount;
  public Card[] player1Cards;
  public Card[] player2Cards;
  public AttackHistory attackHistory;
}
