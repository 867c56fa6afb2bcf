package com.elterel.fenlelia.service.data;

import fenlelia.cards.Card;

/**
 * Mutable payload of the SELECT_TURN event, set field by field.
 */
public class TurnParams {
  public boolean taking;
  public boolean firstTurn;
  public Card activeCard;
  public Card[] validCards;
  public int code;
}
