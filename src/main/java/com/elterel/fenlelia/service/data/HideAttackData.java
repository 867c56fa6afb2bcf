/*
 * Payload of the HIDE_ATTACK event, holding only a CardState.
 */
package com.elterel.fenlelia.service.data;

import fenlelia.cards.CardState;

public class HideAttackData {
  public CardState player;
}
