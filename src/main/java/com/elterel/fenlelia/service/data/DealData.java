/*
 * Payload of the DEAL_CARDS event, pairing a CardState with a card array.
 */
package com.elterel.fenlelia.service.data;

import fenlelia.cards.Card;
import fenlelia.cards.CardState;

public final class DealData {
  public CardState player;
  public Card[] cards;
}
